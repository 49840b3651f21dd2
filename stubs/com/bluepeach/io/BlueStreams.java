// Stand-in (not the real SDK): opens jcifs streams for the com.bluepeach.io streams.
package com.bluepeach.io;

import java.io.FileNotFoundException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;
import lombok.SneakyThrows;

final class BlueStreams {
  /**
   * A failure sets the thread's last error; refused credentials throw SecurityException, a missing
   * file or path FileNotFoundException, anything else its IOException (undeclared, as the SDK's
   * stream constructors do).
   */
  @SneakyThrows
  static <T> T open(BlueFile file, boolean write) {
    try {
      return (T) (write ? new SmbFileOutputStream(file.smb) : new SmbFileInputStream(file.smb));
    } catch (SmbException e) {
      long code = BlueFileSystem.toWin32(e, false);
      BlueFileSystem.setLastError(code);
      if (code == 5 || code == 1326 || code == 86) throw new SecurityException(e);
      if (code == 2 || code == 3) throw (FileNotFoundException) new FileNotFoundException(e.getMessage()).initCause(e);
      throw e;
    }
  }
}
