// Stand-in for the customer-service SDK (not served): the image loader the
// app hands to Unicorn.init; the stand-in never shows images, so it never calls it.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    /** Loads at once from memory or disk; null when not at hand. */
    Bitmap loadImageSync(String uri, int width, int height);

    /** Loads in the background and reports to the listener. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
