package com.calrelor.im.droid.presentation.main.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SearchView;

import com.calrelor.im.R;

/**
 * Search box of the in-session search screen: a SearchView with the "Search" hint and without the
 * platform underline under the query field.
 */
public class SearchInSessionSearchView extends SearchView {

    public SearchInSessionSearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchInSessionSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchInSessionSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setQueryHint(context.getString(R.string.search));
        // The plate (query field background) is an internal platform view, looked up by its
        // framework id; it may be missing on some ROMs.
        int plateId = getResources().getIdentifier("search_plate", "id", "android");
        if (plateId != 0) {
            View plate = findViewById(plateId);
            if (plate != null) {
                plate.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
