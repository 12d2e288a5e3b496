// Stand-in for the iielse ImageViewer (not served): finds the thumbnail an item was opened from.
package com.github.iielse.imageviewer.core;

import android.widget.ImageView;

/** Maps an item id to the thumbnail on the screen below the viewer, if it is there. */
public interface Transformer {

    /** The thumbnail of the item with this id, or null when it is not on screen. */
    ImageView getView(long id);
}
