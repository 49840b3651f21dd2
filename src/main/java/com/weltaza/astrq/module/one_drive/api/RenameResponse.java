/*
 * Empty result type named in the signature of OneDriveApi.renameFile; it has no fields.
 */
package com.weltaza.astrq.module.one_drive.api;

public class RenameResponse {
}
