// Stand-in for the iielse ImageViewer (not served): supplies the items the viewer pages through.
package com.github.iielse.imageviewer.core;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Gives the viewer its items: a first list, then more at either end when asked. */
public interface DataProvider {

    /** The items to show when the viewer opens. */
    List<Photo> loadInitial();

    /**
     * Called when the last item is reached; pass the items that follow {@code key} to the
     * callback, from any thread (an empty list or no call means there are none).
     */
    void loadAfter(long key, Function1<? super List<? extends Photo>, Unit> callback);

    /** As {@link #loadAfter}, for the items before {@code key}, when the first item is reached. */
    void loadBefore(long key, Function1<? super List<? extends Photo>, Unit> callback);
}
