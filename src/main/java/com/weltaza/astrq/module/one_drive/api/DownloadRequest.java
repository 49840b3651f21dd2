/*
 * Input to OneDriveApi.download: the bearer token and the id whose content is fetched.
 */
package com.weltaza.astrq.module.one_drive.api;

public class DownloadRequest {
  public final String accessToken;
  public final String id;

  public DownloadRequest(String accessToken, String id) {
    this.accessToken = accessToken;
    this.id = id;
  }
}
