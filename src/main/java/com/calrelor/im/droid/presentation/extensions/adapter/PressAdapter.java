/*
 * Builds the cells of the long-press menu grid in code, each a vertical LinearLayout holding an
 * icon above a one-line white label. The cells are bound from the LongPress items in data, and a
 * tapped cell's item goes to clickListener. The adapter never calls a notify method itself, so
 * whoever changes the list returned by getData must refresh the grid.
 */
package com.calrelor.im.droid.presentation.extensions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.droid.presentation.extensions.enums.LongPress;
import com.calrelor.im.droid.presentation.extensions.widget.LongPressPop;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the long-press menu grid: the option's icon above its label. A click hands the option
 * to the popup's listener.
 */
public class PressAdapter extends RecyclerView.Adapter<PressAdapter.ViewHolder> {

    /**
     * Both sizes are in dp and are turned into pixels by dp() for the current screen; for example,
     * 24 dp at density 2.0 gives 48 px.
     */
    private static final int ICON_SIZE_DP = 24;
    private static final int PADDING_DP = 8;

    /**
     * Final, so the list that getData hands out stays the one this adapter binds and counts.
     */
    private final List<LongPress> data = new ArrayList<>();
    /**
     * Read at click time rather than at bind time, so it may be set after cells exist; while it is
     * null, clicks do nothing.
     */
    private LongPressPop.OnItemClickListener clickListener;

    /**
     * The live option list; callers fill it before the adapter is attached.
     */
    public List<LongPress> getData() {
        return data;
    }

    public void setClickListener(LongPressPop.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = dp(context, PADDING_DP);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams because the cell is the item's root view; MATCH_PARENT fills
        // the width the grid's layout manager gives the cell.
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(context);
        int iconSize = dp(context, ICON_SIZE_DP);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(context, 4);
        cell.addView(label, labelParams);

        return new ViewHolder(cell, icon, label);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LongPress item = data.get(position);
        holder.icon.setImageResource(item.getIconResId());
        holder.label.setText(item.getTextResId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives 12 px, and at density 2.75 gives
        // 22 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Not static, so the click handler can read the adapter's data and clickListener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView, ImageView icon, TextView label) {
            super(itemView);
            this.icon = icon;
            this.label = label;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while an update is pending; the click is dropped then.
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        // The item is looked up from the current adapter position, not from one
                        // captured at bind time, so it still matches after items move.
                        clickListener.setOnItemClick(data.get(position));
                    }
                }
            });
        }
    }
}
