/*
 * Popup of long-press actions laid out as a grid. The constructor inflates the layout and fills a
 * PressAdapter with the given LongPress entries, then sets up the window. After that,
 * showPopupWindow toggles the popup above an anchor view. setOnItemClickListener hands the
 * caller's listener to the adapter so that taps on items reach it.
 */
package com.calrelor.im.droid.presentation.extensions.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.adapter.PressAdapter;
import com.calrelor.im.droid.presentation.extensions.enums.LongPress;

import java.util.List;

public class LongPressPop extends PopupWindow {
    View itemView;
    private RecyclerView recyclerView;
    private PressAdapter pressAdapter;
    private OnItemClickListener mListener;

    /**
     * initView has to run before setPopupWindow, because setPopupWindow uses itemView as the
     * content view.
     */
    public LongPressPop(Context context, List<LongPress> appBeans) {
        super(context);
        //初始化recyclerView以及它的布局
        initView(context, appBeans);
        //初始化整个pupWindow
        setPopupWindow();
    }

    private void initView(Context context, List<LongPress> appBeans) {
        itemView = LayoutInflater.from(context).inflate(R.layout.calrelor_popwin_langpress, null);
        recyclerView = itemView.findViewById(R.id.recyclerView);

        //为recyclerView选择布局，每行最多5列
        int spanCount = appBeans.size();
        if (spanCount > 5) {
            spanCount = 5;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        //为recyclerView添加适配器
        pressAdapter = new PressAdapter();
        pressAdapter.getData().addAll(appBeans);
        recyclerView.setAdapter(pressAdapter);
    }

    /**
     * 初始化pupWindow
     */
    private void setPopupWindow() {
        this.setContentView(itemView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, so the back key closes it instead of reaching
        // the activity.
        this.setFocusable(true);
        // Color value 0 is fully transparent, so only the inflated layout's own background shows.
        ColorDrawable color = new ColorDrawable(0000000000);
        this.setBackgroundDrawable(color);
    }

    /**
     * 弹出pupWindow
     *
     * @param parent     PopupWindow 父布局
     * @param anchorView 视图也就是你点击的那个view
     */
    public void showPopupWindow(View parent, View anchorView) {
        // Calling this while the popup is showing dismisses it, so repeated calls toggle it.
        if (!this.isShowing()) {
            float yoff;  //向上偏移的倍数
            // The popup is lifted by the anchor's bottom plus 100 px, with the bottom doubled for
            // anchors near the top. A bottom of 300 gives -(300 + 100) = -400, and a bottom of 200
            // gives -(400 + 100) = -500.
            if (anchorView.getBottom() > 240) {
                yoff = 1f;
            } else {
                yoff = 2f;
            }
            this.showAsDropDown(anchorView, 0, -((int) (anchorView.getBottom() * yoff) + 100));
        } else {
            this.dismiss();
        }
    }

    /**
     * 暴露点击监听事件，供Activity进行处理
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
        // The adapter calls this listener with the tapped LongPress entry.
        pressAdapter.setClickListener(listener);
    }

    /**
     * 设置选项监听接口
     */
    public interface OnItemClickListener {
        void setOnItemClick(LongPress appBean);
    }
}
