package com.calrelor.im.droid.data.pojo;

import java.util.List;

/**
 * eventList is null until set, so check it before iterating.
 */
public class SyncEventList {

    private List<SyncEvent> eventList;

    public List<SyncEvent> getEventList() {
        return eventList;
    }

    public void setEventList(List<SyncEvent> eventList) {
        this.eventList = eventList;
    }
}
