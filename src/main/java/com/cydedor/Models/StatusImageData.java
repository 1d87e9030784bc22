/*
 * One status media entry: file path, content Uri, video flag, thumbnail and creation time.
 * StatusImageAdapter reads Path below Android 10 and FileUri from Android 10 on.
 */
package com.cydedor.Models;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Date;

public class StatusImageData {
    public String Path;
    public boolean IsVideo;
    public Uri FileUri;
    public Bitmap Thumbnail;
    public Date CreatedTime;
}
