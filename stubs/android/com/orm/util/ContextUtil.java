/*
 * Stand-in for com.orm.util.ContextUtil of later Sugar ORM versions (not in the served Sugar 1.5):
 * shared preferences through the running application's context.
 */
package com.orm.util;

import android.app.Application;
import android.content.SharedPreferences;

public class ContextUtil {

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application.getSharedPreferences(name, mode);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
