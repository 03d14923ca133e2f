package com.tencent.mm.sdk.b;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the WeChat SDK's small LRU cache that d.java uses: a map that keeps at most maxSize entries,
 * dropping the least recently used one first.
 */
public final class c<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public c(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    /** Whether key has an entry. */
    public boolean a(K key) {
        return containsKey(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
