/*
 * Lets the user choose and order the tabs shown in the main tab bar and those kept hidden. The
 * adapter presents one flat list: a title row at position 0, the shown items of listItem1 at 1 to
 * n, a second title row at n+1, then the hidden items of listItem2. Every handler converts
 * positions to list indexes by that rule. Rows move by tapping their action button or by
 * long-press dragging. Reset loads the server's default layout into both lists, commit saves them
 * to TabBarHelper and returns RESULT_OK, and cancel closes without saving.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.main.adapter.TabSortRecycleAdapter;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.uikit.common.activity.UI;

import java.util.Collections;

/**
 * 主页面排序Tab
 */
public class TabBarItemSortActivity extends UI {

    private RecyclerView sort_recycleView;
    private Button cancel, commit, resetBtn;
    private TabSortRecycleAdapter adapter;
    /**
     * Stays 0 unless a successful reset reads it from TabBarHelper; commit writes it back only
     * when it is nonzero.
     */
    private Integer unReadCount = 0;

    /**
     * The context is cast to AppCompatActivity so the result can return to its onActivityResult;
     * any other context type throws ClassCastException.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, TabBarItemSortActivity.class);
        ((AppCompatActivity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether cancel, commit or back, ends with the bottom slide animations.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_tab_items_sort);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        init();
        //强制截屏显示水印
        Watermark.getInstance().show(this);
    }


    private void init() {
        cancel = (Button) findView(R.id.cancel);
        commit = (Button) findView(R.id.commit);
        sort_recycleView = findView(R.id.sort_recycleView);
        resetBtn = findView(R.id.reset_btn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sort_recycleView.setLayoutManager(layoutManager);
        sort_recycleView.setHasFixedSize(true);

        // listItem1 and listItem2 start as TabBarHelper's current shown and hidden items, and all
        // handlers below edit them in place.
        adapter = new TabSortRecycleAdapter(this, TabBarHelper.getShowItems(), TabBarHelper.getHideItems());
        sort_recycleView.setAdapter(adapter);
        // 滑动排序
        setRecyclerViewCanMove();
        // 事件回调
        setBtnCallBack();
    }

    //在adapter的子项中创建回调
    private void setBtnCallBack() {
        //实现MyItemClickListener
        adapter.setOnItemClickListener(new TabSortRecycleAdapter.MyItemClickListener() {
            @Override
            public void actionBtnClick(View view, int position) {
                // A hidden row at position p is listItem2 index p-n-2. With n=3, tapping position
                // 2 moves listItem1 index 1 to the end of the hidden list, and tapping position 6
                // moves listItem2 index 1 to the end of the shown list.
                if (position < adapter.listItem1.size() + 1) { // 排在数字0之后的, 加上Category的1
                    adapter.listItem2.add(adapter.listItem1.remove(position - 1));
                } else {// 排在数字0之前的, title(0)+= 1 + 中间显示item(listItem1.size)+ 隐藏里的title=1
                    adapter.listItem1.add(adapter.listItem2.remove(position - adapter.listItem1.size() - 2));
                }
                // Both sections change length, so row positions shift and the whole list is
                // rebound.
                adapter.notifyDataSetChanged();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the default tab layout asynchronously; the lists change only in
                // onSuccess.
                UseCaseHandler.getInstance().execute(new CommonTask(),
                        UseCaseRequestFactory.buildTabBarConfigRequest(), new UseCase.UseCaseCallback<UseCaseResponse<JSONObject>>() {
                            @Override
                            public void onSuccess(UseCaseResponse<JSONObject> response) {
                                JSONObject object = response.getData();
                                JSONArray menuLayouts = (JSONArray) object.get("menuLayoutList");
                                JSONArray notConfigLayouts = (JSONArray) object.get("notConfigLayouts");
                                // Keeps at most tabShowNumMax-1 menu layouts shown and moves the
                                // rest to the front of the hidden layouts. With a limit of 4 and
                                // six layouts, items 0 to 3 stay; item 4 is inserted at index 0
                                // and then item 5 before it, so the hidden list starts with 5, 4.
                                int maxTabCount = TabBarHelper.tabShowNumMax - 1;
                                if (menuLayouts.size() > maxTabCount) {
                                    JSONArray first = new JSONArray();
                                    for (int i = 0; i < menuLayouts.size(); i++) {
                                        if (i < maxTabCount)
                                            first.add(menuLayouts.get(i));
                                        else
                                            notConfigLayouts.add(0, menuLayouts.get(i));
                                    }
                                    TabBarHelper.updateDefaultTabMenu(first, notConfigLayouts);
                                } else {
                                    TabBarHelper.updateDefaultTabMenu(menuLayouts, notConfigLayouts);
                                }
                                // 重新获取缓存的配置
                                unReadCount = TabBarHelper.getUnreadCount();
                                // Only the on-screen lists take the defaults here; this class
                                // writes TabBarHelper's show and hide items only in commit.
                                adapter.listItem1 = TabBarHelper.getShowItemsDefault();
                                adapter.listItem2 = TabBarHelper.getHideItemsDefault();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // On failure the lists stay as they were.
                                Toast.makeText(TabBarItemSortActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabBarHelper.setShowItems(adapter.listItem1);
                TabBarHelper.setHideItems(adapter.listItem2);
                if (unReadCount != 0) TabBarHelper.setUnreadCount(unReadCount);
                Intent result = new Intent();
                // -1 is Activity.RESULT_OK, and the returned intent carries no extras.
                setResult(-1, result);
                finish();
            }
        });
    }

    // 实现拖拽排序
    private void setRecyclerViewCanMove() {
        new ItemTouchHelper(new ItemTouchHelper.Callback() {

            /**
             * 表示当拖拽的时候，拖拽的方向有上下左右4个方向
             * 如果是表示垂直方向的ListView，拖拽方向就只能为上下方向
             * @param recyclerView
             * @param viewHolder
             * @return
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                RecyclerView.LayoutManager mManager = recyclerView.getLayoutManager();
                int dragFlags = 0;
                // GridLayoutManager extends LinearLayoutManager, so the grid case must be tested
                // first to get all four directions.
                if (mManager instanceof GridLayoutManager) {

                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

                } else if (mManager instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }

                // 标题行不可拖动
                int pos = viewHolder.getBindingAdapterPosition();
                if (pos == 0 || pos == adapter.listItem1.size() + 1) dragFlags = 0;

                // Swipe flags are 0, so a swipe never starts.
                return makeMovementFlags(dragFlags, 0);
            }


            /**
             * 当我们拖动Item时会回调此方法
             * @param recyclerView
             * @param source
             * @param target
             * @return
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

                int from = source.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();

                // Refuses to move the only shown row, so at least one tab stays shown.
                if (from == 1 && adapter.listItem1.size() == 1) return false;
                // When the shown section already holds tabShowNumMax-1 items, a drag from any
                // hidden row is refused, even one within the hidden section.
                if (from > adapter.listItem1.size() && adapter.listItem1.size() == TabBarHelper.tabShowNumMax - 1)
                    return false;
                // 第一个表示为0的item（标题item)
                if (to != 0) {
                    if (from < to) {
                        // Downward inside the shown section, adjacent swaps carry the item along:
                        // from 1 to 3 swaps indexes 0 and 1, then 1 and 2.
                        if (from <= adapter.listItem1.size() && to <= adapter.listItem1.size()) {// 中间显示区域交换
                            for (int i = from; i < to; i++) {
                                // 第一个标题占用1个item, 需要加1
                                Collections.swap(adapter.listItem1, i - 1, i);
                            }
                        } else if (from <= adapter.listItem1.size() && to > adapter.listItem1.size()) {
                            // 中间到下面
                            adapter.listItem2.add(to - 1 - adapter.listItem1.size(), adapter.listItem1.get(from - 1));
                            // The insert index uses n from before the removal. With n=3, dragging
                            // the last shown row at 3 onto the hidden title at 4 inserts it at
                            // hidden index 0. Afterwards n=2, the title is at 3 and the item sits
                            // at 4, as notifyItemMoved(3, 4) reports.
                            adapter.listItem1.remove(from - 1);
                        } else if (from > adapter.listItem1.size() && to > adapter.listItem1.size()) {

                            Collections.swap(adapter.listItem2, from - adapter.listItem1.size() - 2,
                                    to - adapter.listItem1.size() - 2);
                        }
                        adapter.notifyItemMoved(from, to);
                    } else {
                        // Upward inside the shown section, swaps carry the item to index to-1:
                        // from 3 to 1 swaps indexes 2 and 1, then 1 and 0.
                        if (from <= adapter.listItem1.size()) {
                            for (int i = from; i > to; i--) {
                                Collections.swap(adapter.listItem1, i - 1, i - 2);
                            }
                        } else if (from > adapter.listItem1.size() && to <= adapter.listItem1.size() + 1) {
                            // 下方拖动到中间
                            adapter.listItem1.add(to - 1, adapter.listItem2.get(from - 2 - adapter.listItem1.size()));
                            // The add has already made n one larger, so from-1-n names the same
                            // hidden index that from-2-n read. With n=2, dragging hidden position
                            // 4 onto the title at 3 adds listItem2 index 0 at shown index 2, n
                            // becomes 3, and index 4-1-3=0 is removed.
                            adapter.listItem2.remove(from - 1 - adapter.listItem1.size());
                        } else if (from > adapter.listItem1.size() && to > adapter.listItem1.size()) {
                            // 下方拖动
                            Collections.swap(adapter.listItem2, from - adapter.listItem1.size() - 2,
                                    to - adapter.listItem1.size() - 2);
                        }
                        adapter.notifyItemMoved(from, to);
                    }
                }
                // 第一(0）位置为title
                return from != 0 && from != adapter.listItem1.size() + 1;
            }

            /**
             * 长按选中Item的时候调用
             * actionState: 1.当前操作状态 2.监测当前操作状态是否是“松手”状态（ACTION_STATE_IDLE）
             * @param viewHolder
             * @param actionState
             */
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                //拖动状态
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    //拖动的时候加深阴影
                    viewHolder.itemView.setElevation(20F);
                    // Raised elevation and translationZ give the dragged row a deeper shadow while
                    // it moves.
                    viewHolder.itemView.setTranslationZ(20F);
                    // 震动
                    Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // A 70 ms vibration marks the start of a drag; Vibrator.vibrate needs the
                    // VIBRATE permission.
                    vb.vibrate(70);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            /**
             * 重制拖拽后item的属性
             * @param recyclerView
             * @param viewHolder
             */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                //  还原阴影
                viewHolder.itemView.setElevation(0F);
                viewHolder.itemView.setTranslationZ(0F);
                // After the drop, a full rebind redraws the rows whose section or position changed
                // during the drag, including the title rows.
                adapter.notifyDataSetChanged();
            }

            /**
             * 当我们滑动Item时会回调此方法
             * @param viewHolder
             * @param direction
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            /**
             * 判断是否为长按拖动item
             * @return
             */
            @Override
            public boolean isLongPressDragEnabled() {
                // A long press on any row starts a drag, but title rows still cannot move because
                // their flags are 0.
                return true;
            }

        }).attachToRecyclerView(sort_recycleView);
    }
}
