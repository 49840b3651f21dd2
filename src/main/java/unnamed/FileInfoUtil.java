/*
 * Copies a java.io.File's size, timestamp, type, existence, hidden flag and read and write access
 * into a FileInfo.Builder.
 */
package unnamed;

import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.Permission;

import java.io.File;

public class FileInfoUtil {

  public static void populateInfo(FileInfo.Builder builder, File file) {
    builder.size = file.length();
    builder.lastModified = file.lastModified();
    builder.isDir = file.isDirectory();
    builder.isFile = file.isFile();
    builder.exists = file.exists();
    builder.hidden = file.isHidden();
    if (file.canRead()) {
      builder.addPermission(Permission.READ);
    }
    if (file.canWrite()) {
      builder.addPermission(Permission.WRITE);
    }
    // Only directories get a mimetype here; for a file the builder's mimetype is left as it was.
    if (builder.isDir) {
      builder.mimetype = MimeType.DIRECTORY;
    }
  }

}
