/*
 * Input to OneDriveApi.createFolder: a bearer token, a parent id (null or empty means the root),
 * and the name and description sent as the JSON body.
 */
package com.weltaza.astrq.module.one_drive.api;

public class CreateFolderRequest {
  public final String accessToken;
  public final String parentId;
  public final String name;
  public final String description;

  public CreateFolderRequest(
      String accessToken,
      String parentId,
      String name,
      String description) {
    this.accessToken = accessToken;
    this.parentId = parentId;
    this.name = name;
    this.description = description;
  }
}
