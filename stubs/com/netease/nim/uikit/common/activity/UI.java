/*
 * Stand-in for the IM UI kit (not served): the AppCompatActivity base of the app's screens (toolbar, views, fragments).
 */
package com.netease.nim.uikit.common.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.netease.nim.uikit.common.fragment.TFragment;

/**
 * The toolbar is a Toolbar of the screen's own layout. It is driven directly rather than made the
 * support action bar (the app's theme already has one), so setTitle is mirrored onto it.
 */
public abstract class UI extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Finds the Toolbar with this id in the content view and applies the options: title, logo,
     * and a navigation icon whose tap calls onNavigateUpClicked.
     */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        toolbar = findViewById(toolBarId);
        if (toolbar == null || options == null) {
            return;
        }
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        } else if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }
        if (options.isNeedNavigate) {
            if (options.navigateId != 0) {
                toolbar.setNavigationIcon(options.navigateId);
            }
            toolbar.setNavigationOnClickListener(v -> onNavigateUpClicked());
        }
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    /** The toolbar's navigation icon was tapped; goes back by default. */
    protected void onNavigateUpClicked() {
        onBackPressed();
    }

    /**
     * Only titles set through setTitle are mirrored, so the framework's own title change after
     * onCreate (the activity's label) leaves a title the screen put on the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Lets the content draw under a transparent status bar (the screen then pads its top by
     * getStatusBarHeight itself).
     */
    protected void translucentStatus() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** The status bar's height in pixels (0 when the system does not say). */
    protected int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * Puts the fragment into its getContainerId() under the tag, replacing what was there, and
     * returns it.
     */
    public TFragment switchContent(TFragment fragment, String tag, boolean needAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragment.getContainerId(), fragment, tag);
        if (needAddToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        return fragment;
    }
}
