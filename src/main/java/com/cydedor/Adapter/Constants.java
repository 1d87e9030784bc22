/*
 * Holds a shared save folder path that other code can read; the field is static but not final.
 */
package com.cydedor.Adapter;

public class Constants {
	public static String SAVE_FOLDER_NAME = "/Download/PauseIt/";
}
