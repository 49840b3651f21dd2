/*
 * Input to OneDriveApi.getChildren: a bearer token and a folder id, where a null or empty id means
 * the root folder.
 */
package com.weltaza.astrq.module.one_drive.api;

public class ChildrenRequest {
  public final String accessToken;
  public final String id;

  public ChildrenRequest(String accessToken, String id) {
    this.accessToken = accessToken;
    this.id = id;

  }
}
