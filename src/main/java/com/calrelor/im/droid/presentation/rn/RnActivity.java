/*
 * Shows a React Native page under a toolbar, configured entirely by the "launchOptions" bundle
 * that the static start helpers put on the intent. onCreate reads that bundle to set the toolbar,
 * the back-gesture flag and the entry point, then mounts the React fragment. Resume and pause
 * report the entry point to the bridge. Every helper starts this activity for a result, so finish
 * can pass a decreasing finishNum back to the previous one and a chain of these screens can close
 * together. A picked file returned under request code 9 is uploaded using parameters stored
 * earlier through setUploadParams.
 */
package com.calrelor.im.droid.presentation.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.FileTransferConfigTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.domian.oss.OssService;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEntryPoint;
import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.common.ui.rn.IDMReactFragment;
import com.calrelor.im.droid.presentation.common.util.UriCategory;
import com.calrelor.im.droid.presentation.common.util.Watermark;
import com.calrelor.im.droid.presentation.utilities.ActivityUtils;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.io.File;
import java.util.HashMap;

/**
 * Hosts one React Native page ("CalrelorReactNative") configured by the "launchOptions" extra. Back
 * presses, permission requests and activity results are handed to reactFragment.
 */
public class RnActivity extends UI implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, OssService.Config {
    /**
     * Request code used by every start helper; onActivityResult uses it to recognise a result
     * coming back from a child RnActivity.
     */
    public static final int RNACVIVITY_REQUEST_SEND = 1101;
    /**
     * When passed as type to the three-argument start, onCreate and finish apply the bottom in/out
     * transition.
     */
    public static final int ANIM_TYPE_BOTTOM = 1;
    private static final String TAG = RnActivity.class.getSimpleName();
    private FrameLayout space;
    private IDMReactFragment reactFragment;
    /**
     * Number of screens still to close; finish sends it back decremented, and onActivityResult
     * continues the chain.
     */
    private int finishNum = 0;
    /**
     * Read from the "entrypoint" launch option, which is 0 when absent, and reported to the bridge
     * on every resume and pause.
     */
    private int entryPoint = 0;
    /**
     * When set, onDestroy clears the team call profile's invite accounts.
     */
    private boolean return2TeamAVChat;
    private boolean navigationBackGesture = true;//在rn界面中是否响应手势返回
    private int animType;
    /**
     * A null map means a file returned under request code 9 is ignored; uploadFile adds "duration"
     * and casts "uploadType" to Integer, so that entry must hold an Integer.
     */
    private HashMap uploadParams;

    public void setUploadParams(HashMap uploadParams) {
        this.uploadParams = uploadParams;
    } // 文件上传后临时参数

    /**
     * Opens the contact chooser page with groups allowed; the context must be an Activity because
     * of the cast, and the result comes back under RNACVIVITY_REQUEST_SEND.
     */
    public static void startChooseContact(Context context) {
        Bundle bundle = IMDReactBridgeEntryPoint.ChooseContact.getBundle();
        Bundle extraData = new Bundle();
        extraData.putBoolean("needGroup", true);
        extraData.putString("confirmTitle", AndroidKit.getString(R.string.choose));
        bundle.putString("navigationTitle", AndroidKit.getString(R.string.choose_member_title));
        // The key is spelled exactly as onParseIntent reads it, so changing either one breaks the
        // match.
        bundle.putBoolean("retrun2TeamAVChat", false);
        bundle.putBundle("data", extraData);
        Intent intent = new Intent();

        intent.putExtra("launchOptions", bundle);
        intent.setClass(context, RnActivity.class);
        ((Activity) context).startActivityForResult(intent, RNACVIVITY_REQUEST_SEND);
    }

    public static void start(Context context, Bundle launchOptions) {
        Intent intent = new Intent();
        intent.putExtra("launchOptions", launchOptions);
        intent.setClass(context, RnActivity.class);
        ((Activity) context).startActivityForResult(intent, RNACVIVITY_REQUEST_SEND);
    }

    /**
     * Stores type both inside launchOptions, where the React page can read it, and as the animType
     * extra read by onCreate; the caller's bundle is modified in place.
     */
    public static void start(Context context, Bundle launchOptions, int type) {
        Intent intent = new Intent();
        launchOptions.putInt("type", type);
        intent.putExtra("launchOptions", launchOptions);
        intent.putExtra("animType", type);
        intent.setClass(context, RnActivity.class);
        ((Activity) context).startActivityForResult(intent, RNACVIVITY_REQUEST_SEND);
    }

    public int getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    public int getEntryPoint() {
        return entryPoint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to 0, so only an explicit ANIM_TYPE_BOTTOM selects the bottom transition.
        animType = getIntent().getIntExtra("animType", 0);
        setAnimType();
        super.onCreate(savedInstanceState);
        translucentStatus();
        setContentView(R.layout.rn_activity);
        Watermark.getInstance().show(this); //显示水印
        updateToolbar();
        // The extra is required, because onParseIntent reads from it without a null check.
        Bundle launchOptions = getIntent().getBundleExtra("launchOptions");
        onParseIntent(launchOptions);
        openRn(launchOptions);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //将进入该rn页面事件给hybrid
        IMDReactBridgeEvent.onViewWillAppear(entryPoint);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //将rn页面隐藏事件给hybrid
        IMDReactBridgeEvent.onViewWillDisappear(entryPoint);
    }

    private void setAnimType() {
        if (ANIM_TYPE_BOTTOM == animType) {
            // overridePendingTransition only affects the transition of the startActivity or finish
            // call just made, which is why finish calls this after super.finish.
            overridePendingTransition(R.anim.bottom_in,
                    R.anim.bottom_out);
        }


    }

    @Override
    public void finish() {
        // Every finish reports finishNum minus one as RESULT_OK; with the default of 0 the parent
        // receives -1 and stays open.
        Intent intent = new Intent();
        setFinishNum(finishNum - 1);
        intent.putExtra("finishNum", finishNum);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        setAnimType();
    }

    private void updateToolbar() {
        ToolBarOptions options = new ToolBarOptions();
        options.isNeedNavigate = true;
        options.navigateId = R.drawable.nim_actionbar_dark_back_icon;
        options.titleId = R.string.app_name;
        options.logoId = 0;
        setToolBar(R.id.toolbar, options);
    }

    private void updateSpace() {
        // Sizes the spacer view to the status bar height; onParseIntent calls this only when the
        // toolbar is visible.
        space = (FrameLayout) findView(R.id.space);
        ViewGroup.LayoutParams params = space.getLayoutParams();
        params.height = getStatusBarHeight();
        space.setLayoutParams(params);
    }

    private void onParseIntent(Bundle launchOptions) {
        boolean navigationBarHidden = launchOptions.getBoolean("navigationBarHidden", false);
        // Defaults to true; false makes both the system back press and React's default back do
        // nothing.
        navigationBackGesture = launchOptions.getBoolean("navigationBackGesture", true);
        if (navigationBarHidden) {
            getToolBar().setVisibility(View.GONE);
        } else {
            updateSpace();
            getToolBar().setVisibility(View.VISIBLE);
        }
        String navigationTitle = launchOptions.getString("navigationTitle");
        if (!TextUtils.isEmpty(navigationTitle)) {
            getToolBar().setTitle(navigationTitle);
        }
        return2TeamAVChat = launchOptions.getBoolean("retrun2TeamAVChat", false);

        entryPoint = launchOptions.getInt("entrypoint");
    }

    private void openRn(Bundle launchOptions) {
        IDMReactFragment.Builder builder = new IDMReactFragment.Builder();
        builder.setComponentName("CalrelorReactNative");
        builder.setLaunchOptions(launchOptions);
        reactFragment = builder.build();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), reactFragment, R.id.container, TAG);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when the JS side does not consume back; the press reaches the
        // fragment only when back gestures are enabled.
        if (navigationBackGesture) {
            reactFragment.onBackPressed();
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        reactFragment.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results return early, so the React fragment only receives RESULT_OK results.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 9 carries a picked file URI; it is uploaded only if setUploadParams was
        // called, and any exception from uploadFile is shown as a toast.
        if (requestCode == 9) {
            if (uploadParams != null) {
                String filePath = UriCategory.pathFromUri(data.getData(), this);
                if (filePath != null) {
                    try {
                        uploadFile(new File(filePath));
                    } catch (Exception e) {
                        AndroidKit.toast(e.toString());
                    }
                }
            }
        } else if (requestCode == RnActivity.RNACVIVITY_REQUEST_SEND) {
            // A child with finishNum 3 returns 2, so this screen sets 2 and finishes returning 1.
            // Its parent then finishes returning 0, and the next parent stays open because 0 is
            // not above 0, so three screens close.
            if (data != null) {
                int num = data.getIntExtra("finishNum", 0);
                if (num > 0) {
                    setFinishNum(num);
                    finish();
                }
            }
        }
        reactFragment.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadFile(final File file) {

        // The duration is added to the shared uploadParams map before the config request is built
        // from that map.
        uploadParams.put("duration", IMDHelper.getAudioDuration(file.getPath()));
        final String fileName = file.getName();
        // Takes the text after the last dot: "voice.note.amr" splits into three pieces, giving
        // "amr". Names without a dot get an empty extension.
        String filExt = fileName.contains(".") ? fileName.split("\\.")[fileName.split("\\.").length - 1] : "";
        final String finalFilExt = filExt;

        // Fetches the upload configuration asynchronously. On success it fills in the file name,
        // absolute path, scene and extension, then FileTransferUtil uploads with this activity
        // passed as the callback target.
        UseCaseHandler.getInstance().execute(new FileTransferConfigTask(),
                UseCaseRequestFactory.buildUploadFileParamsRequest(fileName, (Integer) uploadParams.get("uploadType"), uploadParams),
                new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<OssConfig> response) {
                        OssConfig ossConfig = response.getData();
                        ossConfig.setFileName(fileName);
                        ossConfig.setFileDir(file.getAbsolutePath());
                        ossConfig.setSceneName("file");
                        ossConfig.setFileExt(finalFilExt);
                        FileTransferUtil.rnupload(ossConfig, RnActivity.this);

                    }

                    @Override
                    public void onError(String errorMsg) {
                        AndroidKit.toast(errorMsg);
                    }
                });
    }

    @Override
    public void get(OssConfig config) {
        config.setUpload("1");
        FileTransferUtil.rnupload(config, RnActivity.this);
    }

    @Override
    public void onBackPressed() {
        // With back gestures disabled, the system back press is ignored entirely.
        if (navigationBackGesture) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the invite accounts with null, but only for pages opened with the
        // retrun2TeamAVChat option.
        if (return2TeamAVChat) {
            TeamAVChatProfile.sharedInstance().inviteAccounts(null);
        }
    }


}
