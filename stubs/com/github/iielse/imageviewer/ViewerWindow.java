// Stand-in for the iielse ImageViewer (not served): the viewer itself, a full-screen dialog with a
// ViewPager2 of pages, the app's overlay on top, and drag-up-or-down to close.
package com.github.iielse.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.ImageLoader;
import com.github.iielse.imageviewer.core.OverlayCustomizer;
import com.github.iielse.imageviewer.core.Photo;
import com.github.iielse.imageviewer.core.Transformer;
import com.github.iielse.imageviewer.core.VHCustomizer;
import com.github.iielse.imageviewer.core.ViewerCallback;
import com.github.iielse.imageviewer.viewholders.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Opens from and closes to the item's thumbnail (given by the Transformer) with a zoom and fade
 * when the thumbnail is on screen; otherwise with a fade. Reaching either end of the list asks the
 * DataProvider for more, once per end item.
 */
final class ViewerWindow {

    static final int TYPE_PHOTO = 1;
    static final int TYPE_SUBSAMPLING = 2;
    static final int TYPE_VIDEO = 3;
    private static final long ANIM_MILLIS = 220;
    /** Share of the height a page must be dragged for the viewer to close. */
    private static final float CLOSE_FRACTION = 0.15f;

    private final Context context;
    private final ImageLoader loader;
    private final DataProvider provider;
    private final Transformer transformer;
    private final long initKey;
    private final VHCustomizer vhCustomizer;
    private final OverlayCustomizer overlayCustomizer;
    private final ViewerCallback callback;
    private final List<Photo> photos = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable closer = this::close;

    private Dialog dialog;
    private DragLayout root;
    private ViewPager2 pager;
    private RecyclerView pages;
    private View overlay;
    private ImageViewerActionViewModel actions;
    private int dispatched = -1;
    private boolean initDone;
    private boolean released;
    private boolean closing;
    private Long askedAfter;
    private Long askedBefore;

    ViewerWindow(Context context, ImageLoader loader, DataProvider provider, Transformer transformer,
                 long initKey, VHCustomizer vhCustomizer, OverlayCustomizer overlayCustomizer,
                 ViewerCallback callback) {
        this.context = context;
        this.loader = loader;
        this.provider = provider;
        this.transformer = transformer;
        this.initKey = initKey;
        this.vhCustomizer = vhCustomizer;
        this.overlayCustomizer = overlayCustomizer;
        this.callback = callback;
    }

    void show() {
        List<Photo> initial = provider == null ? null : provider.loadInitial();
        if (initial != null) {
            photos.addAll(initial);
        }
        root = new DragLayout(context);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager2(context);
        pages = (RecyclerView) pager.getChildAt(0);
        pager.setAdapter(new PagesAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = overlayCustomizer == null ? null : overlayCustomizer.provideView(root);
        if (overlay != null) {
            root.addView(overlay);
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                select(position, 0);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (callback != null) {
                    callback.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (callback != null) {
                    callback.onPageScrollStateChanged(state);
                }
            }
        });
        int start = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).id() == initKey) {
                start = i;
                break;
            }
        }
        pager.setCurrentItem(start, false);

        // In this stub the viewer is a plain full-screen Dialog built here, unlike the iielse
        // ImageViewer library, which shows it as a DialogFragment through the activity's fragment
        // manager.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> cleanUp());
        Activity activity = findActivity(context);
        if (activity instanceof ViewModelStoreOwner) {
            actions = new ViewModelProvider((ViewModelStoreOwner) activity,
                    new ViewModelProvider.NewInstanceFactory()).get(ImageViewerActionViewModel.class);
            actions.attach(closer);
        }
        root.setAlpha(0f);
        dialog.show();
        final int first = start;
        root.post(() -> {
            select(pager.getCurrentItem(), 0);
            zoomFromThumbnail(first);
        });
    }

    /** Tells the callback about the page once its holder exists (the pager lays out lazily). */
    private void select(int position, int attempt) {
        if (released || position == dispatched || position < 0 || position >= photos.size()) {
            return;
        }
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            if (attempt < 10) {
                pager.post(() -> select(position, attempt + 1));
            }
            return;
        }
        dispatched = position;
        if (callback != null) {
            if (!initDone) {
                initDone = true;
                callback.onInit(holder);
            }
            callback.onPageSelected(position, holder);
        }
        loadMoreAround(position);
    }

    private void loadMoreAround(int position) {
        if (provider == null || photos.isEmpty()) {
            return;
        }
        if (position == photos.size() - 1) {
            long key = photos.get(position).id();
            if (askedAfter == null || askedAfter != key) {
                askedAfter = key;
                provider.loadAfter(key, list -> {
                    main.post(() -> insert(photos.size(), list));
                    return Unit.INSTANCE;
                });
            }
        }
        if (position == 0) {
            long key = photos.get(0).id();
            if (askedBefore == null || askedBefore != key) {
                askedBefore = key;
                provider.loadBefore(key, list -> {
                    main.post(() -> insert(0, list));
                    return Unit.INSTANCE;
                });
            }
        }
    }

    private void insert(int at, List<? extends Photo> list) {
        if (released || list == null || list.isEmpty()) {
            return;
        }
        int current = pager.getCurrentItem();
        photos.addAll(at, list);
        pager.getAdapter().notifyItemRangeInserted(at, list.size());
        if (at <= current) {
            // Same page stays on screen; only its position moved.
            dispatched += list.size();
            pager.setCurrentItem(current + list.size(), false);
        }
    }

    /** Closes with a zoom back to the thumbnail (or a fade). */
    private void close() {
        if (released || closing || dialog == null) {
            return;
        }
        closing = true;
        releaseCurrent();
        int position = pager.getCurrentItem();
        float[] target = thumbnailTarget(position);
        View page = currentPage();
        if (target != null && page != null) {
            page.setPivotX(target[0]);
            page.setPivotY(target[1]);
            page.animate().scaleX(target[2]).scaleY(target[2]).setDuration(ANIM_MILLIS).start();
        }
        root.animate().alpha(0f).setDuration(ANIM_MILLIS).withEndAction(this::dismissNow).start();
    }

    private void dismissNow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            cleanUp();
        }
    }

    /** Tells the callback and the video, once, that the viewer is closing. */
    private void releaseCurrent() {
        if (released) {
            return;
        }
        released = true;
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        if (holder != null) {
            if (callback != null) {
                callback.onRelease(holder, holder.itemView);
            }
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).videoView().dispatchRelease();
            }
        }
    }

    private void cleanUp() {
        releaseCurrent();
        if (actions != null) {
            actions.detach(closer);
            actions = null;
        }
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView.ViewHolder h = pages.getChildViewHolder(pages.getChildAt(i));
            if (h instanceof VideoViewHolder) {
                ((VideoViewHolder) h).videoView().release();
            }
        }
    }

    private void zoomFromThumbnail(int position) {
        float[] target = thumbnailTarget(position);
        View page = currentPage();
        if (target != null && page != null) {
            page.setPivotX(target[0]);
            page.setPivotY(target[1]);
            page.setScaleX(target[2]);
            page.setScaleY(target[2]);
            page.animate().scaleX(1f).scaleY(1f).setDuration(ANIM_MILLIS).start();
        }
        root.animate().alpha(1f).setDuration(ANIM_MILLIS).start();
    }

    /** Centre of the item's thumbnail in the viewer, and its width over the viewer's; or null. */
    private float[] thumbnailTarget(int position) {
        if (transformer == null || position < 0 || position >= photos.size() || root.getWidth() == 0) {
            return null;
        }
        ImageView thumb = transformer.getView(photos.get(position).id());
        if (thumb == null || !thumb.isShown() || thumb.getWidth() == 0) {
            return null;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        thumb.getLocationOnScreen(at);
        root.getLocationOnScreen(origin);
        return new float[] {at[0] - origin[0] + thumb.getWidth() / 2f,
                at[1] - origin[1] + thumb.getHeight() / 2f,
                Math.min(1f, thumb.getWidth() / (float) root.getWidth())};
    }

    private View currentPage() {
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int typeOf(Photo photo) {
        int type = photo.itemType();
        return type == TYPE_SUBSAMPLING || type == TYPE_VIDEO ? type : TYPE_PHOTO;
    }

    /** The pages: a PhotoView, a SubsamplingScaleImageView or a video, by item type. */
    private final class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return typeOf(photos.get(position));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_VIDEO) {
                holder = new VideoViewHolder(parent);
            } else {
                View view = viewType == TYPE_SUBSAMPLING
                        ? new SubsamplingScaleImageView(parent.getContext())
                        : new PhotoView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new RecyclerView.ViewHolder(view) {
                };
            }
            if (vhCustomizer != null) {
                vhCustomizer.initialize(viewType, holder);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Photo photo = photos.get(position);
            holder.itemView.setTranslationY(0f);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            if (loader != null) {
                if (holder instanceof VideoViewHolder) {
                    loader.load(((VideoViewHolder) holder).videoView(), photo, holder);
                } else if (holder.itemView instanceof SubsamplingScaleImageView) {
                    loader.load((SubsamplingScaleImageView) holder.itemView, photo, holder);
                } else {
                    loader.load((ImageView) holder.itemView, photo, holder);
                }
            }
            if (vhCustomizer != null) {
                vhCustomizer.bind(position, photo, holder);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).videoView().release();
            }
        }
    }

    /** Root of the viewer: takes mostly-vertical drags of the current page to close the viewer. */
    private final class DragLayout extends FrameLayout {

        private final int slop;
        private float downX;
        private float downY;
        private boolean dragging;
        private float fraction;

        DragLayout(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return watch(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging && !watch(ev)) {
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    drag(ev.getY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    letGo(ev.getY() - downY);
                    return true;
                default:
                    return true;
            }
        }

        /** Records the start of a gesture; true once it becomes a vertical drag. */
        private boolean watch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && !closing && ev.getPointerCount() == 1
                            && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
                        float dx = Math.abs(ev.getX() - downX);
                        float dy = Math.abs(ev.getY() - downY);
                        dragging = dy > slop && dy > 2 * dx;
                    }
                    return dragging;
                default:
                    return dragging;
            }
        }

        private void drag(float dy) {
            RecyclerView.ViewHolder holder = currentHolder();
            if (holder == null) {
                return;
            }
            fraction = Math.min(1f, Math.abs(dy) / (getHeight() / 2f));
            holder.itemView.setTranslationY(dy);
            float scale = 1f - 0.3f * fraction;
            holder.itemView.setScaleX(scale);
            holder.itemView.setScaleY(scale);
            setBackgroundColor(Color.argb(Math.round(255 * (1f - fraction)), 0, 0, 0));
            if (overlay != null) {
                overlay.setAlpha(1f - fraction);
            }
            if (callback != null) {
                callback.onDrag(holder, holder.itemView, fraction);
            }
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).videoView().dispatchDrag(fraction);
            }
        }

        private void letGo(float dy) {
            RecyclerView.ViewHolder holder = currentHolder();
            if (holder == null) {
                return;
            }
            if (Math.abs(dy) > getHeight() * CLOSE_FRACTION) {
                closing = true;
                releaseCurrent();
                root.animate().alpha(0f).setDuration(ANIM_MILLIS)
                        .withEndAction(ViewerWindow.this::dismissNow).start();
                return;
            }
            holder.itemView.animate().translationY(0f).scaleX(1f).scaleY(1f)
                    .setDuration(ANIM_MILLIS).start();
            setBackgroundColor(Color.BLACK);
            if (overlay != null) {
                overlay.setAlpha(1f);
            }
            if (callback != null) {
                callback.onRestore(holder, holder.itemView, fraction);
            }
            if (holder instanceof VideoViewHolder) {
                ((VideoViewHolder) holder).videoView().dispatchRestore(fraction);
            }
        }

        private RecyclerView.ViewHolder currentHolder() {
            return pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        }
    }
}
