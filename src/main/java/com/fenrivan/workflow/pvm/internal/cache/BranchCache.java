/*
 * Keeps one process-wide cache of Branch objects keyed by string, backed by an LRUCache built with
 * size 256 on the first getCache call.
 */
package com.fenrivan.workflow.pvm.internal.cache;

import com.fenrivan.workflow.api.identity.Branch;

/**
 * Branch Cache
 */
public final class BranchCache {

  /**
   * Volatile, so a thread that sees a non-null instance also sees its fully built cache.
   */
  private static volatile BranchCache instance = null;
  private static final int DEFAULT_CACHE_SIZE = 256;
  /**
   * put and get pass straight through with no locking of their own, so concurrent access depends
   * on LRUCache.
   */
  private LRUCache<String, Branch> cache;

  private BranchCache(LRUCache<String, Branch> cache) {
    this.cache = cache;
  }

  /**
   * Lazy singleton with double-checked locking on a volatile instance.
   */
  public static BranchCache getCache() {
    if (instance == null) {
      synchronized (BranchCache.class) {
        if (instance == null) {
          instance = new BranchCache(new LRUCache<String, Branch>(DEFAULT_CACHE_SIZE));
        }
      }
    }
    return instance;
  }

  public void put(String key, Branch branch) {
    cache.put(key, branch);
  }

  public Branch get(String key) {
    return cache.get(key);
  }
  
}
