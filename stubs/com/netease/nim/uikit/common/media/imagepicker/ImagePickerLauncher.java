/*
 * Stand-in for the IM UI kit (not served): opens the system gallery (and camera) to pick images or videos.
 */
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;

/**
 * The result comes back to the activity's onActivityResult with the request code; hand its data
 * to SendImageHelper.sendImageAfterSelfImagePicker.
 */
public class ImagePickerLauncher {

    /**
     * This stub sends the request to the system's picker and camera apps, unlike the UI kit, which
     * opens its own picker screens.
     */
    public static void selectImage(Activity activity, int requestCode, ImagePickerOption option) {
        if (activity == null) {
            return;
        }
        ImagePickerOption o = option == null ? new ImagePickerOption() : option;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        switch (o.getPickType()) {
            case Video:
                pick.setType("video/*");
                break;
            case All:
                pick.setType("*/*");
                pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                break;
            default:
                pick.setType("image/*");
                break;
        }
        if (o.isMultiMode()) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        Intent launch = pick;
        if (o.isShowCamera()) {
            Intent camera = new Intent(o.getPickType() == ImagePickerOption.PickType.Video
                    ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            launch = Intent.createChooser(pick, null);
            launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            activity.startActivityForResult(launch, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(Intent.ACTION_PICK,
                    o.getPickType() == ImagePickerOption.PickType.Video
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(fallback, requestCode);
        }
    }
}
