package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.orm.util.ManifestHelper;

/**
 * Raw SQL access to the app's database: the file and version that Sugar uses, whose tables
 * Sugar creates, so this helper creates and upgrades nothing.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Name and version come from Sugar's manifest settings, so this opens Sugar's file, and
     * onUpgrade here does not run.
     */
    public DatabaseManager(Context context) {
        super(context, ManifestHelper.getDatabaseName(context), null, ManifestHelper.getDatabaseVersion(context));
    }

    /**
     * Left empty because the tables come from Sugar.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The server base URL saved at setup (preference instance_url), or null before setup.
     */
    public String getUrl() {
        // Only the first matching row is read; try-with-resources closes the cursor on return.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT value FROM preference WHERE variable = ?", new String[]{"instance_url"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void deleteAutoIncrements() {
        LMP.getInstance().resetAutoIncrements();
    }

    /**
     * The course's type: 1 for SCORM content, 2 for other files; 0 when there is no such course.
     */
    public int getCourseType(int courseId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT type FROM course WHERE id = ?", new String[]{String.valueOf(courseId)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * True only when a course row was actually deleted.
     */
    public boolean deleteCourse(int courseId, int isScorm) {
        return getWritableDatabase().delete("course", "id = ?", new String[]{String.valueOf(courseId)}) > 0;
    }
}
