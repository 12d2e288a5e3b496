package com.calrelor.im.droid.data.pojo;

import java.util.List;

/**
 * pinList is null until set, so check it before iterating.
 */
public class PinList {

    private List<Pin> pinList;

    public List<Pin> getPinList() {
        return pinList;
    }

    public void setPinList(List<Pin> pinList) {
        this.pinList = pinList;
    }
}
