/*
 * Holds app-wide constants: the push topic and preference name, the permission keys whose labels
 * are looked up for screen titles, broadcast names, and two notification id counters.
 * getNotificationId and getNotificationIdBigImage each fold a static counter back into a fixed
 * window and then advance it, so ids repeat instead of growing without bound. The two windows,
 * 100–114 and 200–214, never overlap.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.app;

public class Config {

    // global topic to receive app wide push notifications
    public static final String TOPIC_GLOBAL = "global";

    public static final String SHARED_PREF = "ah_firebase";
    public static final int INT = 100;
    public static final int INT1 = 200;
    /**
     * Mutable counter read and advanced by getNotificationId. Between calls it may hold 115,
     * because the next call folds it back into range before use.
     */
    public static int NOTIFICATION_ID = 100;
    public static int NOTIFICATION_ID_BIG_IMAGE = 200;


    //Permissions Preference Labels
    public static final String PERMISSION_DASHBOARD = "DASHBOARD";
    public static final String PERMISSION_COURSES = "COURSES";
    public static final String PERMISSION_ASSESSMENTS = "ASSESSMENTS";
    public static final String PERMISSION_CALENDAR = "CALENDAR";
    public static final String PERMISSION_TRAININGS = "TRAINING";
    public static final String PERMISSION_ANNOUNCEMENTS = "ANNOUNCEMENTS";
    public static final String PERMISSION_INBOX = "INBOX";
    public static final String PERMISSION_COURSE_MAX_SCORE_REPORT = "COURSE_MAX_SCORE_REPORT";  // course_maxscore_report
    public static final String PERMISSION_COURSE_OVERVIEW_REPORT = "COURSE_OVERVIEW_REPORT";
    /**
     * Used by the Ask Expert screen as the key for its title label.
     */
    public static final String PERMISSION_ASK_EXPERT = "ASK_EXPERT";
    public static final String PERMISSION_PUBLIC_DIGITAL_LIBRARY = "PUBLIC_DIGITAL_LIBRARY";
    public static final String PERMISSION_DISCUSSION_FORUM = "DISCUSSION_FORUM";
    public static final String PERMISSION_SYNC = "SYNC";
    public static final String PERMISSION_LOGOUT = "LOGOUT";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    // push notification flag
    public static final String PUSH_NOTIFICATION = "pushNotification";


    /**
     * Returns an id in 100–114: the counter is reduced modulo 15 and offset by 100, returned, then
     * incremented. From the start value 100 the first call gives 110 (100 % 15 = 10) and leaves
     * 111, so the next call gives 106 (111 % 15 = 6). Ids therefore recur, and a later
     * notification can get an earlier one's id.
     */
    public static int getNotificationId() {
        NOTIFICATION_ID = (NOTIFICATION_ID % 15) + 100;
        int curr_id = NOTIFICATION_ID;
        NOTIFICATION_ID++;
        return curr_id;
    }

    /**
     * Same scheme offset by 200, giving ids in 200–214. From 200 the first call returns 205 (200 %
     * 15 = 5) and leaves 206, so the next call returns 211.
     */
    public static int getNotificationIdBigImage() {
        NOTIFICATION_ID_BIG_IMAGE = (NOTIFICATION_ID_BIG_IMAGE % 15) + 200;
        int curr_id = NOTIFICATION_ID_BIG_IMAGE;
        NOTIFICATION_ID_BIG_IMAGE++;
        return curr_id;
    }



}
