package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.uikit.common.ui.drop.DropFake;

import java.util.ArrayList;

/**
 * The bottom tab bar has one cell per shown tab plus a trailing "more" cell.
 */
public class TabRecycleAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected MyItemClickListener myItemClickListener;
    protected Context context;

    public TabRecycleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.calrelor_tabbar_item_layout, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to size−1 are shown tabs; position size is the "more" cell.
        ArrayList<TabBarHelper.TabItem> itemList = TabBarHelper.getShowItems();
        Viewholder viewholder = (Viewholder) holder;
        // The last position is the "more" entry
        if(position == itemList.size()) {
            viewholder.imageView.setImageResource(R.drawable.tab_item_more);
            viewholder.textView.setText(R.string.tab_bar_title_more);
        } else {
            viewholder.imageView.setImageResource(itemList.get(position).imageID);
            viewholder.textView.setText(itemList.get(position).getName());
            int num = itemList.get(position).badge;
            viewholder.tvUnread.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            String s = unreadCountShowRule(num);
            viewholder.tvUnread.setText(s);
        }
        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // All cells, "more" included, split the screen evenly. For example, 4 shown tabs on 1080
        // px give a minimum width of 1080 / 5 = 216 px.
        viewholder.textView.setMinWidth(screenWidth / (itemList.size() + 1));
    }

    /**
     * Caps the badge text at 99: 150 gives "99" and 7 gives "7". Callers hide the badge for 0 and
     * below.
     */
    protected String unreadCountShowRule(int unread) {
        int showUnreadNumMax = 99;
        String unreadCountShow = String.valueOf(Math.min(unread, showUnreadNumMax));
        return unreadCountShow;
    }

    @Override
    public int getItemCount() {
        // The +1 is the "more" cell.
        return TabBarHelper.getShowItems().size() + 1;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public DropFake tvUnread;

        public Viewholder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_title);
            imageView = view.findViewById(R.id.item_icon);
            tvUnread = view.findViewById(R.id.unread_number_tip);
            // The listener is attached once per holder. The position is read at click time and can
            // be NO_POSITION (−1) while an adapter update is pending.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myItemClickListener != null) {
                        myItemClickListener.onItemClick(v, getBindingAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Also used by the search adapters in this package for row clicks.
     */
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
