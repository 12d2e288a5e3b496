/*
 * Lists the user's saved items for one tab in a pull-to-refresh list and forwards a chosen item to
 * other sessions. newInstance stores a reminder id, which onCreate turns into a TabList.
 * onCreateView sets up the empty-state view and the list, and the list's first refresh runs
 * getData. getData loads the whole collection through CollectionListTask, and filterCollects keeps
 * only the entries for currTab. An adapter observer shows or hides the empty background after each
 * notifyDataSetChanged. onForwardMsg turns the adapter's chosen item into JSON and sends it with
 * ForwardMsgTask.
 */
package com.calrelor.im.droid.presentation.main.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Collect;
import com.calrelor.im.droid.data.pojo.CollectList;
import com.calrelor.im.droid.data.pojo.out.NimMsgConvert;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CollectionListTask;
import com.calrelor.im.droid.domian.interactor.ForwardMsgTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.common.ui.widgets.CPXRecycleView;
import com.calrelor.im.droid.presentation.extensions.MsgConvertHelper;
import com.calrelor.im.droid.presentation.main.adapter.MultiCollectionAdapter;
import com.calrelor.im.droid.presentation.main.model.IMDMsgType;
import com.calrelor.im.droid.presentation.main.model.TabList;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nim.demo.session.extension.ShareAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionListFragment extends Fragment {

    private static final String TAG = CollectionListFragment.class.getSimpleName();

    private CPXRecycleView recyclerView;
    private MultiCollectionAdapter adapter;
    private TextView emptyBg;

    /**
     * The tab whose entries filterCollects keeps. It is set from the reminderId argument in
     * onCreate, so it is not set before onCreate runs.
     */
    private TabList currTab;

    /**
     * Build instances through this method: onCreate reads "reminderId" from getArguments() without
     * a null check, so a fragment made with the plain constructor throws in onCreate.
     */
    public static CollectionListFragment newInstance(int id){
        Bundle b = new Bundle();
        b.putInt("reminderId", id);
        CollectionListFragment fragment = new CollectionListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        currTab = TabList.fromReminderId(args.getInt("reminderId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calrelor_flagment_recycleview, container, false);
        recyclerView = (CPXRecycleView) view.findViewById(R.id.recyclerView);
        emptyBg = view.findViewById(R.id.emptyBg);
        // The bounds are set to the drawable's minimum size because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable that has no
        // bounds.
        Drawable d = getResources().getDrawable(R.drawable.collect_list_empty);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        emptyBg.setCompoundDrawables(null,d,null,null);
        // Must run after recyclerView and emptyBg are assigned, because the adapter setup and its
        // data observer use both.
        findViews();

        return view;
    }

    private void findViews() {

        setMessageListAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Always fetches the full collection for the user; the tab filter is applied on the device.
     * The success callback passes the filtered list to adapter.setData, and the following
     * notifyDataSetChanged makes the observer update the empty background.
     */
    private void getData(){

        UseCase.RequestValues requestValues = UseCaseRequestFactory.buildCollectionListRequest();
        UseCaseHandler.getInstance().execute(new CollectionListTask(), requestValues, new UseCase.UseCaseCallback<UseCaseResponse<CollectList>>() {
            @Override
            public void onSuccess(UseCaseResponse<CollectList> response) {
                List<Collect> list = response.getData().getCollectList();
                adapter.setData(filterCollects(list));
                notifyDataSetChanged();
            }

            // On error the previous list stays on screen and the error is shown.
            @Override
            public void onError(String error) {
                AndroidKit.toast(error);
            }
        });
    }

    /**
     * Returns a new list in the original order and leaves the input unchanged. COLLECTION_ALL
     * keeps every entry and COLLECTION_PIC keeps image messages; the link and file tabs look at
     * the id of a share attachment. For example, a share attachment with id 3 is dropped under
     * COLLECTION_URL but kept under COLLECTION_FILE.
     */
    private List<Collect> filterCollects(List<Collect> list) {
        List<Collect> ret = new ArrayList<>();
        Iterator<Collect> it = list.iterator();

        while(it.hasNext()) {
            Collect curr = it.next();
            IMDMsgType msg;
            NimMsgConvert convert = curr.getConvert();
            // The message type is worked out for every entry, but only the picture tab reads it.
            msg = IMDMsgType.fromType(convert.getType());
            // The switch has no default case, so for any other TabList value no entry is added and
            // the list comes out empty.
            switch (currTab) {
                case COLLECTION_ALL:
                    ret.add(curr);
                    break;
                case COLLECTION_PIC:
                    if(msg == IMDMsgType.image) {
                        ret.add(curr);
                    }
                    break;
                case COLLECTION_URL:
                case COLLECTION_FILE:{
                    // Only a ShareAttachment result counts; null or any other attachment type
                    // fails the instanceof check, and the entry is dropped from both tabs.
                    MsgAttachment att = MsgConvertHelper.ConvertCustomAttachment(convert);
                    if (att instanceof ShareAttachment) {
                        ShareAttachment shareAtt = (ShareAttachment) att;
                        int id = shareAtt.id();
                        // share ids 1 and 2 belong to the link tab, 3 and 4 to the file tab
                        if ((currTab == TabList.COLLECTION_URL)
                                && ((id == 1)
                                || id == 2)) {
                            ret.add(curr);
                        } else if ((currTab == TabList.COLLECTION_FILE) &&
                                ((id == 3)
                                        || (id == 4))){
                            ret.add(curr);
                        }
                    }
                    break;
                }
            }

        }
        return ret;
    }
    /**
     * ------------------------------------------- 消息列表 --------------------------------------------------
     */
    private void setMessageListAdapter() {
        // Pull-to-refresh is on and load-more is off, so each refresh fetches the whole list in
        // one request, and onLoadMore stays empty.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);

        recyclerView.setLoadingListener(
                new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        getData();

                        recyclerView.refreshComplete();
                    }

                    @Override
                    public void onLoadMore() {

                    }
                });
        adapter = new MultiCollectionAdapter(recyclerView, getActivity());
        // Only onChanged is overridden, so emptyBg follows full notifyDataSetChanged calls but not
        // item-range notifications.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                boolean empty = adapter.getData().isEmpty();

                emptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);

            }
        });
        recyclerView.setAdapter(adapter);

        // Starts a refresh on the list, which calls the listener's onRefresh and so getData; the
        // first data load happens this way.
        recyclerView.refresh();
    }

    /**
     * Forwards the item the adapter currently marks for forwarding. Its NimMsgConvert is turned
     * into JSON with fastjson and sent together with the session ids and names, which are passed
     * as two matching arrays. On success a toast is shown; an error shows only a debug toast.
     */
    public void onForwardMsg(String[] sessionNames, String []sessionIds) {
        // The adapter must have an item selected for forwarding before this is called, since its
        // getConvert() is read with no null check.
        String json = JSON.toJSONString(adapter.getForwardCollect().getConvert());

        UseCase.RequestValues requestValues = UseCaseRequestFactory.buildForwardMsgRequest(json, sessionIds, sessionNames);
        UseCaseHandler.getInstance().execute(new ForwardMsgTask(), requestValues, new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
            @Override
            public void onSuccess(UseCaseResponse<Boolean> response) {
                AndroidKit.toast(getString(R.string.toast_forward_success));
            }

            @Override
            public void onError(String error) {
                AndroidKit.debugToast(error);
            }
        });
    }

}
