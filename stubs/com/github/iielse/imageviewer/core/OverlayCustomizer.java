// Stand-in for the iielse ImageViewer (not served): lets the app lay its own view over the viewer.
package com.github.iielse.imageviewer.core;

import android.view.View;
import android.view.ViewGroup;

/** Supplies a view drawn above the pages (indicator, buttons, ...). */
public interface OverlayCustomizer {

    /**
     * Called once when the viewer opens.
     *
     * @param parent the viewer's root, a FrameLayout; do not add the view to it
     * @return the view to lay over the pages, or null for none
     */
    View provideView(ViewGroup parent);
}
