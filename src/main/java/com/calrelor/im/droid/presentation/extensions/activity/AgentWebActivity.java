/*
 * Opens a web page inside an AgentWebFragment and forwards the activity's input, results and
 * lifecycle hooks to it. Static newInstance overloads pack the URL and page options into Intent
 * extras. onCreate reads them back, adds a React Native fragment first, then builds the web
 * fragment with those options in its Bundle. Key, back, activity-result and pop calls go to the
 * web fragment, while runtime permission requests go to the React Native fragment. The activity
 * closes itself when a page whose URL contains the audit list path finishes loading, and its
 * context uses the language stored in the shared repository.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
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

public class AgentWebActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * React Native fragment that initRnFragment places in spaceRN; requestPermissions hands every
     * request to it, so it must be assigned before any permission request arrives.
     */
    private IDMReactFragment RNFragment;

    /**
     * Assigned by openFragment during onCreate; onActivityResult, onBackPressed and pop call it
     * directly, so they rely on onCreate having run.
     */
    private AgentWebFragment mAgentWebFragment;

    private FragmentManager mFragmentManager;

    private FrameLayout mFrameLayout;

    /**
     * Read from the intent in onCreate; when true, onBackPressed skips the default behaviour and
     * leaves back handling to the web fragment alone.
     */
    private Boolean closePopGestureRecognizer = false;

    /**
     * Extra keys shared by the launch helpers and onCreate. openFragment reuses URL_KEY and
     * FILE_LINK but writes the other Bundle keys as string literals with the same text, so
     * renaming a constant here does not rename the matching Bundle key.
     */
    public static final  String URL_KEY = "url";

    public static final  String URL_PARAM = "webParams";

    public static final  String URL_TITLE = "title";

    public static final  String URL_SHOW_BTN = "showBtn";

    public static final  String URL_BTN_PARAMS = "btnParams";

    public static final  String URL_HOOK_BACK = "hookBackBtn";

    public static final  String URL_SCENE = "scene";

    public static final  String URL_CLOSE_GESTURE = "closePopGestureRecognizer";

    public static final  String URL_HIDDEN_NAV = "hiddenNav";

    public static final String FILE_LINK = "file_link";

    public static void newInstance(Context context, String getUrl) {
        // Launches with only a URL: every text option and scene empty, every flag false.
        newInstance(context, getUrl, "", "", "", "", false, false, "", false);
    }

    public static void newInstance(Context context, String getUrl, String url_param, String url_title, String url_showBtn, String url_btnParams, Boolean hookBackBtn, Boolean closePopGestureRecognizer, String scene) {
        // Same as the full overload with hiddenNav false.
        newInstance(context, getUrl, url_param, url_title, url_showBtn, url_btnParams, hookBackBtn, closePopGestureRecognizer, scene, false);
    }

    public static void newInstance(Context context, String getUrl, String url_param, String url_title, String url_showBtn, String url_btnParams, Boolean hookBackBtn, Boolean closePopGestureRecognizer, String scene, Boolean hiddenNav) {
        Intent intent = new Intent();
        intent.putExtra(URL_KEY, getUrl);
        // Null or empty text options are stored as "" so onCreate reads non-null strings for them;
        // scene is stored as given and may be null.
        intent.putExtra(URL_PARAM, TextUtils.isEmpty(url_param) ? "" : url_param);
        intent.putExtra(URL_TITLE, TextUtils.isEmpty(url_title) ? "" : url_title);
        intent.putExtra(URL_SHOW_BTN, TextUtils.isEmpty(url_showBtn) ? "" : url_showBtn);
        intent.putExtra(URL_BTN_PARAMS, TextUtils.isEmpty(url_btnParams) ? "" : url_btnParams);
        intent.putExtra(URL_HOOK_BACK, hookBackBtn);
        intent.putExtra(URL_CLOSE_GESTURE, closePopGestureRecognizer);
        intent.putExtra(URL_SCENE, scene);
        intent.putExtra(URL_HIDDEN_NAV, hiddenNav);
        intent.setClass(context, AgentWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets only the URL and the title; onCreate then gets null for the other strings and false for
     * every flag, since getBooleanExtra falls back to false.
     */
    public static void newInstance(Context context,String getUrl, String url_title) {
        Intent intent = new Intent();
        intent.putExtra(URL_KEY, getUrl);
        intent.putExtra(URL_TITLE, TextUtils.isEmpty(url_title) ? "" : url_title);
        intent.setClass(context, AgentWebActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets only the URL and the file-link flag; the title and the other text options arrive as
     * null in onCreate.
     */
    public static void newInstance(Context context,String getUrl,boolean setFileLink) {
        Intent intent = new Intent();
        intent.putExtra(URL_KEY, getUrl);
        intent.putExtra(FILE_LINK,setFileLink);
        intent.setClass(context, AgentWebActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_web_common);
        // Runs before the web fragment is built, so RNFragment is assigned before any other setup
        // in this method.
        initRnFragment();
        mFrameLayout = findViewById(R.id.container_framelayout);
        String getUrl = getIntent().getStringExtra(URL_KEY);
        String url_param = getIntent().getStringExtra(URL_PARAM);
        String url_title = getIntent().getStringExtra(URL_TITLE);
        String showBtn = getIntent().getStringExtra(URL_SHOW_BTN);
        String btnParams = getIntent().getStringExtra(URL_BTN_PARAMS);
        Boolean hookBackBtn = getIntent().getBooleanExtra(URL_HOOK_BACK, false);
        String scene = getIntent().getStringExtra(URL_SCENE);
        Boolean hiddenNav = getIntent().getBooleanExtra(URL_HIDDEN_NAV, false);
        // Kept in the field as well as passed on, because onBackPressed reads it later.
        this.closePopGestureRecognizer = getIntent().getBooleanExtra(URL_CLOSE_GESTURE, false);
        boolean isFileLink = getIntent().getBooleanExtra(FILE_LINK,false);
        mFragmentManager = getSupportFragmentManager();
        openFragment(getUrl,isFileLink,url_param, url_title, showBtn, btnParams, hookBackBtn, this.closePopGestureRecognizer, scene, hiddenNav);

        if (mAgentWebFragment != null) {
            // Closes the screen once a finished load has a URL containing the audit list path; a
            // load of .../auditRenderer/auditList?x=1 ends this activity, any other URL leaves it
            // open.
            mAgentWebFragment.loadUrlListener = new AgentWebFragment.LoadUrlListener() {
                @Override
                public void loadFinish(String url) {
                    if(url.contains("/auditRenderer/auditList")){
                        finish();
                    }
                }
            };
        }
        Watermark.getInstance().show(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language read from Source.imdRepository, so this
        // activity's resources are resolved for that stored language.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, Source.imdRepository.getLanguageType().getLanguage()));
    }

    private void openFragment(String getUrl,boolean isFileLink,String url_param, String url_title, String showBtn, String btnParams, Boolean hookBackBtn, Boolean closePopGestureRecognizer, String scene,Boolean hiddenNav) {

        // One transaction adds the web fragment to container_framelayout, tagged with its class
        // name.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        mAgentWebFragment = AgentWebFragment.getInstance(bundle);
        mFragmentTransaction.add(R.id.container_framelayout, mAgentWebFragment, AgentWebFragment.class.getName());

        // Options go into the same Bundle object that was passed to getInstance, after the add but
        // before commit.
        bundle.putString(URL_KEY, getUrl);
        bundle.putBoolean(FILE_LINK, isFileLink);
        bundle.putString("webParams",url_param);
        bundle.putString("title",url_title);
        bundle.putString("showBtn",showBtn);
        bundle.putString("btnParams",btnParams);
        bundle.putString("scene",scene);
        bundle.putBoolean("hookBackBtn", hookBackBtn);
        bundle.putBoolean("closePopGestureRecognizer", closePopGestureRecognizer);
        bundle.putBoolean("hiddenNav", hiddenNav);
        // commit schedules the transaction, so the fragment attaches after onCreate returns,
        // though mAgentWebFragment is already set for the listener in onCreate.
        mFragmentTransaction.commit();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web fragment after the default dispatch.
        mAgentWebFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAgentWebFragment != null) {
            // The web fragment gets the first chance at each key; true means it consumed the event
            // and the default handling is skipped.
            if (mAgentWebFragment.onFragmentKeyDown(keyCode, event)) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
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
        // With the flag false the default back action runs first, which normally finishes the
        // activity; the web fragment's onBackPressed is called in either case.
        if (!closePopGestureRecognizer) {
            super.onBackPressed();
        }
        mAgentWebFragment.onBackPressed();
    }

    public void pop() {
        // Lets other code ask the web fragment to pop; requires onCreate to have run.
        mAgentWebFragment.pop();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception thrown by the superclass during a configuration change is caught and
        // ignored, so none leaves this method.
        try {
            super.onConfigurationChanged(newConfig);
        }catch (Exception e){
        }

    }


    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is passed through unchanged, so grant results reach the original caller
        // through the React Native fragment.
        RNFragment.requestPermissions(permissions, requestCode, listener);
    }


    private void initRnFragment() {
        // Created with the Empty entry point and placed in spaceRN by a replace, tagged with its
        // class name.
        RNFragment = RNMainTabFragment.createReactFragment(IMDReactBridgeEntryPoint.Empty);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActivityUtils.replaceFragmentToActivity(fragmentManager, RNFragment, R.id.spaceRN, RNFragment.getClass().getName());

    }


}
