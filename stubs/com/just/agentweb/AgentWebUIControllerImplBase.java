// Stand-in for AgentWeb (not served): the UI controller that shows what AgentWeb asks the user or
// tells the user (JavaScript alerts, a choice among apps for a link, short messages) as plain
// dialogs and toasts.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {
    protected static final String TAG = "AgentWebUIController";

    private Activity activity;

    public AgentWebUIControllerImplBase() {
    }

    /** Called by AgentWeb's builder with the hosting activity. */
    void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows a JavaScript alert of the page at {@code url} in a dialog with one OK button. */
    public void onJsAlert(WebView view, String url, String message) {
        Context context = dialogContext(view);
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Lets the user pick one of {@code data}; the callback gets a Message whose {@code what} is the
     * chosen index, or -1 when the dialog is cancelled.
     */
    public void onSelectItemsPrompt(WebView view, String url, String[] data, Handler.Callback callback) {
        Context context = dialogContext(view);
        if (context == null || data == null || data.length == 0) {
            if (callback != null) callback.handleMessage(Message.obtain(null, -1));
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(data, (dialog, which) -> {
                    if (callback != null) callback.handleMessage(Message.obtain(null, which));
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) callback.handleMessage(Message.obtain(null, -1));
                })
                .show();
    }

    /** Shows a short message; {@code from} names the event it comes from and is only logged. */
    public void onShowMessage(String message, String from) {
        Log.d(TAG, "onShowMessage from " + from + ": " + message);
        if (activity != null && !activity.isFinishing() && message != null && !message.isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** The bound activity, else the WebView's own context when it is an activity; null if finishing. */
    private Context dialogContext(WebView view) {
        Activity a = activity;
        if (a == null && view != null && view.getContext() instanceof Activity) {
            a = (Activity) view.getContext();
        }
        return a == null || a.isFinishing() ? null : a;
    }
}
