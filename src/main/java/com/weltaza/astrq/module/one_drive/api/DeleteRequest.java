/*
 * Input to OneDriveApi.deleteFile: the bearer token and the id of the item to delete.
 */
package com.weltaza.astrq.module.one_drive.api;

public class DeleteRequest {
  public final String accessToken;
  public final String id;

  public DeleteRequest(String accessToken, String id) {
    this.accessToken = accessToken;
    this.id = id;
  }
}
