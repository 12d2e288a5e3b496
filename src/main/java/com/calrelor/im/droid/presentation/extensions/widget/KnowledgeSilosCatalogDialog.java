/*
 * Shows a React Native screen inside a bottom sheet dialog. onCreate picks a frameless style.
 * onCreateView sizes and anchors the dialog window, inflates the layout and saves the fragment
 * arguments. onViewCreated then builds an IDMReactFragment from those arguments and puts it into
 * the layout's container through the child fragment manager. Because of this order, the arguments
 * are read in onCreateView before onViewCreated uses them as launch options.
 */
package com.calrelor.im.droid.presentation.extensions.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;

/**
 * @Description：底部弹出dialog
 */
public class KnowledgeSilosCatalogDialog extends DialogFragment {

    private IDMReactFragment reactFragment;
    private Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the title, size, gravity and animation are already set when
        // content is attached; getDialog() is used without a check, so this depends on the
        // fragment being shown as a dialog.
        setWindowTheme();
        View rootView = inflater.inflate(R.layout.knowledge_catalog_bottom_dialog_layout, container, false);
        bundle = getArguments();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");
        // The arguments bundle, null if none were set, becomes the React component's launch
        // options.
        builder.setLaunchOptions(bundle);
        reactFragment = builder.build();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        //替换fragment
        fragmentTransaction.replace(R.id.container, reactFragment);
        // The entry goes on the child fragment manager's back stack, not the activity's.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because setStyle has to be called before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.bottom_dialog_bg_style);
    }

    /**
     * 设置页面的显示类型
     */
    private void setWindowTheme() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 90% of the screen height, cut to an int; for example 2000 px gives 1800 and
        // 2341 px gives 2106 (2106.9 truncated).
        params.height = (int) (getContext().getApplicationContext().getResources().getDisplayMetrics().heightPixels * 0.9);
        window.setGravity(Gravity.BOTTOM); // 设置在底部显示
        window.setWindowAnimations(R.style.show_dialog_animStyle); // 设置进入退出动画效果
        window.setAttributes(params);
    }
}
