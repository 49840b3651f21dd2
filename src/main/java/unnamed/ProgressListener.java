package unnamed;

/**
 * Told how many of the total bytes are done.
 */
public interface ProgressListener {
    void onProgress(long done, long total);
}
