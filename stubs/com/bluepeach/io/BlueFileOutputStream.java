// Stand-in (not the real SDK): the com.bluepeach.io "Blueshare" file writer, served by jcifs.
package com.bluepeach.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BlueFileOutputStream extends FilterOutputStream {
  /** @throws SecurityException when the server refuses the file's credentials */
  public BlueFileOutputStream(BlueFile file) {
    super((OutputStream) BlueStreams.open(file, true));
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
