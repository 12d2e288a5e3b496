/*
 * Acts as the launch gate. When the process first starts (static firstEnter), it shows a splash
 * background and runs a version check in onResume. If the app is up to date, or the check fails,
 * afterCheckForUpdates waits for UIKit to finish initialising and then either handles the current
 * intent or opens the login screen. onIntent sends users with no account to login. Otherwise it
 * forwards NIM notification, FCM and AV-call intents to MainActivity, and showMainActivity turns
 * share/view intents into extras. An outdated version instead shows UpdateFragment and stops the
 * flow there.
 */
package com.calrelor.im.droid.presentation.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Update;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.CheckForUpdatesTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.common.util.UriCategory;
import com.calrelor.im.droid.presentation.common.util.sys.SysInfoUtil;
import com.calrelor.im.droid.presentation.login.LoginActivity;
import com.calrelor.im.droid.presentation.main.fragment.UpdateFragment;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 欢迎界面。
 * <p/>
 * 判断程序可运行状态（是否已登录），根据状态迁移到登陆界面或者是主界面
 */
public class WelcomeActivity extends UI {

	private static final String TAG = "WelcomeActivity";

	/**
	 * Static, so it outlives activity instances within the process. Only afterCheckForUpdates sets
	 * it to false, after which later launches skip the splash and the version check.
	 */
	private static boolean firstEnter = true; // 是否首次进入标识

	/**
	 * True while the splash is showing. onNewIntent stores the new intent but leaves it for the
	 * onIntent call in afterCheckForUpdates.
	 */
	private boolean customSplash = false;

	public static void start(Context context, Intent extras) {

		LogUtil.i(TAG, "start");

		Intent intent = new Intent();
		intent.setClass(context, WelcomeActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, a running instance receives the intent in onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		LogUtil.i(TAG, "checkNetwork");
		if (!checkNetwork(this)) {
			return;
		}
		LogUtil.i(TAG, "DemoCache.setMainTaskLaunching");
		DemoCache.setMainTaskLaunching(true);
		if (savedInstanceState != null) {
			LogUtil.i(TAG, "setIntent(new Intent())");
			// After a recreation, the launch intent is replaced with an empty one so its
			// notification or share extras are not handled again.
			setIntent(new Intent());
		}
		if (!firstEnter) {
			LogUtil.i(TAG, "!firstEnter  onIntent()");
			onIntent();
		} else {
			LogUtil.i(TAG, "showSplashView  APP进程重新起来");
			showSplashView();
		}
	}

	private void showSplashView() {
		LogUtil.i(TAG, "首次进入，打开欢迎界面");
		getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);
		customSplash = true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent-setIntent");
		// Stored so that onIntent and showMainActivity read the newest extras through getIntent.
		setIntent(intent);
		if (!customSplash) {
			onIntent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		if (checkNetwork(this)) {
			if (firstEnter) {
				LogUtil.i(TAG, "checkForUpdates");
				// Runs on every resume until afterCheckForUpdates clears firstEnter.
				checkForUpdates(); // 版本检测
			}
		}
	}

	public void afterCheckForUpdates() {
		LogUtil.i(TAG, "afterCheckForUpdates");
		// Cleared before the wait starts, so a later onResume does not start another version
		// check.
		firstEnter = false;

		Runnable nextStep = new Runnable() {
			@Override
			public void run() {
				// 等待UIKit初始化完毕
				if (!NimUIKit.isInitComplete()) {
					LogUtil.i(TAG, "wait for uikit cache!");
					// Reposts this same Runnable and checks again every 100 ms until UIKit is
					// ready.
					new Handler().postDelayed(this, 100);
					return;
				}
				customSplash = false;
				if (canAutoLogin()) { // 判断SDK token local是否为空
					LogUtil.i(TAG, "canAutoLogin");
					onIntent(); // 已登录过,处理过来的请求
				} else {
					LogUtil.i(TAG, "LoginActivity.start");
					LoginActivity.start(WelcomeActivity.this);  // 没登录过用户来到登录界面
					finish();
				}
			}
		};

		if (customSplash) {
			// Keeps the splash visible for at least 1000 ms; without a custom splash, the next
			// step runs immediately.
			new Handler().postDelayed(nextStep, 1000);
		} else {
			nextStep.run();
		}
	}

	@Override
	public void finish() {
		LogUtil.i(TAG, "finish");
		super.finish();
		// (0, 0) turns off the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
		DemoCache.setMainTaskLaunching(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Throws away everything the superclass saved, including fragment state, so a recreated
		// instance starts empty.
		outState.clear();
	}

	// 版本检测
	private void checkForUpdates() {

		UseCaseHandler.getInstance().execute(new CheckForUpdatesTask(), UseCaseRequestFactory.buildUpdateRequest(), new UseCase.UseCaseCallback<UseCaseResponse<Update>>() {
			@Override
			public void onSuccess(UseCaseResponse<Update> response) {

				Update data = response.getData();

				// The method handles the successful result: an isLatest value of 1 continues
				// startup, and any other value shows UpdateFragment.
				checkForUpdatesError(data);
				LogUtil.i(TAG, "checkForUpdatesError");
			}

			@Override
			public void onError(String data) {
				AndroidKit.toast(data);
				// A failed check does not block startup; after the toast, startup continues as if
				// the version were current.
				afterCheckForUpdates();
				LogUtil.i(TAG, "afterCheckForUpdates");
			}
		});
	}

	private void checkForUpdatesError(Update data) {
		if (1 == data.getIsLatest()) {
			afterCheckForUpdates();
		} else {
			UpdateFragment updateFragment = UpdateFragment.newInstance(data);
			switchContent(updateFragment, "UpdateFragment", false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key never reaches super.onKeyDown. The method returns false while
			// UpdateFragment is attached and true otherwise.
			return getSupportFragmentManager().findFragmentByTag("UpdateFragment") == null;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static boolean checkNetwork(Context context) {
		return true;
	}

	/**
	 * ***************************************** 欢迎页面处理阶段 *****************************************
	 */

	private void onIntent() {

		LogUtil.i(TAG, "onIntent...");
		// 判断登录状态
		if (TextUtils.isEmpty(DemoCache.getAccount())) {
			LogUtil.i(TAG, "DemoCache.getAccount()" + DemoCache.getAccount());
			// 判断是否已经有其他的Task处于登录状态
			if (!SysInfoUtil.stackResumed(this)) {
				LoginActivity.start(this);
			}
			finish();
		} else {
			LogUtil.i(TAG, "已经登录过了，处理过来的请求");
			Intent intent = getIntent();
			if (intent != null) {
				// The checks run in priority order (NIM notification, then FCM payload, then AV
				// call), and the first match skips the share/view handling below.
				if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
					LogUtil.i(TAG, "parseNotifyIntent");
					parseNotifyIntent(intent);
					return; // 不再继续处理MAIN的流程
				} else if (NIMClient.getService(MixPushService.class).isFCMIntent(intent)) {
					LogUtil.i(TAG, "parseFCMNotifyIntent");
					parseFCMNotifyIntent(NIMClient.getService(MixPushService.class).parseFCMPayload(intent));
					return; // 不再继续处理MAIN的流程
				} else if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION) || intent.hasExtra("INTENT_ACTION_AVCHAT")) {
					LogUtil.i(TAG, "parseNormalIntent");
					parseNormalIntent(intent);
					return; // 不再继续处理MAIN的流程
				}
			}

			// Without an intent after the first launch, the screen closes without opening
			// MainActivity.
			if (!firstEnter && intent == null) {
				finish();
			} else {
				LogUtil.i(TAG, "showMainActivity");
				showMainActivity();
			}
		}
	}

	/**
	 * 判断是否可以自动登录
	 */
	private boolean canAutoLogin() {
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();
		// The log records only whether the token is empty, never its value.
		LogUtil.i(TAG, "get local sdk token =" + (TextUtils.isEmpty(token) ? "empty" : "***"));

		// Both values are required, and an empty string counts as missing.
		return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
	}

	/**
	 * 解析通知消息
	 */
	private void parseNotifyIntent(Intent intent) {
		ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
		// When several messages are bundled, MainActivity opens with no target; a single message
		// is forwarded as the notification content.
		if (messages == null || messages.size() > 1) {
			showMainActivity(null);
		} else {
			showMainActivity(new Intent()
					.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages.get(0)));
		}
	}

	/**
	 * 解析推送消息
	 */
	private void parseFCMNotifyIntent(String result) {
		Map<String, String> payload = JSON.parseObject(result, Map.class);

		String sessionID = payload.get("sessionID");
		String sessionType = payload.get("sessionType");

		if ((sessionID == null) || (sessionType == null)) {
			showMainActivity(null);
		} else {
			// The empty message carries only the session id and the session type, which is parsed
			// as an integer and mapped through SessionTypeEnum.typeOfValue.
			IMMessage message = MessageBuilder.createEmptyMessage(sessionID, SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)), 0L);
			showMainActivity(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
		}

	}

	/**
	 * 处理音视频通话请求
	 */
	private void parseNormalIntent(Intent intent) {
		showMainActivity(intent);
	}

	private void showMainActivity() {

		String action = getIntent().getAction();
		String type = getIntent().getType();

		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);

		// Starts with the raw data string, which is replaced by a resolved path when the intent
		// has a data Uri.
		String filePath = getIntent().getDataString();
		if (getIntent().getData() != null) {
			filePath = UriCategory.pathFromUri(getIntent().getData(), this);
		}

		// A null path is passed as an empty string.
		String fileName = UriCategory.getFileRealNameFromPath(filePath == null ? "" : filePath);

		// Only SEND and VIEW intents are turned into extras; any other action, or a missing MIME
		// type, opens MainActivity with no extras.
		if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {

			if (type == null) {
				showMainActivity(null);
			} else {

				Intent intent = new Intent();

				intent.putExtra("APP_APP_ACTION", action);
				intent.putExtra("APP_APP_ACTION_TYPE", type);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra("APP_APP_ACTION_PATH", filePath);
				intent.putExtra("APP_FILE_NAME", fileName);

				// For images and video, the Uri comes from EXTRA_STREAM, falling back to the
				// intent data. For other non-text types without a path, the first ClipData item is
				// used.
				if (!type.contains("text")) {
					if (type.contains("video") || type.contains("image")) {
						Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
						if (uri == null) {
							uri = getIntent().getData();
						}
						filePath = UriCategory.pathFromUri(uri, this);

						fileName = UriCategory.getFileRealNameFromUri(this, uri);

						intent.putExtra("APP_FILE_NAME", fileName);

					} else if (filePath == null) {
						Uri uri = getIntent().getClipData().getItemAt(0).getUri();
						filePath = UriCategory.pathFromUri(uri, this);

						fileName = UriCategory.getFileRealNameFromUri(this, uri);
						intent.putExtra("APP_FILE_NAME", fileName);
					}

					filePath = UriCategory.getFilePathDecodeURL(filePath);
					if (filePath.startsWith("file://")) {
						filePath = filePath.replaceFirst("file://", "");
					}

					intent.putExtra("APP_APP_ACTION_PATH", filePath);

					if (fileName != null && filePath != null) {
						// When both a name and a path are known, the MIME type extra is replaced
						// by "file".
						intent.putExtra("APP_APP_ACTION_TYPE", "file");
					}
				}

				showMainActivity(intent);
			}
		} else {
			showMainActivity(null);
		}
	}

	private void showMainActivity(Intent intent) {
		// A null intent starts MainActivity with no extras; the welcome screen then closes.
		MainActivity.start(WelcomeActivity.this, intent);
		finish();
	}
}
