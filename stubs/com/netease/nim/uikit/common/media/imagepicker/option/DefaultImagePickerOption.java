/*
 * Stand-in for the IM UI kit (not served): hands out picker options with the default settings.
 */
package com.netease.nim.uikit.common.media.imagepicker.option;

public final class DefaultImagePickerOption {

    private DefaultImagePickerOption() {
    }

    /**
     * A new option with the defaults (images, single pick, at most 9, camera offered), so settings
     * made for one pick never leak into the next.
     */
    public static ImagePickerOption getInstance() {
        return new ImagePickerOption();
    }
}
