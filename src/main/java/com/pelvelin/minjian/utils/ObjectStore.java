package com.pelvelin.minjian.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next in this process: put gives a key that travels as an
 * intent extra, get gives back the same object, or null for an unknown key. Keys start at 1, so an
 * absent extra (0) finds nothing.
 */
public final class ObjectStore {

    private static final ObjectStore INSTANCE = new ObjectStore();

    private final Map<Long, Object> objects = new HashMap<>();

    private long lastKey;

    public static ObjectStore getInstance() {
        return INSTANCE;
    }

    public synchronized long put(Object object) {
        objects.put(++lastKey, object);
        return lastKey;
    }

    public synchronized Object get(long key) {
        return objects.get(key);
    }
}
