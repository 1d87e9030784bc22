/*
 * Codes that tie storage permission and folder-picker results to their requests.
 */
package com.cydedor;

public class RequestCode {
    public static int StoragePermissionRequestCode = 100;
    public static int StatusRequestCode = 101;
}
