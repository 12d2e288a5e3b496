/*
 * Stand-in for the IM UI kit (not served): a round avatar image loaded from the account's profile.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Loads the avatar URL of the account's profile (NimUIKit's user info provider), cropped to a
     * circle; an account without one shows a grey disc.
     */
    public void loadBuddyAvatar(String account) {
        UserInfo info = account == null || NimUIKit.getUserInfoProvider() == null
                ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        loadAvatar(info == null ? null : info.getAvatar());
    }

    /** Loads a picture URL (or path) as a round avatar; empty shows the grey disc. */
    public void loadAvatar(String url) {
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(Color.parseColor("#C7C7CC"));
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(placeholder);
            return;
        }
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().circleCrop().placeholder(placeholder).error(placeholder))
                .into(this);
    }
}
