/*
 * Hands every picture out through one engine made on first use, and each load first runs canLoad
 * so no request starts for a null context or for an activity that is finishing or destroyed. Grid
 * and folder loads decode at a fixed pixel size and then crop. Preview loads decode to a bitmap
 * and give it to a PreviewTarget. That target looks at the bitmap's size to choose between the
 * plain view and the subsampling view, switches their visibility, and tells the optional callback
 * when loading starts and ends.
 */
package com.calrelor.im.droid.presentation.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide-backed image loading: the picture selector's engine (grid, folder, preview, gif, long
 * images) and the app's own thumbnails with rounded corners.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Width and height in pixels that grid cells decode at, whatever the size of the view;
     * centerCrop then fills the square.
     */
    private static final int GRID_SIZE = 200;
    private static final int FOLDER_SIZE = 180;
    /**
     * Applied as raw pixels, with no density scaling, unlike the dp radius of the rounded
     * thumbnail load.
     */
    private static final int FOLDER_CORNER_PX = 8;

    private static GlideEngine instance;

    /**
     * Builds the shared engine on the first call; every later call returns that same object.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    private GlideEngine() {
    }

    /**
     * Loads the url (or local path) into the view as is.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads a thumbnail cropped to the view, with corners rounded by radius dp.
     */
    public void loadImage(Context context, String url, ImageView imageView, int radius) {
        if (!canLoad(context)) {
            return;
        }
        // Converts dp to pixels, e.g. radius 4 at density 2.75 gives 11. Math.max keeps it at 1 or
        // more, since Glide's RoundedCorners rejects a radius that is not positive, so a radius of
        // 0 still gives 1 px.
        int radiusPx = Math.max(1, Math.round(radius * context.getResources().getDisplayMetrics().density));
        // The crop runs before the rounding, so the rounded corners sit on the edges that are
        // actually shown, not on parts that were cropped away.
        Glide.with(context)
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(radiusPx))
                .into(imageView);
    }

    /**
     * Preview page: a long image goes to the subsampling view, anything else to the image view.
     * The callback shows a loading state until the bitmap is ready or failed.
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (!canLoad(context)) {
            return;
        }
        // asBitmap is needed because PreviewTarget reads the pixel width and height of a Bitmap to
        // decide whether the image is long.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new PreviewTarget(imageView, longImageView, callback));
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Passes a null callback; every callback use in PreviewTarget checks for null, so no
        // loading state is shown.
        loadImage(context, url, imageView, longImageView, null);
    }

    /**
     * Cover of an album in the folder list.
     */
    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        // Decodes at 180x180, crops, then rounds the corners by 8 px; the placeholder shows until
        // the bitmap arrives.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(FOLDER_SIZE, FOLDER_SIZE)
                .transform(new CenterCrop(), new RoundedCorners(FOLDER_CORNER_PX))
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).asGif().load(url).into(imageView);
    }

    /**
     * Cell of the picker grid.
     */
    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .override(GRID_SIZE, GRID_SIZE)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    /**
     * Glide refuses to start a load for a destroyed activity.
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // Only Activity contexts are checked; application and service contexts always pass.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Shows the loaded bitmap in whichever of the two views fits its shape.
     */
    private static class PreviewTarget extends CustomViewTarget<ImageView, Bitmap> {
        private final SubsamplingScaleImageView longImageView;
        private final OnImageCompleteCallback callback;

        PreviewTarget(ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            super(imageView);
            this.longImageView = longImageView;
            this.callback = callback;
        }

        @Override
        protected void onResourceLoading(@Nullable Drawable placeholder) {
            if (callback != null) {
                callback.onShowLoading();
            }
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (callback != null) {
                callback.onHideLoading();
            }
            // Without a long view the image always goes to the plain view, whatever its shape.
            boolean longImage = longImageView != null
                    && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
            if (longImage) {
                // Both views get their visibility set on each load, so a page reused from an
                // earlier image never shows both views at once.
                view.setVisibility(View.GONE);
                longImageView.setVisibility(View.VISIBLE);
                longImageView.setQuickScaleEnabled(true);
                longImageView.setZoomEnabled(true);
                longImageView.setDoubleTapZoomDuration(100);
                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                // Starts at the top left; scale 0 is raised to the minimum scale, i.e. the width fills.
                longImageView.setImage(ImageSource.cachedBitmap(resource),
                        new ImageViewState(0, new PointF(0, 0), 0));
            } else {
                // longImageView can be null when the caller has no long view, so it is checked
                // before it is hidden.
                if (longImageView != null) {
                    longImageView.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
                view.setImageBitmap(resource);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failed load also ends the loading state; without this the loading indicator would
            // stay on.
            if (callback != null) {
                callback.onHideLoading();
            }
        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            // When Glide clears the request, the placeholder replaces the bitmap and the long view
            // is recycled, which stops it holding a bitmap that Glide may reuse.
            view.setImageDrawable(placeholder);
            if (longImageView != null) {
                longImageView.recycle();
            }
        }
    }
}
