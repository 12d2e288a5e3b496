/*
 * Stand-in for the IM UI kit (not served): the chat row of an image message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int[] sourceSize() {
        ImageAttachment image = (ImageAttachment) message.getAttachment();
        return image == null ? new int[2] : new int[]{image.getWidth(), image.getHeight()};
    }

    @Override
    protected String thumbUrl() {
        ImageAttachment image = (ImageAttachment) message.getAttachment();
        return image == null ? null : image.getUrl();
    }

    @Override
    protected String viewMimeType() {
        return "image/*";
    }
}
