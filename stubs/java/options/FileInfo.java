package options;

/** Stand-in for an image loader's request options, which cache key generators receive. */
public class FileInfo {
}
