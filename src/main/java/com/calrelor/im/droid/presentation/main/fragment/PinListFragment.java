/*
 * Lists the pinned messages of one conversation and lets one of them be forwarded. The three ids
 * from newInstance are read from the arguments in onCreate and sent to PinListTask through
 * UseCaseHandler on every pull-to-refresh. The result replaces the adapter's data, and a data
 * observer shows or hides the empty background to match. onForwardMsg serializes the pin the
 * adapter reports for forwarding and hands it to ForwardMsgTask together with the target sessions.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Pin;
import com.calrelor.im.droid.data.pojo.PinList;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.ForwardMsgTask;
import com.calrelor.im.droid.domian.interactor.PinListTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.common.ui.widgets.CPXRecycleView;
import com.calrelor.im.droid.presentation.main.adapter.PinAdapter;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pin消息列表
 */
public class PinListFragment extends Fragment {
    public final static String TAG = PinListFragment.class.getSimpleName();

    private String imAccid;
    private String imAccidFrom;
    private String imTidFrom;

    private CPXRecycleView recyclerView;
    private TextView emptyBg; // 没有消息的时候显示的背景布局
    private PinAdapter adapter;

    /**
     * The three values travel in the fragment arguments so they survive the framework recreating
     * the fragment; onCreate reads them back under the same keys.
     */
    public static PinListFragment newInstance(String imAccid, String imAccidFrom, String imTidFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("imAccid", imAccid);
        bundle.putString("imAccidFrom", imAccidFrom);
        bundle.putString("imTidFrom", imTidFrom);

        PinListFragment instance = new PinListFragment();
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imAccid = getArguments().getString("imAccid");
        imAccidFrom = getArguments().getString("imAccidFrom");
        imTidFrom = getArguments().getString("imTidFrom");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calrelor_flagment_recycleview, container, false);

        recyclerView = (CPXRecycleView) rootView.findViewById(R.id.recyclerView);
        emptyBg = (TextView) rootView.findViewById(R.id.emptyBg);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set
        // to its minimum size; without setBounds the icon above the text would have zero size.
        Drawable empty48 = getResources().getDrawable(R.drawable.pin_list_empty);
        empty48.setBounds(0, 0, empty48.getMinimumWidth(), empty48.getMinimumHeight());
        emptyBg.setCompoundDrawables(null, empty48, null, null);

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
        // Only pull-to-refresh is used, and each refresh reloads the whole list, so load-more is
        // off and onLoadMore does nothing.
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
        adapter = new PinAdapter(recyclerView, getActivity());
        adapter.setData(new ArrayList<Pin>());
        // Only onChanged is overridden, so the empty background is recomputed only after
        // notifyDataSetChanged, as in getData's success path; item-range notifications leave it as
        // it was. For example, a response with zero pins makes it visible and one with three pins
        // hides it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onChanged() {
                super.onChanged();
                boolean isEmpty = adapter.getData().isEmpty();
                emptyBg.setVisibility(isEmpty? View.VISIBLE: View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        // This fires the listener's onRefresh, so this call triggers the first getData.
        recyclerView.refresh();
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The request builder takes imTidFrom, imAccidFrom, imAccid, which is not the order
     * newInstance receives them in; swapping them would send the wrong ids.
     */
    public void getData() {
        //加载数据
        UseCaseHandler.getInstance().execute(new PinListTask(), UseCaseRequestFactory.buildPinListRequest(imTidFrom, imAccidFrom, imAccid),
                new UseCase.UseCaseCallback<UseCaseResponse<PinList>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<PinList> response) {
                        List<Pin> pinList = response.getData().getPinList();
                        // The response list replaces the adapter data outright, and the notify
                        // call that follows is what makes the observer update the empty
                        // background.
                        adapter.setData(pinList);
                        notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }

                    @Override
                    public void onError(String error) {
                        // On error the previously loaded pins stay on screen; only the refresh
                        // state ends.
                        recyclerView.refreshComplete();
                    }
                });
    }


    /**
     * Forwards whichever pin the adapter currently reports through getForwardPin, so a pin must
     * have been chosen there first. The builder receives the types before the ids, the reverse of
     * this method's parameters. Success shows a toast to the user; an error only reaches
     * debugToast.
     */
    public void onForwardMsg(String[] toSessionId, String[] toSessionType) {
        String pinJson = JSON.toJSONString(adapter.getForwardPin().getConvert());
        UseCaseHandler.getInstance().execute(new ForwardMsgTask(), UseCaseRequestFactory.buildForwardMsgRequest(pinJson, toSessionType, toSessionId),
                new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<Boolean> response) {
                        AndroidKit.toast(AndroidKit.getString(R.string.toast_forward_success));
                    }

                    @Override
                    public void onError(String error) {
                        AndroidKit.debugToast(error);
                    }
                });
    }
}
