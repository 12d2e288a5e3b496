package com.calrelor.im.droid.presentation.common.util;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.iielse.imageviewer.ImageViewerBuilder;
import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.ImageLoader;
import com.github.iielse.imageviewer.core.Photo;
import com.github.iielse.imageviewer.core.Transformer;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;
import com.netease.nim.demo.kms.GalleryItem;
import com.netease.nim.demo.kms.MyViewerEx;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Full-screen browser for remote images and videos given by URL (item type 1 image, 3 video),
 * with a "n/total" indicator and no action buttons.
 */
public class PhotoBrowser {

    /**
     * Opens the browser over the activity. Items are numbered from 1 in list order (their ids are
     * set here), and index is the number of the item shown first, e.g. 1 for the first item; it is
     * clamped into 1..items.size().
     */
    public void showPhotos(AppCompatActivity activity, ArrayList<GalleryItem> items, int index) {
        if (activity == null || activity.isFinishing() || items == null || items.isEmpty()) {
            return;
        }
        final List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            GalleryItem item = items.get(i);
            item.setId(i + 1);
            photos.add(item);
        }
        int initKey = Math.max(1, Math.min(index, items.size()));

        ImageViewerBuilder builder = new ImageViewerBuilder(activity,
                new UrlImageLoader(),
                new ListDataProvider(photos),
                new NoTransformer(),
                initKey);

        // The list-only viewer hides the download / collect / delete bar and keeps the indicator.
        MyViewerEx viewerEx = new MyViewerEx(activity, items);
        viewerEx.attach(builder);
        builder.show();
    }

    /**
     * Loads each page from its item's URL.
     */
    private static class UrlImageLoader implements ImageLoader {

        @Override
        public void load(@NonNull ImageView imageView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {
            String url = urlOf(image);
            if (url == null) {
                return;
            }
            // Full source size, so zooming stays sharp.
            Glide.with(imageView)
                    .load(url)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .into(imageView);
        }

        /**
         * Not used: no item has the subsampling page type.
         */
        @Override
        public void load(@NonNull SubsamplingScaleImageView imageView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {
        }

        @Override
        public void load(@NonNull ExoVideoView2 videoView, @NonNull Photo image, @Nullable RecyclerView.ViewHolder holder) {
            String url = urlOf(image);
            if (url != null) {
                videoView.prepare(url);
            }
        }

        private static String urlOf(Photo photo) {
            return photo instanceof GalleryItem ? ((GalleryItem) photo).getUrl() : null;
        }
    }

    /**
     * The whole list is known up front, so nothing is paged in.
     */
    private static class ListDataProvider implements DataProvider {
        private final List<Photo> photos;

        ListDataProvider(List<Photo> photos) {
            this.photos = photos;
        }

        @NonNull
        @Override
        public List<Photo> loadInitial() {
            return photos;
        }

        @Override
        public void loadAfter(long key, @NonNull Function1<? super List<? extends Photo>, Unit> callback) {
        }

        @Override
        public void loadBefore(long key, @NonNull Function1<? super List<? extends Photo>, Unit> callback) {
        }
    }

    /**
     * No thumbnail on screen to animate from; the viewer opens without a shared-element transition.
     */
    private static class NoTransformer implements Transformer {
        @Nullable
        @Override
        public ImageView getView(long id) {
            return null;
        }
    }
}
