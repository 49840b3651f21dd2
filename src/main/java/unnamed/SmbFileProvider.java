/*
 * File system provider for the smb and cifs URI schemes. It converts between Android Uris and
 * BlueFile paths of the form //server/path and creates SmbFile nodes. The first instance
 * constructed starts the native framework once for the process, guarded by a static flag and a
 * fair lock. checkUri refuses all access while the device reports no network connection.
 */
package unnamed;

import android.net.Uri;

import com.bluepeach.io.BlueFile;
import com.bluepeach.io.BlueFramework;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.util.HttpClientHolder;

import java.util.concurrent.locks.ReentrantLock;

public class SmbFileProvider extends FileFilesystem<BlueFile> {
  public static final MimeType SERVER_TYPE =
      new MimeType("com.weltaza.network.smb", "server");
  public static final MimeType WORKGROUP_TYPE =
      new MimeType("com.weltaza.network.smb", "workgroup");
  public static final MimeType SHARE_TYPE =
      new MimeType("com.weltaza.network.smb", "share");
  public static final MimeType ROOT_TYPE =
      new MimeType("com.weltaza.network.smb", "root");

  public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("smb", "cifs");

  private static boolean initialized = false;

  /**
   * A fair lock, so threads constructing providers at the same time acquire it in arrival order;
   * checking the flag under the lock makes startup run once.
   */
  private static final ReentrantLock initLock = new ReentrantLock(true);

  /**
   * Shared scratch buffer that holds only "//" between calls; only toSmbPath touches it, and
   * always under the class lock.
   */
  static final StringBuilder pathBuffer = new StringBuilder("//");
  
  private static final void initFramework() {
    initLock.lock();
    try {
      if (!initialized) {
        Logger.debug(SmbFileProvider.class, "Initializing blueshare framework");
        BlueFramework f = BlueFramework.getFramework();
        f.init();
        f.setInterfaceDiscovery(true);
        f.startup();
        // The flag is set only after startup returns, so if any step throws, the next constructor
        // tries the whole sequence again.
        initialized = true;
      }
    } finally {
      initLock.unlock();
    }
  }

  public SmbFileProvider() {
    initFramework();
  }

  @Override
  public ImmutableSet<String> getSchemes() {
    return SCHEMES;
  }

  static synchronized String toSmbPath(Uri uri) {
    try {
      pathBuffer.append(Strings.nullToEmpty(uri.getHost()))
          .append(Strings.nullToEmpty(uri.getPath()));

      return pathBuffer.toString();
    } finally {
      // Truncates back to the "//" prefix even if building the string failed, which leaves the
      // buffer ready for the next call.
      pathBuffer.delete("//".length(), pathBuffer.length());
    }
  }

  public synchronized Uri buildUri(BlueFile file) {
    Uri.Builder b = Uri.EMPTY.buildUpon();
    b.scheme("smb");
    String path = file.getAbsolutePath();
    String server = "";
    // Example: "//server/share/x" yields authority "server" and path "/share/x", and "//server"
    // yields path "/". A path without the "//" prefix keeps an empty authority and only gains a
    // leading slash.
    if (path.startsWith("//")) {
      path = path.substring(2);
      final int pathOffset;
      if (path.length() > 0) {
        pathOffset = path.indexOf('/');
        final int serverEnd = pathOffset == -1 ? path.length() : pathOffset;
        server = path.substring(0, serverEnd);
        path = path.substring(serverEnd);
      }
    }
    b.authority(server);
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    b.path(path);
    return b.build();
  }

  protected BlueFile toBlueFile(Uri uri) {
    return new BlueFile(toSmbPath(uri));
  }

  protected SmbFile newFileObject(Uri uri, BlueFile file) {
    return new SmbFile(uri, file, this);
  }

  @Override
  protected void checkUri(Uri uri) throws UriIoErrorException {
    if (!HttpClientHolder.isConnected(ASTRO.getInstance())) {
      // Not connected therefore no access to smb
      throw new UriIoErrorException(uri);
    }
  }

  @Override
  protected FileNode<BlueFile, ?> newNode(Uri uri, BlueFile file) {
    return newFileObject(uri, (BlueFile) file);
  }

  @Override
  public Uri toUri(BlueFile file) {
    return buildUri((BlueFile) file);
  }

  @Override
  protected BlueFile toFile(Uri uri) {
    return toBlueFile(uri);
  }
}
