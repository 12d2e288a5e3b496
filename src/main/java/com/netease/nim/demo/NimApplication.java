/*
 * Wraps an Application and runs app start-up when the host calls onCreate. It initializes the IM
 * SDK with any saved login and sets up crash capture; in the main process only, it also sets up
 * push handling, pinyin, UIKit, AVChatKit and RTSKit, while the Unicorn SDK and foreground
 * tracking are set up in every process. A foreground/background listener drives a shared static
 * Timer that sends an online heartbeat once a minute, logs into IM again with the team credentials
 * and starts the websocket. Going to background stops the heartbeat, clears push notifications and
 * sets the launcher badge.
 */
package com.netease.nim.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CheckForUpdatesTask;
import com.calrelor.im.droid.domian.interactor.OnlineHeartTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.extensions.IMSTeamAVChatBridge;
import com.calrelor.im.droid.presentation.extensions.IMSUIKitBridge;
import com.calrelor.im.droid.presentation.helper.BadgerManger;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.main.activity.WelcomeActivity;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.demo.chatroom.ChatRoomSessionHelper;
import com.netease.nim.demo.common.util.LogHelper;
import com.netease.nim.demo.common.util.crash.AppCrashHandler;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.contact.ContactHelper;
import com.netease.nim.demo.event.DemoOnlineStateContentProvider;
import com.netease.nim.demo.kms.MediaNodesActivity;
import com.netease.nim.demo.mixpush.DemoMixPushMessageHandler;
import com.netease.nim.demo.mixpush.DemoPushContentProvider;
import com.netease.nim.demo.rts.RTSHelper;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.ysf.imageloader.GlideImageLoader;
import com.netease.nim.demo.ysf.util.YsfHelper;
import com.netease.nim.rtskit.RTSKit;
import com.netease.nim.rtskit.api.config.RTSOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.AppStateTracker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.qiyukf.unicorn.ysfkit.unicorn.api.OnBotEventListener;
import com.qiyukf.unicorn.ysfkit.unicorn.api.QuickEntry;
import com.qiyukf.unicorn.ysfkit.unicorn.api.QuickEntryListener;
import com.qiyukf.unicorn.ysfkit.unicorn.api.UICustomization;
import com.qiyukf.unicorn.ysfkit.unicorn.api.Unicorn;
import com.qiyukf.unicorn.ysfkit.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.ysfkit.unicorn.api.privatization.UnicornAddress;
import com.squareup.leakcanary.LeakCanary;

import java.util.Timer;
import java.util.TimerTask;

public class NimApplication {

    private static final String TAG = "NimApplication";
    /**
     * Set only inside onCreate's main-process branch and read when the app goes to background, to
     * clear push notifications.
     */
    static DemoMixPushMessageHandler demoMixPushMessageHandler;
    /**
     * Shared by startOnlineHeart, stopOnlineHeart and the background callback; it is null before
     * any heartbeat starts and again after the app goes to background.
     */
    static Timer timer;
    /**
     * Created when the class is loaded, so it posts to the Looper of that thread; heartbeat
     * requests are handed to it from the Timer thread.
     */
    static Handler mhandler = new Handler();
    private Application app;
    /**
     * Null until onCreate reaches initMixSdk.
     */
    GlideImageLoader imageLoader;

    public GlideImageLoader getImageLoader(){
        return imageLoader;
    }

    public NimApplication(Application application) {
        app = application;
    }

    public void onCreate() {
        // The LeakCanary analyzer runs in its own process, which needs none of the setup below.
        if (LeakCanary.isInAnalyzerProcess(app)) {
            return;
        }

        DemoCache.setContext(app);

        // 初始化网易云信 SDK
        NIMClient.init(app, getLoginInfo(), NimSDKOptionConfig.getSDKOptions(app));

        // 捕捉未处理的 crash
        AppCrashHandler.getInstance(app);

        // 下面的逻辑仅在主进程初始化
        if (NIMUtil.isMainProcess(app)) {
            ActivityMgr.INST.init(app);

            // 注册自定义推送消息处理，这个是可选项
            demoMixPushMessageHandler = new DemoMixPushMessageHandler();
            // The handler is kept in a static field so the background callback can clear its
            // notifications later.
            NIMPushClient.registerMixPushMessageHandler(demoMixPushMessageHandler);

            // 初始化 Heytap 推送
            HeytapPushManager.init(app, true);

            ActivityMgr.INST.init(app);

            // init pinyin
            PinYin.init(app);
            PinYin.validate();

            initUIKit();

            // update sdk notification config
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

            NIMInitManager.getInstance().init(true);

            initAVChatKit();

            initRTSKit();
        }

        // initMixSdk and setAppTurnIntoForeground run in every process, not only in the main one.
        initMixSdk();

        setAppTurnIntoForeground();

    }

    /**
     * Ends the IM session and blanks the saved account and token, so the next getLoginInfo sees
     * empty values and returns null. It then opens WelcomeActivity, closes any websocket and
     * broadcasts a local "logout" action for receivers inside the app.
     */
    private void logout(Activity activity){
        NIMClient.getService(AuthService.class).logout();

        DemoCache.setAccount(null);
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        WelcomeActivity.start(activity, null);
        TabBarHelper.clearCache();
        // The socket is closed only when getInstance() returns one.
        WebSocketHandler handler = WebSocketHandler.getInstance();
        if (handler != null){
            handler.close();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("logout");
        localBroadcastManager.sendBroadcast(intent);
    }

    private void setAppTurnIntoForeground() {
        AppStateTracker.track(app, new AppStateTracker.AppStateChangeListener() {
            // Runs on every return to foreground except when the activity is LoginActivity or
            // MainActivity.isFirstIn is set. In that case it restarts the heartbeat and, if the
            // SDK would still log in automatically, logs in again with the team's IM account and
            // token.
            @Override
            public void appTurnIntoForeground(Activity context) {

                LogUtil.w(TAG,"appTurnIntoForeground ");
                if (context instanceof LoginActivity || MainActivity.isFirstIn) {
                    LogUtil.w(TAG,"returnactivity instanceof LoginActivity:"+(context instanceof LoginActivity) + "MainActivity.isFirstIn" + MainActivity.isFirstIn);
                    return;
                }
                //进入前台
                //  开启在线心跳
                startOnlineHeart();

                LogUtil.w(TAG,"appTurnIntoForeground wontAutoLogin "+NIMClient.getStatus().wontAutoLogin());
                if(!NIMClient.getStatus().wontAutoLogin()) {
                    final String account = Source.imdRepository.getTeam().getImAccid();
                    final String token = Source.imdRepository.getTeam().getImToken();
                    LogUtil.w(TAG,"appTurnIntoForeground 登陆：account:" +account);
                    // onFailed only logs, while onException forces a full logout through the
                    // activity that came to foreground.
                    NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            LogUtil.w(TAG,"appTurnIntoForeground 登录成功");
                        }

                        @Override
                        public void onFailed(int code) {
                            LogUtil.w(TAG,"appTurnIntoForeground 登录失败 code:"+code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            logout(context);
                        }
                    });

                // These activities return before updateAPI; the login request above has already
                // been sent by this point.
                if (context instanceof RnActivity) {
                    if (((RnActivity) context).getEntryPoint() == 450) {
                        return;
                    }
                }
                if (context instanceof MediaNodesActivity) {
                    return;
                }

                    // Reached only when auto login is allowed and the foreground activity is not
                    // one of the excluded ones.
                    updateAPI();
                }
            }

            // Cancels the heartbeat timer and drops it, since a cancelled Timer cannot be
            // scheduled again. It then clears push notifications and puts the unread count on the
            // launcher badge only when that count is above zero.
            @Override
            public void appTurnIntoBackGround(Activity context) {
                // 关闭在线心跳
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // 清除推送
                demoMixPushMessageHandler.cleanMixPushNotifications(0);
                // 设置角标
                if (TabBarHelper.getUnreadCount() > 0)
                    BadgerManger.addBadgerNum(context, TabBarHelper.getUnreadCount());
            }
        });
    }

    private void updateAPI(){
        // When both the websocket address and the user API are set, the socket starts at once;
        // otherwise CheckForUpdatesTask runs first.
        if (Constants.websocket.length() > 0 && Constants.UserApi.length()>0){
            WebSocketHandler.getInstance(Constants.websocket,app.getApplicationContext()).socketInit();
        } else {
            UseCaseHandler.getInstance().execute(new CheckForUpdatesTask(), UseCaseRequestFactory.buildUpdateRequest(), new UseCase.UseCaseCallback<UseCaseResponse<Update>>() {
                @Override
                public void onSuccess(UseCaseResponse<Update> response) {
                    // Checks the same two constants again after the update request, so the socket
                    // starts only if both are non-empty by then; onError does nothing.
                    if (Constants.websocket.length() > 0 && Constants.UserApi.length()>0){
                        WebSocketHandler.getInstance(Constants.websocket,app.getApplicationContext()).socketInit();
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        }

    }

    /**
     * 关闭在线心跳
     */
    public static void stopOnlineHeart(){
        // Cancels the timer but leaves the field set; startOnlineHeart later cancels it again,
        // which has no further effect, before replacing it.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 设置心跳
     */
    public static void startOnlineHeart(){
        // Any earlier timer is cancelled first, so at most one heartbeat schedule runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the request is posted to
                // mhandler and issued from that handler's thread; both its result and its errors
                // are ignored.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UseCaseHandler.getInstance().execute(new OnlineHeartTask(), UseCaseRequestFactory.buildOnlineHeartRequest(), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                            @Override
                            public void onSuccess(UseCaseResponse<Boolean> response) {
                            }
                            @Override
                            public void onError(String message) {
                            }
                        });
                    }
                });

            }
        };
        // A delay of 0 and a period of 60000 ms give a first beat at once and then one beat per
        // minute until the timer is cancelled.
        timer.schedule(task, 0, 60000);//立即执行，每隔60*1000毫秒执行一次
    }

    private void initMixSdk() {
        // Kept in a field so getImageLoader returns the same instance that is given to Unicorn.
        imageLoader = new GlideImageLoader(app);
        Unicorn.init(app, YsfHelper.readAppKey(app), mixOptions(), imageLoader);
    }

    private YSFOptions mixOptions() {
        YSFOptions options = new YSFOptions();
        if (options.uiCustomization == null) {
            options.uiCustomization = new UICustomization();
        }

        // Message item clicks, bot URL clicks and quick entry clicks only show the URL or text as
        // a toast; onUrlClick returns true.
        options.onMessageItemClickListener = (context, url) -> ToastHelper.showToast(context, url);

        options.onBotEventListener = new OnBotEventListener() {
            @Override
            public boolean onUrlClick(Context context, String url) {
                ToastHelper.showToast(context, url);
                return true;
            }
        };

        options.quickEntryListener = new QuickEntryListener() {
            @Override
            public void onClick(Context context, String s, QuickEntry quickEntry) {
                ToastHelper.showToast(context, s);
                quickEntry.getId();
            }
        };
        options.isPullMessageFromServer = true;

        options.isMixSDK = true;

        // A private UnicornAddress is set only when both the default URL label and the data URL
        // label are non-empty.
        if (!TextUtils.isEmpty(DemoPrivatizationConfig.getYsfDaUrlLabel(app)) && !TextUtils.isEmpty(DemoPrivatizationConfig.getYsfDefalutUrlLabel(app))) {
            UnicornAddress unicornAddress = new UnicornAddress();
            unicornAddress.defaultUrl = DemoPrivatizationConfig.getYsfDefalutUrlLabel(app);
            unicornAddress.daUrl = DemoPrivatizationConfig.getYsfDaUrlLabel(app);
            options.unicornAddress = unicornAddress;
        }

        return options;
    }

    // 未保存账号或 token 时返回 null
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // The cached account is lowercased, while the LoginInfo keeps the saved spelling.
            DemoCache.setAccount(account.toLowerCase());
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private void initUIKit() {
        // 初始化
        NimUIKit.init(app, buildUIKitOptions());

        // 会话窗口的定制初始化。
        SessionHelper.init();

        // 聊天室聊天窗口的定制初始化。
        ChatRoomSessionHelper.init();

        // 通讯录列表定制初始化
        ContactHelper.init();

        // 添加自定义推送文本消息处理，由应用定义解析和显示。
        NimUIKit.setCustomPushContentProvider(new DemoPushContentProvider());

        // 添加在线状态内容提供者
        NimUIKit.setOnlineStateContentProvider(new DemoOnlineStateContentProvider());

        NimUIKit.setNimUIKitBridge(new IMSUIKitBridge());
    }

    private UIKitOptions buildUIKitOptions() {
        UIKitOptions options = new UIKitOptions();
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimSDKOptionConfig.getAppCacheDir(app) + "/" + "app";
        return options;
    }

    private void initAVChatKit() {
        // AVChatKit and RTSKit both send their logout callback to MainActivity.logout(context,
        // true).
        AVChatOptions avChatOptions = new AVChatOptions() {
            @Override
            public void logout(Context context) {
                MainActivity.logout(context, true);
            }
        };
        avChatOptions.entranceActivity = WelcomeActivity.class;
        avChatOptions.notificationIconRes = com.calrelor.im.R.drawable.ic_logo;
        // The kit's own ActivityMgr is initialized before AVChatKit.init; it is separate from the
        // HMS ActivityMgr set up in onCreate.
        com.netease.nim.avchatkit.ActivityMgr.INST.init(app);
        AVChatKit.init(avChatOptions);

        // 初始化日志系统
        LogHelper.init();

        // 设置用户相关资料提供者
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                // The providers forward to UIKit's user info provider and to UserInfoHelper and
                // TeamHelper, so audio/video screens show the same names as the UIKit screens.
                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });

        // 设置群组资料提供者（可选）
        AVChatKit.setTeamDataProvider(new ITeamDataProvider() {
            @Override
            public String getDisplayNameWithoutMe(String teamId, String account) {
                return TeamHelper.getDisplayNameWithoutMe(teamId, account);
            }

            @Override
            public String getTeamMemberDisplayName(String teamId, String account) {
                return TeamHelper.getTeamMemberDisplayName(teamId, account);
            }
        });

        TeamAVChatProfile.sharedInstance().setTeamAVChatBridge(IMSTeamAVChatBridge.getInstance());
    }

    private void initRTSKit() {
        RTSOptions rtsOptions = new RTSOptions() {
            @Override
            public void logout(Context context) {
                MainActivity.logout(context, true);
            }
        };
        RTSKit.init(rtsOptions);
        // RTSHelper.init runs after RTSKit has been initialized with the options above.
        RTSHelper.init();
    }
}
