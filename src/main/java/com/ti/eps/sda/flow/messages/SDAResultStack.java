/*
 * One static map, shared by every flow, through which steps leave values for pages; each access
 * holds the class lock.
 */
package com.ti.eps.sda.flow.messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that the steps of a flow leave for its pages.
 */
public final class SDAResultStack {

    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    private SDAResultStack() {
    }

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static synchronized Object get(String key) {
        return VALUES.get(key);
    }

    /**
     * Reads once; the key is gone afterwards.
     */
    public static synchronized Object getAndRemove(String key) {
        return VALUES.remove(key);
    }
}
