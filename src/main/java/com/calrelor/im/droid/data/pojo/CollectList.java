package com.calrelor.im.droid.data.pojo;

import java.util.List;

/**
 * collectList is null until set, so check it before iterating.
 */
public class CollectList {

    private List<Collect> collectList;

    public List<Collect> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<Collect> collectList) {
        this.collectList = collectList;
    }
}
