/*
 * Shrinks and fades a ViewPager page in proportion to its distance from the centre, down to 85%
 * scale and 50% alpha, and hides pages that are more than one page away.
 */
package com.cydedor.Adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            view.setAlpha(0f);
            // Only alpha is set here, so scale and translation keep the values from the page's
            // last visible frame.
            return;
        }
        // For example, position 0.1 gives scale 0.9 and alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67. From
        // |position| 0.15 onward the scale stays 0.85 and the alpha 0.5.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
        float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
        // Pulls the shrunk page back toward the centre by the space the scaling freed, so
        // neighbouring pages close the gap. The sign follows the side the page is on.
        view.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
