/*
 * Static helpers for listing, dating and copying files on device storage. Both copy methods stream
 * in 1024-byte chunks through try-with-resources, so both streams close even when the copy fails.
 * From API 30 the path-to-path copy opens its source as a content URI; the copy into the pictures
 * folder always does, then asks the media scanner to index the result.
 */
package com.cydedor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Helper {

    public static boolean empty(String text) {
        // Null, empty and whitespace-only strings all count as empty; "  a " does not.
        return text == null || text.trim().isEmpty();
    }

    public static Date GetLastModifiedDate(String path) {

        try {
            File file = new File(path);
            // lastModified returns 0 for a missing file, so a bad path yields the epoch date
            // rather than null.
            long lastModified = file.lastModified();
            Date date = new Date(lastModified);
            return date;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static List<String> GetFiles(String directoryPath) {
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, and callers then get
        // an empty list.
        if (files == null)
            return new ArrayList<>();

        List<String> filePaths = new ArrayList<>();
        for (File file : files) {
            // The test is on the whole path, so any entry whose path contains .nomedia anywhere is
            // skipped.
            if (!file.getPath().contains(".nomedia"))
                filePaths.add(file.getPath());
        }
        return filePaths;
    }

    public static void copyFile(Context context, String sourcePath, String destPath) {
        // For example, "/a/b/c.jpg" gives "/a/b". The destination must contain a slash, or
        // substring throws before the try.
        String dirPath = destPath.substring(0, destPath.lastIndexOf("/"));
        try {

            File dir = new File(dirPath);
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(destPath);
            if (file.exists())
                file.delete();

            InputStream in;
            OutputStream out;
            // On API 30 and above the source must be a URI string the content resolver can open;
            // below that it is a plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                in = context.getContentResolver().openInputStream(Uri.parse(sourcePath));
                Uri photoURI = Uri.fromFile(new File(destPath));
                out = context.getContentResolver().openOutputStream(photoURI, "w");
            } else {
                in = new FileInputStream(sourcePath);
                out = new FileOutputStream(destPath);
            }

            byte[] buf = new byte[1024];
            int len;
            // Both streams are closed, on failure too. Failures are logged and not rethrown.
            try (in; out) {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        }
        catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    /**
     * An interruption ends the sleep early and is swallowed, so the thread's interrupt flag is not
     * restored.
     */
    public static void Sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    public static boolean moveFile(Context context, String sourcePath, String targetPath) {

        String extDirPath =
                Path.combine(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "Pause It");
        Path.CreateDirectory(extDirPath);

        // getName keeps the text after the last slash, so a source ending "/img.jpg" is written as
        // img.jpg in the folder, truncating any file of that name.
        String name = new File(sourcePath).getName();
        String destFilePath = Path.combine(extDirPath, name);
        Uri fileUri = Uri.fromFile(new File(destFilePath));

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(sourcePath));
            OutputStream new_out = context.getContentResolver().openOutputStream(fileUri,"w");
            byte[] buf = new byte[1024];

            int len;
            try (inputStream; new_out) {
                while ((len = inputStream.read(buf)) > 0) {
                    new_out.write(buf, 0, len);
                }
                new_out.flush();
            }

            // The scan broadcast lets media apps see the new file; it is sent only after the copy
            // finished without an IOException.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(fileUri);
            context.sendBroadcast(mediaScanIntent);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
