package com.drametro.mobile.mobius_enterprise.app_lms.databasemodels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;

/**
 * A user row; add() writes it to the user table only when no row with the same id exists.
 */
public class User {

    /**
     * Declare variables
     */
    private Context mContext;
    private int mId;
    private String mEmailId;
    private String mFullName;
    private String mLastSync;
    private int mActive;
    private long mCreated;
    private long mUpdated;

    /**
     * Constructor taking only the context
     */
    public User(Context context) {

        /* Assign Context. */
        mContext = context;

    }

    /**
     * Parametrized constructor
     */
    public User(Context context,
                int id,
                String emailId,
                String fullName,
                String lastSync,
                int active,
                long created,
                long updated) {

        /* Assign Context. */
        mContext = context;

        /* Assign user data to variables. */
        mId = id;
        mEmailId = emailId;
        mFullName = fullName;
        mLastSync = lastSync;
        mActive = active;
        mCreated = created;
        mUpdated = updated;

    }

    /**
     * Mutator method for id
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Accessor method for id
     */
    public int getId() {
        return mId;
    }

    /**
     * Mutator method for email id
     */
    public void setEmailId(String emailId) {
        mEmailId = emailId;
    }

    /**
     * Accessor method for email id
     */
    public String getEmailId() {
        return mEmailId;
    }

    /**
     * Mutator method for full name
     */
    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    /**
     * Accessor method for full name
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Mutator method for last sync
     */
    public void setLastSync(String lastSync) {
        mLastSync = lastSync;
    }

    /**
     * Accessor method for last sync
     */
    public String getLastSync() {
        return mLastSync;
    }

    /**
     * Mutator method for active
     */
    public void setActive(int active) {
        mActive = active;
    }

    /**
     * Accessor method for active
     */
    public int getActive() {
        return mActive;
    }

    /**
     * Mutator method for created
     */
    public void setCreated(long created) {
        mCreated = created;
    }

    /**
     * Accessor method for created
     */
    public long getCreated() {
        return mCreated;
    }

    /**
     * Mutator method for updated
     */
    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    /**
     * Accessor method for updated
     */
    public long getUpdated() {
        return mUpdated;
    }

    /**
     * Method to add user data if not existing.
     */
    public void add() {

        /* Open connection to database. */
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        SQLiteDatabase sqLiteDatabase = databaseManager.getWritableDatabase();

        /* Run query to get user data. */
        Cursor user_data = sqLiteDatabase.rawQuery("SELECT * FROM user " +
                "WHERE mId = " + mId + ";", null);

        /* If user data does not exist. */
        if (user_data.getCount() == 0) {
            /* Create new record for the user; text values are bound, not concatenated. */
            sqLiteDatabase.execSQL("INSERT INTO user " +
                    "VALUES(" + mId + ", ?, ?, ?, " +
                    mActive + ", " + mCreated + ", " + mUpdated +
                    ");", new Object[]{mEmailId, mFullName, mLastSync});
        }

        /* Close cursor. */
        user_data.close();

        /* Close connection to database. */
        sqLiteDatabase.close();
        databaseManager.close();

    }

}
