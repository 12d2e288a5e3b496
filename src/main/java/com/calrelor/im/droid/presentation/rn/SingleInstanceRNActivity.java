/*
 * Shows the shared React Native root component configured by the "launchOptions" bundle, like
 * RnActivity but started with plain startActivity, so no result or finish chain flows back to the
 * caller. onCreate builds the toolbar, reads the title, the toolbar visibility and an EXTRA_STREAM
 * URI from the bundle, then mounts the fragment. Each mounted fragment is recorded in stack, whose
 * size sets the fragment's tag and the last argument of the replace call.
 */
package com.calrelor.im.droid.presentation.rn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class SingleInstanceRNActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    Uri uri;
    /**
     * openRn is called only from onCreate, so after creation this list holds one fragment.
     */
    List<IDMReactFragment> stack = new ArrayList<>();

    /**
     * Uses startActivity, so any Context works, unlike RnActivity's helpers that cast to Activity.
     */
    public static void start(Context context, Bundle launchOptions) {
        Intent intent = new Intent();
        intent.putExtra("launchOptions", launchOptions);
        intent.setClass(context, SingleInstanceRNActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rn_activity);
        updateToolbar();
        // The extra must be present, because onParseIntent reads from it without a null check.
        Bundle launchOptions = getIntent().getBundleExtra("launchOptions");
        onParseIntent(launchOptions);
        openRn(launchOptions);
    }

    private void updateToolbar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.titleId = R.string.app_name;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
    }

    private void onParseIntent(Bundle launchOptions) {
        boolean navigationBarHidden = launchOptions.getBoolean("navigationBarHidden", false);
        if (navigationBarHidden) {
            getToolBar().setVisibility(View.GONE);
        } else {
            updateSpace();
            getToolBar().setVisibility(View.VISIBLE);
        }
        String navigationTitle = launchOptions.getString("navigationTitle");
        if (!TextUtils.isEmpty(navigationTitle)) {
            getToolBar().setTitle(navigationTitle);
        }
        // The URI is read from the launchOptions bundle under the Intent.EXTRA_STREAM key, not
        // from the intent's own extras.
        uri = launchOptions.getParcelable(Intent.EXTRA_STREAM);
    }

    private void openRn(Bundle launchOptions) {
        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");
        builder.setLaunchOptions(launchOptions);
        IDMReactFragment reactFragment = builder.build();
        stack.add(reactFragment);
        // The tag is the stack size plus one, so the first fragment is tagged "2"; the boolean is
        // true only once the stack holds more than one fragment.
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), reactFragment,
                R.id.container, String.valueOf(stack.size() + 1), stack.size() > 1);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    }

    private void updateSpace() {
        // Matches the spacer height to the status bar; onParseIntent calls this only when the
        // toolbar is shown.
        FrameLayout space = (FrameLayout) findView(R.id.space);
        ViewGroup.LayoutParams params = space.getLayoutParams();
        params.height = getStatusBarHeight();
        space.setLayoutParams(params);
    }
}
