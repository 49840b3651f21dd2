// Stand-in (not the real SDK): the com.bluepeach.io "Blueshare" file system, keeping the Win32 code of the last failed call.
package com.bluepeach.io;

import jcifs.smb.NtStatus;
import jcifs.smb.SmbException;

public class BlueFileSystem {
  private static final BlueFileSystem fileSystem = new BlueFileSystem();
  private static final ThreadLocal<Long> lastError = new ThreadLocal<>();

  public static BlueFileSystem getFileSystem() {
    return fileSystem;
  }

  public static boolean isRemoteFile(String path) {
    return path.startsWith("//");
  }

  public boolean isRoot(BlueFile file) {
    return file.getAbsolutePath().equals("//");
  }

  public long getLastError() {
    Long error = lastError.get();
    return error == null ? 0 : error;
  }

  static void setLastError(long code) {
    lastError.set(code);
  }

  /** The Win32 code of a jcifs failure: at the network root every failure means no browse list. */
  static long toWin32(SmbException e, boolean root) {
    if (root) return 58;
    switch (e.getNtStatus()) {
      case NtStatus.NT_STATUS_ACCESS_DENIED:
      case NtStatus.NT_STATUS_NETWORK_ACCESS_DENIED: return 5;
      case NtStatus.NT_STATUS_LOGON_FAILURE: return 1326;
      case NtStatus.NT_STATUS_WRONG_PASSWORD: return 86;
      case NtStatus.NT_STATUS_OBJECT_NAME_NOT_FOUND: return 2;
      case NtStatus.NT_STATUS_OBJECT_PATH_NOT_FOUND: return 3;
      case NtStatus.NT_STATUS_OBJECT_NAME_COLLISION: return 183;
      default: return 53;
    }
  }
}
