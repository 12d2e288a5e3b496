/*
 * Holds two integers, rootTag and entrypoint, each behind a plain getter and setter; both read 0
 * until set.
 */
package com.calrelor.im.droid.data.pojo;

public class ContextRN {
    private int rootTag;
    private int entrypoint;


    public void setRootTag(int rootTag) {
        this.rootTag = rootTag;
    }

    public int getRootTag() {
        return this.rootTag;
    }

    public void setEntrypoint(int entrypoint) {
        this.entrypoint = entrypoint;
    }

    public int getEntrypoint() {
        return this.entrypoint;
    }
}
