/*
 * Shows the messages of a merged forward: a JSON list of message keys passed in the arguments is
 * turned into NIM MessageKey objects on each pull-to-refresh, and the messages are fetched with
 * MsgService.pullHistoryById. The string is read in onCreate and parsed again on every refresh.
 * onCreateView must run before getData, because the load fills the adapter and recycler view that
 * it creates. The first load starts from the refresh() call that ends setMessageListAdapter.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.ui.widgets.CPXRecycleView;
import com.calrelor.im.droid.presentation.main.adapter.MergeListAdapter;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发的消息列表
 */
public class MergeListFragment extends Fragment {
    public final static String TAG = MergeListFragment.class.getSimpleName();

    /**
     * Kept unparsed, because getData parses it again on every refresh.
     */
    private String json;

    private CPXRecycleView recyclerView;
    private View emptyBg; // 没有消息的时候显示的背景布局
    private MergeListAdapter adapter;

    /**
     * The value travels in the arguments under "json", so the framework can restore it when it
     * recreates the fragment.
     */
    public static MergeListFragment newInstance(String jsonData) {
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonData);

        MergeListFragment instance = new MergeListFragment();
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 传递过来的json格式的数据：
        // {"reqMsgs": [{"from": ..., "time": ..., "to": ..., "idServer": ..., "scene": "p2p" | "team"}, ...]}
        json = getArguments().getString("json");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calrelor_flagment_recycleview, container, false);

        recyclerView = (CPXRecycleView) rootView.findViewById(R.id.recyclerView);
        emptyBg = rootView.findViewById(R.id.emptyBg);
        emptyBg.setVisibility(View.GONE);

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

    public void setMessageListAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Load-more is off because getData sends all keys in one request, which is also why
        // onLoadMore is empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new MergeListAdapter(recyclerView, getActivity());
        adapter.setData(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // This fires the listener's onRefresh, so this call performs the initial getData.
        recyclerView.refresh();
    }

    public void getData() {
        List<MessageKey> messageKeyList = new ArrayList<>();
        // Each element of "reqMsgs" becomes one MessageKey, in array order.
        JSONArray reqMsgs = JSONObject.parseObject(json).getJSONArray("reqMsgs");
        for (int i = 0; i < reqMsgs.size(); i++) {
            JSONObject msgJSON = reqMsgs.getJSONObject(i);
            String from = msgJSON.getString("from");
            // getLongValue yields 0 when "time" is absent.
            long time = msgJSON.getLongValue("time");
            String to = msgJSON.getString("to");
            String idServer = msgJSON.getString("idServer");
            String scene = msgJSON.getString("scene");

            // Only the exact string "team" selects a team session; "p2p", any other value, or a
            // missing scene falls back to P2P.
            SessionTypeEnum sessionTypeEnum = "team".equals(scene)? SessionTypeEnum.Team: SessionTypeEnum.P2P;
            // idServer must be a decimal string because Long.parseLong throws otherwise; for
            // example, "123456" becomes 123456L. The last argument is passed as null.
            MessageKey messageKey = new MessageKey(sessionTypeEnum, from, to, time, Long.parseLong(idServer), null);
            messageKeyList.add(messageKey);
        }

        // Every callback branch calls refreshComplete, so the refresh header closes whatever the
        // outcome.
        NIMClient.getService(MsgService.class).pullHistoryById(messageKeyList, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                // The list is cleared before adding, so a repeated refresh replaces the shown
                // messages instead of appending duplicates.
                adapter.getData().clear();
                adapter.getData().addAll(param);
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void onFailed(int code) {
                // On failure the earlier list stays on screen.
                recyclerView.refreshComplete();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception's text is also shown to the user as a toast before the refresh
                // ends.
                AndroidKit.toast(exception.toString());
                recyclerView.refreshComplete();
            }
        });
    }

}
