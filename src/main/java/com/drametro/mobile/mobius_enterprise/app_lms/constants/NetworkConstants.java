package com.drametro.mobile.mobius_enterprise.app_lms.constants;

/**
 * Contains a list of network related constants used in the app
 */
public class NetworkConstants {
    //Network error constants
    public static final String UNKNOWN_HOST_EXCEPTION = "java.net.UnknownHostException";
    /**
     * Fully qualified class names, so they can be matched against an exception's class name or
     * string form.
     */
    public static final String CONNECT_EXCEPTION = "java.net.ConnectException";
    public static final String SOCKET_EXCEPTION = "java.net.SocketException";
    public static final String SOCKET_TIMEOUT_EXCEPTION = "java.net.SocketTimeoutException";
}
