package com.netease.nim.demo;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrelor.im.droid.presentation.extensions.CalendarHelper;
import com.calrelor.im.droid.presentation.utilities.SystemNotificationHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * Registers the app's process-wide IM observers: custom (system) notifications are handed to the
 * helpers that act on them.
 */
public class NIMInitManager {

    private static final String TAG = "NIMInitManager";

    /**
     * "type" of chat and audio/video notifications (e.g. id 7: the meeting was ended).
     */
    private static final int TYPE_CHAT = 2001;

    /**
     * "type" of calendar notifications.
     */
    private static final int TYPE_CALENDAR = 2002;

    private final Observer<CustomNotification> customNotificationObserver = this::onCustomNotification;

    private NIMInitManager() {
    }

    private static class InstanceHolder {
        static final NIMInitManager INSTANCE = new NIMInitManager();
    }

    public static NIMInitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Registers the observers with true, unregisters them with false.
     */
    public void init(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    /**
     * Dispatches on the content's "type"; content of another type is a server notice (a refresh or
     * a sign-out), which each helper acts on when it is its own. Content that is not a JSON object
     * is ignored.
     */
    private void onCustomNotification(CustomNotification notification) {
        String content = notification.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject json;
        try {
            json = JSONObject.parseObject(content);
        } catch (JSONException | ClassCastException e) {
            LogUtil.w(TAG, "custom notification is not a JSON object: " + content);
            return;
        }
        if (json == null) {
            return;
        }
        Context context = DemoCache.getContext();
        switch (json.getIntValue("type")) {
            case TYPE_CHAT:
                SystemNotificationHelper.onSystemNotificationChat(content, context);
                break;
            case TYPE_CALENDAR:
                CalendarHelper.onSystemNotificationCalendar(content, context);
                break;
            default:
                SystemNotificationHelper.onSystemNotificationRefresh(content, context);
                SystemNotificationHelper.onSystemNotificationKicked(content, context);
                break;
        }
    }
}
