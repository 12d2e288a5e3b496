/*
 * Stand-in for the IM UI kit (not served): what ImagePickerLauncher asks the system picker for.
 */
package com.netease.nim.uikit.common.media.imagepicker.option;

import java.io.Serializable;

/**
 * Chainable settings. selectMax is advisory: the system picker cannot enforce it.
 */
public class ImagePickerOption implements Serializable {

    public enum PickType {
        Image,
        Video,
        All
    }

    private PickType pickType = PickType.Image;
    private boolean multiMode = false;
    private int selectMax = 9;
    private boolean showCamera = true;

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType == null ? PickType.Image : pickType;
        return this;
    }

    public PickType getPickType() {
        return pickType;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    /** Offers the camera next to the gallery. */
    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public boolean isShowCamera() {
        return showCamera;
    }
}
