/*
 * Input to OneDriveApi.createFile: a bearer token, a parent folder id (null or empty means the
 * root) and the new file's name.
 */
package com.weltaza.astrq.module.one_drive.api;

public class CreateFileRequest {
  public final String accessToken;
  public final String parentId;
  /**
   * PUT the file to this name
   */
  public final String name;

  public CreateFileRequest(String accessToken, String parentId, String name) {
    this.accessToken = accessToken;
    this.parentId = parentId;
    this.name = name;
  }
}
