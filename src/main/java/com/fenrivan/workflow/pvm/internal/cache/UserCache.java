/*
 * Keeps one shared cache of User objects keyed by string, backed by an LRUCache created with size
 * 256 when first requested.
 */
package com.fenrivan.workflow.pvm.internal.cache;

import com.fenrivan.workflow.api.identity.User;

/**
 * User Cache
 */
public final class UserCache {
  private static volatile UserCache instance = null;
  private static final int DEFAULT_CACHE_SIZE = 256;
  private LRUCache<String, User> cache;

  private UserCache(LRUCache<String, User> cache) {
    this.cache = cache;
  }

  /**
   * The unlocked check skips synchronization once the instance exists, and the second check inside
   * the lock stops two threads from each creating one.
   */
  public static UserCache getCache() {
    if (instance == null) {
      synchronized (UserCache.class) {
        if (instance == null) {
          instance = new UserCache(new LRUCache<String, User>(DEFAULT_CACHE_SIZE));
        }
      }
    }
    return instance;
  }

  public void put(String key, User user) {
    cache.put(key, user);
  }

  public User get(String key) {
    return cache.get(key);
  }
  
}
