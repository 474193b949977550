/*
 * Checks that a stored user is known and returns that user's login ID. run reads the numeric id
 * from the "user" preferences and confirms a matching row in the local user table. It then returns
 * the stored loginID. Each failed step shows a toast and returns null.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class Authenticate {
    private Context mContext;
    private SQLiteDatabase mSqLiteDatabase;
    private int mUserID;
    private String mLoginID;
    private SharedPreferences mSharedPreferences;

    /**
     * The database is opened for reading once here, so run can be called repeatedly on the same
     * instance.
     */
    public Authenticate(Context context) {
        mContext = context;

        DatabaseManager databaseManager = new DatabaseManager(context);
        mSqLiteDatabase = databaseManager.getReadableDatabase();

        mSharedPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);

        mUserID = -1;
        mLoginID = null;
    }


    public String run() {
        mUserID = mSharedPreferences.getInt("id", -1);
        if (mUserID == -1) {
            Toast.makeText(mContext, R.string.error_unknown_user_id, Toast.LENGTH_SHORT).show();
            return null;
        }

        // Zero rows means the stored id has no local user record.
        Cursor cursor = mSqLiteDatabase.rawQuery("SELECT * FROM user WHERE id = " + mUserID + ";", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            Toast.makeText(mContext, R.string.error_unknown_user, Toast.LENGTH_SHORT).show();
            return null;
        }

        // The login ID is read only after the user row is confirmed.
        mLoginID = mSharedPreferences.getString("loginID", null);

        if (mLoginID == null) {
            Toast.makeText(mContext, R.string.error_null_login_id, Toast.LENGTH_SHORT).show();
            return null;
        }

        return mLoginID;
    }

}
