// Stand-in for the customer-service SDK (not served): a quick-entry button
// value identified by its id.
package com.qiyukf.unicorn.ysfkit.unicorn.api;

public class QuickEntry {
    private final long id;

    public QuickEntry(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
