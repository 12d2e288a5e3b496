/*
 * Shows a shared file as a card with a type icon, name, formatted size and an access label, and
 * opens the file when the card is tapped. inflateContentView finds the views and hides the see
 * view. bindContentView casts the attachment to a share-file attachment, sets the icon through
 * initDisplay, then fills the text fields and attaches the tap handler. The attachment field is
 * shared between binding and the listener, so a tap uses the attachment bound last.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.calrelor.im.droid.presentation.utilities.IMDHelper;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.ShareFileAttachment;
import com.netease.nim.uikit.common.util.file.FileUtil;

public class IMDMsgHolderShareFile extends IMDMsgHolderBaseAdapter {

    ImageView icon;

    TextView title;

    TextView size;

    TextView authorization;

    TextView see;


    ShareFileAttachment attachment;

    View background;

    public IMDMsgHolderShareFile(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();

        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        size = findViewById(R.id.size);
        authorization = findViewById(R.id.authorization);
        see = findViewById(R.id.see);
        // Hidden once at inflate time; nothing in bind shows it again.
        see.setVisibility(View.GONE);
        background = findViewById(R.id.nim_message_item_calendar);

    }

    @Override
    public void bindContentView() {
        super.bindContentView();

        attachment = (ShareFileAttachment) getMsgAttachment();

        initDisplay();

        // formatFileSize turns the raw size value into a readable string for the size view.
        String _size = FileUtil.formatFileSize(attachment.getFileSize());

        size.setText(_size +"");

        title.setText(attachment.getFileName());


        String read = "";
        int auth = attachment.getAuth();

        // Maps the auth code to a label: -100 gives the no-access text, 1 the read text and 2 the
        // edit text. Any other value, such as 0, falls back to the read text.
        if(auth == -100){
            read = AndroidKit.getString(R.string.file_auth_no);
        }else if(auth == 1){
            read = AndroidKit.getString(R.string.file_auth_read);
        }else if(auth ==2){
            read = AndroidKit.getString(R.string.file_auth_edit);
        }else{
            read = AndroidKit.getString(R.string.file_auth_read);
        }

        // The label is the access prefix, then a full-width colon, then the chosen text.
        authorization.setText(AndroidKit.getString(R.string.file_auth) + "："+  read);

        background.setOnClickListener(v -> {
            IMDHelper.OpenSpaceFile(getContext(), attachment.getFileName(), attachment.getFileId());
        });

    }



    private void initDisplay(){


        // The icon resource is chosen from the file name alone.
        int iconResId = FileIcons.smallIcon(attachment.getFileName());
        icon.setImageResource(iconResId);
    }


    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_share_file;
    }

}
