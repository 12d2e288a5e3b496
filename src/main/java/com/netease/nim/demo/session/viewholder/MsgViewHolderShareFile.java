/*
 * Renders a chat message that carries a shared file and lets the file's owner change who may
 * access it. Binding fills in the icon, name, size and a permission label from the
 * ShareFileAttachment, and it shows the see button only on outgoing messages whose owner is the
 * current team member. Tapping that button reads the current permission from the server, then
 * shows a popup whose choice is written back using the same file, session and session-type values.
 * Tapping the message body opens the file through IMDHelper when the user's role allows cloud
 * files. A separate chain runs ossConfig, then sts, then ossDownload, then openOssFile: it fetches
 * storage settings and temporary credentials, downloads into local storage keyed by file id, and
 * opens images or media by extension.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Role.UserRole;
import com.calrelor.im.droid.data.pojo.STS;
import com.calrelor.im.droid.domian.Source;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.FileAuthGetTask;
import com.calrelor.im.droid.domian.interactor.FileAuthSetTask;
import com.calrelor.im.droid.domian.interactor.OssConfigTask;
import com.calrelor.im.droid.domian.interactor.OssDownloadTask;
import com.calrelor.im.droid.domian.interactor.STSTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.domian.oss.OssConfig;
import com.calrelor.im.droid.presentation.extensions.activity.PhotoActivity;
import com.calrelor.im.droid.presentation.extensions.activity.VideoActivity;
import com.calrelor.im.droid.presentation.extensions.enums.FileExt;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class MsgViewHolderShareFile extends MsgViewHolderBase implements View.OnClickListener {
    private final static String TAG = MsgViewHolderShareFile.class.getSimpleName();
    ImageView icon;
    TextView title;
    TextView size;
    Button see;
    TextView authorization;

    /**
     * Set from the message on each bind; the click handlers and the download chain read file id,
     * name and owner from it, so they act on the last bound message.
     */
    ShareFileAttachment attachment;

    public MsgViewHolderShareFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        icon = (ImageView) findViewById(com.faceunity.R.id.icon);
        title = (TextView) findViewById(com.faceunity.R.id.title);
        size = (TextView) findViewById(R.id.size);
        authorization = (TextView) findViewById(R.id.authorization);
        see = (Button) findViewById(R.id.see);
        // The holder handles the button click itself, so onClick below starts the permission
        // lookup.
        see.setOnClickListener(this);
    }

    @Override
    public void bindContentView() {
        attachment = (ShareFileAttachment) message.getAttachment();
        initDisplay();
        String sizeText = FileUtil.formatFileSize(attachment.getFileSize());
        size.setText(sizeText + "");
        title.setText(attachment.getFileName());
        // Default label, kept only for outgoing messages owned by the current team member; the
        // other branches overwrite it.
        authorization.setText(R.string.msg_share_file_auth);
        if (message.getDirect() == MsgDirectionEnum.In) {
            // INVISIBLE hides the button but keeps its space in the layout.
            see.setVisibility(View.INVISIBLE);
            // On incoming messages getAuth() picks the label: -100 reads as no access, 2 as edit,
            // and 1 or any other value as read, so an unknown 7 also shows read.
            int auth = attachment.getAuth();
            String authStr = "";
            switch (auth) {
                case -100:
                    authStr = AndroidKit.getString(R.string.file_auth_no);
                    break;
                default:
                    authStr = AndroidKit.getString(R.string.file_auth_read);
                    break;
                case 1:
                    authStr = AndroidKit.getString(R.string.file_auth_read);
                    break;
                case 2:
                    authStr = AndroidKit.getString(R.string.file_auth_edit);
                    break;
            }
            authorization.setText(AndroidKit.getString(R.string.file_auth) + "：" + authStr);

        } else {
            // Only the owner gets the button; equals is called on the team member id, so that id
            // must not be null here.
            if (Source.imdRepository.getTeam().getTeamMemberId().equals(attachment.getOwnerId())) {
                see.setVisibility(View.VISIBLE);
            } else {
                see.setVisibility(View.INVISIBLE);
                // Other senders get a fixed label from getShare(): 0 maps to no access, 1 to read
                // only, and any other value, for example 2, to can edit.
                authorization.setText(AndroidKit.getString(attachment.getShare() == 0 ? R.string.msg_share_file_auth_no : attachment.getShare() == 1 ? R.string.readOnly : R.string.canEdit));
            }


        }


    }

    private void initDisplay() {
        // The icon is chosen from the file name alone.
        int resid = FileIcons.smallIcon(attachment.getFileName());
        icon.setImageResource(resid);
    }

    @Override
    public void onItemClick() {

        // Without Access to cloud files the tap does nothing.
        if (Source.imdRepository.getUserRole().openCloudFile() != UserRole.PermissionType.Access) {
            return;
        }
        // Re-read from the current message rather than relying on the field set in bind.
        attachment = (ShareFileAttachment) message.getAttachment();
        IMDHelper.OpenSpaceFile(context, attachment.getFileName(), attachment.getFileId());
    }



    private void ossConfig() {
        // Each callback below dismisses this dialog before sts opens its own, so the steps do not
        // stack dialogs.
        DialogMaker.showProgressDialog(context, "loading", false);
        UseCaseHandler.getInstance().execute(new OssConfigTask(), UseCaseRequestFactory.buildOssDownloadParamsRequest(attachment.getFileId()), new UseCase.UseCaseCallback<UseCaseResponse<OssConfig>>() {
            @Override
            public void onSuccess(UseCaseResponse<OssConfig> response) {
                DialogMaker.dismissProgressDialog();
                sts(response.getData());
            }

            @Override
            public void onError(String message) {
                DialogMaker.dismissProgressDialog();
                AndroidKit.toast(message);
            }
        });


    }

    /**
     * A null config does nothing. If a regular file already exists at the storage path derived
     * from the file id, it opens at once with no network call. Otherwise the config is marked as a
     * file download that needs auth, the team token is attached, temporary credentials are
     * fetched, and the filled config goes to ossDownload.
     */
    private void sts(final OssConfig ossConfig) {
        if (ossConfig != null) {
            File file = new File(StorageUtil.getWritePath(attachment.getFileId(), StorageType.TYPE_FILE));
            if (!file.exists() || !file.isFile()) {


                DialogMaker.showProgressDialog(context, "loading");
                ossConfig.setSceneName("file");
                ossConfig.setUpload("0");
                ossConfig.setNeedAuth("true");
                ossConfig.setUserToken(Source.imdRepository.getTeam().getToken());
                UseCaseHandler.getInstance().execute(new STSTask(), UseCaseRequestFactory.buildSTSRequest(ossConfig), new UseCase.UseCaseCallback<UseCaseResponse<STS>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<STS> response) {
                        DialogMaker.dismissProgressDialog();
                        STS data = response.getData();
                        // The four credential fields are copied onto the same config object, so
                        // ossDownload receives the storage settings and credentials together.
                        ossConfig.setOssAccessKeyId(data.getAccessKeyId());
                        ossConfig.setOssAccessKeySecret(data.getAccessKeySecret());
                        ossConfig.setExpiration(data.getExpiration());
                        ossConfig.setSecurityToken(data.getSecurityToken());
                        ossDownload(ossConfig);
                    }

                    @Override
                    public void onError(String message) {
                        DialogMaker.dismissProgressDialog();
                        AndroidKit.toast(message);
                    }
                });
            } else {
                openOssFile(file);
            }
        }
    }

    private void ossDownload(OssConfig ossConfig) {
        if (ossConfig != null) {
            DialogMaker.showProgressDialog(context, "loading");
            // Downloads into the same path that sts checks, so a later call finds the file and
            // opens it without downloading.
            File file = new File(StorageUtil.getWritePath(attachment.getFileId(), StorageType.TYPE_FILE));
            UseCaseHandler.getInstance().execute(new OssDownloadTask(file, ossConfig, false), null, new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                @Override
                public void onSuccess(UseCaseResponse<Boolean> response) {
                    DialogMaker.dismissProgressDialog();
                    // A false result, or a path that is missing or not a regular file after the
                    // download, ends after the dialog is dismissed, with no message to the user.
                    if (response.getData()) {
                        File file = new File(StorageUtil.getWritePath(attachment.getFileId(), StorageType.TYPE_FILE));
                        if (file.exists() && file.isFile()) {
                            openOssFile(file);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    DialogMaker.dismissProgressDialog();
                    AndroidKit.toast(message);
                }
            });
        }
    }

    private void openOssFile(File file) {
        // The extension is lowercased before lookup, so an uppercase PNG extension opens the same
        // way as png.
        FileExt fileExt = FileExt.getFileExt(FileUtil.getExtensionName(attachment.getFileName()).toLowerCase());

        switch (fileExt) {
            case jpg:
            case jpeg:
            case png:
            case gif:
                PhotoActivity.newInstance(context, file.getAbsolutePath());
                break;
            case mp3:
            case mp4:
                VideoActivity.newInstance(context, file.getAbsolutePath());
                break;
            // apk files lead to no action and no toast.
            case apk:
                break;
            default:
                // Every other extension, including ones FileExt does not list, shows the
                // unsupported toast.
                AndroidKit.toast(AndroidKit.getString(R.string.toast_unsupport_open));
                break;

        }

    }

    @Override
    public int getContentResId() {

        return R.layout.nim_message_item_share_file;
    }

    @Override
    protected boolean isMiddleItem() {
        return false;
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {

        return R.drawable.nim_message_right_blue_bg;
    }

    @Override
    public void onClick(View v) {
        // The read request and the write request below both map P2P to 1 and every other session
        // type to 3. Keep the two in step if either changes.
        UseCaseHandler.getInstance().execute(new FileAuthGetTask(), UseCaseRequestFactory.buildGetFileAuthRequest(attachment.getFileId(), message.getSessionId(), message.getSessionType() == SessionTypeEnum.P2P ? 1 : 3), new UseCase.UseCaseCallback<UseCaseResponse<Integer>>() {
            @Override
            public void onSuccess(UseCaseResponse<Integer> response) {
                // View.post runs showPopMenu on the UI thread, whichever thread delivers the
                // result.
                see.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopMenu(response.getData());
                    }
                });
            }

            @Override
            public void onError(String message) {
                AndroidKit.debugToast(message);
            }
        });

    }

    /**
     * auth is the permission just read from the server: 1 highlights the item at index 0 and 2 the
     * item at index 1, while 0 or a negative value highlights nothing.
     */
    private void showPopMenu(final Integer auth) {
        PopupMenu popup = new PopupMenu(context, see);
        popup.getMenuInflater().inflate(R.menu.msg_file_share_set_auth, popup.getMenu());
        // highlight the menu item matching the current permission
        if (auth - 1 >= 0) {


            MenuItem item = popup.getMenu().getItem(auth - 1);
            SpannableString spanString = new SpannableString(item.getTitle());
            int start = 0;
            int end = spanString.length();
            spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme)), start, end, 0);
            item.setTitle(spanString);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // Choosing the permission already in force returns without sending a request.
                if (item.getItemId() == R.id.canEdit) {
                    if (auth == 2) {
                        return false;
                    }
                }
                if (item.getItemId() == R.id.readOnly) {
                    if (auth == 1) {
                        return false;
                    }
                }

                // Any item other than canEdit is sent as read only, value 1.
                int a = item.getItemId() == R.id.canEdit ? 2 : 1;
                UseCaseHandler.getInstance().execute(new FileAuthSetTask(), UseCaseRequestFactory.buildSetFileAuthRequest(attachment.getFileId(), message.getSessionId(), a, message.getSessionType() == SessionTypeEnum.P2P ? 1 : 3), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                    @Override
                    public void onSuccess(UseCaseResponse<Boolean> response) {

                    }

                    @Override
                    public void onError(String message) {
                        AndroidKit.toast(message);
                    }
                });

                // Returns false on every path.
                return false;
            }
        });
        popup.show();
    }

}
