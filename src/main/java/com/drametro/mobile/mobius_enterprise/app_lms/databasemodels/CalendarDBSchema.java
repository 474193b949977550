/*
 * Holds the table name and column names for the calendar table as shared static strings for
 * database code.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.databasemodels;

public class CalendarDBSchema {

    public static String TableName = "Calendar";

    public static class cols {
        public static String Name = "name";
        public static String Trainer = "trainer";
        public static String Start_date = "start_date";
        public static String End_date = "end_date";
        public static String Location = "location";

    }


}
