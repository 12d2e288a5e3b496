/*
 * Builds one list for sorting tabs: a "shown" header, the shown tabs from listItem1, a "hidden"
 * header, then the hidden tabs from listItem2. Positions map onto these parts by fixed offsets.
 * Each tab row has an action button to hide or show that tab. The adapter only checks the limits
 * and passes the position to MyItemClickListener. Both lists are public, so the listener side
 * moves tabs by editing them and refreshing.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;

import java.util.ArrayList;

public class TabSortRecycleAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected MyItemClickListener myItemClickListener;
    public ArrayList<TabBarHelper.TabItem> listItem1;
    public ArrayList<TabBarHelper.TabItem> listItem2;
    protected Context context;

    public TabSortRecycleAdapter(Context context, ArrayList<TabBarHelper.TabItem> listItem1, ArrayList<TabBarHelper.TabItem> listItem2) {
        inflater = LayoutInflater.from(context);
        // Copies are taken, so changes to the caller's lists do not show here; later edits must go
        // to listItem1 and listItem2 directly.
        this.listItem1 = new ArrayList<>(listItem1);
        this.listItem2 = new ArrayList<>(listItem2);
        this.context = context;
    }

    // 1: "shown" section header, 2: "hidden" section header, 0: tab item
    @Override
    public int getItemViewType(int position) {
        // For example, 3 shown and 2 hidden tabs give position 0 the shown header, 1 to 3 the
        // shown tabs, 4 the hidden header at size + 1, and 5 and 6 the hidden tabs.
        if(position == 0) {
            return 1;
        } else if(position == listItem1.size() + 1) {
            return 2;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0) {
            // Both layouts share one Viewholder; findViewById returns null for ids a layout lacks,
            // so binding touches only sectionTitle on headers and only the item views on tabs.
            View view = inflater.inflate(R.layout.tab_items_sort_layout, null);
            return new Viewholder(view);
        } else {
            View view = inflater.inflate(R.layout.tab_items_sort_section_layout, null);
            return new Viewholder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Viewholder viewholder = (Viewholder) holder;
        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        if(holder.getItemViewType() == 1) {
            viewholder.sectionTitle.setText(R.string.show);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewholder.sectionTitle.getLayoutParams();
            // Headers are stretched to the full screen width in pixels.
            layoutParams.width = screenWidth;
            viewholder.sectionTitle.setLayoutParams(layoutParams);
        } else if(holder.getItemViewType() == 2) {
            viewholder.sectionTitle.setText(R.string.hidden);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewholder.sectionTitle.getLayoutParams();
            layoutParams.width = screenWidth;
            viewholder.sectionTitle.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewholder.linearlayout.getLayoutParams();
            // Tab rows are the screen width minus 140 pixels, for example 940px on a 1080px
            // screen.
            layoutParams.width = screenWidth - 140;
            viewholder.linearlayout.setLayoutParams(layoutParams);
            // Headers are already handled by view type, so any tab position up to the shown count
            // belongs to listItem1, one past its header.
            if(position <= listItem1.size()) {
                viewholder.itemIcon.setImageResource(listItem1.get(position - 1).imageSelectedID);
                viewholder.itemText.setText(listItem1.get(position - 1).getName());
                // A single remaining shown tab gets the disabled hide icon, because at least one
                // tab must stay shown.
                if(listItem1.size() == 1) {
                    viewholder.actionButton.setImageResource(R.drawable.tab_item_sort_hide_disable);
                } else {
                    viewholder.actionButton.setImageResource(R.drawable.tab_item_sort_hide);
                }
            } else {
                // The offset skips both headers and all shown tabs: with 3 shown tabs, position 5
                // reads listItem2 index 0.
                viewholder.itemIcon.setImageResource(listItem2.get(position - listItem1.size() - 2).imageSelectedID);
                viewholder.itemText.setText(listItem2.get(position - listItem1.size() - 2).getName());
                // Once the shown count reaches tabShowNumMax - 1, hidden tabs get the disabled
                // show icon because no more may be shown.
                if(listItem1.size() == TabBarHelper.tabShowNumMax - 1) {
                    viewholder.actionButton.setImageResource(R.drawable.tab_item_sort_show_disable);
                } else {
                    viewholder.actionButton.setImageResource(R.drawable.tab_item_sort_show);
                }
            }

            viewholder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same two limits as the icons above: hiding the only shown tab, or
                    // showing one when the shown list is full, returns without telling the
                    // listener.
                    if(listItem1.size() == 1 && position == 1) {
                        return;
                    }

                    if(listItem1.size() == TabBarHelper.tabShowNumMax - 1 && position > listItem1.size()) {
                        return;
                    }

                    myItemClickListener.actionBtnClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the section headers.
        return listItem1.size() + listItem2.size() + 2;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;
        public TextView itemText;
        public ImageButton actionButton;
        public ImageView itemIcon;
        public LinearLayout linearlayout;

        public Viewholder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.section_title);
            itemText = view.findViewById(R.id.item_text);
            itemIcon = view.findViewById(R.id.item_icon);
            actionButton = view.findViewById(R.id.action_button);
            linearlayout = view.findViewById(R.id.linearlayout);
        }
    }

    /**
     * Receives the adapter position including header offsets, so the listener must undo them to
     * find the tab: minus 1 for shown tabs, minus the shown count and 2 for hidden ones.
     */
    public interface MyItemClickListener {
        void actionBtnClick(View v, int position);
    }
}
