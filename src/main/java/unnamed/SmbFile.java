/*
 * Wraps one BlueFile network node (root, workgroup, server, share, directory or file) as a
 * FileNode and adds credential rotation per path. Credentials are kept in SecureStore under the
 * node's absolute path as a JSON array of [username, domain, password] triples, with three default
 * entries used when nothing is stored. Opening a stream can throw SecurityException, or a listing
 * can come back empty with an auth-failure last error. In either case tryNextAuth authenticates
 * with the entry at authIndex and the operation is retried. Once every entry has been tried, the
 * index resets and a CredentialsRequiredException is raised.
 */
package unnamed;

import android.net.Uri;
import android.util.SparseArray;

import com.bluepeach.io.BlueFile;
import com.bluepeach.io.BlueFileInputStream;
import com.bluepeach.io.BlueFileOutputStream;
import com.bluepeach.io.BlueFileSystem;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.StateFile;
import com.weltaza.astrq.util.Utils2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SmbFile extends FileNode<BlueFile, SmbFileProvider> implements StateFile {
  /**
   * Position of the next stored credential to try; it goes back to 0 once the list is exhausted.
   */
  int authIndex;

  public SmbFile(Uri uri, BlueFile file, SmbFileProvider filesystem) {
    super(uri, file, filesystem);
    authIndex = 0;
  }

  @Override
  protected InputStream createInputStream() throws CredentialsRequiredException {
    try {
      return new BlueFileInputStream(file);
    } catch (SecurityException e) {
      Logger.debug(this, "Security exception encountered while trying to open input " +
          "stream, trying next auth");
      // The recursion ends because each successful tryNextAuth advances authIndex. With the three
      // default entries, at most four opens are attempted before throwAuthError runs.
      if (tryNextAuth()) {
        return createInputStream();
      }
      throw SmbErrorException.throwAuthError(this);
    }
  }

  @Override
  protected OutputStream openOutputStream() throws CredentialsRequiredException {
    try {
      return new BlueFileOutputStream(file);
    } catch (SecurityException e) {
      Logger.warn(this, "Security exception encountered while trying to open output " +
          "stream for file ", this, ". Trying next auth");
      // Same rotation as createInputStream, applied to opening for writing.
      if (tryNextAuth()) {
        return openOutputStream();
      }
      throw SmbErrorException.throwAuthError(this);
    }
  }

  @Override
  public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
    super.populateInfo(builder);

    builder.mimetype = getMimeType();
    // A share is reported as a directory even when isDirectory is false.
    builder.isDir = file.isDirectory() || file.isShare();
    // Only the bare network root URI gets the localized scan-local-network label, used for both
    // path and name.
    if (builder.uri != null && "smb://".equals(builder.uri.toString())) {
      builder.path = ASTRO.getInstance().getString(R.string.scan_local_network);
      builder.name = ASTRO.getInstance().getString(R.string.scan_local_network);
    }

    return builder;
  }

  MimeType getMimeType() {
    final BlueFileSystem sys = BlueFileSystem.getFileSystem();

    // Network-level types apply only to remote paths and are tested in the order root, workgroup,
    // server, share; the first match wins.
    if (BlueFileSystem.isRemoteFile(file.getAbsolutePath())) {
      if (sys.isRoot(file)) {
        return SmbFileProvider.ROOT_TYPE;
      } else if (file.isWorkgroup()) {
        return SmbFileProvider.WORKGROUP_TYPE;
      } else if (file.isServer()) {
        return SmbFileProvider.SERVER_TYPE;
      } else if (file.isShare()) {
        return SmbFileProvider.SHARE_TYPE;
      }
    }

    if (file.isDirectory()) {
      return MimeType.DIRECTORY;
    }

    // Any other file gets a type derived from its file extension.
    return new MimeType(Utils2.getFileExtension(file.getName()));
  }

  /**
   * Unchecked cast: the elements are not checked here, and the returned list is fixed-size and
   * backed by the given array.
   */
  final static <T, V> List<T> asList(V... items) {
    return (List<T>) Arrays.asList(items);
  }

  @Override
  protected List<BlueFile> listFiles() {
    // The network root and workgroups may need a few tries before they list anything
    boolean smbRetry = BlueFileSystem.getFileSystem().isRoot(file) || file.isWorkgroup();
    File[] children;
    int n = 0;
    // The root and workgroups get up to three listings first; thanks to short-circuit evaluation,
    // shouldRetryAuth is consulted only once that allowance is used up, or at once for other
    // nodes. For example, a workgroup that stays empty is listed at n = 1, 2 and 3, then once more
    // per remaining credential while the last error is an auth failure.
    do {
      children = file.listFiles();
      n++;
    } while (children.length == 0 && ((smbRetry && n < 3) || shouldRetryAuth()));

    // An empty result may just be an empty directory, so checkLastError throws only when the last
    // error is a failing code.
    if (children.length == 0) {
      SmbErrorException.checkLastError(this);
    }

    return asList(children);
  }

  @Override
  public void applyState(SparseArray<String> props, boolean store) {
    // Missing properties become empty strings.
    SmbCredentials credentials = new SmbCredentials(props.get(R.string.username, ""),
        props.get(R.string.workgroup_domain, ""), props.get(R.string.password, ""));
    // Authentication happens before storing; a stored entry is added at the front of the list, so
    // it is tried first next time.
    authenticate(credentials);
    if (store) {
      addCredentials(credentials);
    }
  }

  /**
   * Returns true only when the last error is an auth failure and another credential was applied,
   * which is what lets listFiles loop again.
   */
  boolean shouldRetryAuth() {
    SmbErrorCode e;
    try {
      e = SmbErrorCode.getLastError2();
    } catch (IllegalArgumentException ex) {
      // Unknown error codes are not auth failures
      return false;
    }
    if (SmbErrorCode.authFailureCodes.contains(e)) {
      Logger.warn(this, "Authentication failure: ", e, ". Attempting next auth");
      return tryNextAuth();
    }
    return false;
  }

  final String getPathString() {
    return file.getAbsolutePath();
  }

  LinkedList<SmbCredentials> loadCredentials() throws CredentialsCorruptException {
    try {
      // With nothing stored, the fallback supplies three default entries, tried in the order
      // listed.
      final String credStr = (String) SecureStore.instance.get(getPathString()).or(
          "[[\"\",\"\",\"\"],[\"guest\",\"\",\"\"],[\"nobody\",\"\",\"\"]]");
      final JSONArray arr = new JSONArray(credStr);
      final int n = arr.length();
      final LinkedList<SmbCredentials> list = Lists.newLinkedList();
      for (int i = 0; i < n; i++) {
        list.add(SmbCredentials.fromJson(arr.getJSONArray(i)));
      }
      return list;
    } catch (JSONException e) {
      // Malformed JSON, including an element that is not an array, is reported as
      // CredentialsCorruptException.
      throw new CredentialsCorruptException(e);
    }
  }

  void addCredentials(SmbCredentials creds) {
    try {
      final LinkedList<SmbCredentials> oldCreds = loadCredentials();
      oldCreds.addFirst(creds);
      storeCredentials(oldCreds);
    } catch (CredentialsCorruptException e) {
      // The recursive call terminates: after the removal, loadCredentials returns the defaults,
      // which parse, and the new credentials are placed in front of them.
      Logger.warn(this, "Stored credentials are corrupt, resetting");
      SecureStore.instance.remove(getPathString());
      addCredentials(creds);
    }
  }

  void storeCredentials(List<SmbCredentials> creds) {
    final JSONArray arr = new JSONArray();
    for (SmbCredentials cred : creds) {
      arr.put(cred.toJson());
    }
    // Stored under the same key that getPathString returns, so loadCredentials and
    // clearCredentials find it.
    SecureStore.instance.put(file.getAbsolutePath(), arr.toString(), true);
  }

  void clearCredentials() {
    SecureStore.instance.remove(getPathString());
  }

  boolean tryNextAuth() {
    try {
      LinkedList<SmbCredentials> list = loadCredentials();
      // Example with three entries: calls made with authIndex 0, 1 and 2 authenticate and return
      // true; the fourth finds 3 <= 3, resets the index to 0 and returns false.
      if (list.size() <= authIndex) {
        // We've tried everything
        authIndex = 0;
        Logger.debug(this, "Auths exhausted");
        return false;
      }
      authenticate(list.get(authIndex));
      authIndex++;
      return true;
    } catch (CredentialsCorruptException e) {
      Logger.warn(this, e, "Credentials are corrupt, clearing them.");
      // Clearing makes the next load fall back to the defaults.
      clearCredentials();
      return false;
    } catch (Exception e) {
      // Any other failure ends the rotation without resetting authIndex.
      Logger.debug(this, e, "Unknown Exception getting authentication credentials");
      return false;
    }
  }

  public void authenticate(SmbCredentials creds) {
    file.authenticate(creds.username, creds.domain, creds.password);
  }

  public CredentialsRequiredException createAuthException()
      throws CredentialsRequiredException {
    // throwAuthError always throws, so this return is never reached.
    return SmbErrorException.throwAuthError(this);
  }

  public static final class SmbCredentials {
    public final String username;
    public final String domain;
    public final String password;

    public SmbCredentials(String username, String domain, String password) {
      // Null fields become empty strings, so toJson never writes null.
      this.username = Strings.nullToEmpty(username);
      this.domain = Strings.nullToEmpty(domain);
      this.password = Strings.nullToEmpty(password);
    }

    public final JSONArray toJson() {
      return new JSONArray().put(username).put(domain).put(password);
    }

    public static final SmbCredentials fromJson(JSONArray jsonArray)
        throws CredentialsCorruptException {
      try {
        // Each entry needs readable elements at positions 0, 1 and 2; anything else is reported as
        // corrupt.
        return new SmbCredentials(
          jsonArray.getString(0),
          jsonArray.getString(1),
          jsonArray.getString(2)
        );
      } catch (JSONException e) {
        throw new CredentialsCorruptException(e);
      }
    }
  }
}
