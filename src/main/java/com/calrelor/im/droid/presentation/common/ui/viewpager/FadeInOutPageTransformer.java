package com.calrelor.im.droid.presentation.common.ui.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Cross-fades pages in place instead of sliding them: the page leaving fades out while the page
 * coming in fades in over the same spot.
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // position is 0 for the page in front, -1 / 1 for a page one width to the left / right.
        if (position <= -1f || position >= 1f) {
            // Fully off screen. INVISIBLE rather than alpha 0 alone, so a page kept in place can not
            // take the touches meant for the one in front.
            page.setAlpha(0f);
            page.setTranslationX(0f);
            page.setVisibility(View.INVISIBLE);
        } else {
            page.setVisibility(View.VISIBLE);
            // Cancels the pager's own scroll offset so the page stays where it is while fading.
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
