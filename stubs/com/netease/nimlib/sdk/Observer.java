/*
 * Stand-in for the IM cloud SDK (not served): a listener for events pushed by the in-memory cloud.
 */
package com.netease.nimlib.sdk;

/**
 * Registered through an observeXxx(observer, register) method; called on the thread that caused
 * the event.
 */
public interface Observer<T> {

    void onEvent(T event);
}
