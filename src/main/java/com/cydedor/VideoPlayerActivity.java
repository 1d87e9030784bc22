/*
 * Shows the saved status items (videos and images) as swipeable pages, opening at the item whose
 * path contains the "FilePath" intent extra. The item list comes from StatusGallaryActivity's
 * static StatusImages, or is loaded through GetStatusImages when that is null. One
 * GenericViewCreator is added per item, and it builds that page's view when the pager asks for it.
 * A video page gets a video view, a media controller and a play button; any other item is shown in
 * an ImageView. Each page can share its file, or copy it into a "Pause It" folder under the public
 * Pictures directory. Both the page-change listener and a delayed call after binding pass the
 * current position to the adapter's StopVideo.
 */
package com.cydedor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.viewpager.widget.ViewPager;

import com.cydedor.Adapter.GenericFragmentPagerAdaptor;
import com.cydedor.Adapter.GenericViewCreator;
import com.cydedor.Adapter.ZoomOutPageTransformer;
import com.cydedor.Models.StatusImageData;

import java.util.List;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Pages are added in list order, so list index i is pager position i, and the search in
     * BindPager can use a list index directly as a pager position.
     */
    private List<StatusImageData> _statuses;
    GenericFragmentPagerAdaptor _adapter;
    ViewPager _pager;

    @Override
    public int LayoutId() {
        return R.layout.video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pager = findViewById(R.id.pager);
        // The adapter is attached here while it is still empty, and set again in BindPager once
        // every page has been added.
        _adapter = new GenericFragmentPagerAdaptor(getSupportFragmentManager());
        _pager.setAdapter(_adapter);
        _pager.setPageTransformer(true, new ZoomOutPageTransformer());

        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change, by swipe or by setCurrentItem, passes the newly selected
                // position to StopVideo.
                _adapter.StopVideo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The extra is matched by substring against each item's path; if no path matches, the
        // pager opens at page 0.
        BindPager(getIntent().getStringExtra("FilePath"));

        // The bottom banner is only set up while the ad-removed preference is false.
        if (!AppPreferences.getInstance(getApplicationContext()).isAdRemoved()) {
            InitializeAdaptiveBanner();
        }
    }

    @Override
    protected int GetGoogleBottomAdId() {
        return R.string.status_save_banner_id;
    }


    private void BindPager(final String fileName) {
        //Getting all the statuses
        _statuses = (StatusGallaryActivity.StatusImages == null) ?
                StatusGallaryActivity.GetStatusImages(VideoPlayerActivity.this) : StatusGallaryActivity.StatusImages;

        for (int i = 0; i < _statuses.size(); i++) {
            final StatusImageData status = _statuses.get(i);
            // Each creator captures its own final status, so a page built later still refers to
            // the item it was created for.
            _adapter.AddFragmentView(new GenericViewCreator() {
                @Override
                public View GetView(Context appContext, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    View rootView = inflater.inflate(R.layout.video_player_item, container, false);
                    RelativeLayout videoViewLayout = rootView.findViewById(R.id.videoViewLayout);
                    CustomVideoView customVideoView = rootView.findViewById(R.id.videoView1);
                    ImageView imageView = rootView.findViewById(R.id.imageView1);

                    if (status.IsVideo) {
                        if (status.Thumbnail != null)
                            customVideoView.setBackground(new BitmapDrawable(status.Thumbnail));
                        // setZOrderOnTop places the video view's surface above the rest of the
                        // window, so the playing video is not hidden by the page's other views.
                        customVideoView.setZOrderOnTop(true);
                        videoViewLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);

                        final ImageView playButton = rootView.findViewById(R.id.playButton);

                        MediaController mediaController = new MediaController(appContext);
                        mediaController.setAnchorView(customVideoView);
                        customVideoView.setVideoPath(status.Path);
                        customVideoView.setMediaController(mediaController);

                        // The button only starts playback; the handler below hides it when
                        // CustomVideoView reports a start and shows it again when it reports a
                        // stop.
                        playButton.setOnClickListener(v -> customVideoView.start());
                        customVideoView.SetEventHandler(new VideoPlayerEventHandler() {
                            @Override
                            public void OnStart() {
                                playButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void OnStop() {
                                playButton.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        videoViewLayout.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // If loading the image throws, the error is ignored and the page shows an
                        // empty image view.
                        try {
                            imageView.setImageURI(status.FileUri);

                        } catch (Exception e) {

                        }
                    }

                    // The MIME type is chosen from IsVideo, and the item's FileUri is shared as
                    // the stream.
                    rootView.findViewById(R.id.fab_statussave_share).setOnClickListener(view ->
                            ShareCompat.IntentBuilder.from(VideoPlayerActivity.this)
                                    .setType(status.IsVideo ? "video/*" : "image/jpeg")
                                    .setChooserTitle("Share using")
                                    .setStream(status.FileUri)
                                    .startChooser());

                    rootView.findViewById(R.id.fab_statussave_save).setOnClickListener(view -> {
                        String directory = Path.combine(Environment.getExternalStoragePublicDirectory
                                (Environment.DIRECTORY_PICTURES).getPath(), "Pause It");
                        // The target folder is created before the copy so that the copy has
                        // somewhere to write.
                        Path.CreateDirectory(directory);
                        String filePath = status.Path.substring(status.Path.lastIndexOf("/") + 1);
                        // Keep only the part after the last encoded slash
                        int encodedSlash = filePath.lastIndexOf("%2F");
                        if (encodedSlash >= 0)
                            filePath = filePath.substring(encodedSlash + 3);
                        String storeFilePath = Path.combine(directory, filePath);
                        Helper.copyFile(VideoPlayerActivity.this, status.Path, storeFilePath);
                        // Scanning the new path adds the copy to the media store, so it appears in
                        // the gallery.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{storeFilePath}, null, null);
                        if (status.IsVideo) {
                            Toast.makeText(VideoPlayerActivity.this, "Video saved successfully in gallery", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(VideoPlayerActivity.this, "Image saved successfully in gallery", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return rootView;
                }
            });
        }

        // The first path that matches wins; page 0 stays the default when nothing matches.
        int selectedPosition = 0;
        for (int i = 0; i < _statuses.size(); i++) {
            if (_statuses.get(i).Path.contains(fileName)) {
                selectedPosition = i;
                break;
            }
        }
        // Setting the adapter again makes the pager pick up the pages added above before the start
        // page is selected.
        _pager.setAdapter(_adapter);
        _pager.setCurrentItem(selectedPosition, false);

        // Waits about a second on a background thread, then calls StopVideo for the page that is
        // current at that moment on the UI thread; an interrupt only shortens the wait.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            runOnUiThread(() -> _adapter.StopVideo(_pager.getCurrentItem()));
        }).start();
    }
}
