// Stand-in for the customer-service SDK (not served): result callback of
// UnicornImageLoader.loadImage.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
