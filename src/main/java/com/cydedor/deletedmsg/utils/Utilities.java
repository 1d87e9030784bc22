package com.cydedor.deletedmsg.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.ActivityCompat;

public class Utilities {

    /**
     * time is in epoch milliseconds and is shown on a 12-hour clock with an AM/PM marker.
     * HomeAdapter relies on exactly two spaces in the result.
     */
    public static String getDate(long time) {
        final String dateFormat = "dd-MM-yyyy hh:mm a";
        return DateFormat.format(dateFormat, time).toString();

    }


    /**
     * The setting is a colon-separated list of flattened component names. The result is true if
     * any entry belongs to this package, whichever service it names, and false when the setting is
     * empty or null.
     */
    public static boolean isNotificationServiceEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");

        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Before API 23, permissions are granted at install time.
     */
    public static boolean checkPermissionForReadExtertalStorage(Context context) {
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        result = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context must be an Activity, otherwise the ClassCastException is logged and rethrown.
     * Request code 1 identifies the answer in onRequestPermissionsResult.
     */
    public static void requestPermissionForReadExtertalStorage(Context context) {
        try {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static boolean checkPermissionForWriteExtertalStorage(Context context) {
            int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

            result = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return result == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Request code 2 tells this answer apart from the read request.
     */
    public static void requestPermissionForWriteExtertalStorage(Context context) {
        try {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The first pass reads only the dimensions. The sample size is the smaller ratio, so neither
     * side drops below the target. For example, 4000x3000 scaled to 1000x1000 gives min(4, 3) = 3,
     * which the decoder rounds down to 2, yielding 2000x1500. A target of 0 or less leaves that side
     * out, and if both are, the full-size image is decoded.
     */
    public static Bitmap resizeBitmap(String photoPath, int width,
                                      int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        if (width <= 0 && height <= 0) {
            // just decode full-size
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPurgeable = true;
            return BitmapFactory.decodeFile(photoPath, options);
        } else {
            // calculate best sample size
            int sampleSize = height <= 0 ? outWidth / width : width <= 0 ? outHeight / height
                    : Math.min(outWidth / width, outHeight / height);

            // decode full image with calculated sample size
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPurgeable = true;
            return BitmapFactory.decodeFile(photoPath, options);
        }
    }

    /**
     * Either mobile or Wi-Fi being connected or connecting counts as available; a device without
     * one of them has no state for it.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (mobile == NetworkInfo.State.CONNECTED ||
                mobile == NetworkInfo.State.CONNECTING ||
                wifi == NetworkInfo.State.CONNECTING ||
                wifi == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (mobile == NetworkInfo.State.DISCONNECTED ||
                wifi == NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }
}
