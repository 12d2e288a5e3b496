/*
 * Bridges calls from the React Native JavaScript layer into the native Android app, covering login
 * and team switching, screen navigation, IM sessions and teams, file transfer, dialogs, HUDs,
 * notification settings and device data. Most methods follow one pattern: read the "data" object
 * from the incoming body, reject with an IMDReactBridgeEnum name and "body is nil" when it is
 * absent, otherwise act and resolve with a {success:true} map. Persistent user and team state
 * lives in Source.imdRepository, which stores the team as JSON, so methods that change the team
 * read it, alter it and write it back. The promises list links navigationPush to the navigationPop
 * methods, and the svProgressHUD field links showHUDView to dismissHUDView. A logout receiver is
 * registered when the module is built and removed again in invalidate.
 */
package com.calrelor.im.droid.domian.rnsupport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.hb.dialog.dialog.ConfirmDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.net.WebSocketHandler;
import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.data.repository.LanguageUtil;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.interactor.OssCacheTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.oss.OssService;
import com.calrelor.im.droid.domian.repository.IMDRepository;
import com.calrelor.im.droid.presentation.App;
import com.calrelor.im.droid.presentation.common.util.PhotoBrowser;
import com.calrelor.im.droid.presentation.extensions.CalendarHelper;
import com.calrelor.im.droid.presentation.extensions.activity.AgentWebActivity;
import com.calrelor.im.droid.presentation.extensions.enums.CalendarSync;
import com.calrelor.im.droid.presentation.helper.IMHelper;
import com.calrelor.im.droid.presentation.helper.WebViewCacheManager;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.calrelor.im.droid.presentation.main.activity.AuditH5WebActivity;
import com.calrelor.im.droid.presentation.main.activity.CollectionListActivity;
import com.calrelor.im.droid.presentation.main.activity.MainActivity;
import com.calrelor.im.droid.presentation.main.activity.PinListSessionActivity;
import com.calrelor.im.droid.presentation.main.activity.SearchInSessionActivity;
import com.calrelor.im.droid.presentation.main.activity.TrainTabActivity;
import com.calrelor.im.droid.presentation.main.model.TopSessionModel;
import com.calrelor.im.droid.presentation.rn.RnActivity;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.calrelor.im.droid.presentation.utilities.TabBarHelper;
import com.calrelor.im.droid.presentation.utilities.URLModifier;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.common.IMDAlertDialogFragment;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.contact.helper.UserUpdateHelper;
import com.netease.nim.demo.kms.GalleryItem;
import com.netease.nim.demo.kms.IMDMediaNodeInfo;
import com.netease.nim.demo.kms.MediaNodesActivity;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.activity.FileDownloadActivity;
import com.netease.nim.demo.session.activity.PDFViewerActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ClipboardUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IMDReactBridgeModule extends ReactContextBaseJavaModule {
    /**
     * Stack of promises from navigationPush calls that are still open; a pop call resolves them
     * with the pop's own body, so JS awaiting a push receives whatever the later pop passed back.
     */
    private ArrayList<Promise> promises = new ArrayList<>();
    ReactApplicationContext reactContext;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the most recent HUD created by showHUDView so that dismissHUDView can close it; a new
     * showHUDView call replaces the reference.
     */
    SVProgressHUD svProgressHUD;
    /**
     * Kept as a field so that invalidate can unregister the same instance registered in the
     * constructor.
     */
    private BroadcastReceiver logoutReceiver;


    /**
     * A single task instance, reused for every fileCache request this module queues.
     */
    private OssCacheTask ossCacheTask = new OssCacheTask();

    /**
     * Hands the React context to AndroidKit first, so AndroidKit's static helpers used by the
     * methods below have a context to work with.
     */
    public IMDReactBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        AndroidKit.setReactApplicationContext(reactContext);
        IntentFilter intentFilter = new IntentFilter();
        localBroadcastManager = LocalBroadcastManager.getInstance(reactContext);
        // Only the "logout" action is matched, and only broadcasts sent through the app's
        // LocalBroadcastManager reach this receiver.
        intentFilter.addAction("logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs the same teardown as the JS logout call; the null promise is handled by the
                // null check in logout, and logout never reads its body argument.
                logout(null, null);
                // A missing extra gives 0; 1 shows the other-device toast, 2 shows the
                // password-changed toast, and any other value logs out with no toast.
                int type = intent.getIntExtra("logoutType", 0);
                if (type == 1) {
                    ToastHelper.showToast(context, AndroidKit.getString(R.string.toast_other_device_kicks));
                } else if (type == 2) {
                    ToastHelper.showToast(context, AndroidKit.getString(R.string.toast_password_change_relogin));
                }
            }
        };
        // Registered on the local manager rather than the context, so the matching unregister in
        // invalidate must use localBroadcastManager as well.
        localBroadcastManager.registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    public void invalidate() {
        // Unregistering before the bridge goes away stops the local manager from keeping this
        // module alive and calling logout on it after teardown.
        localBroadcastManager.unregisterReceiver(logoutReceiver);
        super.invalidate();
    }

    /**
     * Success result with no payload, used by most methods that only need to confirm the call.
     */
    private WritableMap promiseResolveSuccess() {
        return promiseResolveSuccess(null);
    }

    /**
     * Builds {success:true, data:...}; when data is null the "data" key is left out entirely, so
     * JS sees it as undefined rather than null.
     */
    private WritableMap promiseResolveSuccess(WritableMap data) {
        WritableMap promiseResult = Arguments.createMap();
        promiseResult.putBoolean("success", true);
        if (data != null) {
            promiseResult.putMap("data", data);
        }
        return promiseResult;
    }

    /**
     * Stores the team object JS received at login and, when the login screen is showing, lets it
     * carry on with its native login.
     */
    @ReactMethod
    public void loginSuccess(ReadableMap param, Promise promise) {
        // toHashMap turns nested JS objects into HashMaps, which is why the team is re-serialised
        // to JSON text before being stored.
        HashMap<String, Object> paramsMap = param.toHashMap();
        if (paramsMap.containsKey("data")) {
            String imdTeam = convertReadableMap((HashMap) paramsMap.get("data"));
            Source.imdRepository.setTeam(imdTeam);
            // The promise is resolved before LoginActivity.login runs, so JS gets its answer even
            // if the login screen then moves on.
            promise.resolve(promiseResolveSuccess());
            // When any other screen is in front, the team is stored and nothing else happens.
            if (getCurrentActivity() instanceof LoginActivity) {
                ((LoginActivity) getCurrentActivity()).login();
            }
        } else {
            promise.reject(IMDReactBridgeEnum.loginSuccess.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Maps a JS language code to an IMDRepository.LanguageType, stores it and, outside the login
     * screen, restarts the UI through a "relogin" broadcast.
     */
    @ReactMethod
    public void setAppLanguage(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            // On API levels below 24 the language already stored is applied to the App instance
            // first; from 24 up this step is skipped.
            if(Build.VERSION.SDK_INT < 24){
                IMDRepository.LanguageType languageType = Source.imdRepository.getLanguageType();
                if(languageType != null){
                    LanguageUtil.changeAppLanguage(App.getInstance(), languageType.getLanguage());
                }
            }
            // data.appLanguage must be a string; it is lowercased, so "ZH_CN" and "zh_cn" both
            // match the checks below.
            String appLanguage = ((String)((HashMap) paramsMap.get("data")).get("appLanguage")).toLowerCase();
           // ENGLISH is the fallback, so any code other than the two matched strings, such as "en"
           // or "fr", ends up stored as ENGLISH.
           IMDRepository.LanguageType imdLanguage  = IMDRepository.LanguageType.ENGLISH;
            if (appLanguage.equals("zh_cn")) {
                imdLanguage = IMDRepository.LanguageType.CHINESE;
            }else if(appLanguage.equals("zh_tw")){
                imdLanguage = IMDRepository.LanguageType.THAILAND;
            }
            // The choice is persisted before the promise resolves, so getAppLanguage called
            // afterwards already returns the new code.
            Source.imdRepository.setLanguageType(imdLanguage);
            promise.resolve(promiseResolveSuccess());
            // Needs a current activity; it is finished and a local "relogin" broadcast is sent for
            // whatever listener rebuilds the screens in the new language.
            if (!(getCurrentActivity() instanceof LoginActivity)) {
                getCurrentActivity().finish();
                Intent intent = new Intent();
                intent.setAction("relogin");
                localBroadcastManager.sendBroadcast(intent);
            }
        } else {
            promise.reject(IMDReactBridgeEnum.changeTeam.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * Reverse of the mapping in setAppLanguage: CHINESE gives "zh_cn", THAILAND gives "zh_tw", and
     * ENGLISH or a null stored type gives "en".
     */
    @ReactMethod
    public void getAppLanguage(ReadableMap body, Promise promise) {
        IMDRepository.LanguageType languageType = Source.imdRepository.getLanguageType();
        WritableMap data = Arguments.createMap();
        String appLanguage = "en";
        if (languageType == IMDRepository.LanguageType.CHINESE) {
            appLanguage = "zh_cn";
        }else if(languageType == IMDRepository.LanguageType.THAILAND){
            appLanguage = "zh_tw";
        }
        data.putString("appLanguage", appLanguage);
        // Same {success, data} shape that promiseResolveSuccess(data) produces, assembled by hand
        // here.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("success", true);
        writableMap.putMap("data", data);
        promise.resolve(writableMap);
    }

    /**
     * 广播出去 刷新
     */
    @ReactMethod
    public void H5BridgeAction(ReadableMap body, Promise promise) {
        // data must already be a string, typically JSON text, and is forwarded unchanged; with no
        // data an empty string is broadcast.
        HashMap<String, Object> paramsMap = body.toHashMap();
        String jsonStr = "";
        if (paramsMap.containsKey("data")) {
            jsonStr = (String) paramsMap.get("data");
        }
        // The broadcast stays inside the app process; the promise resolves whether or not any
        // receiver is registered for the action.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(reactContext);
        Intent intent = new Intent();
        intent.setAction(Constants.RNToH5Bridge);
        intent.putExtra("params", jsonStr);
        lbm.sendBroadcast(intent);
        promise.resolve(promiseResolveSuccess());
    }


    @ReactMethod
    public void cleanCache(ReadableMap body, Promise promise) {
        // Clears the web view caches through WebViewCacheManager with a null second argument, then
        // shows a confirmation toast.
        WebViewCacheManager.clearAllCache(AndroidKit.getContext(),null);
        Toast.makeText(AndroidKit.getContext(), AndroidKit.getString(R.string.toast_clean_cache), Toast.LENGTH_SHORT).show();
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Switches the signed-in user to another team: merges the new team's fields into the stored
     * team, tears down the IM session and restarts the UI.
     */
    @ReactMethod
    public void changeTeam(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap rawTeam = (HashMap) paramsMap.get("data");
            // Nested HashMap is turned back into JSON text so fastjson can bind it to the Team
            // class.
            String jsonStr = convertReadableMap(rawTeam);
            Team team = JSONObject.parseObject(jsonStr,Team.class);
            if (team != null) {
                // Fields are copied onto the stored team instead of replacing it, so fields not
                // listed here, such as the token used by navigationPush, permissionIds and the
                // folder ids saved by saveCloudSpaceInfo, keep their previous values.
                Team changedTeam = Source.imdRepository.getTeam();
                changedTeam.setImAccid(team.getImAccid());
                changedTeam.setImToken(team.getImToken());
                changedTeam.setTeamName(team.getTeamName());
                changedTeam.setTeamId(team.getTeamId());
                changedTeam.setImStatus(team.getImStatus());
                changedTeam.setKnowledgeStatus(team.getKnowledgeStatus());
                changedTeam.setWsToken(team.getWsToken());
                changedTeam.setMenuLayoutList(team.getMenuLayoutList());
                changedTeam.setNotConfigLayouts(team.getNotConfigLayouts());

                changedTeam.setTeamMemberId(team.getTeamMemberId());
                changedTeam.setUserEmail(team.getUserEmail());
                changedTeam.setTeamMemberName(team.getTeamMemberName());
                changedTeam.setExternal(team.isExternal());

                // The tab bar cache is cleared because the menu layout lists just copied in may
                // differ from the cached ones.
                TabBarHelper.clearCache();
                String changeTeamAfter = JSONObject.toJSONString(changedTeam);
                // The merged team is written back as JSON; later reads of getTeam and
                // getTeamJsonStr see the new team.
                Source.imdRepository.setTeam(changeTeamAfter);
                // Same teardown as logout: the IM session ends, the cached account and saved
                // credentials are blanked and the web socket closes, so the relogin that follows
                // starts from the new team's IM credentials.
                AuthService authService = NIMClient.getService(AuthService.class);
                authService.logout();
                DemoCache.setAccount(null);
                Preferences.saveUserAccount("");
                Preferences.saveUserToken("");
                WebSocketHandler.getInstance().close();
                // Resolved before the activity is finished, so the reply reaches JS while the
                // calling screen still exists.
                promise.resolve(promiseResolveSuccess());
                getCurrentActivity().finish();
                Intent intent = new Intent();
                intent.setAction("relogin");
                localBroadcastManager.sendBroadcast(intent);
                // A copy of the original body is sent back to JS as the change-team event, letting
                // other JS listeners react to the switch.
                WritableMap writableMap = Arguments.createMap();
                writableMap.merge(body);
                IMDReactBridgeEvent.onEventChangeTeamYes(writableMap);
            }
        } else {
            promise.reject(IMDReactBridgeEnum.changeTeam.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Ends the user session; it is called by JS and also by the logout receiver with a null
     * promise.
     */
    @ReactMethod
    public void logout(ReadableMap body, Promise promise) {
        // The promise is resolved first, before the activity that hosts the JS caller is finished.
        if (promise != null) {
            promise.resolve(promiseResolveSuccess());
        }
        // Order matters: the IM SDK logs out before the cached account and saved account and token
        // are blanked, and the tab cache and web socket are cleared before any screen changes.
        AuthService authService = NIMClient.getService(AuthService.class);
        authService.logout();
        DemoCache.setAccount(null);
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        TabBarHelper.clearCache();
        WebSocketHandler.getInstance().close();
        // With no current activity nothing is finished; MainActivity.logout and clearMiniApp then
        // receive whatever getCurrentActivity returns at that moment, which may be null.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }

        MainActivity.logout(getCurrentActivity(), true);
        IMDHelper.clearMiniApp(getCurrentActivity());
    }

    /**
     * Opens an RnActivity for another JS entry point, optionally after moving to the main, train
     * or audit context, and keeps the caller's promise open until a pop call resolves it.
     */
    @ReactMethod
    public void navigationPush(ReadableMap body, Promise promise) {
        Bundle bundle = new Bundle();
        // Every option below is copied into the Bundle only when its key exists, so RnActivity
        // sees an absent extra rather than a default for unset options.
        ReadableMap root = getReadableMapData(body);
        if (root != null) {
            if (root.hasKey("entrypoint")) {
                int entry = root.getInt("entrypoint");
                bundle.putInt("entrypoint", entry);
            }
            if (root.hasKey("navigationTitle")) {
                String title = root.getString("navigationTitle");
                bundle.putString("navigationTitle", title);
            }
            if (root.hasKey("navigationBarHidden")) {
                boolean hidden = root.getBoolean("navigationBarHidden");
                bundle.putBoolean("navigationBarHidden", hidden);
            }
            if (root.hasKey("navigationBackGesture")) {
                boolean backGesture = root.getBoolean("navigationBackGesture");
                bundle.putBoolean("navigationBackGesture", backGesture);
            }
            // Needs a current activity; "miniApp" is chosen when IMDHelper reports the current
            // activity's task as a mini-app task, otherwise "main".
            String scene = "main";
            if (IMDHelper.isMiniApp(getCurrentActivity().getTaskId())) {
                scene = "miniApp";
            }
            bundle.putString("Scene", scene);

            if (root.hasKey("data")) {
                // A Bundle cannot hold a JS map directly, so the nested data object is carried as
                // JSON text.
                HashMap hashMap = root.getMap("data").toHashMap();
                bundle.putString("data", JSONObject.toJSONString(hashMap));
            }

            // "current" is the default and means open on top of the current screen with no delay;
            // the unknown values fall through the checks below unchanged and behave the same way.
            String from = "current";
            if (root.hasKey("from")) {
                from = root.getString("from");
            }
            long delayTime = 0;
            if (!from.equals("current")) {
                // From inside a mini-app, "main" first returns to the home task and waits 1000 ms
                // so the start below happens on that side; outside a mini-app no move or wait is
                // needed.
                if (from.equals("main")) {
                    if (IMDHelper.isMiniApp(getCurrentActivity().getTaskId())) {
                        IMDHelper.backHomeFromMiniApp(getCurrentActivity());
                        delayTime = 1000;
                    }
                }
                // "train" from outside a mini-app brings TrainTabActivity to the top with
                // clear-top before starting, again waiting 1000 ms; inside a mini-app nothing
                // moves.
                if (from.equals("train")) {
                    if (!IMDHelper.isMiniApp(getCurrentActivity().getTaskId())) {
                        TrainTabActivity.startClearTop(getCurrentActivity());
                        delayTime = 1000;
                    }
                }
                // "audit" from outside a mini-app opens an audit web page instead of an
                // RnActivity, resolves at once and returns, so this promise never joins the
                // promises stack.
                if (from.equals("audit")) {
                    if (!IMDHelper.isMiniApp(getCurrentActivity().getTaskId())) {
                        HashMap params = root.hasKey("data") ? root.getMap("data").toHashMap() : new HashMap();

                        // With a stored token T the URL becomes Constants.Audit +
                        // "?token=T#/auditRenderer/auditList", and URLModifier then adds the
                        // entries of the data map as parameters.
                        String Audit = Constants.Audit + "?token=" + Source.imdRepository.getTeam().getToken() + "#/auditRenderer/auditList";
                        Audit = URLModifier.addParamsToUrl(Audit, params);
                        AuditH5WebActivity.newInstance(getCurrentActivity(), Audit);
                        promise.resolve(promiseResolveSuccess());
                        return;
                    }
                }
            }

            // Runs on the main thread after delayTime; the activity is looked up again inside, so
            // after a 1000 ms wait it is the screen reached by the move above, not the one that
            // made the call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity = getCurrentActivity();
                    // Reads entrypoint again without a hasKey check, so a push onto an RnActivity
                    // needs an entrypoint in the body.
                    if (currentActivity instanceof RnActivity) {
                        RnActivity rnActivity = (RnActivity) currentActivity;
                        int entryPoint = root.getInt("entrypoint");
                        if (rnActivity.getEntryPoint() == entryPoint) {
                            // 同一个小应用
                            if (entryPoint == 505) {
                                currentActivity.finish();
                            }

                        }
                    }
                    RnActivity.start(getCurrentActivity(), bundle);
                }
            }, delayTime);

            // The promise is stacked right away, before the delayed start runs, and stays pending
            // until navigationPop, navigationPopTopN or navigationPopToRoot resolves it.
            promises.add(promise);
        } else {
            promise.reject(IMDReactBridgeEnum.navigationPush.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Leaves the mini-app task for the home screen; the promise resolves without waiting for the
     * move.
     */
    @ReactMethod
    public void backHomeFromMiniApp(ReadableMap body, Promise promise) {
        IMDHelper.backHomeFromMiniApp(getCurrentActivity());
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Closes the current screen and hands the pop body to the newest pending navigationPush
     * promise.
     */
    @ReactMethod
    public void navigationPop(ReadableMap body, Promise promise) {
        // AgentWebActivity handles the pop itself through pop(), for its own back navigation; any
        // other activity is simply finished, which needs a current activity.
        if (!(getCurrentActivity() instanceof AgentWebActivity)) {
            getCurrentActivity().finish();
        }else{
            ((AgentWebActivity) getCurrentActivity()).pop();
        }
        // The newest push is resolved first: after push A and push B, one pop resolves B's promise
        // with a copy of this body and leaves A waiting.
        if (promises.size() > 0) {
            WritableMap data = Arguments.createMap();
            data.merge(body);
            Promise targetPromise = promises.remove(promises.size() - 1);
            targetPromise.resolve(data);
        }
        // The caller's own promise is resolved separately with a plain success.
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Closes several screens at once and resolves the same number of the newest pending push
     * promises with this body.
     */
    @ReactMethod
    public void navigationPopTopN(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();

        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            // JS numbers arrive from toHashMap as Double, hence the cast before intValue.
            int top = ((Double) dataMap.get("top")).intValue();
            if (getCurrentActivity() instanceof RnActivity) {
                RnActivity rnActivity = (RnActivity) getCurrentActivity();
                // The RnActivity is told how many screens to close through setFinishNum and then
                // finished; closing the rest is left to RnActivity.
                rnActivity.setFinishNum(top);
                getCurrentActivity().finish();
            }


            // With 5 pending promises and top 2, the loop runs for i = 5 and 4 and removes indices
            // 4 and 3, resolving the two newest; when top exceeds the stack size the index check
            // stops it below index 0.
            int currentActivitySize = promises.size();
            int targetActivitySize = promises.size() - top;
            for (int i = currentActivitySize; i > targetActivitySize; i--) {
                WritableMap data = Arguments.createMap();
                data.merge(body);
                int resolveIndex = i - 1;
                if (resolveIndex >= 0 && resolveIndex <= promises.size()) {
                    Promise targetPromise = promises.remove(resolveIndex);
                    targetPromise.resolve(data);
                }
            }
        }
        // Resolves even when no data was sent and nothing was closed.
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Returns to the root screen of the current context and resolves every pending push promise
     * with this body.
     */
    @ReactMethod
    public void navigationPopToRoot(ReadableMap body, Promise promise) {
        // Outside a mini-app the root is MainActivity; inside one it is TrainTabActivity brought
        // to the top with clear-top.
        if (!IMDHelper.isMiniApp(getCurrentActivity().getTaskId())) {
            MainActivity.start(getCurrentActivity());
        } else {
            TrainTabActivity.startClearTop(getCurrentActivity());
        }

        getCurrentActivity().finish();

        promise.resolve(promiseResolveSuccess());
        int currentActivitySize = promises.size();

        // Drains the stack from index 0, so the oldest push resolves first, and leaves promises
        // empty.
        while (promises.size() > 0) {
            WritableMap data = Arguments.createMap();
            data.merge(body);
            Promise targetPromise = promises.remove(0);
            targetPromise.resolve(data);
        }
    }


    /**
     * 发起点对点单聊
     */
    @ReactMethod
    public void startPersonalChat(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String imAccid = (String) dataMap.get("userId");
            SessionHelper.startP2PSession(getCurrentActivity(), imAccid);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.startPersonalChat.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * 发起群聊
     */
    @ReactMethod
    public void startGroupChat(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String teamId = (String) dataMap.get("teamId");
            SessionHelper.startTeamSession(getCurrentActivity(), teamId);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.startGroupChat.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Maps an SDK team to the JS team shape; the icon fills both avatarUrl and thumbAvatarUrl.
     */
    private WritableMap getRNTeam(com.netease.nimlib.sdk.team.model.Team team) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("teamId", team.getId());
        writableMap.putString("teamName", team.getName());
        writableMap.putString("avatarUrl", team.getIcon());
        writableMap.putString("thumbAvatarUrl", team.getIcon());
        return writableMap;
    }

    /**
     * Splits all teams known to the UIKit by creator: isJoin true keeps teams created by someone
     * else, false keeps teams created by the signed-in account, so each team lands in exactly one
     * of the two lists.
     */
    private WritableMap getAllTeams(boolean isJoin) {
        List<com.netease.nimlib.sdk.team.model.Team> allTeams = NimUIKit.getTeamProvider().getAllTeams();
        WritableArray writableArray = Arguments.createArray();
        for (com.netease.nimlib.sdk.team.model.Team team : allTeams) {
            if (isJoin && !team.getCreator().equals(DemoCache.getAccount())) {
                writableArray.pushMap(getRNTeam(team));
            } else if (!isJoin && team.getCreator().equals(DemoCache.getAccount())) {
                writableArray.pushMap(getRNTeam(team));
            }
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("success", true);
        writableMap.putArray("data", writableArray);
        return writableMap;
    }

    /**
     * Answers with the signed-in user's nickname, custom data and avatar, falling back to team
     * data when the IM profile is not available.
     */
    @ReactMethod
    public void myInfo(ReadableMap body, Promise promise) {
        NimUserInfo info = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        int imstate = Source.imdRepository.getTeam().getImStatus();
        // With a cached IM profile, an empty or null extension is sent as "{}" so JS can always
        // parse custom as JSON.
        if (info != null) {
            WritableMap data = Arguments.createMap();
            data.putString("nickName", info.getName());
            data.putString("custom", TextUtils.isEmpty(info.getExtension()) ? "{}" : info.getExtension());
            data.putString("avatarUrl", info.getAvatar());
            // Unlike most methods, these results carry no success key, only data.
            WritableMap result = Arguments.createMap();
            result.putMap("data", data);
            promise.resolve(result);
        } else if (imstate < 2) {
            WritableMap data = Arguments.createMap();
            data.putString("nickName", Source.imdRepository.getTeam().getTeamMemberName()); //将用户表中的昵称同步过来
            data.putString("custom", "{}");
            data.putString("avatarUrl", "");
            WritableMap result = Arguments.createMap();
            result.putMap("data", data);
            promise.resolve(result);
        } else {
            promise.reject(IMDReactBridgeEnum.myInfo.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * 获取当前团队的全部用户数据
     */
    @ReactMethod
    public void allUserData(ReadableMap body, Promise promise) {
        String imdTeamJsonStr = Source.imdRepository.getTeamJsonStr();
        WritableMap result = Arguments.createMap();
        result.putString("data", imdTeamJsonStr);
        promise.resolve(result);
    }

    /**
     * 保存个人信息
     */
    @ReactMethod
    public void saveMyInfo(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String nickName = (String) dataMap.get("nickName");
            String custom = (String) dataMap.get("custom");
            String avatarUrl = (String) dataMap.get("avatarUrl");

            UserUpdateHelper.update(UserInfoFieldEnum.NAME, nickName, null);
            UserUpdateHelper.update(UserInfoFieldEnum.AVATAR, avatarUrl, null);
            // Only the extension update has a callback; of the failure codes only 408 shows the
            // failure toast, every other failure stays silent.
            UserUpdateHelper.update(UserInfoFieldEnum.EXTEND, custom, new RequestCallbackWrapper() {

                @Override
                public void onResult(int code, Object result, Throwable exception) {
                    if (code != 200) {

                        switch (code) {
                            case 408:
                                showToast(getCurrentActivity(), R.string.user_info_update_failed);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.saveMyInfo.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Describes one team from the UIKit cache, with level fixed at 200 and createTime passed as a
     * double.
     */
    @ReactMethod
    public void teamInfo(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String teamId = (String) dataMap.get("teamId");
            // The team must be in the UIKit cache; the fields below are read from it without a
            // null check.
            com.netease.nimlib.sdk.team.model.Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("owner", team.getCreator());
            writableMap.putString("teamId", team.getId());
            writableMap.putString("teamName", team.getName());
            writableMap.putString("avatarUrl", team.getIcon());
            writableMap.putString("thumbAvatarUrl", team.getIcon());
            writableMap.putString("intro", team.getIntroduce());
            writableMap.putString("announcement", team.getAnnouncement());
            writableMap.putString("serverCustomInfo", team.getExtServer());
            writableMap.putString("clientCustomInfo", team.getExtension());
            writableMap.putInt("memberNumber", team.getMemberCount());
            writableMap.putInt("level", 200);
            writableMap.putDouble("createTime", team.getCreateTime());
            // True only for the All notify type; any other notify type reports notifications as
            // off.
            writableMap.putBoolean("notifyStateForNewMsg", team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.All);

            // isTop is true only when the team has a recent contact and IMHelper lists it as a top
            // session; with no recent contact it stays false.
            RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(team.getId(), SessionTypeEnum.Team);

            boolean isTop = false;

            if (recentContact != null) {
                TopSessionModel model = new TopSessionModel();
                model.setImAccid(recentContact.getContactId());
                isTop = IMHelper.isTopSession(model);
            }
            writableMap.putBoolean("isTop", isTop);

            WritableMap r = Arguments.createMap();
            r.putMap("data", writableMap);
            promise.resolve(r);
        } else {
            promise.reject(IMDReactBridgeEnum.teamInfo.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * 获取加入的讨论组
     */
    @ReactMethod
    public void allTeamsJoined(ReadableMap body, Promise promise) {
        WritableMap writableMap = getAllTeams(true);
        promise.resolve(writableMap);
    }

    /**
     * 获取所有创建的讨论组
     */
    @ReactMethod
    public void allTeamsCreated(ReadableMap body, Promise promise) {
        WritableMap writableMap = getAllTeams(false);
        promise.resolve(writableMap);
    }

    /**
     * Lists the other logged-in clients cached in the repository.
     */
    @ReactMethod
    public void listLoginClient(ReadableMap body, Promise promise) {
        WritableMap allDevice = getAllDevice();
        promise.resolve(allDevice);
    }

    /**
     * Maps one online client to JS; any OS string containing "iOS" is reduced to "iOS", and a null
     * custom tag becomes "".
     */
    private WritableMap getDevice(OnlineClient onlineClient) {
        WritableMap device = Arguments.createMap();
        String os = onlineClient.getOs();
        if (onlineClient.getOs().contains("iOS")) {
            os = "iOS";
        }
        device.putString("os", os);
        device.putString("customTag", onlineClient.getCustomTag() != null ? onlineClient.getCustomTag() : "");
        device.putInt("type", onlineClient.getClientType());
        device.putDouble("timestamp", onlineClient.getLoginTime());
        return device;
    }

    /**
     * Reads the cached client list, not the SDK, so the result reflects the last list stored plus
     * removals made by kickLoginClient.
     */
    private WritableMap getAllDevice() {
        List<OnlineClient> onlineClients = Source.imdRepository.getOnlineClients();
        WritableArray writableArray = Arguments.createArray();
        for (OnlineClient onlineClient : onlineClients) {
            writableArray.pushMap(getDevice(onlineClient));
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("success", true);
        writableMap.putArray("data", writableArray);
        return writableMap;
    }

    /**
     * Kicks the client whose login time and client type match the JS values, then drops it from
     * the cached list.
     */
    @ReactMethod
    public void kickLoginClient(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");

            // Casting through Number accepts the Double values toHashMap produces; longValue drops
            // any fraction in the timestamp.
            int type = ((Number) dataMap.get("type")).intValue();
            long timestamp = ((Number) dataMap.get("timestamp")).longValue();
            List<OnlineClient> onlineClients = Source.imdRepository.getOnlineClients();
            OnlineClient removeClient = null;
            for (OnlineClient onlineClient : onlineClients) {
                // Both fields must match and only the first match is kicked; when none matches
                // nothing is kicked but the promise still resolves.
                if (onlineClient.getLoginTime() == timestamp && type == onlineClient.getClientType()) {
                    NIMClient.getService(AuthService.class).kickOtherClient(onlineClient);
                    removeClient = onlineClient;
                    break;
                }
            }
            if (removeClient != null) {
                // The cached list is updated and saved, so a following listLoginClient no longer
                // shows the kicked client.
                onlineClients.remove(removeClient);
                Source.imdRepository.setOnlineClients(onlineClients);
            }
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.kickLoginClient.name(), "body is nil", Arguments.createMap());
        }
    }

    @ReactMethod
    public void navigationSetTitle(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap rawTeam = (HashMap) paramsMap.get("data");
            String title = (String) rawTeam.get("title");
            Activity titleActivity = getCurrentActivity();
            if (titleActivity instanceof RnActivity) {
                RnActivity rnActivity = (RnActivity) titleActivity;
                // The title changes on the UI thread because this method runs on the bridge
                // thread; screens other than RnActivity ignore the call.
                rnActivity.runOnUiThread(() -> {
                    rnActivity.setTitle(title);
                });
            }
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.navigationSetTitle.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Passes upload settings to the current screen when it implements OssService.Config; otherwise
     * nothing is uploaded, yet the promise still resolves.
     */
    @ReactMethod
    public void fileUpload(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            OssConfig ossConfig = OssConfig.BuildConfig((HashMap) paramsMap.get("data"));
            if (getCurrentActivity() instanceof OssService.Config) {
                OssService.Config config = (OssService.Config) getCurrentActivity();
                config.get(ossConfig);
            }
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.fileUpload.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * Builds the OSS config from data and starts the download through FileTransferUtil with the
     * current activity.
     */
    @ReactMethod
    public void fileDownload(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            OssConfig ossConfig = OssConfig.BuildConfig((HashMap) paramsMap.get("data"));
            executeOssDownload(getCurrentActivity(), ossConfig);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.fileDownload.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Queues the object for caching in the background and resolves without waiting for it.
     */
    @ReactMethod
    public void fileCache(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            OssConfig ossConfig = OssConfig.BuildConfig((HashMap) paramsMap.get("data"));
            executeOssCache(ossConfig);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.fileCache.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * The upload field is set to "1" before an STS request is built from the config and run
     * through the shared UseCaseHandler with no callback.
     */
    private void executeOssCache(OssConfig ossConfig) {
        ossConfig.setUpload("1");
        LogUtil.d("NimUserInfo avatar --->", ossConfig.getObjectKey());
        UseCaseHandler.getInstance().execute(ossCacheTask, UseCaseRequestFactory.buildSTSRequest(ossConfig), null);
    }


    private void executeOssDownload(Activity activity, OssConfig ossConfig) {
        FileTransferUtil.rndownload(ossConfig, activity);
    }

    /**
     * Reports app version details; the update fields are added only when an Update is stored,
     * while version and build always come from the installed package.
     */
    @ReactMethod
    public void versions(ReadableMap body, Promise promise) {
        WritableMap result = Arguments.createMap();
        WritableMap data = Arguments.createMap();
        Update versionData = Source.imdRepository.getUpdate();
        if (versionData != null) {

            data.putString("env", versionData.getEnv());
            data.putString("versionTips", versionData.getUpdateInfo());
            data.putInt("isLatest", versionData.getIsLatest());
            data.putString("latestVersionId", versionData.getVersionId());
            data.putString("downloadUrl", versionData.getDownloadUrl());
        }
        data.putString("version", AndroidKit.getVersionName());
        data.putString("target", "calrelor");
        data.putString("appName", AndroidKit.getAppName(reactContext));
        data.putInt("build", AndroidKit.getVersionCode());
        // With version name V and code 12, versionBuild reads "V(12)".
        data.putString("versionBuild", String.format("%s(%d)", AndroidKit.getVersionName(), AndroidKit.getVersionCode()));

        result.putBoolean("success", true);
        result.putMap("data", data);
        promise.resolve(result);
    }

    /**
     * Returns fixed build information; pipeline, job and commitSha are always empty strings.
     */
    @ReactMethod
    public void ciBuildInfo(ReadableMap body, Promise promise) {
        WritableMap data = Arguments.createMap();
        data.putString("branch", "release/1.0@production");
        data.putString("pipeline", "");
        data.putString("job", "");
        data.putString("commitSha", "");
        WritableMap result = Arguments.createMap();
        result.putBoolean("success", true);
        result.putMap("data", data);
        promise.resolve(result);
    }

    /**
     * Fetches the member list of data.teamId and answers asynchronously inside the provider
     * callback.
     */
    @ReactMethod
    public void teamMemberAll(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap != null && paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String teamId = (String) dataMap.get("teamId");
            // An empty or missing teamId rejects with the same "body is nil" message as a missing
            // body.
            if (TextUtils.isEmpty(teamId)) {
                promise.reject(IMDReactBridgeEnum.teamMemberAll.name(), "body is nil", Arguments.createMap());
            } else {
                NimUIKit.getTeamProvider().getTeamById(teamId);
                NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (isSuccess, result, code) -> {
                        // The promise is settled only inside this callback: rejected on failure or
                        // a null list, resolved with the member array otherwise.
                        if (!isSuccess || result == null) {
                            promise.reject(IMDReactBridgeEnum.teamMemberAll.name(), "fetch failed", Arguments.createMap());
                            return;
                        }
                        WritableArray teamMembers = Arguments.createArray();
                        for (TeamMember teamMember : result) {

                            String imAccid = teamMember.getAccount();
                            // Avatar comes from the UIKit user cache; a member with no cached
                            // profile gets "" for both avatar fields.
                            NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(imAccid);
                            String avatar = userInfo != null ? userInfo.getAvatar() : "";
                            LogUtil.d("NimUserInfo avatar", avatar);

                            WritableMap map = Arguments.createMap();
                            map.putString("avatarUrl", avatar);
                            map.putDouble("createTime", teamMember.getJoinTime());
                            map.putString("customInfo", "");
                            map.putString("inviterAccid", teamMember.getInvitorAccid());
                            map.putString("invitor", "");
                            map.putInt("isMuted", teamMember.isMute() ? 1 : 0);
                            map.putString("nickname", teamMember.getTeamNick());
                            map.putString("teamId", teamId);
                            map.putString("thumbAvatarUrl", avatar);
                            map.putInt("type", teamMember.getType().getValue());
                            map.putString("userId", imAccid);

                            // memberType is added only when the member has a profile whose
                            // extension parses as JSON; isExternal true gives 6, false or absent
                            // gives 0, and otherwise the key is missing from that member's map.
                            JSONObject jsonObject = userInfo != null ? JSONObject.parseObject(userInfo.getExtension()) : null;

                            int memberType = 0;
                            if (jsonObject != null) {
                                boolean isExternal = false;
                                if (jsonObject.containsKey("isExternal")) {
                                    isExternal = jsonObject.getBoolean("isExternal");
                                }
                                memberType = isExternal ? 6 : 0;
                                map.putInt("memberType", memberType);
                            }

                            teamMembers.pushMap(map);
                        }

                        WritableMap data = Arguments.createMap();
                        data.putArray("data", teamMembers);
                        promise.resolve(data);
                });


            }


        } else {
            promise.reject(IMDReactBridgeEnum.teamMemberAll.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * 置顶单聊
     */
    @ReactMethod
    public void topUserSession(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            String imAccid = (String) resMap.get("userId");
            boolean isTop = (Boolean) resMap.get("isTop");
            updateRecentContact(imAccid, isTop, SessionTypeEnum.P2P);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.topUserSession.name(), "body is nil", Arguments.createMap());
        }
    }
    /**
     * Hands the data map and the promise to CourseDownloadHelper, which settles the promise.
     */
    @ReactMethod
    public void courseDownload(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            CourseDownloadHelper.getInstance().addCourseDownload(resMap,promise);
        } else {
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "body is nil", Arguments.createMap());
        }
    }
    /**
     * Cancels a course download through CourseDownloadHelper, which settles the promise.
     */
    @ReactMethod
    public void courseDownloadCancel(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            CourseDownloadHelper.getInstance().cancelCourseDownload(resMap,promise);
        } else {
            promise.reject(IMDReactBridgeEnum.courseDownloadCancel.name(), "body is nil", Arguments.createMap());
        }
    }
    /**
     * Caches a course through CourseDownloadHelper, which settles the promise.
     */
    @ReactMethod
    public void courseCache(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            CourseDownloadHelper.getInstance().courseCache(resMap,promise);
        } else {
            promise.reject(IMDReactBridgeEnum.courseDownload.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * 置顶群聊
     */
    @ReactMethod
    public void topTeamSession(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            String teamId = (String) resMap.get("teamId");
            boolean isTop = (Boolean) resMap.get("isTop");
            updateRecentContact(teamId, isTop, SessionTypeEnum.Team);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.topTeamSession.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * The session must already have a recent contact, because the model's id and type are read
     * from it before being added to or removed from the top sessions.
     */
    private void updateRecentContact(String imAccid, boolean aBoolean, SessionTypeEnum sessionTypeEnum) {
        RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(imAccid, sessionTypeEnum);

        TopSessionModel model = new TopSessionModel();
        model.setImAccid(recentContact.getContactId());
        model.setSessionType(recentContact.getSessionType());

        if (aBoolean) {
            IMHelper.addTopSession(model);
        } else {
            IMHelper.delTopSession(model);
        }
    }

    /**
     * 广播选择的群组和成员
     */
    @ReactMethod
    public void chooseContactFinish(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        HashMap dataMap = null;
        if (paramsMap.containsKey("data")) {
            dataMap = (HashMap) paramsMap.get("data");
        }

        HashMap contextMap = null;
        if (paramsMap.containsKey("context")) {
            contextMap = (HashMap) paramsMap.get("context");
        }
        String[] groupsArr = null;
        String[] membersArr = null;
        if (dataMap != null) {
            // groups contributes each entry's teamId and members each entry's imAccid, keeping
            // list order; a missing list leaves its array null.
            ArrayList groups = (ArrayList) dataMap.get("groups");
            if (groups != null) {
                groupsArr = new String[groups.size()];
                for (int i = 0, leng = groups.size(); i < leng; i++) {
                    HashMap group = (HashMap) groups.get(i);
                    groupsArr[i] = (String) group.get("teamId");
                }
            }

            ArrayList members = (ArrayList) dataMap.get("members");
            if (members != null) {
                membersArr = new String[members.size()];
                for (int i = 0, leng = members.size(); i < leng; i++) {
                    HashMap member = (HashMap) members.get(i);
                    membersArr[i] = (String) member.get("imAccid");
                }
            }
            promise.resolve(promiseResolveSuccess());
        }
        if (contextMap != null) {
            Object data = contextMap.get("data");

            String title = null;

            // context.data may arrive as JSON text or as a map, so both forms are read for
            // confirmTitle; a failed map read leaves the title null.
            if (data instanceof String) {
                String contextStr = (String) data;
                JSONObject jsonObject = JSONObject.parseObject(contextStr);
                title = jsonObject.getString("confirmTitle");
            } else {
                try {
                    title = (String) ((HashMap) contextMap.get("data")).get("confirmTitle");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Intent intent = null;
            // The title is compared with this app's localized strings, so it must be sent in the
            // current language: invite targets the team AV chat broadcast and also puts the
            // members under "accounts", share and choose use their own actions.
            if (AndroidKit.getString(R.string.invite).equals(title)) {
                intent = new Intent("TeamAVChatBridge_COMMAND_BroadcastService");
                intent.putExtra("accounts", membersArr);
            } else if (AndroidKit.getString(R.string.share).equals(title)) {
                intent = new Intent("BROADCAST_SHARE_ACTION_BroadcastService");
            } else if (AndroidKit.getString(R.string.choose).equals(title)) {
                intent = new Intent("BROADCAST_CHOSE_ACTION_BroadcastService");
            }

            // A title matching none of the three sends nothing; a match is sent with the
            // activity's global sendBroadcast, not the local manager.
            if (intent != null) {
                if (groupsArr != null) {
                    intent.putExtra("BROADCAST_CONTACT_GROUPS", groupsArr);
                }
                if (membersArr != null) {
                    intent.putExtra("BROADCAST_CONTACT_MEMBERS", membersArr);
                }
                getCurrentActivity().sendBroadcast(intent);
            }

        }

        promise.resolve(promiseResolveSuccess());
    }
    /**
     * Turns message notifications for one friend on or off and settles the promise from the SDK
     * callback.
     */
    @ReactMethod
    public void updateUserNotifyState(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            String imAccid = (String) resMap.get("userId");
            Boolean notifyState = (Boolean) resMap.get("notifyState");
            NIMClient.getService(FriendService.class).setMessageNotify(imAccid, notifyState)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            if(notifyState){
                                showToast(getCurrentActivity(), AndroidKit.getString(R.string.toast_open_msg_notify));
                            }else {
                                showToast(getCurrentActivity(), AndroidKit.getString(R.string.toast_close_msg_notify));
                            }

                            // On success the recent contact is updated and notified, so the
                            // session list redraws with the new notify state.
                            RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(imAccid, SessionTypeEnum.P2P);
                            NIMClient.getService(MsgService.class).updateRecentAndNotify(recentContact);
                            promise.resolve(promiseResolveSuccess());
                        }

                        @Override
                        public void onFailed(int code) {
                            // 408 shows the network-unavailable toast; any other code is shown as
                            // raw text.
                            if (code == 408) {
                                showToast(getCurrentActivity(), R.string.network_is_not_available);
                            } else {
                                showToast(getCurrentActivity(), "on failed:" + code);
                            }
                            promise.reject(IMDReactBridgeEnum.updateUserNotifyState.name(), "onFailed", Arguments.createMap());
                        }

                        @Override
                        public void onException(Throwable exception) {
                            showToast(getCurrentActivity(), exception.getMessage());
                            promise.reject(IMDReactBridgeEnum.updateUserNotifyState.name(), "onException", Arguments.createMap());
                        }
                    });
        } else {
            promise.reject(IMDReactBridgeEnum.updateUserNotifyState.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * 设置当前视图方向
     */
    @ReactMethod
    public void setInterfaceOrientation(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            try {
                HashMap dataMap = (HashMap) paramsMap.get("data");
                int orientations = ((Double) dataMap.get("orientation")).intValue();
                if (orientations == 1) {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(IMDReactBridgeEnum.setInterfaceOrientationNative.name(), e.toString(), Arguments.createMap());
            }
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.setInterfaceOrientationNative.name(), "data is nil", Arguments.createMap());
        }
    }

    /**
     * 群 NotifyState
     */
    @ReactMethod
    public void updateTeamNotifyState(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap resMap = (HashMap) paramsMap.get("data");
            String teamId = (String) resMap.get("teamId");
            Boolean notifyState = (Boolean) resMap.get("notifyState");
            TeamMessageNotifyTypeEnum type = notifyState ? TeamMessageNotifyTypeEnum.All : TeamMessageNotifyTypeEnum.Mute;
            NIMClient.getService(TeamService.class).muteTeam(teamId, type)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            showToast(getCurrentActivity(), AndroidKit.getString((notifyState) ? R.string.toast_open_msg_notify : R.string.toast_close_msg_notify));
                            promise.resolve(promiseResolveSuccess());
                        }

                        @Override
                        public void onFailed(int code) {
                            showToast(getCurrentActivity(), "on failed:" + code);
                            promise.reject(IMDReactBridgeEnum.updateTeamNotifyState.name(), "onFailed", Arguments.createMap());
                        }

                        @Override
                        public void onException(Throwable exception) {
                            showToast(getCurrentActivity(), exception.getMessage());
                            promise.reject(IMDReactBridgeEnum.updateTeamNotifyState.name(), "onException", Arguments.createMap());
                        }

                    });
        } else {
            promise.reject(IMDReactBridgeEnum.updateTeamNotifyState.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Returns the stored update record and its server URL set; with no stored record the call
     * rejects.
     */
    @ReactMethod
    public void apiBasicInfo(ReadableMap body, Promise promise) {

        Update update = Source.imdRepository.getUpdate();
        if (update != null) {
            WritableMap info = Arguments.createMap();
            info.putString("versionName", update.getVersionName());
            info.putString("downloadUrl", update.getDownloadUrl());
            info.putString("serverUrl", update.getServerUrl());
            info.putString("serverTips", update.getServerTips());
            info.putInt("pipeline", update.getPipeline());
            info.putString("versionId", update.getVersionId());
            info.putInt("isForce", update.getIsForce());


            WritableMap pipeline = Arguments.createMap();
            // The URL set is read without a null check, so a stored update must carry it.
            pipeline.putString("calApi", update.getUrls().getCalApi());
            pipeline.putString("userApi", update.getUrls().getUserApi());
            pipeline.putString("toolsApi", update.getUrls().getToolsApi());
            pipeline.putString("web", update.getUrls().getWeb());
            pipeline.putString("spaceApi", update.getUrls().getSpaceApi());
            pipeline.putString("audit", update.getUrls().getAudit());
            pipeline.putString("form", update.getUrls().getForm());
            // Update details go under data and the URL set under serverUrls, with no success key.
            WritableMap result = Arguments.createMap();
            result.putMap("data", info);
            result.putMap("serverUrls", pipeline);
            promise.resolve(result);
        } else {
            promise.reject(IMDReactBridgeEnum.apiBasicInfo.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Starts a video call to data.userId after the camera and microphone permissions are granted.
     */
    @ReactMethod
    public void sendVideoCall(ReadableMap body, Promise promise) {
        HashMap params = body.toHashMap();
        // Body and activity are checked before any permission prompt appears, so a bad call never
        // shows a dialog.
        if (!params.containsKey("data")) {
            promise.reject(IMDReactBridgeEnum.sendVideoCall.name(), "body is nil", Arguments.createMap());
            return;
        }

        if (getCurrentActivity() == null) {
            promise.reject(IMDReactBridgeEnum.sendVideoCall.name(), "getCurrentActivity is nil", Arguments.createMap());
            return;
        }
        XXPermissions.with(getCurrentActivity())
                // 申请多个权限
                .permission(Permission.CAMERA, Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The call starts only when all requested permissions were granted; a
                        // partial grant rejects like a denial.
                        if (all) {
                            String userId = (String) ((HashMap) params.get("data")).get("userId");
                            outOugingCall(getCurrentActivity(), userId, AVChatType.VIDEO.getValue());
                            promise.resolve(promiseResolveSuccess());
                        } else {
                            ToastHelper.showToast(getCurrentActivity(), R.string.permission_fail);
                            promise.reject(IMDReactBridgeEnum.sendVideoCall.name(), "permission fail", Arguments.createMap());
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastHelper.showToast(getCurrentActivity(), R.string.permission_fail);
                        promise.reject(IMDReactBridgeEnum.sendVideoCall.name(), "permission fail", Arguments.createMap());
                    }
                });
    }

    /**
     * Starts an audio call to data.userId after the microphone permission is granted.
     */
    @ReactMethod
    public void sendAudioCall(ReadableMap body, Promise promise) {

        if (getCurrentActivity() == null) {
            promise.reject(IMDReactBridgeEnum.sendAudioCall.name(), "getCurrentActivity is nil", Arguments.createMap());
            return;
        }

        HashMap params = body.toHashMap();
        if (!params.containsKey("data")) {
            promise.reject(IMDReactBridgeEnum.sendAudioCall.name(), "body is nil", Arguments.createMap());
            return;
        }

        XXPermissions.with(getCurrentActivity())
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Only one permission is requested here, so the grant is not checked for
                        // being complete before the call starts.
                        String userId = (String) ((HashMap) params.get("data")).get("userId");
                        outOugingCall(getCurrentActivity(), userId, AVChatType.AUDIO.getValue());
                        promise.resolve(promiseResolveSuccess());
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastHelper.showToast(getCurrentActivity(), R.string.permission_fail);
                        promise.reject(IMDReactBridgeEnum.sendAudioCall.name(), "permission fail", Arguments.createMap());
                    }
                });
    }


    /**
     * Places an outgoing call unless a one-to-one or team call is already running, in which case a
     * toast is shown and nothing is dialled.
     */
    private void outOugingCall(Activity context, String callee, int callType) {
        // 如果正在音视频，不重复拨打
        if (TeamAVChatProfile.sharedInstance().isTeamAVChatting() || AVChatProfile.getInstance().isAVChatting()) {
            android.widget.Toast.makeText(AVChatKit.getContext(), AndroidKit.getString(R.string.face_time_ing), android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // The callee's display name is looked up through UserInfoHelper so the call screen can
        // show it.
        AVChatKit.outgoingCall(getCurrentActivity(), callee, UserInfoHelper.getUserDisplayName(callee), callType, 1);
    }

    /**
     * Opens data.url in AgentWebActivity with the button, back-hook and gesture options from data.
     */
    @ReactMethod
    public void openWebURL(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String url = (String) dataMap.get("url");
            // scene defaults to an empty string; the other options are passed on as null when
            // absent.
            String scene = dataMap.containsKey("scene") ? (String) dataMap.get("scene") : "";
            String webParams = (String) dataMap.get("webParams");
            String title = (String) dataMap.get("title");
            String showBtn = (String) dataMap.get("showBtn");
            HashMap btnMap = (HashMap) dataMap.get("btnParams");
            Boolean hookBack = (Boolean) dataMap.get("hookBackBtn");
            Boolean hiddenNav = (Boolean) dataMap.get("hiddenNav");
            Boolean popGesture = (Boolean) dataMap.get("closePopGestureRecognizer");

            Activity activity = getCurrentActivity();

            // When React has no current activity, the one tracked by IMDHelper is used instead.
            if(activity == null){
                activity = IMDHelper.getInstance().getCurrentActivity();
            }

            Activity finalActivity = activity;
            // The web screen is started on the UI thread and the promise resolves without waiting
            // for it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AgentWebActivity.newInstance(finalActivity, url,webParams ,title,showBtn,JSONObject.toJSONString(btnMap),hookBack,popGesture, scene,hiddenNav);
                }
            });
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.openWebURL.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * Broadcasts the whole params map, not only data, under the "data" extra with the local action
     * "updteKMSMediaNodes".
     */
    @ReactMethod
    public void updateKnowledgeMedia(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getReactApplicationContext());
            Intent intent = new Intent();
            intent.setAction("updteKMSMediaNodes");
            intent.putExtra("data",paramsMap);
            lbm.sendBroadcast(intent);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.openWebURL.name(), "body is nil", Arguments.createMap());
        }
    }
    /**
     * The full body and promise go to IMDReactBridgeHelper, which opens the picker and settles the
     * promise.
     */
    @ReactMethod
    public void asyncOpenVideoPicker(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            IMDReactBridgeHelper.getInstance().asyncOpenVideoPicker(body,promise,getCurrentActivity(),reactContext);
        } else {
            promise.reject(IMDReactBridgeEnum.asyncOpenVideoPicker.name(), "body is nil", Arguments.createMap());
        }
    }
    /**
     * The full body and promise go to IMDReactBridgeHelper for the file picker, which settles the
     * promise.
     */
    @ReactMethod
    public void asyncOpenFilePicker(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            IMDReactBridgeHelper.getInstance().asyncOpenFilePicker(body,promise,getCurrentActivity(),reactContext);
        } else {
            promise.reject(IMDReactBridgeEnum.asyncOpenFilePicker.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Collects the notification settings: type from the repository, ring and vibrate from the
     * saved status bar config, and multiport push from the SDK.
     */
    @ReactMethod
    public void userLocalSettings(ReadableMap body, Promise promise) {
        WritableMap data = Arguments.createMap();

        data.putInt("notificationType", Source.imdRepository.getNotificationType());
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        data.putBoolean("notificationSound", statusBarNotificationConfig.ring);
        data.putBoolean("notificationShake", statusBarNotificationConfig.vibrate);
        data.putBoolean("mobileNotification", NIMClient.getService(SettingsService.class).isMultiportPushOpen());


        WritableMap writableMap = Arguments.createMap();
        writableMap.putMap("data", data);
        promise.resolve(writableMap);
    }

    /**
     * Applies each setting key found in data on its own; unknown keys are ignored and an empty
     * data map is rejected.
     */
    @ReactMethod
    public void userLocalSettingsUpdate(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.userLocalSettingsUpdate.name(), "body is nil", Arguments.createMap());
            } else {
                Iterator<String> iterator = dataMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("notificationType".equals(key)) {
                        Number value = (Number) dataMap.get(key);
                        if (value != null) {
                            Source.imdRepository.setField("field_notificationType", value.intValue());
                            // The type is stored first; 0 or 1 enables push through
                            // MixPushService, while any other value, such as 2, disables it.
                            boolean enable = (0 == value.intValue() || 1 == value.intValue());
                            setMessageNotify(getCurrentActivity(), enable);
                        }
                    } else if ("notificationSound".equals(key)) {
                        boolean on = (Boolean) dataMap.get(key);
                        setRing(on);
                    } else if ("notificationShake".equals(key)) {
                        boolean on = (Boolean) dataMap.get(key);
                        setVibrate(on);
                    } else if ("mobileNotification".equals(key)) {
                        boolean on = (Boolean) dataMap.get(key);
                        updateMultiportPushConfig(getCurrentActivity(), on);
                    }
                }
                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.userLocalSettingsUpdate.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * Opens a cloud space file through IMDHelper using data.fileName and data.fileId.
     */
    @ReactMethod
    public void openSpaceFile(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.openSpaceFile.name(), "body is nil", Arguments.createMap());
            } else {
                String fileId = (String) dataMap.get("fileId");
                String fileName = (String) dataMap.get("fileName");

                IMDHelper.OpenSpaceFile(getCurrentActivity(), fileName, fileId);

                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.openSpaceFile.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Opens a PDF viewer for data.path; period must be present, because it is turned into the page
     * count per loading segment.
     */
    @ReactMethod
    public void openPDFWithPath(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.openPDFWithPath.name(), "body is nil", Arguments.createMap());
            } else {
                String url = (String) dataMap.get("path");
                String title = (String) dataMap.get("fileName");
                Boolean showCloseButton = (Boolean) dataMap.get("showCloseButton");
                Double splitPageNumber = (Double) dataMap.get("period");     //分段加载PDF时每段的页数

                PDFViewerActivity.newInstance(getCurrentActivity(), url, title, showCloseButton, splitPageNumber.intValue());
                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.openPDFWithPath.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Opens an office attachment through IMDHelper using relationFileId and fileName.
     */
    @ReactMethod
    public void openOfficeAttachment(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.openOfficeAttachmentNative.name(), "body is nil", Arguments.createMap());
            } else {
                String relationFileId = (String) dataMap.get("relationFileId");
                String fileName = (String) dataMap.get("fileName");

                IMDHelper.OpenAttachmentFile(getCurrentActivity(), fileName, relationFileId);

                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.openOfficeAttachmentNative.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * Starts FileDownloadActivity for data.url with an empty first argument and the given file
     * name.
     */
    @ReactMethod
    public void openFileFromURL(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.openFileFromURL.name(), "body is nil", Arguments.createMap());
            } else {
                String fileName = (String) dataMap.get("fileName");
                String url = (String) dataMap.get("url");

                FileDownloadActivity.start(getCurrentActivity(), "", fileName, url);
                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.openFileFromURL.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Resolves first, then switches the knowledge tab entry point only when MainActivity is in
     * front; entryPoint arrives as a Double.
     */
    @ReactMethod
    public void changeKMSEntrypoint(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject("changeKMSEntrypoint", "body is nil", Arguments.createMap());
            } else {
                promise.resolve(promiseResolveSuccess());
                Double entryPoint = (Double) dataMap.get("entryPoint");
                if (getCurrentActivity() instanceof MainActivity) {
                    ((MainActivity) getCurrentActivity()).updateCurrKMSPoint(entryPoint.intValue());
                }
            }
        } else {
            promise.reject("changeKMSEntrypoint", "body is nil", Arguments.createMap());
        }
    }

    /**
     * Resolves first, then switches the store tab entry point only when MainActivity is in front.
     */
    @ReactMethod
    public void changeStoreTabEntrypoint(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject("changeStoreTabEntrypoint", "body is nil", Arguments.createMap());
            } else {
                promise.resolve(promiseResolveSuccess());
                Double entryPoint = (Double) dataMap.get("entryPoint");
                if (getCurrentActivity() instanceof MainActivity) {
                    ((MainActivity) getCurrentActivity()).updateCurrStorePoint(entryPoint.intValue());
                }
            }
        } else {
            promise.reject("changeStoreTabEntrypoint", "body is nil", Arguments.createMap());
        }
    }

    /**
     * Opens a knowledge base file; when an AgentWebActivity is in front an office file is handed
     * to it by broadcast instead of opening a new screen.
     */
    @ReactMethod
    public void openKnowledgeFile(ReadableMap body, Promise promise) {
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.openSpaceFile.name(), "body is nil", Arguments.createMap());
            } else {
                String fileId = (String) dataMap.get("fileId"); //保存和打开文件使用
                String fileName = (String) dataMap.get("fileName");
                String knowledgeBaseId = (String) dataMap.get("knowledgeBaseId");
                String  knowledgeBaseFileId = (String)dataMap.get("knowledgeBaseFileId");

                // Inside AgentWebActivity, office files go out as a local "ChangeFile" broadcast
                // with all four ids so that screen can switch files; other files, and every file
                // from other screens, open through IMDHelper.
                if (getCurrentActivity() instanceof AgentWebActivity) {
                    if(IMDHelper.isOfficeFile(fileName)){
                        Intent intent = new Intent();
                        intent.putExtra("fileId",fileId);
                        intent.putExtra("fileName",fileName);
                        intent.putExtra("knowledgeBaseId",knowledgeBaseId);
                        intent.putExtra("knowledgeBaseFileId",knowledgeBaseFileId);
                        intent.setAction("ChangeFile");
                        localBroadcastManager.sendBroadcast(intent);
                    }else {
                        IMDHelper.OpenKnowledgeFile(getCurrentActivity(), fileName, fileId,knowledgeBaseId,knowledgeBaseFileId,null);
                    }
                }else {
                    IMDHelper.OpenKnowledgeFile(getCurrentActivity(), fileName, fileId,knowledgeBaseId,knowledgeBaseFileId,null);
                }
                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.OpenKnowledgeFile.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Resolves before starting the collection list screen.
     */
    @ReactMethod
    public void openCollectList(ReadableMap body, Promise promise){
        promise.resolve(promiseResolveSuccess());
        CollectionListActivity.start(getCurrentActivity());
    }


    /**
     * Resolves first; when both imAccidFrom and imTidFrom are non-empty, two search screens are
     * started, one per session type.
     */
    @ReactMethod
    public void searchMsgWithSession(ReadableMap body, Promise promise){
        promise.resolve(promiseResolveSuccess());
        if(body.hasKey("data")){
            ReadableMap map = body.getMap("data");
            String imAccidFrom = map.getString("imAccidFrom");
            String imTidFrom = map.getString("imTidFrom");
            if (!TextUtils.isEmpty(imAccidFrom)) {
                SearchInSessionActivity.start(getCurrentActivity(), imAccidFrom, SessionTypeEnum.P2P);
            }
            if (!TextUtils.isEmpty(imTidFrom)) {
                SearchInSessionActivity.start(getCurrentActivity(), imTidFrom, SessionTypeEnum.Team);
            }
        }
    }
    /**
     * Resolves first, then opens the pinned message list with the three ids from data.
     */
    @ReactMethod
    public void pinListSession(ReadableMap body, Promise promise){
        promise.resolve(promiseResolveSuccess());

        if(body.hasKey("data")){
            ReadableMap map = body.getMap("data");
            String imAccid = map.getString("imAccid");
            String imAccidFrom = map.getString("imAccidFrom");
            String imTidFrom = map.getString("imTidFrom");

            PinListSessionActivity.start(getCurrentActivity(),imAccid,imAccidFrom,imTidFrom);
        }
    }

    /**
     * ACTION_DIAL only fills the number into the dialer; the user still places the call, and an
     * empty number does nothing.
     */
    @ReactMethod
    public void callPhone(ReadableMap body, Promise promise){
        promise.resolve(promiseResolveSuccess());
        if(body.hasKey("data")){
            ReadableMap map = body.getMap("data");
            String number = map.getString("number");
            if(!TextUtils.isEmpty(number)){
                String uri = "tel:" + number;
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                getCurrentActivity().startActivity(intent);
            }
        }
    }

    /**
     * Sends the calendar page title and subtitle as a global broadcast; with no current activity
     * nothing is sent but the promise still resolves.
     */
    @ReactMethod
    public void setCalendarPageTitle(ReadableMap body, Promise promise){
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            if (dataMap.size() == 0) {
                promise.reject(IMDReactBridgeEnum.setCalendarPageTitle.name(), "body is nil", Arguments.createMap());
            } else {
                String title = (String) dataMap.get("title");
                String subTitle = (String) dataMap.get("subTitle");

                Intent intent = new Intent("CalendarPageTitle_BroadcastService");
                intent.putExtra("Calendar_Title", title);
                intent.putExtra("Calendar_SubTitle", subTitle);
                if (getCurrentActivity() != null) {
                    getCurrentActivity().sendBroadcast(intent);
                }

                promise.resolve(promiseResolveSuccess());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.setCalendarPageTitle.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Resolves, then finishes the current screen.
     */
    @ReactMethod
    public void calendarSettingBack(ReadableMap body, Promise promise){
        promise.resolve(promiseResolveSuccess());
        getCurrentActivity().finish();
    }

    /**
     * Opens the system date and time settings screen from the current activity.
     */
    @ReactMethod
    public void openSystemSettingDate(ReadableMap body, Promise promise){
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        getCurrentActivity().startActivity(intent);
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * The result map is built by IMDReactBridgeEvent.GetDonotDisturbTimeParam.
     */
    @ReactMethod
    public void getDonotDisturbTime(ReadableMap body, Promise promise){
        promise.resolve(IMDReactBridgeEvent.GetDonotDisturbTimeParam(true));
    }

    /**
     * Stores do-not-disturb state in the user's IM profile extension as a disturb flag plus an end
     * time.
     */
    @ReactMethod
    public void setDonotDisturbTime(ReadableMap body, Promise promise){
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            // time is in minutes and any positive value turns it on; 30 gives now plus 1,800,000
            // ms, while 0 turns it off with the end time set to now.
            long time = (long) data.getDouble("time");
            boolean isDonotDisturbTurnOn = 0 < time;

            long endTimeMillis = System.currentTimeMillis() + time * 60 * 1000; // minutes
            NimUserInfo info = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
            if (info == null) {
                promise.reject(IMDReactBridgeEnum.setDonotDisturbTime.name(), "user info is nil", Arguments.createMap());
                return;
            }
            // The existing extension map is reused so its other entries survive; only disturb and
            // endTime are overwritten before the whole map is written as EXTEND.
            Map<String, Object> extensionMap = info.getExtensionMap();
            if (extensionMap == null) {
                extensionMap = new HashMap<>();
            }
            extensionMap.put("disturb", isDonotDisturbTurnOn ? 1 : 0);
            extensionMap.put("endTime", endTimeMillis);

            Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
            fields.put(UserInfoFieldEnum.EXTEND, extensionMap);
            NIMClient.getService(UserService.class).updateUserInfo(fields);
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.setDonotDisturbTime.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Sends a copy of the body straight back to JS as an event, so one JS part can reach another
     * through native.
     */
    @ReactMethod
    public void eventRNToNativeToRN(ReadableMap body, Promise promise){

        WritableMap data = Arguments.createMap();
        data.merge(body);

        IMDReactBridgeEvent.onIMDEventRNToNativeToRN(data);
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Returns the stored team's permission id map and memberType inside a success result.
     */
    @ReactMethod
    public void getUserPermission(ReadableMap body, Promise promise){
        WritableMap permissionData = Arguments.createMap();
        WritableMap permissionIds = Arguments.createMap();
        HashMap<String, Integer> permissionIdMap = Source.imdRepository.getTeam().getPermissionIds();
        if (permissionIdMap != null) {
            for (String key : permissionIdMap.keySet()) {
                Integer value = permissionIdMap.get(key);
                permissionIds.putInt(key, value);
            }
        }

        permissionData.putMap("permissionIds",permissionIds);
        permissionData.putInt("memberType",Source.imdRepository.getTeam().getMemberType());

        promise.resolve(promiseResolveSuccess(permissionData));
    }

    /**
     * Shows a native confirm dialog with data.msg; an empty or missing message rejects.
     */
    @ReactMethod
    public void alertMessage(ReadableMap body, Promise promise){
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            String msg = data.getString("msg");
            if(!TextUtils.isEmpty(msg)){
                ConfirmDialog dialog = new ConfirmDialog(getCurrentActivity());
                dialog.setMsg(msg);
                dialog.show();
                promise.resolve(promiseResolveSuccess());
            } else {
                promise.reject(IMDReactBridgeEnum.alertMessage.name(), "msg is nil", Arguments.createMap());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.alertMessage.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * 设置是否开启日历同步
     *
     */
    @ReactMethod
    public void setCalendarSyncToSystem(ReadableMap body, Promise promise) {
        ReadableMap data = getReadableMapData(body);
        if (data == null) {
            promise.reject(IMDReactBridgeEnum.setCalendarSyncToSystem.name(), "body is nil", Arguments.createMap());
        } else {
            int calendarSync = data.getInt("calendarSync");

            if(CalendarSync.OPEN.getValue() == calendarSync){
                if (getCurrentActivity() == null) {
                    promise.reject(IMDReactBridgeEnum.setCalendarSyncToSystem.name(), "getCurrentActivity nil", Arguments.createMap());
                    return;
                }

                XXPermissions.with(getCurrentActivity())
                        .permission(Permission.READ_CALENDAR,Permission.WRITE_CALENDAR)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    // The setting is stored only after both permissions are
                                    // granted, and the sync task then runs on the UI thread.
                                    Source.imdRepository.setField("field_calendarSync", calendarSync);
                                    getCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CalendarHelper.SyncCalendarTask();
                                        }
                                    });
                                    promise.resolve(promiseResolveSuccess());
                                } else {
                                    ToastHelper.showToast(getCurrentActivity(), R.string.permission_fail);
                                    promise.reject(IMDReactBridgeEnum.setCalendarSyncToSystem.name(), "permission_fail", Arguments.createMap());
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastHelper.showToast(getCurrentActivity(), R.string.permission_fail);
                                promise.reject(IMDReactBridgeEnum.setCalendarSyncToSystem.name(), "permission_fail", Arguments.createMap());
                            }
                        });
            }else{
                Source.imdRepository.setField("field_calendarSync", CalendarSync.CLOSE.getValue());
                promise.resolve(promiseResolveSuccess());
            }
        }
    }
    /**
     * 获取日历同步开关状态
     */
    @ReactMethod
    public void getIsCalendarSyncToSystem(ReadableMap body, Promise promise) {
        WritableMap data = Arguments.createMap();
        data.putInt("calendarSync",Source.imdRepository.getCalendarSync());

        WritableMap writableMap = Arguments.createMap();
        writableMap.putMap("data", data);
        promise.resolve(writableMap);
    }
    /**
     * 复制到本地粘贴板
     */
    @ReactMethod
    public void copyToNativeClipboard(ReadableMap body, Promise promise) {
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            String text = data.getString("text");
            try {
                ClipboardUtil.clipboardCopyText(getCurrentActivity(), text);
                promise.resolve(promiseResolveSuccess());
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(IMDReactBridgeEnum.copyToNativeClipboard.name(), e.toString(), Arguments.createMap());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.copyToNativeClipboard.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * A data object must be present even though nothing in it is read; the pasted text goes into
     * the success map under data.
     */
    @ReactMethod
    public void getNativeClipboard(ReadableMap body, Promise promise) {
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            try {
                String text = ClipboardUtil.paste(getCurrentActivity());
                WritableMap result = promiseResolveSuccess();
                result.putString("data", text);
                promise.resolve(result);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(IMDReactBridgeEnum.copyToNativeClipboard.name(), e.toString(), Arguments.createMap());
            }

        } else {
            promise.reject(IMDReactBridgeEnum.copyToNativeClipboard.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * 使用图像浏览器显示远程图像
     *
     */
    @ReactMethod
    public void showPhotoBrowser(ReadableMap body, Promise promise) {
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            try {
                ReadableArray readableArray = data.getArray("items");
                ArrayList<Object> arrayList = readableArray.toArrayList();
                // An empty item list rejects, and so does any item without relationFilePath, so
                // the gallery opens only when every item has a path.
                if (arrayList.size() < 1) {
                    promise.reject(IMDReactBridgeEnum.showPhotoBrowserNative.name(), "items is nil", Arguments.createMap());
                    return;
                }
                ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
                for (Object item : arrayList) {
                    GalleryItem galleryItem = new GalleryItem();
                    HashMap<String, Object> map = (HashMap<String, Object>) item;
                    String relationFilePath;
                    if (map.containsKey("relationFilePath")) {
                        relationFilePath = (String) map.get("relationFilePath");
                        galleryItem.setUrl(relationFilePath);
                    } else {
                        promise.reject(IMDReactBridgeEnum.showPhotoBrowserNative.name(), "relationFilePath is nil", Arguments.createMap());
                        return;
                    }

                    // 3 为视频，1 为图片
                    if (map.containsKey("relationFileType") && ((Double) map.get("relationFileType")).intValue() != 1) {
                        galleryItem.setItemType(3);
                    } else {
                        galleryItem.setItemType(1);
                    }
                    items.add(galleryItem);
                }
                int index = 0;
                if (data.hasKey("focus")) {
                    index = data.getInt("focus");
                }
                // focus is 0-based from JS and passed on plus one, so focus 0 becomes 1; the
                // current activity must be an AppCompatActivity for the cast.
                new PhotoBrowser().showPhotos((AppCompatActivity) getCurrentActivity(), items, index + 1);
                promise.resolve(promiseResolveSuccess());

            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(IMDReactBridgeEnum.showPhotoBrowserNative.name(), e.toString(), Arguments.createMap());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.showPhotoBrowserNative.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Shows a two-button alert and resolves with {cancel:true} or {commit:true} depending on the
     * button pressed.
     */
    @ReactMethod
    public void alertView(ReadableMap body, Promise promise) {
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            // Missing title, cancel and commit fall back to localized strings; message and
            // alignment fall back to empty, force and warning to false.
            String title = data.hasKey("title") ? data.getString("title") : AndroidKit.getString(R.string.alert_tip);
            String message = data.hasKey("message") ? data.getString("message") : "";
            String messageAlignment = data.hasKey("messageAlignment") ? data.getString("messageAlignment") : "";
            String cancel = data.hasKey("cancel") ? data.getString("cancel") : AndroidKit.getString(R.string.cancel);
            String commit = data.hasKey("commit") ? data.getString("commit") : AndroidKit.getString(R.string.alert_commit);
            boolean force = data.hasKey("force") ? data.getBoolean("force") : false;
            boolean warning = data.hasKey("warning") ? data.getBoolean("warning") : false;
            IMDAlertDialogFragment fragment = IMDAlertDialogFragment.newInstance(title,message,messageAlignment,cancel,commit,"",force,warning, false);

            fragment.setOnDialogButtonListener(new IMDAlertDialogFragment.OnDialogButtonListener() {
                @Override
                public void cancelButtonClicked(String editText) {
                    WritableMap communalParam = Arguments.createMap();
                    communalParam.putBoolean("cancel", true);
                    promise.resolve(communalParam);
                }

                @Override
                public void commitButtonClicked(String editText) {
                    WritableMap communalParam = Arguments.createMap();
                    communalParam.putBoolean("commit", true);
                    promise.resolve(communalParam);
                }


            });
            // The dialog is shown only from an AppCompatActivity with a fragment manager; the
            // promise waits for a button press.
            if(getCurrentActivity() != null && getCurrentActivity() instanceof AppCompatActivity
            && ((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager() != null){
                fragment.show(((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager(), "imdAlertTip");
            }
        } else {
            promise.reject(IMDReactBridgeEnum.alertViewNative.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Same as alertView but with an input field; both buttons return the typed text as editText.
     */
    @ReactMethod
    public void alertInputView(ReadableMap body, Promise promise){
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            String title = data.hasKey("title") ? data.getString("title") : AndroidKit.getString(R.string.alert_tip);
            String message = data.hasKey("message") ? data.getString("message") : "";
            String messageAlignment = data.hasKey("messageAlignment") ? data.getString("messageAlignment") : "";
            String editText = data.hasKey("editText") ? data.getString("editText") : "";
            String cancel = data.hasKey("cancel") ? data.getString("cancel") : AndroidKit.getString(R.string.cancel);
            String commit = data.hasKey("commit") ? data.getString("commit") : AndroidKit.getString(R.string.alert_commit);
            boolean force = data.hasKey("force") ? data.getBoolean("force") : false;
            boolean warning = data.hasKey("warning") ? data.getBoolean("warning") : false;

            IMDAlertDialogFragment fragment = IMDAlertDialogFragment.newInstance(title,message,messageAlignment,cancel,commit, editText,force,warning, true);

            fragment.setOnDialogButtonListener(new IMDAlertDialogFragment.OnDialogButtonListener() {
                @Override
                public void cancelButtonClicked(String editText) {
                    WritableMap communalParam = Arguments.createMap();
                    communalParam.putBoolean("cancel", true);
                    communalParam.putString("editText", editText);
                    promise.resolve(communalParam);
                }

                @Override
                public void commitButtonClicked(String editText) {
                    WritableMap communalParam = Arguments.createMap();
                    communalParam.putBoolean("commit", true);
                    communalParam.putString("editText", editText);
                    promise.resolve(communalParam);

                }
            });

            if(getCurrentActivity() != null && getCurrentActivity() instanceof AppCompatActivity
                    && ((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager() != null){
                fragment.show(((AppCompatActivity) getCurrentActivity()).getSupportFragmentManager(), "imdAlertEdit");
            }

        } else {
            promise.reject(IMDReactBridgeEnum.alertViewNative.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Shows a HUD: type 1 success, 2 error, 3 info, 4 plain status, missing type counts as 1, and
     * any other type rejects.
     */
    @ReactMethod
    public void showHUDView(ReadableMap body, Promise promise){
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {

            HashMap dataMap = (HashMap) paramsMap.get("data");
            String msg = dataMap.containsKey("message") ? (String)dataMap.get("message") : "";
            Double t = dataMap.containsKey("type") ? (Double) dataMap.get("type") : 1.0;
            svProgressHUD = new SVProgressHUD(getCurrentActivity());
            String message = msg;
            Double type = t;
            // Posted to the main looper because the HUD is shown from a call that arrives on the
            // bridge thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (type.intValue()){
                        case 1:
                            svProgressHUD.showSuccessWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Black);
                            break;
                        case  2:
                            svProgressHUD.showErrorWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Black);
                            break;
                        case 3:
                            svProgressHUD.showInfoWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Black);
                            break;
                        case 4:
                            svProgressHUD.showWithStatus(message, SVProgressHUD.SVProgressHUDMaskType.Black);
                            break;
                        default:
                            promise.reject(IMDReactBridgeEnum.showHUDView.name(), "type is not support", Arguments.createMap());
                            return;
                    }
                    promise.resolve(promiseResolveSuccess());
                }
            }, 0);
        } else {
            promise.reject(IMDReactBridgeEnum.showHUDView.name(), "body is nil", Arguments.createMap());
        }
    }


    /**
     * The dismiss runs on the main thread and only when a HUD is showing; the promise resolves
     * before that runnable runs.
     */
    @ReactMethod
    public void dismissHUDView(ReadableMap body, Promise promise){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(svProgressHUD != null && svProgressHUD.isShowing()){
                    svProgressHUD.dismissImmediately();
                    svProgressHUD = null;
                }
            }
        }, 0);
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Sends data.msg through the shared web socket; an exception from send rejects with its text.
     */
    @ReactMethod
    public void sendMessageToSocket(ReadableMap body, Promise promise){
        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            String msg = data.getString("msg");
            LogUtil.d("RN-send:", msg);
            try {
                WebSocketHandler.getInstance().send(msg);
                promise.resolve(promiseResolveSuccess());
            }catch (Exception e){
                e.printStackTrace();
                promise.reject(IMDReactBridgeEnum.sendMessageToSocketNative.name(), e.toString(), Arguments.createMap());
            }
        } else {
            promise.reject(IMDReactBridgeEnum.sendMessageToSocketNative.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Saves the two cloud folder ids into the stored team; with no data it changes nothing but
     * still resolves.
     */
    @ReactMethod
    public void saveCloudSpaceInfo(ReadableMap body, Promise promise){

        ReadableMap data = getReadableMapData(body);
        if (data != null) {
            String shareFolderId = data.getString("shareFolderId");
            String myFolderId = data.getString("myFolderId");

            Team team = Source.imdRepository.getTeam();
            team.setShareFolderId(shareFolderId);
            team.setMyFolderId(myFolderId);
            String teamJson = JSONObject.toJSONString(team);
            Source.imdRepository.setTeam(teamJson);
        }

        promise.resolve(promiseResolveSuccess());
    }
    /**
     * Reports the device brand from Build.BRAND.
     */
    @ReactMethod
    public void getDeviceInfo(ReadableMap body, Promise promise){
        WritableMap data = Arguments.createMap();
        data.putString("device", Build.BRAND);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putMap("data", data);
        writableMap.putBoolean("success", true);
        promise.resolve(writableMap);
    }

    /**
     * Opens the media node screen; nodeInfo and every list entry are round-tripped through JSON
     * into IMDMediaNodeInfo objects.
     */
    @ReactMethod
    public void openKnowledgeMedia(ReadableMap body, Promise promise){
        HashMap<String, Object> paramsMap = body.toHashMap();
        if (paramsMap.containsKey("data")) {
            HashMap dataMap = (HashMap) paramsMap.get("data");
            String knowledgeBaseId = (String)dataMap.get("knowledgeBaseId");
            HashMap nodeR = (HashMap) dataMap.get("nodeInfo");
           String nodeStr = convertReadableMap(nodeR);
            IMDMediaNodeInfo nodeInfo = JSONObject.parseObject(nodeStr,IMDMediaNodeInfo.class);

            ArrayList<HashMap> list = (ArrayList<HashMap>)dataMap.get("list");
            ArrayList<IMDMediaNodeInfo> nodeList = new ArrayList<>();

            for(HashMap node:list){
                String tmp = convertReadableMap(node);
               IMDMediaNodeInfo t =  JSONObject.parseObject(tmp,IMDMediaNodeInfo.class);
                nodeList.add(t);
            }

            MediaNodesActivity.start(getCurrentActivity(),knowledgeBaseId,nodeInfo,nodeList);
        }
        promise.resolve(promiseResolveSuccess());
    }

    /**
     * Opens the system picker for any file type; the upload settings are first saved on the screen
     * that will receive the result.
     */
    @ReactMethod
    public void androidUploadFileFromNative(ReadableMap body, Promise promise){
        ReadableMap data = getReadableMapData(body);
        // folderId is required and uploadType must be present, since getInt is called on it.
        if (data != null && data.getString("folderId") != null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            HashMap params = new HashMap();
            String folderId = data.getString("folderId");
            int uploadType = data.getInt("uploadType");

            params.put("uploadType",uploadType);
            params.put("folderId",folderId);

            // Only MainActivity and RnActivity receive the parameters and start the picker with
            // request code 9; from other screens nothing opens but the promise resolves.
            if (getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) getCurrentActivity()).setUploadParams(params);
                getCurrentActivity().startActivityForResult(
                        intent,
                        9);
            } else if (getCurrentActivity() instanceof RnActivity) {
                ((RnActivity) getCurrentActivity()).setUploadParams(params);
                getCurrentActivity().startActivityForResult(
                        intent,
                        9);
            }

            promise.resolve(promiseResolveSuccess());
        }else {
            promise.reject(IMDReactBridgeEnum.androidUploadFileFromNative.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Runs a shortcut by module id or entry point, at least one of which must be given, with an
     * optional action map.
     */
    @ReactMethod
    public void execShortcuts(ReadableMap body, Promise promise){
        final ReadableMap data = getReadableMapData(body);
        if (data != null) {
            Integer moduleId = null;
            Integer entryPoint = null;
            if(data.hasKey("entryPoint")){
                entryPoint = data.getInt("entryPoint");
            }
            if(data.hasKey("moduleId")){
                moduleId = data.getInt("moduleId");
            }
            if(entryPoint == null && moduleId == null){
                promise.reject(IMDReactBridgeEnum.execShortcuts.name(), "entryPoint && moduleId all nil", Arguments.createMap());
                return;
            }

            ReadableMap action = null;
            if(data.hasKey("action")){
                action = data.getMap("action");
            }
            HashMap dataMap = null;
            if(action != null){
                dataMap = action.toHashMap();
            }

            // The shortcut runs on the UI thread and only when MainActivity is in front; elsewhere
            // the call resolves without effect.
            if(getCurrentActivity() instanceof MainActivity){
                Integer finalModuleId = moduleId;
                Integer finalEntryPoint = entryPoint;
                HashMap finalDataMap = dataMap;
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)getCurrentActivity()).execShortcuts(finalModuleId, finalEntryPoint, finalDataMap);
                    }
                });

            }
            promise.resolve(promiseResolveSuccess());
        } else {
            promise.reject(IMDReactBridgeEnum.execShortcuts.name(), "body is nil", Arguments.createMap());
        }
    }

    /**
     * Returns the nested data map, or null when the body has no data key.
     */
    private ReadableMap getReadableMapData(ReadableMap body) {
        if (body.hasKey("data")) {
            return body.getMap("data");
        }
        return null;
    }


    /**
     * Saves the ring flag, copies it into the stored status bar config and then gives that config
     * to the SDK so new notifications use it.
     */
    private void setRing(boolean on) {
        UserPreferences.setRingToggle(on);
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        config.ring = on;
        UserPreferences.setStatusConfig(config);
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    /**
     * Same steps as setRing for vibration: preference toggle, stored config, then the SDK update.
     */
    private void setVibrate(boolean on) {
        UserPreferences.setVibrateToggle(on);
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        config.vibrate = on;
        UserPreferences.setStatusConfig(config);
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    /// 多端推送配置
    private void updateMultiportPushConfig(Activity activity, boolean multiportPushOpen){

        // The SDK result is only reported by toast; the calling promise was already resolved by
        // userLocalSettingsUpdate.
        NIMClient.getService(SettingsService.class).updateMultiportPushConfig(multiportPushOpen).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                showToast(activity, AndroidKit.getString(R.string.setting_success));
            }

            @Override
            public void onFailed(int code) {
                showToast(activity, AndroidKit.getString(R.string.setting_fail) + ":" + code);

            }

            @Override
            public void onException(Throwable exception) {
                showToast(activity, exception.getMessage());
            }
        });
    }


    /**
     * 消息通知
     */
    private void setMessageNotify(Activity activity,boolean checkState) {

        // Enables or disables push through MixPushService; code 416 shows the too-frequent toast,
        // code 2 is silent and other failures show the update-failed toast.
        NIMClient.getService(MixPushService.class).enable(checkState).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                showToast(activity, R.string.user_info_update_success);
            }

            @Override
            public void onFailed(int code) {
                if (code == 416) {
                    showToast(activity, R.string.operation_too_frequent);
                } else if (code != 2) {
                    showToast(activity, R.string.user_info_update_failed);
                }
            }

            @Override
            public void onException(Throwable exception) {
                showToast(activity, exception.getMessage());
            }
        });
    }
    /**
     * Runs on the current activity's UI thread but shows the toast with the activity passed in; a
     * current activity is required, as requireNonNull throws without one.
     */
    private void showToast(Activity activity, String msg) {
        Objects.requireNonNull(getCurrentActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(activity, msg);
            }
        });
    }
    /**
     * Same as the string version, for a string resource id.
     */
    private void showToast(Activity activity, int resId) {
        Objects.requireNonNull(getCurrentActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(activity, resId);
            }
        });
    }

    /**
     * Serialises a map from toHashMap to JSON text; a null map gives "{}".
     */
    public static String convertReadableMap(HashMap readMap) {
        if (readMap != null) {
            return JSONObject.toJSONString(readMap);
        }
        return "{}";
    }

    /**
     * Public accessor for React's current activity.
     */
    public Activity getTopActivity(){
        return getCurrentActivity();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, not by the Java class name.
        return "ReactBridgeModule";
    }
}
