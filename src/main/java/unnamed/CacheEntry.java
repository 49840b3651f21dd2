/*
 * Contract for a local copy of a FileSystem file. getPath gives the local path, isStale tells the
 * cache whether to replace the copy, refresh writes local changes back to the source, and purge
 * deletes the copy.
 */
package unnamed;

import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.google.drive.DriveException;

public interface CacheEntry {

    public String getPath();

    public boolean isStale(FileSystem registry);
    public void refresh(FileSystem registry) throws DriveException, CredentialsRequiredException, ItemNotFoundException, ForbiddenException, FileException, FlaggedNameException, ReadOnlyException, NotImplementedException, FileSystemException;

    public void purge();

}
