package com.valtarex.protocols.asxr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a cache that is bounded so that oldest entries are removed from
 * the cache when the cache size exceeds its cache size parameter.
 */
final class BoundedCredentialCache extends LinkedHashMap {
  final ConnectionCache cache;

  BoundedCredentialCache(ConnectionCache cache) {
    this.cache = cache;
  }

  @Override
  public boolean removeEldestEntry(Map.Entry eldest) {
    return this.size() > ConnectionCache.getMaxSize();
  }
}
