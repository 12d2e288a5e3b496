/*
 * Stand-in for the IM UI kit (not served): the chat screen with one account.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Titled with the account's name and, when the app gave an OnlineStateContentProvider, its online
 * state. "Info" opens the app's page for the account (NimUIKitBridge.getUserInfo).
 */
public class P2PMessageActivity extends BaseMessageActivity {

    public static void start(Context context, String account, SessionCustomization customization, IMMessage anchor) {
        context.startActivity(makeIntent(context, P2PMessageActivity.class, account, customization, anchor));
    }

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected String getSessionTitle() {
        return UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P);
    }

    @Override
    protected String getSessionSubtitle() {
        OnlineStateContentProvider provider = NimUIKit.getOnlineStateContentProvider();
        return provider == null ? null : provider.getSimpleDisplay(sessionId);
    }

    @Override
    protected void onSessionInfoClicked() {
        NimUIKit.NimUIKitBridge bridge = NimUIKit.getNimUIKitBridge();
        if (bridge != null) {
            bridge.getUserInfo(this, sessionId);
        }
    }
}
