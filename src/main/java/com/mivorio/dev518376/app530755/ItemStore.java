/*
 * Reads and writes CacheItem values keyed by integer position.
 */
package com.mivorio.dev518376.app530755;

public interface ItemStore
{
    CacheItem getItem(int position);
    void putItem(int position, CacheItem item);
}
