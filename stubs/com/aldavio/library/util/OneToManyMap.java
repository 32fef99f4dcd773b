// Stand-in for the platform's multimap: each key holds a set of values.
package com.aldavio.library.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OneToManyMap<K, V> {
    private final Map<K, Set<V>> map = new HashMap<K, Set<V>>();

    public void put(K key, V value) { map.computeIfAbsent(key, k -> new HashSet<V>()).add(value); }
    public Set<V> get(K key) { return map.get(key); }
    public Set<K> keySet() { return map.keySet(); }
}
