/*
 * Shows the logged-in account's recent IM sessions as a list that is built in code and kept live.
 * When the tab first becomes current, onInit builds a RecyclerView, starts the recent-contact
 * observer and the pin-change broadcast receiver, and loads both the sessions and the server's
 * pinned list. Every change goes into the shared items list and then through refresh, which
 * re-sorts with sortItems before redrawing. The sort reads IMHelper.topSessionModels, so a pin
 * reload re-sorts the rows too. Listeners are removed when the view is destroyed and added again
 * by the next onInit.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CommonTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.helper.IMHelper;
import com.calrelor.im.droid.presentation.main.model.TopSessionModel;
import com.calrelor.im.droid.presentation.main.reminder.ReminderSettings;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.drop.DropFake;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat tab (MainTab.RECENT_CONTACTS): the logged-in account's recent sessions, pinned
 * ("top") sessions first in their server order, then the others newest first. Each row shows the
 * session's name, its last message, the time and the unread count; a tap opens the chat, a long
 * press the kit's session menu (delete, pin / unpin).
 * <p>
 * The list is built in code inside R.layout.session_list when the tab is first shown (onInit),
 * and follows the IM service's recent-contact changes and the "RecentSessionsTopChanged"
 * broadcast from then on.
 */
public class SessionListFragment extends MainTabFragment implements NimUIKit.NimSessionBridge {

    /**
     * Local broadcast name whose receipt triggers a reload of the pinned sessions from the server.
     */
    private static final String ACTION_TOP_CHANGED = "RecentSessionsTopChanged";

    /**
     * Rows in display order after each refresh. The adapter reads this list directly, so every
     * change to it must be followed by refresh.
     */
    private final List<RecentContact> items = new ArrayList<>();

    /**
     * Posts work onto the main thread for callbacks that arrive on another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;
    private SessionAdapter adapter;

    /**
     * Whether the SDK observer is currently registered. It makes registerObservers idempotent, so
     * the calls from both onDestroyView and onDestroy unregister only once.
     */
    private boolean observing;
    /**
     * Kept so that the same receiver instance can be unregistered later.
     */
    private BroadcastReceiver topChangedReceiver;

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(final List<RecentContact> changed) {
            // Hands each batch of changed contacts to the main thread before it touches items or
            // the adapter.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onRecentContactsChanged(changed);
                }
            });
        }
    };

    @Override
    protected void onInit() {
        // The views come first so that the refreshes triggered by the loads below have an adapter
        // to notify.
        buildViews();
        registerObservers(true);
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null) {
            // Makes this fragment the kit's session bridge, so a "delete chat" chosen in the
            // session menu reaches delSession here.
            bridge.setSessionBrdge(this);
        }
        queryRecentContacts();
        loadTopSessions();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView clears the loaded flag. The next onInit for a new
        // view then registers again without doubling the listeners.
        registerObservers(false);
        // Nulls the views so that results arriving later only update items; refresh skips the
        // missing adapter.
        recyclerView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A no-op when onDestroyView has already unregistered; it is kept for the case where the
        // observers are still registered.
        registerObservers(false);
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null) {
            bridge.setSessionBrdge(null);
        }
        super.onDestroy();
    }

    /**
     * NimSessionBridge: "delete chat" from the session menu. The row leaves the list; a new message
     * in that session brings it back.
     */
    @Override
    public void delSession(RecentContact recent, int position) {
        if (recent == null) {
            return;
        }
        // The row is found by contact id and session type, not by the position the menu passes. A
        // session missing from the list changes nothing.
        int index = indexOf(recent.getContactId(), recent.getSessionType());
        if (index >= 0) {
            items.remove(index);
            refresh();
        }
    }

    private void buildViews() {
        View root = getView();
        // The root is the tab layout's view. If it is not a ViewGroup, no list is built and the
        // adapter stays null.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) root;
        // Clears the tab layout's own children so that the full-size list replaces them.
        container.removeAllViews();
        Context context = container.getContext();

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter = new SessionAdapter();
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void refresh() {
        // Sorts before notifying, so the adapter always draws the pinned-first order.
        sortItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void registerObservers(boolean register) {
        // Asking for the state already in place returns at once. This avoids registering the SDK
        // observer or a second receiver twice.
        if (observing == register) {
            return;
        }
        observing = register;
        // The SDK observer is switched on or off even if no context is found below. Only the
        // broadcast receiver depends on having one.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);

        // After the fragment has detached, getContext is null, so the app-wide context is used to
        // reach the same LocalBroadcastManager.
        Context context = getContext() != null ? getContext() : AndroidKit.getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        if (register) {
            topChangedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    loadTopSessions();
                }
            };
            lbm.registerReceiver(topChangedReceiver, new IntentFilter(ACTION_TOP_CHANGED));
        } else if (topChangedReceiver != null) {
            lbm.unregisterReceiver(topChangedReceiver);
            topChangedReceiver = null;
        }
    }

    private void queryRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(
                new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, final List<RecentContact> result, Throwable exception) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the whole list with the query result. If the call fails
                                // or returns null, the list ends up empty.
                                items.clear();
                                if (code == NimCloud.CODE_OK && result != null) {
                                    items.addAll(result);
                                }
                                refresh();
                            }
                        });
                    }
                });
    }

    /**
     * Merges changes by contact id and session type: a known session is replaced in place and a
     * new one is appended. For example, items [A, B] with changes [B', C] become [A, B', C] before
     * refresh re-sorts them.
     */
    private void onRecentContactsChanged(List<RecentContact> changed) {
        if (changed == null) {
            return;
        }
        for (RecentContact contact : changed) {
            int index = indexOf(contact.getContactId(), contact.getSessionType());
            if (index >= 0) {
                items.set(index, contact);
            } else {
                items.add(contact);
            }
        }
        refresh();
    }

    /**
     * Reads the pinned sessions (chat marks) from the server into IMHelper.topSessionModels, the
     * list the session menu and the bridge consult, and re-sorts.
     */
    private void loadTopSessions() {
        UseCaseHandler.getInstance().execute(new CommonTask(), UseCaseRequestFactory.buildGetTopSessionsRequest(),
                new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<JSONObject> response) {
                        JSONObject data = response == null ? null : response.getData();
                        // Each entry names either an account (imAccidMark) or a team (imTidMark).
                        // If both are present, the account wins and the entry is kept as P2P; if
                        // neither is, the entry is dropped.
                        JSONArray marks = data == null ? null : data.getJSONArray("chatmarkList");
                        ArrayList<TopSessionModel> models = new ArrayList<>();
                        if (marks != null) {
                            for (int i = 0; i < marks.size(); i++) {
                                JSONObject mark = marks.getJSONObject(i);
                                if (mark == null) {
                                    continue;
                                }
                                TopSessionModel model = new TopSessionModel();
                                String account = mark.getString("imAccidMark");
                                String teamId = mark.getString("imTidMark");
                                if (!TextUtils.isEmpty(account)) {
                                    model.setImAccid(account);
                                    model.setSessionType(SessionTypeEnum.P2P);
                                } else if (!TextUtils.isEmpty(teamId)) {
                                    model.setImAccid(teamId);
                                    model.setSessionType(SessionTypeEnum.Team);
                                } else {
                                    continue;
                                }
                                models.add(model);
                            }
                        }
                        // The shared pinned list is replaced only after a successful response, so
                        // an error keeps the previous pins.
                        IMHelper.topSessionModels.clear();
                        IMHelper.topSessionModels.addAll(models);
                        // Re-sorts the rows against the new pins even when the list view no longer
                        // exists; refresh then only sorts.
                        refresh();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The list stays in time order with the pins last known.
                    }
                });
    }

    /**
     * Linear search in which a P2P session and a team with the same id count as different rows.
     */
    private int indexOf(String contactId, SessionTypeEnum type) {
        for (int i = 0; i < items.size(); i++) {
            RecentContact item = items.get(i);
            if (TextUtils.equals(item.getContactId(), contactId) && item.getSessionType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the session among the pinned ones, -1 when it is not pinned. Ids are compared
     * without regard to case (the IM service keeps accounts in lower case).
     */
    private static int topIndex(RecentContact contact) {
        // For example, with pins [("abc", P2P), ("123", Team)], a P2P contact "ABC" yields 0, and
        // a P2P contact "123" yields -1 because the types differ. A pin with no session type
        // matches any type.
        String id = contact.getContactId();
        for (int i = 0; i < IMHelper.topSessionModels.size(); i++) {
            TopSessionModel model = IMHelper.topSessionModels.get(i);
            if (model.getImAccid().equalsIgnoreCase(id == null ? "" : id)
                    && (model.getSessionType() == null || model.getSessionType() == contact.getSessionType())) {
                return i;
            }
        }
        return -1;
    }

    private void sortItems() {
        Collections.sort(items, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                // The pin positions are looked up again on every comparison, so the order always
                // follows the current IMHelper.topSessionModels.
                int ta = topIndex(a);
                int tb = topIndex(b);
                // Pinned rows come before unpinned ones and keep the server's pin order. For
                // example, ta=1 and tb=-1 gives -1, so a goes first; ta=0 and tb=2 gives -2. Both
                // indexes are list positions, so the difference cannot overflow.
                if (ta >= 0 || tb >= 0) {
                    if (ta < 0) {
                        return 1;
                    }
                    if (tb < 0) {
                        return -1;
                    }
                    if (ta != tb) {
                        return ta - tb;
                    }
                }
                // Unpinned rows, and pinned rows with equal pin index, fall back to the message
                // time with the newest first.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so a synchronous callback changes the list
        // right away without a post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Only teams use the team name; P2P and any other session type use the user display name.
     */
    static String sessionName(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(contact.getContactId());
        }
        return UserInfoHelper.getUserDisplayName(contact.getContactId());
    }

    /**
     * The last message as one line: its text for text messages, a placeholder such as "[Image]"
     * for other kinds. In a team the sender's name comes first.
     */
    static String lastMessage(RecentContact contact) {
        String content = null;
        // A null message type skips the switch; the fallback below then gives either the raw
        // content or an empty string.
        if (contact.getMsgType() != null) {
            switch (contact.getMsgType()) {
                case text:
                case tip:
                    content = contact.getContent();
                    break;
                case image:
                    content = AndroidKit.getString(R.string.im_recent_message_pic);
                    break;
                case video:
                    content = AndroidKit.getString(R.string.im_recent_message_video);
                    break;
                case audio:
                    content = AndroidKit.getString(R.string.im_recent_message_sound);
                    break;
                case location:
                    content = AndroidKit.getString(R.string.im_recent_message_location);
                    break;
                case file:
                    content = AndroidKit.getString(R.string.im_recent_message_file);
                    break;
                case notification:
                    content = AndroidKit.getString(R.string.im_recent_message_notify);
                    break;
                case robot:
                    content = AndroidKit.getString(R.string.im_recent_message_robot);
                    break;
                default:
                    content = contact.getContent();
                    break;
            }
        }
        // Catches text with empty content and kinds whose resource string is empty. It uses the
        // raw content if there is any, otherwise the "unknown message" string, or "" when the type
        // is null.
        if (TextUtils.isEmpty(content)) {
            content = TextUtils.isEmpty(contact.getContent())
                    ? (contact.getMsgType() == null ? "" : AndroidKit.getString(R.string.msg_unknowns))
                    : contact.getContent();
        }
        String from = contact.getFromAccount();
        // Adds the sender's name in teams unless the sender is the logged-in account, compared
        // without case. For example, "hi" from bob while logged in as alice becomes "<bob's team
        // name>: hi".
        if (contact.getSessionType() == SessionTypeEnum.Team && !TextUtils.isEmpty(from)
                && !from.equalsIgnoreCase(NimUIKit.getAccount() == null ? "" : NimUIKit.getAccount())) {
            content = TeamHelper.getDisplayNameWithoutMe(contact.getContactId(), from) + ": " + content;
        }
        return content;
    }

    private void openSession(RecentContact contact) {
        Context context = getActivity();
        // getActivity is null once the fragment is detached, and a tap on an unbound row has no
        // contact.
        if (context == null || contact == null) {
            return;
        }
        // Session types other than Team and P2P open nothing.
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(context, contact.getContactId());
        } else if (contact.getSessionType() == SessionTypeEnum.P2P) {
            SessionHelper.startP2PSession(context, contact.getContactId());
        }
    }

    private void showSessionMenu(RecentContact contact, int position) {
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null && getActivity() != null) {
            // Re-registers this fragment as the bridge just before the menu opens, so the menu's
            // delete or pin action reaches this instance.
            bridge.setSessionBrdge(this);
            bridge.getSessionMsgMenu(getActivity(), contact, position);
        }
    }

    /**
     * Reads items directly, so it always shows the list as last sorted by refresh.
     */
    private final class SessionAdapter extends RecyclerView.Adapter<SessionHolder> {

        @NonNull
        @Override
        public SessionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SessionHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull SessionHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Builds one row in code: an avatar, name and last message on the left, and time and unread
     * badge on the right. The holder is recycled, so bind must set every part each time.
     */
    private final class SessionHolder extends RecyclerView.ViewHolder {

        final HeadImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final DropFake unread;
        /**
         * The contact last bound. The click listeners read it at tap time because the holder is
         * reused across rows.
         */
        RecentContact contact;

        SessionHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            // Dimensions are given in dp and scaled by density. For example, at density 3.0 the
            // padding is 36 px and the avatar is 132 px square.
            int pad = (int) (12 * density);

            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(Color.WHITE);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new HeadImageView(context);
            int size = (int) (44 * density);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the text column take the space left between avatar and
            // side column, so long names get cut with an ellipsis.
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textsParams.leftMargin = pad;
            textsParams.rightMargin = pad;
            row.addView(texts, textsParams);

            name = new TextView(context);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setTextColor(Color.parseColor("#333333"));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(name);

            message = new TextView(context);
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            message.setTextColor(Color.parseColor("#999999"));
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(message);

            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            row.addView(side, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            time = new TextView(context);
            time.setTextColor(Color.parseColor("#999999"));
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            side.addView(time);

            unread = new DropFake(context);
            unread.setMinWidth((int) (18 * density));
            unread.setMinHeight((int) (18 * density));
            LinearLayout.LayoutParams unreadParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            unreadParams.gravity = Gravity.END;
            unreadParams.topMargin = (int) (4 * density);
            side.addView(unread, unreadParams);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSession(contact);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is NO_POSITION while the row is unbound or being removed. The
                    // long press then returns false so that it is not consumed.
                    int position = getBindingAdapterPosition();
                    if (contact == null || position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    showSessionMenu(contact, position);
                    return true;
                }
            });
        }

        void bind(RecentContact contact) {
            this.contact = contact;
            name.setText(sessionName(contact));
            message.setText(lastMessage(contact));
            // A time of 0 or less shows no time text.
            time.setText(contact.getTime() > 0 ? TimeUtil.getTimeShowString(contact.getTime(), true) : "");

            int count = contact.getUnreadCount();
            // The badge is hidden at zero. Its text comes from ReminderSettings' display rule, not
            // the raw count.
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(String.valueOf(ReminderSettings.unreadMessageShowRule(count)));

            // Both colours are set explicitly so that a recycled row that was pinned does not keep
            // the grey background.
            itemView.setBackgroundColor(topIndex(contact) >= 0 ? Color.parseColor("#F5F5F5") : Color.WHITE);

            if (contact.getSessionType() == SessionTypeEnum.Team) {
                // The team icon is looked up through the kit's team provider; if there is no
                // provider or no such team, null is passed to loadAvatar.
                Team team = NimUIKit.getTeamProvider() == null
                        ? null : NimUIKit.getTeamProvider().getTeamById(contact.getContactId());
                avatar.loadAvatar(team == null ? null : team.getIcon());
            } else {
                avatar.loadBuddyAvatar(contact.getContactId());
            }
        }
    }
}
