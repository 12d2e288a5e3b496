/*
 * Stand-in for the IM cloud SDK (not served): the time order of search results.
 */
package com.netease.nimlib.sdk.msg.model;

public enum SearchOrderEnum {
    /** Oldest first. */
    ASC,
    /** Newest first. */
    DESC
}
