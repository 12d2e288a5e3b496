/*
 * Loads a web page in an AgentWebFragment and, beside it, a React Native fragment with an empty
 * entry point that takes this activity's React Native permission requests. newInstance passes the
 * URL as an extra. onCreate mounts the React fragment into spaceRN, adds the web fragment to
 * container_framelayout with fixed options, then shows the watermark. Key, back, result and pop
 * calls are forwarded to the web fragment, so they rely on onCreate having created it.
 * attachBaseContext applies the stored language before resources load.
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
 * 商户合规检查H5界面
 */
public class StoreComplianceCheckH5WebActivity extends UI
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity
{
    private AgentWebFragment mAgentWebFragment;
    private FrameLayout mFrameLayout;
    private FragmentManager mFragmentManager;
    public static final String URL_KEY = "url";
    public static final String URL_TITLE = "title";

    private IDMReactFragment RNFragment;

    public static void newInstance(Context context, String url) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start this screen. CLEAR_TOP with SINGLE_TOP brings
        // an instance already in the task back to the top and clears the activities above it,
        // instead of stacking a second copy.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(URL_KEY, url);
        intent.setClass(context, StoreComplianceCheckH5WebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_web_common);
        // Runs before the web fragment is added, so the React fragment is placed in spaceRN first.
        initRnFragment();
        mFrameLayout = (FrameLayout) findViewById(R.id.container_framelayout);

        String url = getIntent().getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(URL_TITLE);
        // Must be set before openFragment, which begins its transaction on it. The call below
        // loads the URL as a file link with empty strings for the rest, no back hook or gesture
        // blocking, and the navigation bar hidden.
        mFragmentManager = getSupportFragmentManager();

        // 使用AgentWebFragment加载网页
        openFragment(url, true, "", "", "", "", false, false, "",true);
        //强制截屏显示水印
        Watermark.getInstance().show(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 修改语言
        super.attachBaseContext(LanguageUtil.attachBaseContext(
                newBase, Source.imdRepository.getLanguageType().getLanguage()));
    }

    /**
     * Adds a new AgentWebFragment tagged with its class name. The parameter
     * closPopGestureRecognizer is stored under the key closePopGestureRecognizer.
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
        // The boxed Boolean arguments are unboxed here, so a null would throw a
        // NullPointerException; onCreate passes only literals.
        mBundle.putBoolean("hookBackBtn", hookBackBtn);
        mBundle.putBoolean("closePopGestureRecognizer", closPopGestureRecognizer);
        mBundle.putBoolean("hiddenNav", hiddenNav);
        // commit schedules the transaction, so the fragment is attached on a later main-thread
        // pass, not before this method returns.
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
            // A key the web fragment consumes stops here with true; any other key falls through to
            // the default activity handling.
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
     * React Native modules call this through PermissionAwareActivity, and the arguments pass
     * unchanged to the React fragment.
     */
    @Override
    public void requestPermissions(String[] strings, int i, PermissionListener permissionListener)
    {   // 预埋的函数
        // RNFragment is assigned in initRnFragment, which onCreate runs.
        RNFragment.requestPermissions(strings, i, permissionListener);
    }

    private void initRnFragment()
    {
        // A fresh React fragment with the empty entry point is made on each onCreate and put into
        // spaceRN, tagged by its class name.
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        ActivityUtils.replaceFragmentToActivity(
                mFragmentManager, RNFragment, R.id.spaceRN,
                RNFragment.getClass().getName());
    }
}
