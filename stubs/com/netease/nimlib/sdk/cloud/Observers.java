/*
 * Stand-in for the IM cloud SDK (not served): the observers registered for one kind of event.
 */
package com.netease.nimlib.sdk.cloud;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

final class Observers<T> {

    private final List<Observer<T>> observers = new ArrayList<>();

    /**
     * Adds the observer once, or removes it; a null observer is ignored.
     */
    synchronized void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Tells every observer registered now; one may unregister itself while being told.
     */
    void fire(T event) {
        List<Observer<T>> now;
        synchronized (this) {
            now = new ArrayList<>(observers);
        }
        for (Observer<T> observer : now) {
            observer.onEvent(event);
        }
    }

    synchronized void clear() {
        observers.clear();
    }
}
