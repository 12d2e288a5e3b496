// Stand-in for the hb dialog library (not served): an action sheet, a list of choices at the
// bottom of the screen with a cancel button; tapping a choice closes the sheet and calls its
// listener.
package com.hb.dialog.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..)...show()}. The
 * listener of an item gets the item's 1-based place in the sheet, in the order added.
 */
public class ActionSheetDialog {

    /** Colour of an item's text; {@code null} means {@link #Blue}. */
    public enum SheetItemColor {
        Blue(0xFF037BFF), Red(0xFFFD4A2E);

        final int argb;

        SheetItemColor(int argb) {
            this.argb = argb;
        }
    }

    /** Called with the 1-based place of the tapped item. */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();
    private String title;
    private Dialog dialog;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /** Creates the window; call it first. */
    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        items.add(new Item(text, color == null ? SheetItemColor.Blue : color, listener));
        return this;
    }

    public void show() {
        if (dialog == null) {
            builder();
        }
        dialog.setContentView(buildContent());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    private LinearLayout buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        int gap = (int) (8 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(gap, gap, gap, gap);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackground(rounded(density));
        if (title != null && !title.isEmpty()) {
            TextView t = row(title, Color.GRAY, 13, density);
            list.addView(t);
        }
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            final int which = i + 1;
            TextView row = row(item.text, item.color.argb, 18, density);
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (item.listener != null) {
                    item.listener.onClick(which);
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = row(context.getString(android.R.string.cancel), SheetItemColor.Blue.argb,
                18, density);
        cancel.setBackground(rounded(density));
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = gap;
        root.addView(cancel, lp);
        return root;
    }

    private TextView row(String text, int color, int sp, float density) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight((int) (48 * density));
        int pad = (int) (10 * density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static GradientDrawable rounded(float density) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        return bg;
    }

    private static final class Item {
        final String text;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        Item(String text, SheetItemColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
