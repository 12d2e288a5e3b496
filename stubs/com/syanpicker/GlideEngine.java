// Stand-in for the syanpicker image engine (not served): PictureSelector's ImageEngine done with
// Glide, handed to PictureSelector for the picker's thumbnails and previews.
package com.syanpicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * One shared instance from {@link #createGlideEngine()}. Loads for an Activity that is finishing or
 * destroyed are skipped, since Glide refuses them.
 */
public final class GlideEngine implements ImageEngine {

    private static final GlideEngine INSTANCE = new GlideEngine();
    /** Light grey shown in grid cells and folder covers until the picture arrives. */
    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }

    /** Loads the picture as is. */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (usable(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Preview load: a long picture goes to {@code longImageView} (scrollable and zoomable), any
     * other to {@code imageView}; the callback is told when loading starts and ends.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadPreview(context, url, imageView, longImageView, callback);
    }

    /** Preview load as above, without a callback. */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        loadPreview(context, url, imageView, longImageView, null);
    }

    /** Folder cover: a small, centre-cropped picture with rounded corners. */
    @Override
    @SuppressWarnings("unchecked")
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        if (!usable(context)) {
            return;
        }
        int radiusPx = Math.round(8 * context.getResources().getDisplayMetrics().density);
        Glide.with(context).asBitmap().load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radiusPx)))
                .placeholder(new ColorDrawable(PLACEHOLDER_COLOR))
                .into(imageView);
    }

    /** Animated GIF. */
    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        if (usable(context)) {
            Glide.with(context).asGif().load(url).into(imageView);
        }
    }

    /** Grid cell: a small, centre-cropped picture. */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (usable(context)) {
            Glide.with(context).load(url)
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(new ColorDrawable(PLACEHOLDER_COLOR))
                    .into(imageView);
        }
    }

    private void loadPreview(Context context, String url, ImageView imageView,
                             SubsamplingScaleImageView longImageView,
                             OnImageCompleteCallback callback) {
        if (!usable(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.onHideLoading();
                }
                boolean longImage = longImageView != null
                        && MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                if (longImage) {
                    longImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    longImageView.setDoubleTapZoomDuration(100);
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    longImageView.setImage(ImageSource.cachedBitmap(bitmap),
                            new ImageViewState(0f, new PointF(0, 0), 0));
                } else {
                    if (longImageView != null) {
                        longImageView.setVisibility(View.GONE);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private static boolean usable(Context context) {
        if (context == null) {
            return false;
        }
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity a = (Activity) c;
                return !a.isFinishing() && !a.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return true;
    }
}
