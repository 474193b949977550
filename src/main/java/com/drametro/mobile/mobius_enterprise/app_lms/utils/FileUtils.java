/*
 * Resolves where a user's courses and downloaded paper media sit on disk, passing long ids to
 * others.FileManager's int-based methods, and checks or deletes those folders. The login id comes
 * either from the caller or from the "loginID" entry of the private "user" preferences; when it is
 * missing, every check and delete here returns false instead of touching a path.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;

import java.io.File;

/**
 * Static twin of others.FileManager with long ids: every course lives in
 * <getDir(loginID)>/<courseId>/, paper media in <getDir(loginID)>/mobile_repos/<documentId>/.
 */
public class FileUtils {

    public static File getUserFolder(Context context, String loginId) {
        return FileManager.getUserFolder(context, loginId);
    }

    public static String getZipLocation(boolean isScorm, Context context, String loginId, long id) {
        // The long id is narrowed to int because FileManager takes int ids; the same cast is
        // applied in getUnzipLocation.
        return FileManager.getZipLocation(isScorm, context, loginId, (int) id);
    }

    public static String getUnzipLocation(boolean isScorm, Context context, String loginId, long id) {
        return FileManager.getUnzipLocation(isScorm, context, loginId, (int) id);
    }

    public static boolean deleteCourse(Context context, String loginId, long courseId, int type) {
        // With no login id there is no user folder to resolve, so nothing is deleted.
        if (loginId == null) return false;
        // Removes the whole <user folder>/<courseId> tree; for example, course 42 deletes the
        // folder named "42".
        return deleteFile(new File(getUserFolder(context, loginId), String.valueOf(courseId)).getAbsolutePath());
    }

    public static boolean isCourseInDevice(Context context, long courseId, int type) {
        String loginId = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        if (loginId == null) return false;
        // Only the course folder's existence is checked, not its contents.
        return new File(getUserFolder(context, loginId), String.valueOf(courseId)).exists();
    }

    public static boolean isDocumentPresent(long documentId) {
        Context context = LMP.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginId = prefs.getString("loginID", null);
        if (loginId == null) return false;
        File folder = new File(new File(getUserFolder(context, loginId), "mobile_repos"), String.valueOf(documentId));
        // File.list returns null when the folder is missing or is not a directory, and an empty
        // folder also counts as no document.
        String[] files = folder.list();
        return files != null && files.length > 0;
    }

    /** FileManager's recursive delete; a path that does not exist counts as deleted. */
    public static boolean deleteFile(String path) {
        // A null path returns false before any FileManager is created.
        return path != null && new FileManager().deleteFile(path);
    }
}
