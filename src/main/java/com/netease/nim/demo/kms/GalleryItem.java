/*
 * A mutable item for the image viewer's Photo interface, with id and itemType returned through its
 * methods and url holding the image location; each field keeps its default until set.
 */
package com.netease.nim.demo.kms;

import com.github.iielse.imageviewer.core.Photo;

public class GalleryItem implements Photo {
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    private int itemType;

    @Override
    public long id() {
        return id;
    }

    @Override
    public int itemType() {
        return itemType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;
}
