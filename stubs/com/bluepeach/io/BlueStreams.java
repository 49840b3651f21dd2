// Stand-in (not the real SDK): opens jcifs streams for the com.bluepeach.io streams.
package com.bluepeach.io;

import java.io.IOException;
import java.io.UncheckedIOException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

final class BlueStreams {
  static <T> T open(BlueFile file, boolean write) {
    try {
      return (T) (write ? new SmbFileOutputStream(file.smb) : new SmbFileInputStream(file.smb));
    } catch (SmbException e) {
      long code = BlueFileSystem.toWin32(e, false);
      BlueFileSystem.setLastError(code);
      if (code == 5 || code == 1326 || code == 86) throw new SecurityException(e);
      throw new UncheckedIOException(e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
