package com.evlavel.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * A very simple cache object.
 * 
 */
public class Cache {

  /**
   * Durations in milliseconds for the TTL argument of getObject; for example DAY is 1000*60*60*24
   * = 86,400,000.
   */
  public static final long MINUTE = 1000*60;
  public static final long HOUR   = 1000*60*60;
  public static final long DAY    = 1000*60*60*24;

  // the hashmap that holds the objects
  private HashMap objects = null;
  
  /**
   * When the cache is instantiated internal vars should be
   * initialized.
   */
  Cache() {
    objects = new HashMap();
  }
  
  /**
   * Add/update an object to the cache. The cache has no idea what 
   * keys are being used. The cache simply accepts an object and a key
   * to use to store the object. Any placed into the cache will be 
   * given the current time as the time the object enetered the cache.
   * 
   * This method should be used any time the the object key is already
   * in the cache. We simply update a reference that should already exists
   * inside the cache.
   * 
   * Please see the getObject(Object,long) method.
   * 
   * @param key    what to use as a key to further access the object.
   * @param obj    the object to put into the cache.
   */
  public Object updateObject(Object key, Object obj) {
    // Stamps the entry with the current time, so an update restarts its age. Returns the previous
    // internal CacheObject wrapper for the key, or null, not the caller's earlier object.
    return this.objects.put(key, new CacheObject(System.currentTimeMillis(), obj)); 
  }

  /**
   * Get an object from the cache. Should the object not be there
   * or not have been in the cache longer than the given TTL this
   * will return null.
   * 
   * @param key    used to lookup and retrieve the object.
   * @param TTL    time in ms. the object's age in the cache must exceed.
   * @return       the value pointed to by the key.
   */
  public Object getObject(Object key, long TTL) {
    Object ret = null;
    
    if (objects.containsKey(key)) {
      CacheObject object =(CacheObject)objects.get(key); 
      if (object != null) {
        // getTTL holds the entry time, so this is the entry's age. The object is returned only
        // once it is at least TTL ms old. Entered at 1,000 and read at 61,000 with TTL MINUTE, the
        // age is 60,000 >= 60,000, so it is returned.
        if ((System.currentTimeMillis() - object.getTTL()) >= TTL)
          ret = object;
      }
    }

    // A null result means absent, too young or a stored null; callers cannot tell these apart.
    return ret != null?((CacheObject)ret).getObject():null;
  }
  
  /**
   * Returns the object pointed to by the key. Please see the
   * getObject(Object, long) method for more details.
   *  
   * @param key
   */
  public Object getObject(Object key) {
    // With TTL 0 any present entry qualifies.
    return getObject(key, 0L);
  }
  
  /**
   * Removes the object in the cache by dereferencing it.
   * 
   * @param key     key that points to the object.
   */
  public void removeObject(Object key) {
    objects.remove(key);
  }

  
  /**
   * Returns the set of keys in the cache, or null if
   * there is no underlying map.
   */
  public Set getKeySet() {
    Set ret = null;
    
    // keySet is a live view of the map, so removing a key from it removes that entry from the
    // cache.
    if (objects != null)
      ret = objects.keySet();
    
    return ret;
  }
  
  /**
   * Gets the values for all entries in the map.
   * 
   * @return    the collection of values in the cache object.
   */
  public Collection values() {
    Collection values = null;
    if (objects != null) {
      Collection cValues = objects.values();
      if (cValues != null) {
        // A new list of the unwrapped objects, in HashMap iteration order; later cache changes do
        // not show in it.
        values = new LinkedList();
        Iterator iterator = cValues.iterator();
        while (iterator.hasNext()) {
          values.add(((CacheObject)iterator.next()).getObject());  
        }
      }
    }
    return values;
  }
  
  /**
   * An inner class that is used to represent the storage object that
   * the cache uses internally.
   *  
   */
  class CacheObject {
    
    // The ttl is simply the time in ms. since January 1 1970
    // when the object was entered into the cache.
    private long TTL = 0;
    
    // A reference to the object that was placed into the cache.
    private Object object;
    
    public CacheObject(long TTL, Object object) {
      this.TTL    = TTL;
      this.object = object;
    }
    
    /**
     * Returns the time to live, or the time in ms. in which this
     * object entered the cache.
     */
    public long getTTL() {
      return this.TTL;
    }
    
    /**
     * Returns the object that was placed into the cache.
     */
    public Object getObject() {
      return object;
    }
  }
}
