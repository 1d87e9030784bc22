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

    public GenericViewPagerFragment(GenericViewCreator genericViewCreator) {
        _view = genericViewCreator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return _view.GetView(getContext(), inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Assumes the page view exists and holds a videoView1, so playback stops when the page is
        // paused.
        final VideoView videoView = getView().findViewById(R.id.videoView1);
        videoView.pause();
        super.onPause();
    }
}
