/*
 * Stand-in for the IM UI kit (not served): one chat row: avatar, sender name, time, send status and a bubble holding the subclass's content.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Subclasses give the bubble's content: a layout (getContentResId, inflated into the bubble, or 0
 * to add views to contentContainer themselves), its views (inflateContentView, once per row) and
 * the binding to a message (bindContentView). The row itself is built in code. Holders are made
 * by reflection through a public constructor taking the adapter.
 */
public abstract class MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderBase";

    protected final BaseMultiItemFetchLoadAdapter adapter;

    /** The whole row (null for a holder made only to handle a click, see initParameter). */
    protected View view;

    protected Context context;

    /** The message bound now. */
    protected IMMessage message;

    protected int position;

    /** The bubble: the content layout is inflated into it. */
    protected FrameLayout contentContainer;

    protected HeadImageView avatarLeft;
    protected HeadImageView avatarRight;
    protected TextView nameTextView;
    protected TextView timeTextView;
    protected TextView statusTextView;
    private LinearLayout rowLayout;

    /** Opens the message's long-press menu; set it on content views that take touches. */
    protected final View.OnLongClickListener longClickListener = v -> {
        MsgAdapter.ViewHolderEventListener listener = eventListener();
        if (listener != null && message != null) {
            listener.onViewHolderLongClick(v, view, message);
            return true;
        }
        return false;
    };

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /** The layout of the bubble's content, or 0 when the subclass builds it in code. */
    protected abstract int getContentResId();

    /** Finds (or builds) the content views; called once per row after the layout is inflated. */
    protected abstract void inflateContentView();

    /** Shows {@link #message} in the content views. */
    protected abstract void bindContentView();

    /** The bubble was tapped. */
    public void onItemClick() {
    }

    /** True for centred notices without avatar or bubble. */
    protected boolean isMiddleItem() {
        return false;
    }

    /** Bubble drawable of received messages; 0 draws the default bubble. */
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    /** Bubble drawable of sent messages; 0 draws the default bubble. */
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    protected boolean isReceivedMessage() {
        return message != null && message.getDirect() == MsgDirectionEnum.In;
    }

    /** A view of this row. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

    /**
     * Sets the row, context, message and position without building or binding anything, e.g. for
     * a holder made only to run onItemClick.
     */
    public void initParameter(View view, Context context, IMMessage message, int position) {
        this.view = view;
        this.context = context;
        this.message = message;
        this.position = position;
    }

    /** Builds the row in code, inflates the content and calls inflateContentView. */
    public final View createItemView(ViewGroup parent) {
        context = parent.getContext();
        int pad = ScreenUtil.dip2px(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        timeTextView = smallText(Color.parseColor("#999999"));
        timeTextView.setGravity(Gravity.CENTER);
        timeTextView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(timeTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int avatarSize = ScreenUtil.dip2px(40);
        avatarLeft = new HeadImageView(context);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        leftParams.rightMargin = pad;
        rowLayout.addView(avatarLeft, leftParams);

        statusTextView = smallText(Color.parseColor("#F43530"));
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.gravity = Gravity.CENTER_VERTICAL;
        statusParams.rightMargin = pad / 2;
        rowLayout.addView(statusTextView, statusParams);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        nameTextView = smallText(Color.parseColor("#888888"));
        column.addView(nameTextView);
        contentContainer = new MaxWidthFrameLayout(context, (int) (ScreenUtil.screenWidth * 0.7f));
        column.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rowLayout.addView(column, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        avatarRight = new HeadImageView(context);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        rightParams.leftMargin = pad;
        rowLayout.addView(avatarRight, rightParams);

        view = root;
        int layoutId = getContentResId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, contentContainer, true);
        }
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(longClickListener);
        avatarLeft.setOnClickListener(v -> onAvatarClicked());
        avatarRight.setOnClickListener(v -> onAvatarClicked());
        statusTextView.setOnClickListener(v -> {
            MsgAdapter.ViewHolderEventListener listener = eventListener();
            if (listener != null && message != null && message.getStatus() == MsgStatusEnum.fail) {
                listener.onFailedBtnClick(message);
            }
        });
        inflateContentView();
        return root;
    }

    /** Shows the message in the row, then calls bindContentView. */
    public final void bind(IMMessage msg, int pos, boolean showTime) {
        this.message = msg;
        this.position = pos;

        timeTextView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            timeTextView.setText(TimeUtil.getTimeShowString(msg.getTime() > 0 ? msg.getTime()
                    : System.currentTimeMillis(), false));
        }

        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        rowLayout.setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END);
        avatarLeft.setVisibility(!middle && received ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && !received ? View.VISIBLE : View.GONE);
        if (!middle) {
            (received ? avatarLeft : avatarRight).loadBuddyAvatar(msg.getFromAccount());
        }

        boolean showName = !middle && received && msg.getSessionType() == SessionTypeEnum.Team;
        nameTextView.setVisibility(showName ? View.VISIBLE : View.GONE);
        if (showName) {
            nameTextView.setText(TeamHelper.getTeamMemberDisplayName(msg.getSessionId(), msg.getFromAccount()));
        }

        bindStatus(middle || received);
        bindBubble(middle, received);

        try {
            bindContentView();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot show message " + msg.getUuid() + " in " + getClass().getSimpleName(), e);
        }
    }

    private void bindStatus(boolean hidden) {
        MsgStatusEnum status = message.getStatus();
        if (hidden || status == MsgStatusEnum.success || status == null) {
            statusTextView.setVisibility(View.GONE);
        } else if (status == MsgStatusEnum.fail) {
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setTextColor(Color.parseColor("#F43530"));
            statusTextView.setText("\u26A0");
        } else {
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setTextColor(Color.parseColor("#999999"));
            statusTextView.setText("\u2026");
        }
    }

    private void bindBubble(boolean middle, boolean received) {
        if (middle) {
            contentContainer.setBackground(null);
            return;
        }
        int res = received ? leftBackground() : rightBackground();
        if (res != 0) {
            contentContainer.setBackgroundResource(res);
        } else {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(ScreenUtil.dip2px(8));
            bubble.setColor(Color.parseColor(received ? "#FFFFFF" : "#D6EAFE"));
            if (received) {
                bubble.setStroke(1, Color.parseColor("#E0E0E0"));
            }
            contentContainer.setBackground(bubble);
            int h = ScreenUtil.dip2px(10);
            int v = ScreenUtil.dip2px(8);
            contentContainer.setPadding(h, v, h, v);
        }
    }

    private void onAvatarClicked() {
        MsgAdapter.ViewHolderEventListener listener = eventListener();
        if (listener != null && message != null) {
            listener.onAvatarClicked(message.getFromAccount());
        }
    }

    private MsgAdapter.ViewHolderEventListener eventListener() {
        return adapter instanceof MsgAdapter ? ((MsgAdapter) adapter).getEventListener() : null;
    }

    private TextView smallText(int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTextColor(color);
        text.setVisibility(View.GONE);
        return text;
    }

    /** Keeps bubbles narrower than the row so the avatar stays visible. */
    private static final class MaxWidthFrameLayout extends FrameLayout {
        private final int maxWidth;

        MaxWidthFrameLayout(Context context, int maxWidth) {
            super(context);
            this.maxWidth = maxWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxWidth)) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
