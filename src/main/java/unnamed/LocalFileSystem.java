package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device's own files: file:///path.
 */
public class LocalFileSystem extends FileFilesystem<File> {

  @Override
  public ImmutableSet<String> getSchemes() {
    return ImmutableSet.of(ContentResolver.SCHEME_FILE);
  }

  @Override
  protected File toFile(Uri uri) {
    return new File(uri.getPath());
  }

  @Override
  protected FileNode<File, ?> newNode(Uri uri, File file) {
    return new LocalFile(uri, file, this);
  }

  static class LocalFile extends FileNode<File, LocalFileSystem> {

    LocalFile(Uri uri, File file, LocalFileSystem filesystem) {
      super(uri, file, filesystem);
    }

    @Override
    protected InputStream createInputStream() throws FileNotFoundException {
      return new FileInputStream(file);
    }

    @Override
    protected OutputStream openOutputStream() throws FileNotFoundException {
      return new FileOutputStream(file);
    }
  }
}
