package com.valtarex.protocols.socket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A linked hash map that drops its eldest entry once it holds more entries
 * than its initial capacity.
 */
class LruMap extends LinkedHashMap {
   private final int maxEntries;

   LruMap(int initialCapacity, float loadFactor, boolean accessOrder) {
      super(initialCapacity, loadFactor, accessOrder);
      this.maxEntries = initialCapacity;
   }

   protected boolean removeEldestEntry(Map.Entry eldest) {
      return size() > maxEntries;
   }
}
