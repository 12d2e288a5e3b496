// Stand-in for the iielse ImageViewer (not served): one item of the viewer, an image or a video.
package com.github.iielse.imageviewer.core;

/** An item shown by the viewer. */
public interface Photo {

    /** Identifies the item; the viewer opens at the item whose id is the builder's key. */
    long id();

    /** 1 for a picture, 2 for a large picture shown with subsampling, 3 for a video. */
    int itemType();
}
