package unnamed;

import android.net.Uri;

import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;

import java.io.File;

public abstract class FileFilesystem<T extends File> extends BaseFileSystem {

  protected FileFilesystem() {
  }

  @Override
  protected final File2 createFile(Uri uri) {
    // Every uri opens as a FileNode; no existence check happens here.
    return getNode(uri);
  }

  protected FileNode<T, ?> getNode(Uri uri) {
    return newNode(uri, toFile(uri));
  }

  /**
   * checkUri runs before conversion, so uris from outside should come through here rather than
   * toFile.
   */
  public final T resolveFile(Uri uri) {
    checkUri(uri);
    return toFile(uri);
  }

  protected abstract T toFile(Uri uri);

  // Builds a uri from the first scheme of this file system and the absolute path of the file
  public synchronized Uri toUri(T file) {
    Uri.Builder builder = Uri.EMPTY.buildUpon();
    builder.scheme(getSchemes().iterator().next());
    // The authority is set to an empty string, so the result carries only the scheme and the
    // absolute path.
    builder.authority("");
    builder.path(file.getAbsolutePath());
    return builder.build();
  }

  protected abstract FileNode<T, ?> newNode(Uri uri, T file);

}
