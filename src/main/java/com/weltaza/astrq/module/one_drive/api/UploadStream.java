/*
 * Output stream for an upload body on an open PUT connection; closing it finishes the request by
 * reading the server reply, then disconnects.
 */
package com.weltaza.astrq.module.one_drive.api;

import com.weltaza.astrq.module.one_drive.OneDriveException;

import java.io.IOException;
import java.net.HttpURLConnection;

import unnamed.Logger;
import unnamed.WrappedOutputStream;

public class UploadStream extends WrappedOutputStream {
  final HttpURLConnection connection;

  /**
   * getOutputStream opens the connection, so headers and streaming mode must be set before
   * construction.
   */
  public UploadStream(HttpURLConnection connection)
      throws IOException {
    super(connection.getOutputStream());
    this.connection = connection;
  }

  @Override
  public void close()
      throws IOException {
    Logger.debug(this, "close");
    try {
      Logger.debug(this, "super.close()");
      super.close();
      // The body must be complete before the reply is read, so the wrapped stream is closed first.
      // close may only throw IOException, so a OneDriveException from readJson is wrapped in one.
      try {
        String jsonPlus = OneDriveApi.readJson(connection);
        Logger.error(this, "Finished connecting to http connection response: ", jsonPlus);
      } catch (OneDriveException odx) {
        Logger.error(UploadStream.class, odx);
        throw new IOException(odx);
      }
    } catch (IOException e) {
      Logger.error(this, e, "Error connecting to resource");
      throw e;
    } finally {
      Logger.debug(this, "Disconnecting http connection");
      connection.disconnect();
    }
  }
}
