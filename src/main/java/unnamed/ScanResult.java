package unnamed;

import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.storage.FileNode;

/**
 * A storage scan so far (a partial one while isFinal is false at create): the tree under the scanned root and the space figures of its device.
 */
public class ScanResult implements JobResult {
    public final FileNode rootNode;
    public final long usedBytes;
    public final long totalBytes;
    public final boolean isFinal;

    private ScanResult(FileNode rootNode, long usedBytes, long totalBytes, boolean isFinal) {
        this.rootNode = rootNode;
        this.usedBytes = usedBytes;
        this.totalBytes = totalBytes;
        this.isFinal = isFinal;
    }

    public static ScanResult create(FileNode rootNode, long usedBytes, long totalBytes, boolean isFinal) {
        return new ScanResult(rootNode, usedBytes, totalBytes, isFinal);
    }
}
