/*
 * Runs the status gallery end to end against a fake external-storage documents provider backed by
 * a temporary folder of two files. The static folder is shared: the test fills it, and the
 * provider, which Robolectric builds itself, lists and opens its files. The test walks one fixed
 * path: storage permission, the folder picker, a wrong folder and then the right one, and the grid
 * of items. It goes on to a later visit that reuses the stored folder, and then the viewer with
 * its play, share, save and recreate steps. Each step depends on the state the step before left,
 * including the folder URI stored in options.
 */
package com.cydedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cydedor.Adapter.GenericFragmentPagerAdaptor;
import com.cydedor.Adapter.GenericViewPagerFragment;
import com.cydedor.Adapter.StatusImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusGalleryTest extends AppTestBase {
    /**
     * The authority the system's external-storage documents provider answers to; registering the
     * fake under it routes the screen's document calls here.
     */
    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Document id of the statuses folder on the primary volume; child ids append "/" and a file
     * name.
     */
    private static final String STATUSES = "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    /**
     * Static so the provider, which Robolectric creates rather than the test, can reach the folder
     * the test filled.
     */
    private static File folder;

    /** The system's documents provider for the granted folder, over files the test made. */
    public static class StatusesProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and returns one row per file in the
         * folder with only its document id; sorting by name puts a.jpg before b.mp4, which the
         * index checks rely on.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names)
                cursor.addRow(new Object[]{STATUSES + "/" + name});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps a document id back to a file by keeping the text after its last '/'. For
            // example, ".../.Statuses/b.mp4" opens b.mp4 in the folder, read-only whatever mode is
            // asked.
            String id = DocumentsContract.getDocumentId(uri);
            return ParcelFileDescriptor.open(new File(folder, id.substring(id.lastIndexOf('/') + 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and the remaining methods change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static StatusImageAdapter grid(Activity screen) throws InterruptedException {
        GridView grid = screen.findViewById(R.id.ImageGridView);
        // The screen may set the adapter only after setup returns, so the helper waits until it is
        // non-null.
        waitFor(() -> grid.getAdapter() != null);
        return (StatusImageAdapter) grid.getAdapter();
    }

    @Test
    public void galleryAsksPermissionAndFolderThenListsAndPlaysStatuses() throws Exception {
        folder = Files.createTempDirectory("statuses").toFile();
        // The image bytes are kept to compare with the saved copies later.
        byte[] image = {1, 2, 3, 4};
        Files.write(new File(folder, "a.jpg").toPath(), image);
        Files.write(new File(folder, "b.mp4").toPath(), new byte[]{5, 6});
        // Registers the fake provider under the system authority, so document queries and opens
        // for it reach the temporary folder.
        Robolectric.setupContentProvider(StatusesProvider.class, AUTHORITY);
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Adds a mounted, emulated primary volume, so the screen finds a primary storage volume
        // when it builds the picker request.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());

        StatusGallaryActivity screen = Robolectric.buildActivity(StatusGallaryActivity.class).setup().get();
        // The first start asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever was queued as started for result before the grant, so the next read
        // returns the picker opened after it.
        shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded in the application first and then reported to the screen as a
        // granted result.
        screen.onRequestPermissionsResult(RequestCode.StoragePermissionRequestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // The picker's initial URI encodes a primary-volume path, with ':' and '/' written as %3A
        // and %2F; it is not the document id the test picks later.
        assertEquals("content://com.android.externalstorage.documents/document/primary%3AWhatsApp%2FMedia%2F.Statuses", initial.toString());

        // The wrong folder stores nothing; the statuses folder is kept and read.
        Uri wrong = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Download");
        // A tree under Download is refused with a toast and not stored.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(wrong));
        assertEquals("looks like you select the wrong folder", ShadowToast.getTextOfLatestToast());
        assertFalse(options().getIsScopePermissionGranted());
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, STATUSES);
        // The right tree comes with the read grant flag; it is then stored and its listing loaded.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertTrue(options().getIsScopePermissionGranted());
        assertEquals(tree.toString(), options().getStatusGalleryUrl());
        StatusImageAdapter items = grid(screen);
        // Two items in name order: a.jpg as an image and b.mp4 as a video, and only the video's
        // cell shows the play overlay.
        assertEquals(2, items.getCount());
        assertFalse(items.Files.get(0).IsVideo);
        assertTrue(items.Files.get(1).IsVideo);
        GridView gridView = screen.findViewById(R.id.ImageGridView);
        assertEquals(View.GONE, items.getView(0, null, gridView).findViewById(R.id.playButtonImage).getVisibility());
        assertEquals(View.VISIBLE, items.getView(1, null, gridView).findViewById(R.id.playButtonImage).getVisibility());

        // A later visit reads the stored folder without the picker.
        StatusGallaryActivity later = Robolectric.buildActivity(StatusGallaryActivity.class).setup().get();
        assertEquals(2, grid(later).getCount());
        // A new screen reads the stored tree and starts no picker.
        assertEquals(null, shadowOf(later).getNextStartedActivityForResult());

        // Tapping the video opens the viewer on its page.
        gridView.performItemClick(null, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(items.Files.get(1).Path, open.getStringExtra("FilePath"));
        ActivityController<VideoPlayerActivity> viewerController = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        VideoPlayerActivity viewer = viewerController.get();
        // A short advance lets the pager settle on the tapped item's page.
        idleFor(100);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        GenericFragmentPagerAdaptor pages = (GenericFragmentPagerAdaptor) pager.getAdapter();
        View videoPage = pages.getItem(1).getView();
        View imagePage = pages.getItem(0).getView();
        // Page 1 holds the video and page 0 the image; each page shows either the video layout or
        // the image view, not both.
        assertEquals(View.VISIBLE, videoPage.findViewById(R.id.videoViewLayout).getVisibility());
        assertEquals(View.GONE, imagePage.findViewById(R.id.videoViewLayout).getVisibility());
        assertEquals(View.VISIBLE, imagePage.findViewById(R.id.imageView1).getVisibility());
        View play = videoPage.findViewById(R.id.playButton);
        // Playing hides the play button; pausing the video view shows it again.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        ((CustomVideoView) videoPage.findViewById(R.id.videoView1)).pause();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Playing again and then moving to page 0 pauses the video, so its button is back.
        pager.setCurrentItem(0, false);
        idleFor(100);
        assertEquals(View.VISIBLE, play.getVisibility());

        // Share and save the image.
        imagePage.findViewById(R.id.fab_statussave_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing starts a chooser around an image/jpeg send whose stream is the item's content
        // URI.
        assertEquals("image/jpeg", share.getType());
        assertEquals(items.Files.get(0).FileUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        imagePage.findViewById(R.id.fab_statussave_save).performClick();
        assertEquals("Image saved successfully in gallery", ShadowToast.getTextOfLatestToast());
        // Saving copies the file into Pictures/Pause It under its own name with identical bytes;
        // the video save puts b.mp4 beside it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pause It/a.jpg");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        videoPage.findViewById(R.id.fab_statussave_save).performClick();
        assertEquals("Video saved successfully in gallery", ShadowToast.getTextOfLatestToast());
        assertNotNull(Files.readAllBytes(new File(saved.getParentFile(), "b.mp4").toPath()));
        assertTrue(saved.delete());
        assertTrue(Helper.moveFile(viewer, Uri.fromFile(new File(folder, "a.jpg")).toString(), null));
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

        // A page without a video view pauses, and the viewer is rebuilt after being recreated.
        viewer.getSupportFragmentManager().beginTransaction()
                .add(new GenericViewPagerFragment((context, inflater, container, state) -> new View(context)), "plain").commitNow();
        // The added fragment's view is a plain View, so the pause passes through a page with no
        // video view and must not fail.
        viewerController.pause().resume();
        // Recreation builds a new viewer, which must rebuild the pager with both pages, the first
        // carrying a save button.
        viewer = viewerController.recreate().get();
        idleFor(100);
        pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getChildCount());
        assertNotNull(pager.getChildAt(0).findViewById(R.id.fab_statussave_save));
    }
}
