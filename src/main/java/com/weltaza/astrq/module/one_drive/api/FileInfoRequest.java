/*
 * Input to OneDriveApi.getFileInfo: a bearer token and an item id, where a null or empty id
 * selects the root folder.
 */
package com.weltaza.astrq.module.one_drive.api;

public class FileInfoRequest {
  public final String accessToken;
  public final String id;

  public FileInfoRequest(String accessToken, String id) {
    this.accessToken = accessToken;
    this.id = id;

  }
}
