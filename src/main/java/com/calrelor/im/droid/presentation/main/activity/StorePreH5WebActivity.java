/*
 * Shows a web page in an AgentWebFragment, next to a React Native fragment with an empty entry
 * point that receives React Native permission requests made through this activity. newInstance
 * starts the screen with the URL as an extra. onCreate first places the React fragment, then adds
 * the web fragment with fixed options, and then turns on the watermark. Key presses, back presses,
 * activity results and pop are forwarded to the web fragment, so they depend on onCreate having
 * run. The saved language is applied in attachBaseContext, before any resources are loaded.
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

public class StorePreH5WebActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Created by openFragment during onCreate; the key, back, result and pop handlers below all
     * forward to it.
     */
    private AgentWebFragment mAgentWebFragment;
    private FrameLayout mFrameLayout;
    private FragmentManager mFragmentManager;
    public static final String URL_KEY = "url";
    public static final String URL_TITLE = "title";

    private IDMReactFragment RNFragment;

    public static void newInstance(Context context, String url) {
        Intent intent = new Intent();
        // NEW_TASK allows a start from a context that is not an activity. CLEAR_TOP with
        // SINGLE_TOP reuses an instance already in the task, clearing the activities above it,
        // rather than adding another copy.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(URL_KEY, url);
        intent.setClass(context, StorePreH5WebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This layout must provide container_framelayout, and spaceRN for initRnFragment.
        setContentView(R.layout.calrelor_activity_web_common);
        initRnFragment();
        mFrameLayout = (FrameLayout) findViewById(R.id.container_framelayout);

        String url = getIntent().getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(URL_TITLE);
        // openFragment begins its transaction on this manager, so it is set first. The call below
        // loads the URL as a file link with empty title, button and scene strings, no back hook or
        // gesture blocking, and the navigation bar hidden.
        mFragmentManager = getSupportFragmentManager();

        // 使用AgentWebFragment加载网页
        openFragment(url, true, "", "", "", "", false, false, "",true);
        //强制截屏显示水印
        Watermark.getInstance().show(this);
    }

    /**
     * Runs before onCreate, so the layout and strings inflated later use the language stored in
     * the repository.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 修改语言
        super.attachBaseContext(LanguageUtil.attachBaseContext(
                newBase, Source.imdRepository.getLanguageType().getLanguage()));
    }

    /**
     * Adds a new AgentWebFragment under its class-name tag and stores each argument under a fixed
     * key. closPopGestureRecognizer goes in as closePopGestureRecognizer.
     */
    private void openFragment(String url, boolean file_link, String webParams, String title, String showBtn,
                              String btnParams, Boolean hookBackBtn, Boolean closPopGestureRecognizer,
                              String scene, Boolean hiddenNav) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        Bundle mBundle;
        mTransaction.add(R.id.container_framelayout,
                mAgentWebFragment = AgentWebFragment.getInstance(mBundle = new Bundle()),
                AgentWebFragment.class.getName());
        mBundle.putString("url", url);
        mBundle.putBoolean("file_link", file_link);
        mBundle.putString("webParams", webParams);
        mBundle.putString("title", title);
        mBundle.putString("showBtn", showBtn);
        mBundle.putString("btnParams", btnParams);
        mBundle.putString("scene", scene);
        // putBoolean unboxes these Boolean arguments, so a null would throw a
        // NullPointerException; the only caller passes literals.
        mBundle.putBoolean("hookBackBtn", hookBackBtn);
        mBundle.putBoolean("closePopGestureRecognizer", closPopGestureRecognizer);
        mBundle.putBoolean("hiddenNav", hiddenNav);
        // The transaction is only scheduled by commit; the fragment is attached later on the main
        // thread.
        mTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mAgentWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {   // 接管并处理键盘按键
        if (mAgentWebFragment != null)
        {
            // Returns true when the web fragment consumed the key; otherwise the default activity
            // handling decides.
            if (mAgentWebFragment.onFragmentKeyDown(keyCode, event))
                return true;
            else
                return super.onKeyDown(keyCode, event);
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        IMDRepository.LanguageType type = Source.imdRepository.getLanguageType();
        Source.imdRepository.setLanguageType(type);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mAgentWebFragment.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    /**
     * 返回上一个界面
     */
    public void pop() {
        mAgentWebFragment.pop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try {
            super.onConfigurationChanged(newConfig);
        }catch (Exception e){// 忽略配置变更时抛出的异常
        }

    }

    /**
     * Entry point for React Native permission requests; the arguments are handed as they are to
     * the React fragment.
     */
    @Override
    public void requestPermissions(String[] strings, int i, PermissionListener permissionListener)
    {   // 预埋的函数
        // RNFragment is assigned in initRnFragment, which onCreate runs.
        RNFragment.requestPermissions(strings, i, permissionListener);
    }

    private void initRnFragment()
    {
        // Each onCreate makes a new React fragment with the empty entry point and puts it into
        // spaceRN under its class name.
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        ActivityUtils.replaceFragmentToActivity(
                mFragmentManager, RNFragment, R.id.spaceRN,
                RNFragment.getClass().getName());
    }
}
