package com.calrelor.im.droid.presentation.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calrelor.im.R;

import java.io.File;

/**
 * Hands local files to other apps through the system share sheet.
 */
public class ShareUtil {

    private ShareUtil() {
    }

    /**
     * Opens the share chooser for the PDF at the path. The file is passed as a file:// uri (the app
     * declares no FileProvider); when the system refuses that, or the file is missing, a toast says
     * so instead.
     */
    public static void sharePDF(Activity activity, String filePath) {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            AndroidKit.toast("分享失败");
            return;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
        } catch (RuntimeException e) {
            // No app to share with (ActivityNotFoundException), or the system refuses a file://
            // uri for an app targeting Android 7+ (FileUriExposedException).
            AndroidKit.toast("分享失败");
        }
    }
}
