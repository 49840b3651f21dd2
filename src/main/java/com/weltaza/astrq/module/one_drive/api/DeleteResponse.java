/*
 * Empty result returned by OneDriveApi.deleteFile when checkResponse has not thrown.
 */
package com.weltaza.astrq.module.one_drive.api;

public class DeleteResponse {
}
