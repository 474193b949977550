/*
 * Wraps a DatabaseManager and returns the server URL it stores, read again on every call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

public class URLManager {

    private DatabaseManager mDatabaseManager;

    public URLManager(DatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /*
     * Getter for url
     */
    public String getUrl() {
        return mDatabaseManager.getUrl();
    }

}
