// Stand-in for the iielse ImageViewer (not served): lets the app adjust the viewer's pages.
package com.github.iielse.imageviewer.core;

import androidx.recyclerview.widget.RecyclerView;

/** Hooks on the page holders of the viewer. */
public interface VHCustomizer {

    /**
     * A page holder was created.
     *
     * @param type the item type the holder is for (see {@link Photo#itemType()})
     */
    void initialize(int type, RecyclerView.ViewHolder viewHolder);

    /** A page holder was filled with the item at this position. */
    void bind(int position, Photo data, RecyclerView.ViewHolder viewHolder);
}
