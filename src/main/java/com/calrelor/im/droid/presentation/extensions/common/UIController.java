/*
 * Extends AgentWeb's base UI controller to log each shown message after the base class handles it,
 * and passes item-select prompts straight to the base class.
 */
package com.calrelor.im.droid.presentation.extensions.common;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;

public class UIController extends AgentWebUIControllerImplBase {
    private Activity mActivity;

    public UIController(Activity activity){
        this.mActivity = activity;
    }

    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);
        // TAG comes from the base class.
        Log.i(TAG, "message:" + message);
    }

    @Override
    public void onSelectItemsPrompt(WebView view, String url, String[] data, Handler.Callback callback) {
        super.onSelectItemsPrompt(view, url, data, callback);
    }
}
