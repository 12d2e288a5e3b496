// Stand-in for the iielse ImageViewer (not served): sets up and opens the full-screen viewer that
// pages through images and videos.
package com.github.iielse.imageviewer;

import android.content.Context;

import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.ImageLoader;
import com.github.iielse.imageviewer.core.OverlayCustomizer;
import com.github.iielse.imageviewer.core.Transformer;
import com.github.iielse.imageviewer.core.VHCustomizer;
import com.github.iielse.imageviewer.core.ViewerCallback;

/**
 * {@code new ImageViewerBuilder(activity, loader, provider, transformer, key)}, the optional
 * customizers and callback, then {@link #show()}. The viewer opens at the item whose id is
 * {@code initKey} (the first item when none has it).
 */
public class ImageViewerBuilder {

    private final Context context;
    private final ImageLoader imageLoader;
    private final DataProvider dataProvider;
    private final Transformer transformer;
    private final long initKey;
    private VHCustomizer vhCustomizer;
    private OverlayCustomizer overlayCustomizer;
    private ViewerCallback viewerCallback;

    public ImageViewerBuilder(Context context, ImageLoader imageLoader, DataProvider dataProvider,
                              Transformer transformer, long initKey) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.dataProvider = dataProvider;
        this.transformer = transformer;
        this.initKey = initKey;
    }

    public ImageViewerBuilder setVHCustomizer(VHCustomizer customizer) {
        this.vhCustomizer = customizer;
        return this;
    }

    public ImageViewerBuilder setOverlayCustomizer(OverlayCustomizer customizer) {
        this.overlayCustomizer = customizer;
        return this;
    }

    public ImageViewerBuilder setViewerCallback(ViewerCallback callback) {
        this.viewerCallback = callback;
        return this;
    }

    /** Opens the viewer over the activity. Call from the main thread. */
    public void show() {
        new ViewerWindow(context, imageLoader, dataProvider, transformer, initKey, vhCustomizer,
                overlayCustomizer, viewerCallback).show();
    }
}
