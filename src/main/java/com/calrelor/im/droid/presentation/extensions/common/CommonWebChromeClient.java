/*
 * Logs every page-load progress update with its WebView while keeping the base AgentWeb progress
 * handling.
 */
package com.calrelor.im.droid.presentation.extensions.common;

import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Logs after the base call, so base handling happens first.
        Log.i("CommonWebChromeClient", "onProgressChanged:" + newProgress + "  view:" + view);
    }
}
