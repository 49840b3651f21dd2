/*
 * Carries the access token for OneDriveApi.getMe, which sends it as a bearer header.
 */
package com.weltaza.astrq.module.one_drive.api;

public class MeRequest {
  public final String accessToken;

  public MeRequest(String accessToken) {
    this.accessToken = accessToken;
  }
}
