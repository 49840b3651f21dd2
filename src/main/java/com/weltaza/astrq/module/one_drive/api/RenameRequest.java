/*
 * Input to OneDriveApi.renameFile: a bearer token, the item id, and the name sent as the JSON
 * "name" value.
 */
package com.weltaza.astrq.module.one_drive.api;

public class RenameRequest {
  public final String accessToken;
  public final String id;
  public final String newName;

  public RenameRequest(String accessToken, String id, String newName) {
    this.accessToken = accessToken;
    this.id = id;
    this.newName = newName;
  }
}
