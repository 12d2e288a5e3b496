/*
 * Fires a callback when a view is clicked a set number of times within a time window.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

public class ViewUtil {



    /**
     * @param view            要设置多次点击事件的view
     * @param times           规定时间内需要的点击次数
     * @param timeBetween     规定的一个时间段
     * @param onClickListener 回调事件
     */
    public static void setClickTimes(View view,
                                     final int times,
                                     final long timeBetween,
                                     final IClick onClickListener) {

        // Holds the uptime of the last times clicks, oldest first, with zeros meaning no click
        // yet. times must be at least 1; with 1, every click fires.
        final long[] mHits = new long[times];

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts out the oldest click and records the new one. The callback fires when the
                // oldest and newest clicks are within timeBetween: with times 3 and a window of
                // 500, clicks at 1000, 1200 and 1400 ms give 400 and fire.
                System.arraycopy(mHits, 1, mHits, 0, times - 1);
                mHits[times - 1] = SystemClock.uptimeMillis();
                if (mHits[times - 1] - mHits[0] <= timeBetween) {
                    Log.e("TAG", timeBetween + "毫秒内点击" + times + "次");
                    // Clearing the window makes the next trigger need a full new run of times
                    // clicks.
                    Arrays.fill(mHits, 0L);
                    if (onClickListener != null) {
                        onClickListener.onClickListen();
                    }
                }
            }
        });
    }


    public interface IClick {
        void onClickListen();
    }
}
