/*
 * Shows the saved status images and videos from the chat app's statuses folder in a grid, and
 * opens a tapped one in VideoPlayerActivity. On Android Q and later, the folder must first be
 * chosen in the system document-tree picker. The chosen tree URI is kept with a persistable read
 * grant, and a flag in AppPreferences marks it as granted. Below Q the files are listed straight
 * from two storage paths. ReadImages builds thumbnails on a worker thread, stores the list in the
 * static StatusImages and hands it to the grid adapter. Both the permission result and the picker
 * result call ReadImages again.
 */
package com.cydedor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.cydedor.Adapter.StatusImageAdapter;
import com.cydedor.Models.StatusImageData;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StatusGallaryActivity extends BaseActivity {
    /**
     * Holds the list built by the last successful load; being static, it outlives this activity
     * instance.
     */
    public static List<StatusImageData> StatusImages;
    private GridView _imageGridView;
    private RelativeLayout _progressbar;
    private StatusImageAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _imageGridView = findViewById(R.id.ImageGridView);
        _progressbar = findViewById(R.id.progressBar);
        _progressbar.setVisibility(View.GONE);
        // ReadImages runs here only if permission is already held; otherwise
        // onRequestPermissionsResult starts it once the user answers.
        TryGetAllRequiredPermission();
        if (HaveStoragePermission())
            ReadImages();
        _imageGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            OpenFile(i);
        });
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            StartAds();
        }
    }


    public void openDirectory() {
        // On Q and later only; older versions read the folder by file path and need no picker.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            File wpDirectory =
                    new File(Environment.getExternalStorageDirectory()
                            + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
            // The folder under Android/media is preferred when it exists; otherwise the older
            // top-level location is used. Both are given with slashes already encoded as %2F.
            String pathToWhatsapp = wpDirectory.isDirectory() ?
                    "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses" :
                    "WhatsApp%2FMedia%2F.Statuses";
            final StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

            Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();

            // Point the folder picker at the statuses folder
            Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");

            // Replacing "/root/" with "/document/" and appending an encoded colon plus the
            // relative path turns the volume root into a document URI for the statuses folder.
            String scheme = uri.toString();
            scheme = scheme.replace("/root/", "/document/");
            scheme += "%3A" + pathToWhatsapp;

            uri = Uri.parse(scheme);
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
            try {
                // If no activity handles the picker intent, the exception is ignored and nothing
                // is shown.
                startActivityForResult(intent, RequestCode.StatusRequestCode);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @Override
    public void onAdOptionsUpdate(boolean isRemoved) {
        super.onAdOptionsUpdate(isRemoved);
    }

    private void ReadImages() {
        AppPreferences options = AppPreferences.getInstance(getApplicationContext());
        // Until a folder has been granted on Q and later, this opens the picker instead of
        // reading. The picker result sets the flag and calls back here to do the actual read.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !options.getIsScopePermissionGranted()) {
            openDirectory();
        } else {
            // The progress bar is hidden in the success runnable and again in finally, so it
            // disappears even when loading throws. The adapter is replaced only on success.
            _progressbar.setVisibility(View.VISIBLE);
            new Thread(() -> {
                try {
                    StatusImages = GetStatusImages(this);
                    runOnUiThread(() -> {
                        _progressbar.setVisibility(View.GONE);
                        _adapter = new StatusImageAdapter(this, StatusImages);
                        _imageGridView.setAdapter(_adapter);
                    });
                } catch (Exception ignored) {
                } finally {
                    runOnUiThread(() -> {
                        _progressbar.setVisibility(View.GONE);
                    });
                }
            }).start();
        }
    }

    public static List<StatusImageData> GetStatusImages(Context context) {
        List<String> files = new ArrayList<String>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            try {
                AppPreferences options = AppPreferences.getInstance(context.getApplicationContext());
                // On Q and later the entries are the content URI strings of the saved tree's
                // direct children, not file paths.
                DocumentFile wpDocumentFile = DocumentFile.fromTreeUri(context, Uri.parse(options.getStatusGalleryUrl()));
                if (wpDocumentFile != null) {
                    DocumentFile[] documentFiles = wpDocumentFile.listFiles();

                    for (DocumentFile documentFile : documentFiles) {
                        files.add(documentFile.getUri().toString());
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Each location is tried separately, so a missing first folder still lets the
                // second one add its files.
                files.addAll(Helper.GetFiles(Path.combine(Environment.getExternalStorageDirectory().toString(), "WhatsApp/Media/.Statuses")));
            } catch (Exception e) {

            }

            try {
                files.addAll(Helper.GetFiles(Path.combine(Environment.getDataDirectory().toString().replace("com.cydedor/files", ""), "WhatsApp/Media/.Statuses")));
            } catch (Exception ex) {

            }
        }
        return GetThumbnails(context, files);
    }

    private static List<StatusImageData> GetThumbnails(Context context, List<String> files) {
        Resources resources = context.getResources();
        List<StatusImageData> thumbnails = new ArrayList<>();
        try {
            // The play-button bitmap is decoded once and drawn onto every video thumbnail. If
            // decoding it runs out of memory, the outer catch returns an empty list.
            Bitmap playButton = BitmapFactory.decodeResource(resources,
                    R.mipmap.play_button);
            for (final String file : files) {

                try {
                    StatusImageData statusImageData = new StatusImageData();
                    statusImageData.Path = file;
                    statusImageData.FileUri = Uri.parse(file);

                    // Path and FileUri come from the same string, so on Q and later Path also
                    // holds a content URI.
                    statusImageData.CreatedTime = Helper.GetLastModifiedDate(file);
                    Bitmap bitmap = null;
                    if (IsVideo(file)) {
                        // On Q and later the entry is a content URI string, read through the
                        // resolver; below Q it is a file path.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                                retriever.setDataSource(context, statusImageData.FileUri);
                                bitmap = retriever.getFrameAtTime();
                            } catch (Exception ignored) {
                            }
                        } else
                            bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        // When no frame can be read, the generic video icon is used without the
                        // play overlay.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(resources,
                                    R.mipmap.video_icon);
                            statusImageData.Thumbnail = bitmap;
                        } else {
                            // If the overlay itself runs out of memory it returns null, and the
                            // thumbnail is left null.
                            bitmap = overlayBitmapToCenter(bitmap, playButton);
                            statusImageData.Thumbnail = bitmap;
                        }

                        statusImageData.IsVideo = true;
                    } else {
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                try (InputStream in = context.getContentResolver().openInputStream(statusImageData.FileUri)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } else
                                bitmap = BitmapFactory.decodeFile(file);
                            // A failed decode leaves Thumbnail null, but the entry is still added
                            // to the list.
                            statusImageData.Thumbnail = bitmap;
                        } catch (Exception ex) {

                        }
                    }
                    // An OutOfMemoryError on one file drops only that file; the loop continues
                    // with the next.
                    thumbnails.add(statusImageData);
                } catch (OutOfMemoryError ex) {

                }

            }
        } catch (OutOfMemoryError ex) {

        }
        return thumbnails;
    }

    private static Bitmap overlayBitmapToCenter(Bitmap bitmap1, Bitmap bitmap2) {
        try {
            int bitmap1Width = bitmap1.getWidth();
            int bitmap1Height = bitmap1.getHeight();
            int bitmap2Width = bitmap2.getWidth();
            int bitmap2Height = bitmap2.getHeight();

            // The offsets are half the size difference. For example, a 640x480 frame with a
            // 128x128 button gives a left of 256 and a top of 176, centring the button.
            float marginLeft = (float) (bitmap1Width * 0.5 - bitmap2Width * 0.5);
            float marginTop = (float) (bitmap1Height * 0.5 - bitmap2Height * 0.5);

            // The copy uses the frame's size and config, so the result matches the source and the
            // button is clipped if it is larger.
            Bitmap overlayBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.getConfig());
            Canvas canvas = new Canvas(overlayBitmap);
            canvas.drawBitmap(bitmap1, new Matrix(), null);
            canvas.drawBitmap(bitmap2, marginLeft, marginTop, null);
            return overlayBitmap;
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    private static boolean IsVideo(String filePath) {
        // The match is a case-sensitive substring test anywhere in the path, so "clip.MP4" counts
        // as an image. The ".mpe" test also matches names containing ".mpeg".
        return filePath.contains(".3gp") || filePath.contains(".mpg") || filePath.contains(".mpeg") || filePath.contains(".mpe") || filePath.contains(".mp4") || filePath.contains(".avi");
    }

    private void OpenFile(int position) {
        try {
            Intent viewerIntent = new Intent(this, VideoPlayerActivity.class);
            // The position indexes the adapter's Files. Every entry, image or video, is sent to
            // VideoPlayerActivity with its Path.
            String file = _adapter.Files.get(position).Path;
            viewerIntent.putExtra("FilePath", file);
            startActivity(viewerIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "No application found which can open the file",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.StoragePermissionRequestCode) {
            // ReadImages runs for this code whatever the grant result; without permission it finds
            // no files, or opens the picker on Q and later.
            ReadImages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.StatusRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri treeUri = data.getData();
                String path = treeUri.getPath();
                // Only a tree whose path ends in ".Statuses" is accepted; any other choice shows a
                // toast and saves nothing.
                if (path.endsWith(".Statuses")) {
                    Log.d("TAG", "onActivityResult: " + treeUri.getPath());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // Only the read grant bit is kept from the result flags, and taking it as
                        // persistable keeps access to the tree across restarts.
                        final int takeFlags = data.getFlags()
                                & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    var options = AppPreferences.getInstance(getApplicationContext());
                    options.setIsScopePermissionGranted(true);
                    // The URI string saved here is what GetStatusImages parses on later loads; the
                    // flag stops ReadImages from reopening the picker.
                    options.setStatusGalleryUrl(treeUri.toString());
                    ReadImages();
                } else {
                    Toast.makeText(this, "looks like you select the wrong folder", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void StartAds() {
        try {
            // This screen sets up only the adaptive banner; setup failures are swallowed.
            InitializeAdaptiveBanner();
        } catch (Exception e) {
        }
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.Status_Screen_banner;
    }

    @Override
    public int LayoutId() {
        return R.layout.status_gallary;
    }
}
