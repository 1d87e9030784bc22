package com.cydedor.Adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.cydedor.R;

/**
 * Pager page whose whole view comes from the supplied creator.
 */
public class GenericViewPagerFragment extends Fragment {
    private GenericViewCreator _view;

    /**
     * Used when the system recreates the page; it has no creator then and shows no view.
     */
    public GenericViewPagerFragment() {
    }

    public GenericViewPagerFragment(GenericViewCreator genericViewCreator) {
        _view = genericViewCreator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return _view == null ? null : _view.GetView(getContext(), inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback stops when the page is paused; a page without a view or a videoView1 has none.
        final VideoView videoView = getView() == null ? null : getView().findViewById(R.id.videoView1);
        if (videoView != null)
            videoView.pause();
        super.onPause();
    }
}
