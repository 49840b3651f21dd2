/*
 * Input to OneDriveApi.openUploadStream: a bearer token, the target item id, and the length of the
 * content to be written.
 */
package com.weltaza.astrq.module.one_drive.api;

public class UpdateStreamRequest {
  public final String accessToken;
  public final String id;
  /**
   * A negative value means the length is unknown and selects chunked streaming.
   */
  public final long contentLength;

  public UpdateStreamRequest(String accessToken, String id, long contentLength) {
    this.accessToken = accessToken;
    this.id = id;
    this.contentLength = contentLength;
  }
}
