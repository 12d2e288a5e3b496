/*
 * Loads an image URL into an ImageView with Glide, cropped either to a circle or to rounded
 * corners.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideHelper {
    /**
     * 显示圆形图片
     *
     * @param url
     * @param context
     * @param image
     */
    public static void displayCircleImage(String url, Context context, ImageView image) {
        // Glide.with ties the request to the lifecycle of the given context, so loads for a
        // destroyed activity are cancelled.
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(image);
    }

    /**
     * 显示圆角图片
     *
     * @param url
     * @param context
     * @param image
     * @param percent 圆角半径
     */
    public static void displayRoundedImage(String url, Context context, ImageView image, int percent) {
        // percent is passed to RoundedCorners as a corner radius in pixels; for example, 8 rounds
        // each corner by 8 px.
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(percent)))
                .into(image);
    }
}
