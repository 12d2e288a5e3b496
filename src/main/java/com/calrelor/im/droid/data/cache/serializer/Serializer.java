/*
 * Wraps one shared Gson instance so that injected callers turn objects into JSON text and back
 * through a single singleton.
 */
package com.calrelor.im.droid.data.cache.serializer;

import com.google.gson.Gson;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Serializer {

    private final Gson gson = new Gson();

    @Inject
    Serializer() {
    }

    /**
     * The passed class, not the object's runtime class, decides which fields Gson writes.
     */
    public String serialize(Object object, Class classOfT) {
        return gson.toJson(object, classOfT);
    }

    public <T> T deserialize(String string, Class<T> classOfT) {
        return gson.fromJson(string, classOfT);
    }
}
