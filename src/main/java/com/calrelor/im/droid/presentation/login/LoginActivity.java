package com.calrelor.im.droid.presentation.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The sign-in screen: hosts the React Native login page (IMDReactBridgeEntryPoint.LoginIndex).
 * <p>
 * The page signs the user in against the app's server itself and then calls the bridge's
 * loginSuccess, which stores the team (with its IM account and token) in the repository and calls
 * {@link #login()} on this activity. login() then signs in to the IM service with that account;
 * on success the login is saved for the next start and the main screen opens, on failure the user
 * stays here with a toast.
 */
public class LoginActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private static final String TAG = "LoginActivity";

    private IDMReactFragment reactFragment;

    /**
     * True while an IM login is running, so a second loginSuccess does not start another.
     */
    private boolean loggingIn;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translucentStatus();

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        container.setBackgroundColor(0xFFFFFFFF);
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        openLoginPage();
        Watermark.getInstance().show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMDHelper.getInstance().setCurrentActivity(this);
    }

    private void openLoginPage() {
        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");
        builder.setLaunchOptions(IMDReactBridgeEntryPoint.LoginIndex.getBundle());
        reactFragment = builder.build();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), reactFragment, R.id.container, TAG);
    }

    /**
     * Called by the bridge's loginSuccess (on the bridge's thread) after it stored the team. Signs
     * in to the IM service with the team's imAccid / imToken.
     */
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        });
    }

    private void doLogin() {
        if (loggingIn || isFinishing()) {
            return;
        }
        Team team = Source.imdRepository.getTeam();
        final String account = team == null ? null : team.getImAccid();
        final String token = team == null ? null : team.getImToken();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            LogUtil.w(TAG, "login: the team has no IM account or token");
            ToastHelper.showToast(this, getString(R.string.unknowns_error));
            return;
        }

        loggingIn = true;
        LogUtil.i(TAG, "login: account " + account);
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                loggingIn = false;
                onLoginDone(account, token);
            }

            @Override
            public void onFailed(int code) {
                loggingIn = false;
                LogUtil.w(TAG, "login failed, code " + code);
                ToastHelper.showToast(LoginActivity.this, getString(R.string.unknowns_error) + " (" + code + ")");
            }

            @Override
            public void onException(Throwable exception) {
                loggingIn = false;
                LogUtil.e(TAG, "login exception", exception);
                String reason = exception == null ? null : exception.getMessage();
                ToastHelper.showToast(LoginActivity.this,
                        TextUtils.isEmpty(reason) ? getString(R.string.unknowns_error) : reason);
            }
        });
    }

    private void onLoginDone(String account, String token) {
        // As a restored login does (NimApplication.getLoginInfo): the cache keeps the account in
        // lower case, the preferences keep it as given.
        DemoCache.setAccount(account.toLowerCase());
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
        // The API token is the team's; the repository applied it when the team was stored.

        MainActivity.start(this, null);
        finish();
    }

    /**
     * The React page did not handle back: leave the app as a plain back press does.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (reactFragment != null) {
            reactFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        if (reactFragment != null) {
            reactFragment.requestPermissions(permissions, requestCode, listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactFragment != null) {
            reactFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
