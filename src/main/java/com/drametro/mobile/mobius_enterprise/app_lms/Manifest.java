/*
 * Holds one permission name string as a constant under a nested permission class.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

public final class Manifest {

    /**
     * Permission Definitions
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.drametro.mobile.mobius_enterprise.bytecasting.permission.C2D_MESSAGE";
    }
}
