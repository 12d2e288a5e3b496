/*
 * Stand-in for the IM UI kit (not served): a TextView whose link spans take taps while other taps go to its own click listener or its parent.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with LinkMovementMethod swallows every touch; this one gives touches that miss the
 * link spans back to the parent unless it has a click listener of its own.
 */
public class ControlClickSpanTextView extends TextView {

    public ControlClickSpanTextView(Context context) {
        super(context);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getText() instanceof Spanned && !onClickableSpan(event) && !hasOnClickListeners()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean onClickableSpan(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0;
    }
}
