/*
 * Manages course storage on the device for each user. Type 1 courses live in an app-private folder
 * named after the login ID, with one subfolder per course id. Other courses are looked up under
 * Download/<loginID>/<id> on external storage, and type 2 courses are deleted there. Most methods
 * take the login ID from the "loginID" entry of the "user" preferences; the others take it from
 * the caller. deleteExpiredCourses removes files and DatabaseManager records one course at a time.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.io.File;
import java.util.List;

public class FileManager {
    /**
     * Shared log tag, also used by Decompress.
     */
    public static final String LMSAPP = "LMSAPP";
    /**
     * It is placed between the external storage path and the login ID, so it carries a slash at
     * each end.
     */
    private static String DOWNLOAD_FOLDER = "/Download/";

    /**
     * Returns true when there is nothing to delete, that is, no login ID or no course folder.
     * Returns false only when the recursive delete fails. The folder is found the same way for
     * every isScorm value.
     */
    public boolean deleteCourse(
            final Context context,
            final long id,
            final int isScorm) {

        String path = GetCourseFolderPath(context, id, isScorm);
        if (path == null) return true;

        if (!deleteFile(path)) {
            Toast.makeText(context, "Error deleting file at path (" + path + ")", Toast.LENGTH_LONG).show();

            Log.d(LMSAPP + " download utils", "deleted course path = " + path);
            return false;
        }

        return true;
    }

    /**
     * Unlike GetOrCreateCourseFolder, this never creates a folder and returns null when the login
     * ID or the course folder is missing.
     */
    private String GetCourseFolderPath(Context context, long id, int isScorm) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        String loginId = preferences.getString("loginID", null);
        if (loginId == null) return null;


        File root = context.getDir(loginId, Context.MODE_PRIVATE);
        if (!root.exists()) return null;

        File courseFolder = new File(root, String.valueOf(id));
        if (!courseFolder.exists()) return null;

        return courseFolder.getAbsolutePath();
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory. A missing path counts as success. The first failure returns false, and
     * items already removed stay removed.
     */
    public boolean deleteFile(String path) {
        File item = new File(path);
        boolean success;

        if (!item.exists()) return true;

        if (item.isDirectory()) {
            File[] children = item.listFiles();

            for (File child : children) {
                if (!deleteFile(path + "/" + child.getName())) {
                    return false;
                }
            }
        }

        success = item.delete();
        return success;
    }

    /**
     * Builds <userFolder>/<courseId>/<courseId>.zip, creating the course folder if needed; for
     * course 42 that is .../42/42.zip. isScorm does not affect the result.
     */
    public static String getZipLocation(boolean isScorm, Context context, String userId, int courseId) {
        File folder = GetOrCreateCourseFolder(context, userId, courseId);
        if (folder == null) return null;

        File zipFile = new File(folder, folder.getName() + ".zip");
        return zipFile.getAbsolutePath();
    }

    /**
     * Returns the course folder path with a trailing slash so callers can append file names
     * directly.
     */
    public static String getUnzipLocation(boolean isScorm, Context context, String userId, int courseId) {
        File file = GetOrCreateCourseFolder(context, userId, courseId);
        if (file == null) return null;

        return file.getAbsolutePath() + "/";
    }

    /**
     * Takes the login ID from preferences and returns the course folder path, creating the folder
     * if needed. Returns null when either step fails.
     */
    private String GetCourseAbsolutePath(Context context, int id) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        String loginId = preferences.getString("loginID", null);
        if (loginId == null) return null;

        File folder = GetOrCreateCourseFolder(context, loginId, id);
        if (folder == null) return null;

        return folder.getAbsolutePath();
    }

    /**
     * Creates only the last level with mkdir. If that fails it shows a toast and returns null.
     */
    private static File GetOrCreateCourseFolder(Context context, String userId, int id) {
        File userFolder = getUserFolder(context, userId);

        File folder = new File(userFolder, String.valueOf(id));
        if (!folder.exists()) {
            boolean created = folder.mkdir();

            if (!created) {
                Log.d("LMSAPP", "could not create course folder");
                Toast.makeText(context, R.string.error_creating_course_directory, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        return folder;
    }

    /**
     * getDir makes the directory when it is absent, so the mkdir call here is a fallback. A null
     * result means the folder could not be created.
     */
    public static File getUserFolder(Context context, String userId) {
        File rootFolder = context.getDir(userId, Context.MODE_PRIVATE);
        if (!rootFolder.exists()) {
            boolean created = rootFolder.mkdir();

            if (!created) {
                return null;
            }
        }
        return rootFolder;
    }

    /**
     * Returns false when no login ID is stored.
     */
    public boolean isCourseInDevice(Context mContext, int id, int isScorm) {
        SharedPreferences preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);

        String loginId = preferences.getString("loginID", null);
        if (loginId == null) return false;

        return CourseExists(mContext, loginId, id, isScorm);
    }

    /**
     * Type 1 looks in the app-private user folder. Any other value looks on external storage:
     * login abc and id 7 give <external>/Download/abc/7.
     */
    private boolean CourseExists(Context context, String loginId, int id, int isScorm) {
        if (isScorm == 1) {
            File courseFolder = getUserFolder(context, loginId);
            File file = new File(courseFolder, String.valueOf(id));
            return file.exists();
        } else {
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String folderPath = externalPath + DOWNLOAD_FOLDER + loginId + "/" + id;
            File pdfFile = new File(folderPath);
            return pdfFile.exists();
        }
    }


    /**
     * For each id in turn, removes the course files, then the database row, then the thumbnail.
     * The first failure shows a toast and returns, so later ids in the list are left untouched.
     * The course type is read from the database for each id, while isScorm is only passed on to
     * databaseManager.deleteCourse.
     */
    public void deleteExpiredCourses(
            Context mContext,
            DatabaseManager databaseManager,
            List<Integer> deletableCourses,
            String loginID, int isScorm) {
        if (deletableCourses.size() <= 0) return;

        for (int i = 0; i < deletableCourses.size(); i++) {
            String coverImageFileLocation = null;

            File fileLocation = null;
            File pdfFileLocation = null;

            // Type 2 files sit on external storage and type 1 files in the private user folder.
            int isScormCourse = databaseManager.getCourseType(deletableCourses.get(i));

            if(isScormCourse==2){
                Log.d("LMSAPP","course is non scorm so deleting it from sdcard");
                String sdCard = Environment.getExternalStorageDirectory().getPath();
                String folderPath = sdCard + DOWNLOAD_FOLDER + loginID + "/" + deletableCourses.get(i);
                fileLocation = new File(folderPath);
                pdfFileLocation = fileLocation;
            }

            File folder = getUserFolder(mContext, loginID);

            if(isScormCourse==1){
                Log.d("LMSAPP","course is scorm so deleting it from internal memory");
                fileLocation = new File(folder, String.valueOf(deletableCourses.get(i)));
                pdfFileLocation = fileLocation;
            }
            // Thumbnails sit in a thumbnails subfolder of the user folder and are named <id>.png.
            File coverImageFolder = new File(folder, "thumbnails");
            File coverImage = new File(coverImageFolder, deletableCourses.get(i) + ".png");
            coverImageFileLocation = coverImage.getAbsolutePath();


            // Because files are removed first, a failed file delete leaves the database row in
            // place.
            if (!deleteFile(pdfFileLocation.getAbsolutePath())) {
                Log.d("LMSAPP", "an error occurred while deleting the course file");
                Toast.makeText(mContext, R.string.error_deleting_course_file, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!databaseManager.deleteCourse(deletableCourses.get(i), isScorm)) {
                Log.d("LMSAPP", "an error occurred deleting the course from database");
                Toast.makeText(mContext, R.string.error_deleting_course_database, Toast.LENGTH_SHORT).show();
                return;
            }

            // deleteFile treats a missing image as success, so a course without a thumbnail does
            // not stop the loop.
            if (!deleteFile(coverImageFileLocation)) {
                Log.d("LMSAPP", "an error occurred deleting the cover image file");
                Toast.makeText(mContext, R.string.error_deleting_image, Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }
}
