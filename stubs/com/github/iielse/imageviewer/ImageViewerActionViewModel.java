// Stand-in for the iielse ImageViewer (not served): the activity-scoped handle through which the
// app closes the viewer that is open.
package com.github.iielse.imageviewer;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Get it from a ViewModelProvider of the activity the viewer was shown from; {@link #dismiss()}
 * closes the viewers open over that activity.
 */
public class ImageViewerActionViewModel extends ViewModel {

    private final List<Runnable> closers = new ArrayList<>();

    /** Closes the open viewer, if any. May be called from any thread. */
    public void dismiss() {
        Runnable run = () -> {
            for (Runnable r : new ArrayList<>(closers)) {
                r.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    void attach(Runnable closer) {
        closers.add(closer);
    }

    void detach(Runnable closer) {
        closers.remove(closer);
    }

    @Override
    protected void onCleared() {
        closers.clear();
    }
}
