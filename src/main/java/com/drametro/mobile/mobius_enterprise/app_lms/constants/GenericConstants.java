package com.drametro.mobile.mobius_enterprise.app_lms.constants;

/**
 * Contains a list of generic constants used in the app
 */
public class GenericConstants {

    /**
     * Shared integer code; its meaning is decided by the callers that compare against it.
     */
    public static final int RESET = 9;
}
