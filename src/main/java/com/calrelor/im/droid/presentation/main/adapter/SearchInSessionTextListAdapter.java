/*
 * Lists messages found by an in-session search. Each row shows the sender avatar, a name, a
 * formatted time and the message content with the first match of the current keywords coloured in
 * the theme colour. setKeywords and setListItem only store values, so the caller must refresh the
 * adapter for rows to change. The displayed name comes from the message nick when present,
 * otherwise from cached user info, otherwise from the raw account. Row taps reach a shared
 * listener with the bound position.
 */
package com.calrelor.im.droid.presentation.main.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class SearchInSessionTextListAdapter extends RecyclerView.Adapter {
    /**
     * Its rendered width is subtracted from the description area when a holder is built.
     */
    private static final String PREFIX = "...";
    private LayoutInflater inflater;
    /**
     * Stays null until setListItem is called; getItemCount treats null as an empty list.
     */
    private List<IMMessage> listItem;
    /**
     * With the empty default, indexOf gives 0 and end is 0, so a zero-length span is set and no
     * text is coloured.
     */
    private String keywords = "";

    private TabRecycleAdapter.MyItemClickListener myItemClickListener;
    private Context context;

    public SearchInSessionTextListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public List<IMMessage> getListItem() {
        return listItem;
    }

    public void setListItem(List<IMMessage> listItem) {
        // Keeps the caller's list reference, so later changes to that list show up on the next
        // refresh.
        this.listItem = listItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root layout params from the XML are not applied and
        // RecyclerView supplies default ones.
        Viewholder vh = new Viewholder(inflater.inflate(R.layout.nim_contacts_item, null));
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        IMMessage message = listItem.get(position);
        final Viewholder viewholder = (Viewholder) viewHolder;
        viewholder.getHead().loadBuddyAvatar(message.getFromAccount());
        viewholder.getTime().setText(TimeUtil.getTimeShowString(message.getTime(), false));
        // With no nick on the message, the name comes from UserService for the sender account,
        // or is the account itself when no user info is cached.
        if (message.getFromNick() == null) {
            NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(message.getFromAccount());
            viewholder.getName().setText(userInfo != null ? userInfo.getName() : message.getFromAccount());
        } else {
            viewholder.getName().setText(message.getFromNick());
        }

        // Highlight the first occurrence of the keywords in the message content
        SpannableStringBuilder builder = new SpannableStringBuilder(message.getContent());
        // The match is case-sensitive. For example, content "see you later" with keywords "you"
        // gives start 4 and end 7, colouring "you"; keywords "You" give start -1 and nothing is
        // coloured.
        int start = message.getContent().indexOf(keywords);
        int end = start + keywords.length();
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme)),
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        viewholder.getDesc().setText(builder);
        // The listener receives the whole row view and the position captured at bind time; a null
        // listener makes taps no-ops.
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myItemClickListener != null) {
                    myItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItem == null ? 0 : listItem.size();
    }

    /**
     * Looks up the row views once and works out how much width the description has left after the
     * "..." prefix.
     */
    class Viewholder extends RecyclerView.ViewHolder {
        protected HeadImageView head;
        protected TextView name;
        protected TextView time;
        protected TextView desc;
        protected int descTextViewWidth;

        public Viewholder(View itemView) {
            super(itemView);
            head =  itemView.findViewById(R.id.contacts_item_head);
            name =  itemView.findViewById(R.id.contacts_item_name);
            time = itemView.findViewById(R.id.contacts_item_time);
            // The time view is made visible for every row, whatever its visibility in the layout.
            time.setVisibility(View.VISIBLE);

            desc = (TextView) itemView.findViewById(R.id.contacts_item_desc);
            View parentView = (View) desc.getParent();
            // A freshly inflated parent has not been measured yet. It is measured with an exact
            // width of the screen width minus 50dp and an unbounded height: on a 1080px screen at
            // density 3 that is 1080 - 150 = 930px.
            if (parentView.getMeasuredWidth() == 0) {
                int ww = View.MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(50), View.MeasureSpec.EXACTLY);
                int hh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                parentView.measure(ww, hh);
            }
            // For example, a parent 930px wide and a "..." 30px wide in the description's paint
            // give 900.
            descTextViewWidth = (int) (parentView.getMeasuredWidth() - desc.getPaint()
                    .measureText(SearchInSessionTextListAdapter.PREFIX));
        }

        public HeadImageView getHead() {
            return head;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getDesc() {
            return desc;
        }
    }

    public void setOnItemClickListener(TabRecycleAdapter.MyItemClickListener listener) {
        this.myItemClickListener = listener;
    }
}
