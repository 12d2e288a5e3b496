/*
 * Searches one chat session's message history and shows the matches in a pull-to-refresh list:
 * text messages are matched by the message search itself, while custom share messages are fetched
 * by type and then filtered here by file name or by URL, title and description. onCreate reads the
 * arguments written by newInstance. onCreateView builds the list and runs a first search with
 * empty keywords capped at 100 results, and later searches arrive through setKeywords. Results
 * come back asynchronously, are reversed and handed to one of two adapters, whose data observers
 * toggle the empty-state view. Tapping a row offers to jump to the message in its session or to
 * forward it; forwarding keeps the message in a field, opens contact picking, and relies on
 * onForwardMsg being called afterward with the chosen ids.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.ui.widgets.CPXRecycleView;
import com.calrelor.im.droid.presentation.main.adapter.SearchInSessionListAdapter;
import com.calrelor.im.droid.presentation.main.adapter.SearchInSessionTextListAdapter;
import com.calrelor.im.droid.presentation.main.adapter.TabRecycleAdapter;
import com.calrelor.im.droid.presentation.main.model.TabList;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MsgSearchOption;
import com.netease.nimlib.sdk.msg.model.SearchOrderEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchInSessionFragment extends Fragment {

    private final static String TAG = SearchInSessionFragment.class.getSimpleName();
    private CPXRecycleView recyclerView;
    /**
     * Search mode, fixed once in onCreate; it decides which search getData runs, which adapter is
     * built and how results are filtered.
     */
    private TabList currTab;
    /**
     * Only one of the two adapters is ever created, depending on currTab; the other stays null,
     * which notifyDataSetChanged tolerates.
     */
    private SearchInSessionListAdapter adapter;
    private SearchInSessionTextListAdapter textListAdapter;
    private TextView emptyBg;
    String sessionId;
    /**
     * Holds the message picked in fwd until onForwardMsg runs, because the contacts are chosen in
     * another activity.
     */
    private IMMessage forwardMessage;
    SessionTypeEnum sessionTypeEnum;

    /**
     * The tab id goes under the key "reminderId" and the session type as its int value; onCreate
     * reads back the same keys, so the two must change together.
     */
    public static SearchInSessionFragment newInstance(int tabId,String sessionId,SessionTypeEnum sessionTypeEnum) {
        Bundle bundle = new Bundle();
        bundle.putInt("reminderId",tabId);
        bundle.putString("sessionId",sessionId);
        bundle.putInt("sessionTypeEnum",sessionTypeEnum.getValue());
        SearchInSessionFragment f= new SearchInSessionFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment has to be created through
        // newInstance.
        currTab = TabList.fromReminderId(getArguments().getInt("reminderId"));
        sessionId = getArguments().getString("sessionId");
        sessionTypeEnum = SessionTypeEnum.typeOfValue(getArguments().getInt("sessionTypeEnum"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calrelor_flagment_recycleview, container, false);
        this.recyclerView = (CPXRecycleView) rootView.findViewById(R.id.recyclerView);
        this.emptyBg = (TextView) rootView.findViewById(R.id.emptyBg);
        Drawable drawable = getResources().getDrawable(R.drawable.search_list_empty);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        emptyBg.setCompoundDrawables(null, drawable, null, null);
        findViews();
        return rootView;
    }

    private void findViews() {
        setMessageListAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void notifyDataSetChanged() {
        if(textListAdapter!=null){
            textListAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For the text tab the keywords go to the search itself; for the other tabs the search returns
     * every custom message type up to the limit, and keywords are applied only in the callback.
     */
    private void getData(final String keywords, int limit) {
        MsgSearchOption searchOption = new MsgSearchOption();
        searchOption.setLimit(limit);
        // Newest first, so the limit keeps the most recent matches; the callback then reverses
        // them, e.g. the newest 100 shown oldest to newest.
        searchOption.setOrder(SearchOrderEnum.DESC);

        List<MsgTypeEnum> types = new ArrayList<MsgTypeEnum>();
        if (currTab == TabList.SEARCH_TEXT) {
            searchOption.setSearchContent(keywords);
            types.add(MsgTypeEnum.text);
            searchOption.setMessageTypes(types);
        } else {
            types.add(MsgTypeEnum.custom);
            types.add(MsgTypeEnum.appCustom);
            types.add(MsgTypeEnum.qiyuCustom);
            searchOption.setMessageTypes(types);
        }
        NIMClient.getService(MsgService.class).searchMessage(sessionTypeEnum, sessionId, searchOption)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // A null result leaves the current list untouched; the result code and
                        // exception are not inspected.
                        if (result == null) {
                            return;
                        }
                        Collections.reverse(result);
                        if (currTab == TabList.SEARCH_TEXT) {
                            // Keywords are handed over before the list so the adapter has them
                            // when it receives the new items.
                            textListAdapter.setKeywords(keywords);
                            textListAdapter.setListItem(result);
                        } else if (currTab == TabList.COLLECTION_FILE) {
                            List<IMMessage> lto = new ArrayList<>();
                            for (IMMessage raw : result) {
                                MsgAttachment attachment = raw.getAttachment();
                                if (attachment instanceof ShareFileAttachment) {
                                    if (TextUtils.isEmpty(keywords)) {
                                        lto.add(raw);
                                    } else {
                                        // Case-sensitive substring test, so "Report" does not
                                        // match a file named "report.pdf".
                                        if (((ShareFileAttachment) attachment).getFileName().contains(keywords)) {
                                            lto.add(raw);
                                        }
                                    }
                                }
                            }
                            // The limit counts all custom messages before this filter, so 100
                            // fetched messages may yield far fewer file rows.
                            adapter.setData(lto);
                        } else if (currTab == TabList.COLLECTION_URL) {
                            List<IMMessage> lto = new ArrayList<>();
                            for (IMMessage raw : result) {
                                MsgAttachment attachment = raw.getAttachment();
                                // file shares are listed under COLLECTION_FILE, so skip them here
                                if (attachment instanceof ShareFileAttachment) {
                                } else if (attachment instanceof ShareAttachment) {
                                    if (TextUtils.isEmpty(keywords)) {
                                        lto.add(raw);
                                    } else {
                                        ShareAttachment sa = (ShareAttachment) attachment;
                                        String url = sa.getUrl();
                                        String title = sa.getTitle();
                                        String description = sa.getDescription();
                                        // Each non-empty field is ORed in. E.g. keywords "abc",
                                        // url "x.com/abc" and a null title give true from the url
                                        // check alone; null or empty fields are skipped, not
                                        // matched.
                                        boolean flag = false;
                                        if (!TextUtils.isEmpty(url)) {
                                            flag = url.contains(keywords);
                                        }
                                        if (!TextUtils.isEmpty(title)) {
                                            flag = flag || title.contains(keywords);
                                        }
                                        if (!TextUtils.isEmpty(description)) {
                                            flag = flag || description.contains(keywords);
                                        }
                                        if (flag) {
                                            lto.add(raw);
                                        }
                                    }
                                }
                            }
                            adapter.setData(lto);
                        }
                        // Fires the observers registered in setMessageListAdapter, which show
                        // emptyBg when the new list is empty.
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Passes a limit of 0 rather than the 100 used for the first load; an empty string in the
     * collection tabs keeps every share of that kind.
     */
    public void setKeywords(String keywords) {
        getData(keywords, 0);
    }


    private void setMessageListAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        // Neither callback reloads data; both only end the spinner, so pulling to refresh does not
        // run a new search.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {

                recyclerView.refreshComplete();
            }
        });
        // The adapter built here must match the branch getData takes for the same currTab, or the
        // result lands in a null adapter.
        if (currTab == TabList.SEARCH_TEXT) {
            textListAdapter = new SearchInSessionTextListAdapter(getActivity());
            recyclerView.setAdapter(textListAdapter);
            textListAdapter.setOnItemClickListener(new TabRecycleAdapter.MyItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    // The clicked position is used directly as an index into the adapter's current
                    // list.
                    itemClicked(textListAdapter.getListItem().get(postion));
                }
            });
            // onChanged runs on each notifyDataSetChanged, so the empty view follows every search
            // result.
            textListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    boolean isEmpty = textListAdapter.getListItem().isEmpty();
                    emptyBg.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            adapter = new SearchInSessionListAdapter(recyclerView,getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new TabRecycleAdapter.MyItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    itemClicked(adapter.getData().get(postion));
                }
            });
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    boolean isEmpty = adapter.getData().isEmpty();
                    emptyBg.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            });
        }

        // Starts the refresh animation and then loads the initial list with no keywords.
        recyclerView.refresh();
        getData("", 100);
    }

    /**
     * Both sheet items act on the message of the tapped row; getActivity is assumed non-null when
     * a row is tapped.
     */
    private void itemClicked(IMMessage data) {
        final Context context = getActivity();
        String title = context.getString(R.string.collect_opt);
        new ActionSheetDialog(context)
                .builder()
                .setTitle(title)
                .addSheetItem(context.getString(R.string.msg_goto), null,
                        data1 -> goToPosition(data))
                .addSheetItem(context.getString(R.string.forward), null,
                        data1 -> fwd(data)).show();
    }

    /**
     * Only P2P and team sessions are handled; for any other session type nothing happens.
     */
    private void goToPosition(IMMessage data) {
        if (data.getSessionType() == SessionTypeEnum.P2P) {
            SessionHelper.startP2PSession(getActivity(), data.getSessionId(), data, true);
        } else if (data.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(getActivity(), data.getSessionId(), data, true);
        }
    }

    private void fwd(IMMessage raw) {
        // Stored before leaving the screen so that onForwardMsg, called later, knows what to send.
        forwardMessage = raw;
        RnActivity.startChooseContact(getActivity());
    }

    /**
     * aids are sent as P2P and tids as team sessions; each id gets its own send and its own result
     * popup.
     */
    public void onForwardMsg(String[] tids, String[] aids) {
        if (!CommonUtil.isEmpty(Arrays.asList(aids))) {
            for (String aid : aids) {
                doForwardMessage(forwardMessage, aid, SessionTypeEnum.P2P);
            }
        }
        if (!CommonUtil.isEmpty(Arrays.asList(tids))) {
            for (String id : tids) {
                doForwardMessage(forwardMessage, id, SessionTypeEnum.Team);
            }
        }
    }

    private void doForwardMessage(final IMMessage raw, final String id, SessionTypeEnum type) {
        IMMessage forward = null;
        // The message is always built from the forwardMessage field set by fwd, so fwd has to run
        // before any forward.
        forward = MessageBuilder.createForwardMessage(forwardMessage, id, type);
        NIMClient.getService(MsgService.class).sendMessage(forward, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // A separate popup is shown for each target, so forwarding to three contacts shows
                // three results.
                new SVProgressHUD(getActivity()).showSuccessWithStatus(CommonUtil.getString(R.string.toast_forward_success));
            }

            @Override
            public void onFailed(int i) {
                // On failure the numeric error code itself is shown as the status text.
                new SVProgressHUD(getActivity()).showErrorWithStatus(String.valueOf(i));
            }

            @Override
            public void onException(Throwable throwable) {
                new SVProgressHUD(getActivity()).showErrorWithStatus(throwable.toString());
            }
        });
    }

}
