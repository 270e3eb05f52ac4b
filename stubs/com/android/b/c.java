/*
 * Stand-in for the outside helper library's key-value store: integers kept in memory.
 */
package com.android.b;

import java.util.HashMap;
import java.util.Map;

public class c {
    private static final c INSTANCE = new c();
    private final Map<String, Integer> values = new HashMap<>();

    /** The shared instance. */
    public static c a() {
        return INSTANCE;
    }

    /** Reads the value under key, or the default when none is stored. */
    public synchronized int a(String key, int defaultValue) {
        Integer value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /** Stores the value under key. */
    public synchronized void a(String key, Integer value) {
        values.put(key, value);
    }
}
