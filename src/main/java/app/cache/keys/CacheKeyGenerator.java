package app.cache.keys;

import options.FileInfo;

/** Turns a source (such as a File) into the key its cached result is stored under. */
public interface CacheKeyGenerator {
    String toCacheKey(Object source, FileInfo info);
}
