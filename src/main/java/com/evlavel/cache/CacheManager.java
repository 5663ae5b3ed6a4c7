package com.evlavel.cache;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The CacheManager manages cache objects. Currently only
 * basic non-size (limitless) caches are supported.
 * 
 *
 */
public class CacheManager implements Serializable {

  private static TreeMap map = null;
  static {
    map = new TreeMap();
  }

  
  /**
   * Returns an instance of a cache.
   */
  public static synchronized Cache getInstance(String key) {
    // The same Cache comes back for a given name on every call and is created on first use. A null
    // name throws NullPointerException from TreeMap.
    Cache cache = (Cache)map.get(key);
    if (cache == null) {
      synchronized (map) {
        cache = (Cache)map.get(key);
        if (cache == null) {
          cache = new Cache();      
          map.put(key, cache);
        }
      }
    }
    return cache;
  }
  
}
