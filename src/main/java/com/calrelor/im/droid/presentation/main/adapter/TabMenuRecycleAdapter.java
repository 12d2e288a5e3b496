/*
 * Lists the tabs that TabBarHelper reports as hidden, as icon-and-label cells with an unread
 * badge, or a single "add" cell when none are hidden. The list is read again from TabBarHelper on
 * every bind and count call, so the adapter keeps no copy of its own. The inflater, context and
 * listener field are inherited from TabRecycleAdapter.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

import java.util.ArrayList;

public class TabMenuRecycleAdapter extends TabRecycleAdapter {

    public TabMenuRecycleAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.calrelor_tabbar_item_layout, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read fresh on each bind, so the hidden list must not shrink between getItemCount and
        // binding, or get(position) would go out of range.
        ArrayList<TabBarHelper.TabItem> itemList = TabBarHelper.getHideItems();
        Viewholder viewholder = (Viewholder) holder;
        // With no hidden tabs, a single "add" entry is shown
        if (itemList.size() == 0) {
            viewholder.imageView.setImageResource(R.drawable.tab_item_add);
            viewholder.textView.setText(AndroidKit.getString(R.string.add));
            viewholder.tvUnread.setVisibility(View.GONE);
        } else {
            viewholder.imageView.setImageResource(itemList.get(position).imageID);
            viewholder.textView.setText(itemList.get(position).getName());
            // The badge shows only for a count above zero, and its text comes from the inherited
            // unreadCountShowRule.
            viewholder.tvUnread.setVisibility(itemList.get(position).badge > 0 ? View.VISIBLE : View.GONE);
            String s = unreadCountShowRule(itemList.get(position).badge);
            viewholder.tvUnread.setText(s);
        }
        // Each label is at least the screen width divided by tabShowNumMax; for example, a 1080px
        // screen and a max of 5 give 216px.
        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        viewholder.textView.setMinWidth(screenWidth / TabBarHelper.tabShowNumMax);
    }

    @Override
    public int getItemCount() {
        // The count never drops below 1, which makes room for the "add" cell when nothing is
        // hidden.
        if(TabBarHelper.getHideItems().size() > 0) {
            return TabBarHelper.getHideItems().size();
        }
        return 1;
    }

    @Override
    public void setOnItemClickListener(TabRecycleAdapter.MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }
}
