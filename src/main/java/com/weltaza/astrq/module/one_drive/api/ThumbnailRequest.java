/*
 * Input to OneDriveApi.getThumbnail: a bearer token and the id of the item whose thumbnail is
 * fetched.
 */
package com.weltaza.astrq.module.one_drive.api;

public class ThumbnailRequest {

  public final String accessToken;
  public final String id;

  public ThumbnailRequest(String accessToken, String id) {
    this.accessToken = accessToken;
    this.id = id;
  }
}
