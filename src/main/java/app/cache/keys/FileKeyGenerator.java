/*
 * Turns a File source into a cache key: its path, plus a colon and its last-modified time when
 * includeTimestamp is set, so edits change the key.
 */
package app.cache.keys;

import options.FileInfo;

import java.io.File;

public final class FileKeyGenerator implements CacheKeyGenerator {
    public final boolean includeTimestamp;

    public FileKeyGenerator(boolean includeTimestamp) {
        this.includeTimestamp = includeTimestamp;
    }

    @Override
    public final String toCacheKey(Object source, FileInfo info) {
        File file = (File) source;
        if (includeTimestamp) {
            return file.getPath() + ":" + file.lastModified();
        }
        return file.getPath();
    }
}
