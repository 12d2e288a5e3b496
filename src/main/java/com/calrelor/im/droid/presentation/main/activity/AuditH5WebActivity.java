/*
 * Shows a web page in an AgentWebFragment beside a React Native fragment, on a plain
 * AppCompatActivity. onCreate places the React fragment in spaceRN, then adds the web fragment
 * with the "url" extra and fixed options. Outside navigation calls (pushUrl and pop) go to the web
 * fragment, as do key, back and activity-result events. React Native permission requests go to the
 * React fragment. These forwarding methods use fields set in onCreate, so they assume it has run.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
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

public class AuditH5WebActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Assigned in openFragment; only onKeyDown checks it for null before use.
     */
    private AgentWebFragment mAgentWebFragment;
    private FragmentManager mFragmentManager;
    public static final String URL_KEY = "url";
    public static final String URL_TITLE = "title";
    private FrameLayout mFrameLayout;
    private IDMReactFragment RNFragment;

    /**
     * NEW_TASK lets this start from any context. With CLEAR_TOP and SINGLE_TOP, an instance
     * already at the top of the task is reused, and activities above an existing instance are
     * removed.
     */
    public static void newInstance(Context context, String url) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//切换到前台
        intent.putExtra(URL_KEY, url);
        intent.setClass(context, AuditH5WebActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_web_common);
        // Created first so that requestPermissions has the React fragment to delegate to.
        initRnFragment();
        mFrameLayout = (FrameLayout) findViewById(R.id.container_framelayout);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = getIntent().getStringExtra(URL_TITLE);
        mFragmentManager = getSupportFragmentManager();
        // Arguments in order: the URL, file link on, empty web params, title, button and button
        // params, back button not hooked, gestures not closed, empty scene, navigation hidden.
        openFragment(url, true, "", "", "", "", false, false, "",true);
        Watermark.getInstance().show(this);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the repository's language to the base context before any resources are loaded,
        // so strings and layouts follow the chosen language.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, Source.imdRepository.getLanguageType().getLanguage()));
    }

    /**
     * All values are written to the Bundle after it was passed to getInstance but before the
     * transaction commits; the keys here are the ones the web fragment is given.
     */
    private void openFragment(String url, boolean fileLink, String webParams, String title, String showBtn, String btnParams, Boolean backHandler, Boolean closeGestures, String scene,Boolean hiddenNav) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        mAgentWebFragment = AgentWebFragment.getInstance(bundle);
        fragmentTransaction.add(R.id.container_framelayout, mAgentWebFragment, AgentWebFragment.class.getName());
        bundle.putString("url", url);
        bundle.putBoolean("file_link", fileLink);
        bundle.putString("webParams", webParams);
        bundle.putString("title", title);
        bundle.putString("showBtn", showBtn);
        bundle.putString("btnParams", btnParams);
        bundle.putString("scene", scene);
        bundle.putBoolean("hookBackBtn", backHandler);
        bundle.putBoolean("closePopGestureRecognizer", closeGestures);
        bundle.putBoolean("hiddenNav", hiddenNav);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAgentWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the web fragment first; default handling runs when it declines or when
        // the fragment is not yet created.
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
        // Writes the current language type back to the repository unchanged before pausing.
        IMDRepository.LanguageType languageType =Source.imdRepository.getLanguageType();
        Source.imdRepository.setLanguageType(languageType);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has already run.
        mAgentWebFragment.onBackPressed();
    }

    /**
     * 网页跳转
     *
     * @param url
     */
    public void pushUrl(String url) {
        // Loads the given URL in the existing web fragment rather than opening a new activity.
        mAgentWebFragment.pushUrl(url);
    }

    public void pop() {
        mAgentWebFragment.pop();
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Exceptions raised by the default configuration handling are caught and not passed
            // on.
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int i, PermissionListener permissionListener) {
        // React Native permission requests and their listener are handed to the React fragment.
        RNFragment.requestPermissions(permissions, i, permissionListener);
    }

    private void initRnFragment() {
        // 示例将一个create的reactFragment添加上
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);
        // Puts the React fragment, built for the empty bridge entry point, into spaceRN, replacing
        // any fragment there and tagging it with its class name.
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), RNFragment, R.id.spaceRN, RNFragment.getClass().getName());
    }
}
