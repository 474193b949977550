package com.drametro.mobile.mobius_enterprise.app_lms.constants;

/**
 * Contains a list of file system related constants used in the app
 */
public class FileSystemConstants {
    //File system error constants
    public static final String FILE_NOT_FOUND_EXCEPTION = "FileNotFoundException";
}
