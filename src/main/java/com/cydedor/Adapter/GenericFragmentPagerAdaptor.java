/*
 * Backs a view pager with an in-memory list of fragments, served by list index. Pages are added
 * either directly or as a GenericViewCreator wrapped in a new GenericViewPagerFragment. StopVideo
 * walks the same list to start the videoView1 of one page and pause the others.
 */
package com.cydedor.Adapter;

import android.os.Parcelable;
import android.view.View;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cydedor.R;

import java.util.ArrayList;
import java.util.List;

public class GenericFragmentPagerAdaptor extends FragmentStatePagerAdapter {
    /**
     * Page order is insertion order, and getItem and getCount read this list directly.
     */
    private List<Fragment> _fragmentList = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }

    public GenericFragmentPagerAdaptor(@NonNull FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages are built again from their creators, which cannot be saved, so saved pages are not
     * taken back.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void AddFragment(GenericViewPagerFragment fragment) {
        _fragmentList.add(fragment);
    }

    public void AddFragmentView(GenericViewCreator genericViewCreator) {
        _fragmentList.add(new GenericViewPagerFragment(genericViewCreator));
    }

    /**
     * The page at position is started, not paused; e.g. with three pages and position 1, pages 0
     * and 2 pause and page 1 plays. Pages with no created view, or no visible videoView1, are
     * skipped, but i still advances so indices stay matched to pages.
     */
    public void StopVideo(int position) {
        int i = 0;
        for (Fragment fragment : _fragmentList) {
            if (fragment != null && fragment.getView() != null) {
                final VideoView videoView = fragment.getView().findViewById(R.id.videoView1);
                if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                    if (i == position) {
                        videoView.start();
                    } else {
                        videoView.pause();
                    }

                }
            }
            i++;
        }
    }

}
