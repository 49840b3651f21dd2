/*
 * Wraps the FileInfoResponse parsed from the reply to OneDriveApi.createFolder.
 */
package com.weltaza.astrq.module.one_drive.api;

public class NewFolderResponse {
  public FileInfoResponse fileInfo;
}
