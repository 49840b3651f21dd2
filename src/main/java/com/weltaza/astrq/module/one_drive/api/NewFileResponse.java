/*
 * Wraps the FileInfoResponse parsed from the reply to OneDriveApi.createFile.
 */
package com.weltaza.astrq.module.one_drive.api;

public class NewFileResponse {
  public FileInfoResponse fileInfo;
}
