package com.calrelor.im.droid.presentation.main.adapter;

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

import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

import java.util.ArrayList;

/**
 * Horizontal tab bar of the training and questionnaire screens: one cell (icon above title) per
 * item, the cells sharing the screen width. The host marks the selected tab by giving its item
 * the selected icon, which also colours its title.
 */
public class TrainTabAdapter extends RecyclerView.Adapter<TrainTabAdapter.ViewHolder> {

    private static final int ICON_SIZE_DP = 24;
    /** Title colours: the theme colour for the selected tab, dark grey for the others. */
    private static final int COLOR_SELECTED = Color.parseColor("#5258DD");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    protected Context context;
    private final ArrayList<TabBarHelper.TabItem> items;
    private MyItemClickListener myItemClickListener;

    /**
     * The list is kept, not copied, so the host's icon changes show after notifyDataSetChanged.
     */
    public TrainTabAdapter(Context context, ArrayList<TabBarHelper.TabItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        int padding = dp(ctx, 6);

        LinearLayout cell = new LinearLayout(ctx);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        cell.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(ctx);
        int iconSize = dp(ctx, ICON_SIZE_DP);
        cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView title = new TextView(ctx);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        cell.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(cell, icon, title);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TabBarHelper.TabItem item = items.get(position);
        holder.imageView.setImageResource(item.imageID);
        holder.textView.setText(item.getName());
        // The host swaps imageID to imageSelectedID for the selected tab only.
        boolean selected = item.imageID != 0 && item.imageID == item.imageSelectedID;
        holder.textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        // The cells split the screen width evenly, e.g. 4 tabs on 1080 px give 270 px each.
        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        holder.itemView.setMinimumWidth(screenWidth / Math.max(1, items.size()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView textView;

        ViewHolder(View view, ImageView imageView, TextView textView) {
            super(view);
            this.imageView = imageView;
            this.textView = textView;
            // The position is read at click time; it is NO_POSITION (-1) while an update is
            // pending, and such a click is dropped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (myItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        myItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Tab click callback; the position indexes the item list given to the constructor.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
