package com.mivorio.dev518376.app530755;

/**
 * An entry of an ItemStore.
 */
public class CacheItem
{
}
