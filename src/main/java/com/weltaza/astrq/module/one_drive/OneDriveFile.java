/*
 * Presents a OneDrive item as a file, where the last segment of its `onedrive` URI is the item id
 * sent to `OneDriveApi`. Each operation first asks the owning `OneDriveFileSystem` for an access
 * token, then builds a request object for the item and calls the API. Replies are turned into
 * `FileInfo` through `OneDriveHelper.fillFromResponse`, and most `IOException` or `JsonException`
 * failures are rethrown as `ItemNotFoundException`. Child URIs are built by appending each child's
 * id to this URI, so paths grow with depth while only the final segment identifies the item. Copy
 * and move are not supported and throw `NotImplementedException`.
 */
package com.weltaza.astrq.module.one_drive;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astrq.module.one_drive.api.ChildrenRequest;
import com.weltaza.astrq.module.one_drive.api.CreateFileRequest;
import com.weltaza.astrq.module.one_drive.api.CreateFolderRequest;
import com.weltaza.astrq.module.one_drive.api.DeleteRequest;
import com.weltaza.astrq.module.one_drive.api.DownloadRequest;
import com.weltaza.astrq.module.one_drive.api.FileInfoRequest;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.api.NewFileResponse;
import com.weltaza.astrq.module.one_drive.api.NewFolderResponse;
import com.weltaza.astrq.module.one_drive.api.OneDriveApi;
import com.weltaza.astrq.module.one_drive.api.RenameRequest;
import com.weltaza.astrq.module.one_drive.api.ThumbnailRequest;
import com.weltaza.astrq.module.one_drive.api.UpdateStreamRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import unnamed.FileException;
import unnamed.FileOutput;
import unnamed.ItemNotFoundException;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.NotImplementedException;

public class OneDriveFile extends BaseFile {

  /**
   * Same object that is handed to the superclass, kept here with its concrete type so the token
   * methods can be called on it.
   */
  final OneDriveFileSystem fileSystem;

  public OneDriveFile(Uri uri, OneDriveFileSystem fileSystem) {
    super(uri, fileSystem);
    this.fileSystem = fileSystem;
  }

  @Override
  public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
    // If no usable credentials are stored, `resolveAccessToken` throws `OneDriveException` here,
    // before any request is sent.
    String accessToken = fileSystem.getAccessToken(uri);
    // For a URI with path a/b/c the id is "c"; parent segments are carried along but never sent.
    String itemId = uri.getLastPathSegment();
    try {
      return loadFileInfo(builder, accessToken, itemId);
    } catch (OneDriveException e) {
      // the token may have expired: refresh it and try once more
      accessToken = fileSystem.resolveAccessToken(uri, true);
      // Only one retry is made, and anything thrown by this second attempt is not caught here, so
      // it goes to the caller.
      return loadFileInfo(builder, accessToken, itemId);
    }
  }

  /**
   * Network and JSON failures both become ItemNotFoundException, so callers cannot tell a missing
   * item from a malformed response.
   */
  @SneakyThrows
  FileInfo.Builder loadFileInfo(FileInfo.Builder builder, String accessToken, String itemId)
  {
    try {
      FileInfoRequest infoRequest = new FileInfoRequest(accessToken, itemId);
      FileInfoResponse response = OneDriveApi.getFileInfo(infoRequest);
      // The builder comes from the caller, and `fillFromResponse` reads its URI to decide between
      // the item name and the root label.
      return OneDriveHelper.fillFromResponse(builder, response);
    } catch (IOException e) {
      Logger.debug(this, e);
      throw new ItemNotFoundException(uri);
    } catch (JsonException e) {
      Logger.debug(OneDriveFile.class, e);
      throw new ItemNotFoundException(uri);
    }
  }

  @Override
  @SneakyThrows
  public List<File2> getChildren() {
    String accessToken = fileSystem.getAccessToken(this.uri);
    String itemId = this.uri.getLastPathSegment();

    List<File2> children = new ArrayList<>();
    try {
      // `@SneakyThrows` lets the `ItemNotFoundException` thrown below leave the method even though
      // the signature declares nothing.
      ChildInfoResponse infoResponse = OneDriveApi.getChildren(new ChildrenRequest(accessToken, itemId));
      for (FileInfoResponse child : infoResponse.children) {
        // The child id is appended to the current path, so the same scheme and authority, and
        // therefore the same stored token, serve the whole subtree.
        Uri newUri = uri.buildUpon().appendPath(child.id).build();
        // Only the URI is set here; no info is fetched, so each later info call on a child makes
        // its own request.
        File2 ch = new OneDriveFile(newUri, fileSystem);
        children.add(ch);
      }
    } catch (IOException e) {
      throw new ItemNotFoundException(uri);
    } catch (JsonException e) {
      Logger.debug(OneDriveFile.class, e);
      throw new ItemNotFoundException(uri);
    }
    return children;
  }

  @Override
  @SneakyThrows
  public List<FileInfo> listChildren() {
    String accessToken = fileSystem.getAccessToken(uri);
    String itemId = uri.getLastPathSegment();

    List<FileInfo> children = new ArrayList<>();
    try {
      ChildInfoResponse infoResponse = OneDriveApi.getChildren(new ChildrenRequest(accessToken,
                                                                            itemId)
      );
      // One builder serves every child. Its URI is set before filling because `fillFromResponse`
      // reads it, and the filled fields are overwritten for each child before `build` is called.
      FileInfo.Builder childInfoBuilder = FileInfo.builder();
      for (FileInfoResponse child : infoResponse.children) {
        Uri newUri = uri.buildUpon().appendPath(child.id).build();
        childInfoBuilder.setUri(newUri);
        OneDriveHelper.fillFromResponse(childInfoBuilder, child);
        children.add(childInfoBuilder.build());
      }
    } catch (IOException e) {
      throw new ItemNotFoundException(uri);
    } catch (JsonException e) {
      Logger.debug(OneDriveFile.class, e);
      throw new ItemNotFoundException(uri);
    }
    return children;
  }

  @Override
  public boolean delete()
      throws OneDriveException, ItemNotFoundException {
    String accessToken = fileSystem.getAccessToken(uri);
    String itemId = uri.getLastPathSegment();
    try {
      DeleteRequest deleteRequest = new DeleteRequest(accessToken, itemId);
      // Success means only that `deleteFile` returned without an `IOException`; a failure is
      // reported as `ItemNotFoundException` rather than as a false result.
      OneDriveApi.deleteFile(deleteRequest);
    } catch (IOException e) {
      throw new ItemNotFoundException(uri);
    }
    return true;
  }

  @Override
  public FileInfo createChild(FileInfo desiredFileInfo, boolean overwrite)
      throws OneDriveException, FileException, ItemNotFoundException {
    Logger.info(this, "mkChild desiredParams: ", desiredFileInfo, " overwrite: ", overwrite);
    // The limit is 100 × 1024 × 1024 = 104,857,600 bytes. It is checked before the folder/file
    // branch and before any network call, so it also applies to folder requests.
    if (desiredFileInfo.size > 100L * 1024L * 1024L) {
      throw new FileException("OneDrive only supports files up to 100MB");
    }
    String accessToken = fileSystem.getAccessToken(uri);
    // This item's id is sent as the parent of the new child; `overwrite` is used only in the log
    // line above.
    String itemId = uri.getLastPathSegment();
    if (desiredFileInfo.isDir) {
      try {
        CreateFolderRequest createRequest = new CreateFolderRequest(accessToken,
                                                                    itemId,
                                                                    desiredFileInfo.name,
                                                                    ""
        );
        NewFolderResponse newDir = OneDriveApi.createFolder(createRequest);
        FileInfo.Builder childInfoBuilder = FileInfo.builder();
        // The child URI is formed the same way as in `listChildren`, so the returned info can be
        // reopened as a `OneDriveFile`.
        childInfoBuilder.setUri(uri.buildUpon().appendPath(newDir.fileInfo.id).build());
        OneDriveHelper.fillFromResponse(childInfoBuilder, newDir.fileInfo);
        return childInfoBuilder.build();
      } catch (IOException e) {
        Logger.debug(this, e);
        throw new ItemNotFoundException(uri);
      } catch (JsonException e) {
        Logger.debug(OneDriveFile.class, e);
        throw new ItemNotFoundException(uri);
      }
    } else {
      try {
        CreateFileRequest createFileRequest = new CreateFileRequest(accessToken,
                                                                    itemId,
                                                                    desiredFileInfo.name
        );
        NewFileResponse newFile = OneDriveApi.createFile(createFileRequest);
        FileInfo.Builder childInfoBuilder = FileInfo.builder();
        childInfoBuilder.setUri(uri.buildUpon().appendPath(newFile.fileInfo.id).build());
        OneDriveHelper.fillFromResponse(childInfoBuilder, newFile.fileInfo);
        return childInfoBuilder.build();
      } catch (IOException e) {
        Logger.info(this, e);
        throw new ItemNotFoundException(uri);
      } catch (JsonException e) {
        Logger.debug(OneDriveFile.class, e);
        throw new ItemNotFoundException(uri);
      }
    }
  }

  @Override
  public FileInfo duplicate(Uri newUri, String name, boolean overwrite)
      throws NotImplementedException {
    // Both copy and move end here, so callers must handle `NotImplementedException`.
    throw new NotImplementedException();
  }

  @Override
  public FileInfo moveTo(Uri newUri, String name, boolean overwrite)
      throws NotImplementedException {
    throw new NotImplementedException();
  }

  @Override
  @SneakyThrows
  public FileInfo rename(String newName, boolean overwrite)
      throws OneDriveException {
    String accessToken = fileSystem.getAccessToken(uri);
    String itemId = uri.getLastPathSegment();
    // An IOException from the rename is logged and rethrown as ItemNotFoundException. On success the
    // returned info comes from getFileInfo().
    RenameRequest request = new RenameRequest(accessToken, itemId, newName);
    try {
      OneDriveApi.renameFile(request);
    } catch (IOException e) {
      Logger.debug(OneDriveFile.class, e);
      throw new ItemNotFoundException(uri);
    }
    return getFileInfo();
  }

  @Override
  @SneakyThrows
  public InputStream getInputStream() {
    String accessToken = fileSystem.getAccessToken(uri);
    String itemId = uri.getLastPathSegment();
    try {
      DownloadRequest request = new DownloadRequest(accessToken, itemId);
      // Only the response's stream is returned, and reading and closing it is left to the caller.
      return OneDriveApi.download(request).stream;
    } catch (IOException e) {
      throw new ItemNotFoundException(uri);
    }
  }

  @Override
  public OutputStream getOutputStream(long size)
      throws FileException, ItemNotFoundException {
    // Delegates directly, so the size limit and the error mapping are the same as in
    // `createOutputStream`.
    return createOutputStream(size);
  }

  @Override
  public FileOutput createOutputStream(long size)
      throws FileException, ItemNotFoundException {
    // Same 104,857,600-byte limit as `createChild`, checked before a token is fetched.
    if (size > 100L * 1024L * 1024L) {
      throw new FileException("OneDrive only supports files up to 100MB");
    }
    String accessToken = fileSystem.getAccessToken(uri);
    String itemId = uri.getLastPathSegment();
    try {
      // The declared size goes into the upload request; the raw stream is wrapped by the inherited
      // `wrapOutput`.
      UpdateStreamRequest request = new UpdateStreamRequest(accessToken, itemId, size);
      return wrapOutput(OneDriveApi.openUploadStream(request));
    } catch (IOException e) {
      Logger.info(this, e);
      throw new ItemNotFoundException(uri);
    }
  }

  @Override
  public Optional<Bitmap> getThumbnail(int width, int height)
      throws OneDriveException {
    // Only image MIME types are asked for a thumbnail. getFileInfo() is evaluated first and may itself
    // hit the network.
    if (MimeType.isImage(getFileInfo().mimetype)) {
      String accessToken = fileSystem.getAccessToken(uri);
      String itemId = uri.getLastPathSegment();
      ThumbnailRequest request = new ThumbnailRequest(accessToken, itemId);
      try {
        Bitmap bitmap = OneDriveApi.getThumbnail(request);
        // A null bitmap becomes `Optional.absent()`.
        return Optional.fromNullable(bitmap);
      } catch (IOException e) {
        // The failure is only logged and the method falls through to absent; errors from
        // `getFileInfo` or the token lookup still propagate.
        Logger.debug(OneDriveFile.class, e);
      }
    }
    return Optional.absent();
  }

}
