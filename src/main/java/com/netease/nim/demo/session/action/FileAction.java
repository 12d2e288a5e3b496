/*
 * Input-panel action that uploads a user-picked file for the current chat session. A click
 * requests storage-read permission and, once granted, opens the system content picker. The picked
 * Uri returns in onActivityResult, which resolves its path, display name and extension and builds
 * scene parameters from the session type. It then asks a config task for upload settings, fills
 * them with the file details and hands them to FileTransferUtil. The upload callbacks drive one
 * progress dialog: they update its text while sending, dismiss it on error, and on success copy
 * the source into local file storage before dismissing it.
 */
package com.netease.nim.demo.session.action;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.calrelor.im.R;
import com.calrelor.im.droid.domian.FileTransfer.FileTransferUtil;
import com.calrelor.im.droid.domian.S3.S3Util;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.FileTransferConfigTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.presentation.common.util.UriCategory;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.file.browser.FileBrowserActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FileAction extends BaseAction {

    public FileAction() {
        super(R.drawable.message_plus_file_selector, R.string.input_panel_file);
    }

    private void chooseFile() {

        FileBrowserActivity.startActivityForResult(getActivity(), makeRequestCode(3));
    }

    @Override
    public void onClick() {
        // The picker is only launched from onGranted. Denial ends the flow with a toast, so
        // onActivityResult is never reached in that case.
        XXPermissions.with(getActivity())
                // 申请单个权限
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        getActivity().startActivityForResult(intent, makeRequestCode(3));
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastHelper.showToast(getActivity(), R.string.permission_fail);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the filesystem path (used for duration and the later copy) and the display name
        // (used for the upload name and extension) come from the returned Uri.
        if (requestCode == 3) {
            Uri uri = data.getData();
            String path = UriCategory.pathFromUri(uri, getActivity());
            final File file = new File(path);
            String name = UriCategory.getFileRealNameFromUri(getActivity(), uri);
            // The extension is the text after the last dot. For example, "a.tar.gz" splits into a,
            // tar, gz and gives "gz", while "README" has no dot and gives "".
            String type = name.contains(".") ? name.split("\\.")[name.split("\\.").length - 1] : "";
            Map<String, Object> params = new HashMap<>();
            // Scene type 5 is used for P2P sessions and 6 for all others. toId is always the
            // session account. imTid stays empty for P2P and repeats the account otherwise.
            int sceneType = 6;
            if (getSessionType() == SessionTypeEnum.P2P) {
                sceneType = 5;
                params.put( "toId", getAccount() );
                params.put( "imTid", "" );
            } else {
                params.put( "toId", getAccount() );
                params.put( "imTid", getAccount() );
            }
            // The duration is read from the resolved local path and sent along with the upload
            // parameters.
            params.put( "duration", IMDHelper.getAudioDuration( path ) );
            // The dialog cannot be cancelled by the user. It closes in the upload success or
            // an error callback.
            DialogMaker.showProgressDialog(getActivity(), AndroidKit.getString(R.string.please_wait), false);
            // 获取配置
            UseCaseHandler.getInstance().execute(
                    new FileTransferConfigTask(),
                    UseCaseRequestFactory.buildUploadFileParamsRequest( name, sceneType, (HashMap)params),
                    new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
                        @Override
                        public void onSuccess(UseCaseResponse<OssConfig> response) {
                            OssConfig config = response.getData();
                            // The server config does not carry the file details, so these four
                            // setters fill them in before upload. FileTransferUtil reads the file
                            // from fileDir, which holds the absolute local path.
                            config.setFileName( name );
                            config.setFileDir( file.getAbsolutePath() );
                            config.setSceneName( "file" );
                            config.setFileExt( type );
                            FileTransferUtil.upload(config, getActivity(),
                                    new FileTransferUtil.IMDTransferListener() {
                                        @Override
                                        public void onSuccess(File sourceFile, OssConfig ossConfig) {
                                            // Each transfer callback posts its work with
                                            // runOnUiThread because it updates the progress dialog
                                            // and toasts, which belong on the activity's main
                                            // thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The copy is named fileId plus the file name with
                                                    // the extension pattern removed, e.g. "abc" and
                                                    // "report.pdf" give "abcreport". Only a trailing
                                                    // "." plus the extension is removed.
                                                    String newPath = StorageUtil.getWritePath(config.getFileId() + config.getFileName().replaceAll(Pattern.quote("." +
                                                                    type.toString()) + "$", ""),
                                                            StorageType.TYPE_FILE);
                                                    // The copy source is the same fileDir that was
                                                    // uploaded. The dialog is dismissed only after the
                                                    // copy returns, so it stays visible during the copy.
                                                    S3Util.copyFile(config.getFileDir(), newPath );
                                                    DialogMaker.dismissProgressDialog();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgressChanged(float progressRate) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The rate is scaled and truncated to an int. For
                                                    // example, 0.427 gives 42, shown as the sending text
                                                    // followed by "，42%".
                                                    DialogMaker.updateLoadingMessage(AndroidKit.getString(R.string.sending) + "，" +
                                                            ((int) (progressRate * 100))  + "%");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Dismissing the dialog here is the only way out of
                                                    // an upload failure, because the dialog cannot be
                                                    // cancelled by the user.
                                                    DialogMaker.dismissProgressDialog();
                                                    AndroidKit.toast(errorMessage.toString() );
                                                }
                                            });

                                        }
                                    });
                        }

                        @Override
                        public void onError(String error) {
                            // A failure while fetching the config ends the flow before any upload
                            // starts.
                            DialogMaker.dismissProgressDialog();
                            AndroidKit.toast( error );
                        }
                    });
        }
    }
}
