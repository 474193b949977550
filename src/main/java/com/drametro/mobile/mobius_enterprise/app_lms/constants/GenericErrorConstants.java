package com.drametro.mobile.mobius_enterprise.app_lms.constants;

/**
 * Contains a list of generic error constants used in the app
 */
public class GenericErrorConstants {

    /**
     * Sentinel kept far outside normal result values so it cannot collide with a real one.
     */
    public static final int ERROR = -9999;
}
