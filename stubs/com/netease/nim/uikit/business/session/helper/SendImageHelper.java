/*
 * Stand-in for the IM UI kit (not served): turns an image-picker result into local image files for sending.
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.util.storage.StorageType;

import java.io.File;

public class SendImageHelper {

    public interface Callback {

        /**
         * @param file   a copy of the picked image in the app's image folder
         * @param isOrig true: the picture is the original, not a compressed copy (always so here)
         */
        void sendImage(File file, boolean isOrig);
    }

    /**
     * Copies every image of the picker result (see ImagePickerLauncher) and calls the callback on
     * the main thread once per image, in pick order.
     */
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, final Callback callback) {
        PickedMedia.copyAll(context, data, StorageType.TYPE_IMAGE, "jpg", (file, displayName) -> {
            if (callback != null) {
                callback.sendImage(file, true);
            }
        });
    }
}
