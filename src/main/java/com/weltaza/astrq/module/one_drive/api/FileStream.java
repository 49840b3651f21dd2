/*
 * Carries the open response stream of a download; the caller reads it and closes it.
 */
package com.weltaza.astrq.module.one_drive.api;

import java.io.InputStream;

public class FileStream {
  public final InputStream stream;

  public FileStream(InputStream stream) {
    this.stream = stream;
  }
}
