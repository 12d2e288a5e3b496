/*
 * Shows a video message as a thumbnail that starts playback in the video activity when tapped,
 * building on the thumbnail holder. Both the thumbnail address and the play address come from the
 * attachment. The attachment may be the app's own video attachment or the SDK's VideoAttachment;
 * any other type fails the cast in the else branches.
 */
package com.calrelor.im.droid.presentation.main.viewholder;

import android.app.Activity;
import android.view.ViewGroup;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.extensions.activity.VideoActivity;
import com.calrelor.im.droid.presentation.extensions.model.IMDVideoAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;

public class IMDMsgHolderVideo extends IMDMsgHolderThumb
{

    public IMDMsgHolderVideo(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    protected String thumbFromSourceFile(String sourceFile) {

        String _url = "";
        if(getMsgAttachment() instanceof IMDVideoAttachment){
            _url = ((IMDVideoAttachment)getMsgAttachment()).getThumbUrl();
        }else{
            _url =  ((VideoAttachment)getMsgAttachment()).getThumbUrl();
        }

        return _url;
    }

    @Override
    public void bindContentView() {
        super.bindContentView();

        // This handler reads the video url from either attachment type before playing.
        thumbnail.setOnClickListener(v -> {
            // Resolved at tap time, so it uses whatever attachment is bound when the tap happens.
            String _url;
            if(getMsgAttachment() instanceof IMDVideoAttachment){
                _url = ((IMDVideoAttachment)getMsgAttachment()).getUrl();
            }else{
                _url = ((VideoAttachment)getMsgAttachment()).getUrl();
            }
            VideoActivity.newInstance(getContext(), _url);
        });


    }



    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_video;
    }
}
