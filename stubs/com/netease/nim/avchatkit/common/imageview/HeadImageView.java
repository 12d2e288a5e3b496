/*
 * Stand-in for the audio/video call kit (needs devices and a media server): a person's round
 * picture. Nothing is downloaded here: a picture stored on this device is shown, otherwise a
 * coloured circle.
 */
package com.netease.nim.avchatkit.common.imageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;

public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the picture of account from AVChatKit's user info provider when its avatar is a file
     * on this device (a path or a file: URI); otherwise an oval whose colour is fixed by the
     * account. The content description becomes the account's display name.
     */
    public void loadBuddyAvatar(String account) {
        IUserInfoProvider provider = AVChatKit.getUserInfoProvider();
        UserInfo info = provider != null && account != null ? provider.getUserInfo(account) : null;
        String name = provider != null && account != null ? provider.getUserDisplayName(account) : null;
        setContentDescription(name != null ? name : account);

        File local = localFile(info != null ? info.getAvatar() : null);
        if (local != null) {
            setImageURI(Uri.fromFile(local));
            return;
        }
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        int hash = account == null ? 0 : account.hashCode();
        oval.setColor(Color.HSVToColor(new float[]{(hash & 0x7fffffff) % 360, 0.45f, 0.8f}));
        setImageDrawable(oval);
    }

    private static File localFile(String avatar) {
        if (avatar == null || avatar.isEmpty()) {
            return null;
        }
        String path = avatar.startsWith("file://") ? Uri.parse(avatar).getPath() : avatar;
        if (path == null || !path.startsWith("/")) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }
}
