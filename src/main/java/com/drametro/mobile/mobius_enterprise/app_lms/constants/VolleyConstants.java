package com.drametro.mobile.mobius_enterprise.app_lms.constants;

/**
 * Contains a list of volley related constants used in the app
 */
public class VolleyConstants {
    //Volley error constants
    public static final String VOLLEY_TIMEOUT_ERROR = "com.android.volley.TimeoutError";
}
