/*
 * Loads a web page into an AgentWebFragment placed in container_framelayout, and also attaches a
 * React fragment into spaceRN so that React permission requests have a fragment to go to.
 * newInstance puts the URL into the intent; onCreate attaches the React fragment first, then reads
 * the URL and commits the web fragment with its option Bundle. Activity results, key presses, back
 * presses and pop are forwarded to the web fragment, so these need onCreate to have run. The UI
 * language comes from the repository and is applied to the base context before the activity's
 * resources are used.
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

public class CustomerManagerH5WebActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Intent extra keys read back in onCreate; newInstance only fills URL_KEY.
     */
    public static final String URL_TITLE = "title";
    public static final String URL_KEY = "url";
    /**
     * Set by initRnFragment in onCreate; requestPermissions depends on it being non-null.
     */
    private IDMReactFragment RNFragment;

    /**
     * 启动当前Activty的方法
     *
     * @param mContext 上下文环境
     */
    public static void newInstance(Context mContext, String url) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance in the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(URL_KEY, url);
        intent.setClass(mContext, CustomerManagerH5WebActivity.class);
        mContext.startActivity(intent);
    }

    private AgentWebFragment mAgentWebFragment;
    private FragmentManager mFragmentManager;
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_web_common);
        // Runs before the web fragment is added, so RNFragment is already set when a permission
        // request arrives.
        initRnFragment();
        mFrameLayout = findViewById(R.id.container_framelayout);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(URL_TITLE);
        mFragmentManager = getSupportFragmentManager();
        // Fixed options: file_link true and hiddenNav true, hookBackBtn and
        // closePopGestureRecognizer false, and empty strings for webParams, title, showBtn,
        // btnParams and scene.
        openFragment(url
                , true
                , "", ""
                , "", ""
                , false
                , false
                , ""
                , true);
        Watermark.getInstance().show(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the stored language before super, so resources this
        // activity loads use that locale.
        IMDRepository.LanguageType languageType = Source.imdRepository.getLanguageType();
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, languageType.getLanguage()));
    }

    /**
     * 打开Fragment页面
     */
    private void openFragment(String url
            , boolean isValidate
            , String webParams, String title
            , String showBtn, String btnParams
            , Boolean hookBackBtn
            , Boolean closePopGestureRecognizer
            , String scene
            , Boolean hiddenNav) {
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Bundle mBundle = new Bundle();
        // The Bundle passed to getInstance is filled after the add call but before commit, so the
        // fragment is given every key before the transaction runs.
        mFragmentTransaction.add(R.id.container_framelayout, mAgentWebFragment = AgentWebFragment.getInstance(mBundle), AgentWebFragment.class.getName());
        mBundle.putString("url", url);
        mBundle.putBoolean("file_link", isValidate);
        mBundle.putString("webParams", webParams);
        mBundle.putString("title", title);
        mBundle.putString("showBtn", showBtn);
        mBundle.putString("btnParams", btnParams);
        mBundle.putString("scene", scene);
        mBundle.putBoolean("hookBackBtn", hookBackBtn);
        mBundle.putBoolean("closePopGestureRecognizer", closePopGestureRecognizer);
        mBundle.putBoolean("hiddenNav", hiddenNav);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mAgentWebFragment is assigned in onCreate, so this forwarding needs onCreate to have
        // run.
        mAgentWebFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWebFragment != null) {
            // Returns true when the web fragment consumes the key; otherwise the default activity
            // handling decides.
            return mAgentWebFragment.onFragmentKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // Reads the current language type and writes the same value back through the repository
        // setter.
        IMDRepository.LanguageType languageType = Source.imdRepository.getLanguageType();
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
        // The activity's default back handling runs first, and then the web fragment is told about
        // the back press.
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
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            // configuration change failures are ignored
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Permission requests go to RNFragment, which onCreate attaches through initRnFragment.
        RNFragment.requestPermissions(permissions, requestCode, listener);
    }

    private void initRnFragment() {
        // Uses the Empty bridge entry point, and replaces whatever is in spaceRN, tagged with the
        // fragment's class name.
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActivityUtils.replaceFragmentToActivity(fragmentManager, RNFragment, R.id.spaceRN, RNFragment.getClass().getName());
    }
}
