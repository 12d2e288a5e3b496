/*
 * Hosts a web page in a fragment and keeps a React Native fragment beside it. onCreate first
 * places the React fragment in the spaceRN container. It then reads the "url" extra and adds an
 * AgentWebFragment to container_framelayout with that URL and fixed options. Key presses, back
 * presses, activity results and pop calls are forwarded to the web fragment, while React Native
 * permission requests go to the React fragment. Both fragments are reached through fields set in
 * onCreate, so the forwarding methods depend on onCreate having run.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.repository.LanguageUtil;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.repository.IMDRepository;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.extensions.fragment.AgentWebFragment;
import com.calrelor.im.droid.presentation.main.fragment.RNMainTabFragment;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 应用中心-网页
 */
public class AppCenterH5WebActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Set in openFragment; onActivityResult, onBackPressed and pop use it without a null check,
     * while onKeyDown checks it for null first.
     */
    private AgentWebFragment mAgentWebFragment;

    private FragmentManager mFragmentManager;
    public static final String URL_KEY = "url";
    public static final String URL_TITLE = "title";
    private FrameLayout mFrameLayout;
    private IDMReactFragment RNFragment;

    /**
     * NEW_TASK lets a non-activity context start this screen. With CLEAR_TOP and SINGLE_TOP, an
     * instance already at the top of the task is reused rather than a new one being stacked, and
     * activities above an existing instance are cleared.
     */
    public static void newInstance(Context context, String url) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//切换到前台
        intent.putExtra(URL_KEY, url);
        intent.setClass(context, AppCenterH5WebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_web_common);
        // The React fragment is created before the web fragment, so requestPermissions has a
        // target from this point on.
        initRnFragment();
        mFrameLayout = (FrameLayout) findViewById(R.id.container_framelayout);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(URL_TITLE);
        mFragmentManager = getSupportFragmentManager();
        // Opens the page as a file link with empty extra parameters, the back button not hooked,
        // gestures not closed, no scene and the navigation bar hidden.
        openFragment(url,true,"", "","","",false,false,"",true);
        Watermark.getInstance().show(this);
    }


    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in the shared repository, so resources
        // loaded by this activity use that language; this runs before onCreate.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, Source.imdRepository.getLanguageType().getLanguage()));
    }

    /**
     * Parameter names differ from the keys they are stored under: LoginLink goes to "webParams",
     * Token to "title" and PushID to "scene". The Bundle is handed to getInstance before its
     * values are written, and every put happens before commit.
     */
    private void openFragment(String url, boolean fileLink, String LoginLink, String Token, String showBtn,String BtnParams,Boolean HookPhysicalBtn,Boolean ClosePopGestureRecognizer,String PushID,Boolean hiddenNav) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        mAgentWebFragment = AgentWebFragment.getInstance(bundle);
        fragmentTransaction.add(R.id.container_framelayout, mAgentWebFragment, AgentWebFragment.class.getName());
        bundle.putString("url", url);
        bundle.putBoolean("file_link", fileLink);
        bundle.putString("webParams", LoginLink);
        bundle.putString("title", Token);
        bundle.putString("showBtn", showBtn);
        bundle.putString("btnParams", BtnParams);
        bundle.putString("scene", PushID);
        bundle.putBoolean("hookBackBtn", HookPhysicalBtn);
        bundle.putBoolean("closePopGestureRecognizer", ClosePopGestureRecognizer);
        bundle.putBoolean("hiddenNav", hiddenNav);
        fragmentTransaction.commit();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAgentWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The web fragment gets the first chance at each key. Default activity handling runs only when
     * the fragment returns false or does not exist yet.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWebFragment != null) {
            if (mAgentWebFragment.onFragmentKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onPause() {
        // Reads the current language type and writes the same value back to the repository before
        // the activity pauses.
        IMDRepository.LanguageType languageType =Source.imdRepository.getLanguageType();
        Source.imdRepository.setLanguageType(languageType);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first, then the web fragment is told about the back press.
        mAgentWebFragment.onBackPressed();
    }


    public void pop() {
        mAgentWebFragment.pop();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the default configuration handling is caught and ignored, so it does
        // not propagate out of this callback.
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int i, PermissionListener permissionListener) {
        // Delegated to the React fragment created in initRnFragment, which therefore must exist
        // before React Native asks for permissions.
        RNFragment.requestPermissions(permissions, i, permissionListener);
    }

    private void initRnFragment() {
        // 示例将一个create的reactFragment添加上
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);
        // Replaces whatever is in spaceRN with the React fragment built for the empty bridge entry
        // point, tagged with its class name.
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), RNFragment, R.id.spaceRN, RNFragment.getClass().getName());
    }
}
