// Stand-in (not the real SDK): a com.bluepeach.io "Blueshare" file, "//server/share/path", served by jcifs.
package com.bluepeach.io;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class BlueFile extends File {
  /** The authentication given for a server and for its share, kept for later files as an SMB session keeps it. */
  private static final Map<String, NtlmPasswordAuthentication> sessions = new ConcurrentHashMap<>();
  private final String path;
  SmbFile smb;

  public BlueFile(String path) {
    super(path);
    this.path = path.length() > 2 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    NtlmPasswordAuthentication share = sessions.get(prefix(4));
    smb = open(share != null ? share : sessions.get(prefix(3)));
  }

  /** "//server" (3) or "//server/share" (4): the path's first segments. */
  private String prefix(int segments) {
    String[] parts = path.split("/");
    return String.join("/", Arrays.copyOf(parts, Math.min(segments, parts.length)));
  }

  private BlueFile(SmbFile smb) {
    this("/" + smb.getPath().substring("smb:/".length()));
    this.smb = smb;
  }

  private SmbFile open(NtlmPasswordAuthentication auth) {
    // Servers and shares are directories to jcifs only with a trailing slash.
    String url = "smb:" + path + (path.length() > 2 && path.split("/").length <= 4 ? "/" : "");
    try {
      return auth == null ? new SmbFile(url) : new SmbFile(url, auth);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private boolean failed(SmbException e) {
    BlueFileSystem.setLastError(BlueFileSystem.toWin32(e, path.equals("//")));
    return false;
  }

  private int type() {
    try {
      return smb.getType();
    } catch (SmbException e) {
      failed(e);
      return 0;
    }
  }

  public boolean isWorkgroup() {
    return type() == SmbFile.TYPE_WORKGROUP;
  }

  public boolean isServer() {
    return type() == SmbFile.TYPE_SERVER;
  }

  public boolean isShare() {
    return type() == SmbFile.TYPE_SHARE;
  }

  public void authenticate(String user, String domain, String password) {
    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, user, password);
    smb = open(auth);
    if (path.length() > 2) {
      sessions.put(prefix(3), auth);
      sessions.put(prefix(4), auth);
    }
  }

  /** Never null: a failed listing is empty, and its code is kept as the last error. */
  @Override
  public File[] listFiles() {
    try {
      SmbFile[] children = dir().listFiles();
      BlueFile[] files = new BlueFile[children.length];
      for (int i = 0; i < children.length; i++) {
        files[i] = new BlueFile(children[i]);
      }
      BlueFileSystem.setLastError(0);
      return files;
    } catch (SmbException e) {
      failed(e);
      return new BlueFile[0];
    }
  }

  /** jcifs lists and deletes a folder only through a url with a trailing slash. */
  private SmbFile dir() {
    try {
      return smb.getPath().endsWith("/") ? smb
          : new SmbFile(smb.getPath() + "/", (NtlmPasswordAuthentication) smb.getPrincipal());
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public boolean exists() {
    try {
      return smb.exists();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean isDirectory() {
    try {
      return smb.isDirectory();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean isFile() {
    try {
      return smb.isFile();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean isHidden() {
    try {
      return smb.isHidden();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean canRead() {
    try {
      return smb.canRead();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean canWrite() {
    try {
      return smb.canWrite();
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public long length() {
    try {
      return smb.length();
    } catch (SmbException e) {
      failed(e);
      return 0;
    }
  }

  @Override
  public long lastModified() {
    try {
      return smb.lastModified();
    } catch (SmbException e) {
      failed(e);
      return 0;
    }
  }

  @Override
  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public String getParent() {
    int end = path.lastIndexOf('/');
    return end < 2 ? null : path.substring(0, end);
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public String getAbsolutePath() {
    return path;
  }

  @Override
  public String toString() {
    return path;
  }

  @Override
  public boolean renameTo(File dest) {
    try {
      smb.renameTo(((BlueFile) dest).smb);
      return true;
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean mkdirs() {
    try {
      smb.mkdirs();
      return true;
    } catch (SmbException e) {
      return failed(e);
    }
  }

  @Override
  public boolean createNewFile() throws IOException {
    if (exists()) return false;
    smb.createNewFile();
    return true;
  }

  @Override
  public boolean delete() {
    try {
      (isDirectory() ? dir() : smb).delete();
      return true;
    } catch (SmbException e) {
      return failed(e);
    }
  }
}
