/*
 * Lets a user pick an API environment from a list, then resets the session. The adapter supplies
 * the chosen environment. On confirm, it is saved, the screen closes and an update check runs.
 * Whichever way that check ends, the user is logged out: the team, IM login, stored account and
 * token, tab cache and web socket are cleared before MainActivity's logout is called. Opening and
 * closing both play the bottom_in and bottom_out animations.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CheckForUpdatesTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.main.adapter.AppDevSettingAdapter;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class AppDevSettingActivity extends UI {


    private RecyclerView recycleView;
    private AppDevSettingAdapter adapter;
    private Button cancel;
    private Button commit;
    private Integer unReadCount = 0;

    /**
     * The context must be an AppCompatActivity or the cast throws ClassCastException; the result
     * returns to that activity under the given code.
     */
    public static void start(Context context, int code) {
        Intent intent = new Intent();
        intent.setClass(context, AppDevSettingActivity.class);
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.startActivityForResult(intent, code);
    }

    /**
     * Plays the slide animation on every close, including the finish calls from the commit handler
     * and from logout.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calrelor_activity_app_setting_layout);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
        recycleView = findView(R.id.recycleView);
        cancel = findView(R.id.cancel);
        commit = findView(R.id.commit);
        init();

        setCallBack();
    }

    private void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        recycleView.setHasFixedSize(true);

        adapter = new AppDevSettingAdapter(this);
        recycleView.setAdapter(adapter);
    }

    private void setCallBack() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDevSettingActivity.this.finish();
            }
        });


        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String env = adapter.getEnv();
                // The chosen environment is saved before the update check, so the check goes to
                // the new one; if it fails, the environment stays changed and the user is still
                // logged out.
                Source.imdRepository.setAPIEnvironment(env);
                finish();
                // The update response is ignored: both onSuccess and onError lead to logout.
                UseCaseHandler.getInstance().execute(new CheckForUpdatesTask(), UseCaseRequestFactory.buildUpdateRequest(), new UseCase.UseCaseCallback<UseCaseResponse<Update>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<Update> response) {
                        logout();
                    }
                    @Override
                    public void onError(String message) {
                        logout();
                    }
                });
            }
        });
    }


    /**
     * ****************************** 注销 ***************************************
     */
    // 注销
    private void logout() {
        // Account state is cleared in the app repository, the IM SDK and the stored preferences,
        // so no saved login remains for the next start.
        Source.imdRepository.setTeam("");
        NIMClient.getService(AuthService.class).logout();
        DemoCache.setAccount(null);
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");

        // 清理缓存&注销监听&清除状态
        TabBarHelper.clearCache();
        WebSocketHandler webSocketHandler = WebSocketHandler.getInstance();
        // getInstance may return null, so the socket is closed only when an instance exists.
        if (webSocketHandler != null) {
            webSocketHandler.close();
        }

        finish();
        // MainActivity.logout is called with true; the mini app state is cleared afterwards, with
        // this activity as context.
        MainActivity.logout(AppDevSettingActivity.this, true);
        IMDHelper.clearMiniApp(AppDevSettingActivity.this);
    }
}
