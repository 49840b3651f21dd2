// Stand-in (not the real SDK): the com.bluepeach.io "Blueshare" file reader, served by jcifs.
package com.bluepeach.io;

import java.io.FilterInputStream;

public class BlueFileInputStream extends FilterInputStream {
  /** @throws SecurityException when the server refuses the file's credentials */
  public BlueFileInputStream(BlueFile file) {
    super(BlueStreams.open(file, false));
  }
}
