package com.weltaza.astrq.module.one_drive.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.OneDriveConfig;
import com.weltaza.astrq.module.one_drive.OneDriveException;
import com.weltaza.astrq.module.one_drive.OneDriveHelper;
import com.weltaza.astrq.util.Utils2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import unnamed.Logger;

/**
 * Static client for the OneDrive REST endpoints under OneDriveConfig.apiBaseUri, built on
 * HttpURLConnection. Each public call builds a URI from an item id, or from me/skydrive when the
 * id is empty. It opens a connection through get, post, put or delete, adds the library and bearer
 * headers, and checks the status with checkResponse. readJson reads JSON replies in full and
 * closes the connection, and JsonMapper turns them into response objects using a type tag.
 * download and openUploadStream instead hand an open stream to the caller, who then must close it.
 */
public final class OneDriveApi {
  static final Class<OneDriveApi> logClass = OneDriveApi.class;

  /**
   * Only static members are used; the constructor throws so that no instance can be made, even
   * through reflection.
   */
  private OneDriveApi() {
    throw new UnsupportedOperationException();
  }

  /**
   * Sent in the X-HTTP-Live-Library header; on Android release 12 it reads "android/12_5.0".
   */
  private static final String libraryAgent = "android/" + Build.VERSION.RELEASE + "_5.0";

  /**
   * Joins the two parts with one space, so the token abc yields the header value "bearer abc".
   */
  private static void addAuthHeader(URLConnection con, String accessToken) {
    con.addRequestProperty(
        "Authorization", TextUtils.join(" ", new String[] {"bearer", accessToken}));
  }

  /**
   * Every public request in this class passes through here, which adds the library header first
   * and then the authorization header.
   */
  private static void addLiveHeaders(URLConnection con, String accessToken) {
    con.addRequestProperty("X-HTTP-Live-Library", libraryAgent);
    addAuthHeader(con, accessToken);
  }

  private static HttpURLConnection get(URL url) throws IOException {
    return open(url, "GET");

  }

  private static HttpURLConnection post(URL url) throws IOException {
    final HttpURLConnection urlConnection = open(url, "POST");
    urlConnection.setDoOutput(true);
    return urlConnection;
  }

  private static HttpURLConnection put(URL resource) throws IOException {
    final HttpURLConnection urlConnection = open(resource, "PUT");
    urlConnection.setDoOutput(true);
    return urlConnection;
  }

  private static HttpURLConnection delete(URL resource) throws IOException {
    final HttpURLConnection urlConnection = open(resource, "DELETE");
    urlConnection.setRequestProperty("Content-Type", "");
    return urlConnection;
  }

  private static HttpURLConnection open(URL url, String method) throws IOException {
    final HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod(method);
    con.setInstanceFollowRedirects(true);
    // setFollowRedirects is static, so it also changes the process-wide default for every later
    // HttpURLConnection, not only this one.
    HttpURLConnection.setFollowRedirects(true);
    return con;
  }

  /**
   * Connects, and throws OneDriveException carrying the request URL only for status 401. Any other
   * non-200 status is just logged. The error then surfaces when the caller reads the input stream,
   * where HttpURLConnection throws IOException for 4xx and 5xx statuses.
   */
  static void checkResponse(HttpURLConnection http) throws OneDriveException, IOException {
    Logger.debug(logClass, "Connecting HttpURLConnection");
    http.connect();
    Logger.debug(logClass, "Finished connecting HttpURLConnection");

    final int responseCode = http.getResponseCode();
    if (responseCode == 401) {
      Logger.debug(logClass, "Received 401 response code");
      throw new OneDriveException(Uri.parse(http.getURL().toString()));
    } else if (responseCode != 200) {
      Logger.debug(
                    logClass,
                    "Received " + responseCode + " response code.  " + http.getResponseMessage());
    }
  }

  private static String getJsonWithToken(String uri, String authToken)
      throws OneDriveException, IOException {
    final HttpURLConnection con = get(new URL(uri));
    addLiveHeaders(con, authToken);
    return readJson(con);
  }

  /**
   * PUT and POST both go through sendJson; both set doOutput so that a body can be written.
   */
  static String putJson(String uri, String authToken, String json)
      throws OneDriveException, IOException {
    return sendJson(put(new URL(uri)), authToken, json);
  }

  static String postJson(String uri, String authToken, String json)
      throws OneDriveException, IOException {
    return sendJson(post(new URL(uri)), authToken, json);
  }

  static String sendJson(HttpURLConnection con, String authToken, String json)
      throws OneDriveException, IOException {
    addLiveHeaders(con, authToken);
    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    // The fixed length must be the UTF-8 byte count, not the character count: {"name":"é"} has 12
    // characters but 13 bytes. If the bytes written do not match the declared length, the
    // connection throws IOException.
    final byte[] bytes = json.getBytes("UTF-8");
    con.setFixedLengthStreamingMode(bytes.length);
    final OutputStream os = con.getOutputStream();
    try {
      os.write(bytes);
    } finally {
      os.close();
    }

    return readJson(con);
  }

  /**
   * Reads the whole reply body as one string after checkResponse. The stream is closed quietly and
   * the connection disconnected in every case, so the connection cannot be used again after this
   * call.
   */
  static String readJson(HttpURLConnection con)
      throws OneDriveException, IOException {
    Logger.debug(logClass, "getJson");
    InputStream is = null;
    String json;

    try {
      checkResponse(con);
      Logger.debug(logClass, "Getting input stream");
      is = con.getInputStream();
      is = new BufferedInputStream(is);
      Logger.debug(logClass, "Reading json from input stream");
      json = Utils2.readStreamToString(is);
    } finally {
      Closeables.closeQuietly(is);
      con.disconnect();
    }
    return json;
  }

  public static MeResponse getMe(MeRequest p)
      throws JsonException, OneDriveException, IOException {
    // buildUpon returns a new builder, so appending paths never changes the shared OneDriveConfig
    // base URI.
    Uri.Builder me = OneDriveConfig.apiBaseUri.buildUpon();
    me.appendPath("me");
    String json = getJsonWithToken(me.build().toString(), p.accessToken);
    return (MeResponse) JsonMapper.fromJson(json, "MeResponse");
  }

  /**
   * Fetches <id>/picture?type=thumbnail and decodes it. It returns null when BitmapFactory cannot
   * decode the body, and throws on 401 or on stream errors.
   */
  public static Bitmap getThumbnail(ThumbnailRequest request)
      throws OneDriveException, IOException {
    Logger.debug(logClass, "thumbnailRequest");
    Bitmap resultBitmap;
    try {
      Uri.Builder thumbnailRequest = OneDriveConfig.apiBaseUri.buildUpon();
      thumbnailRequest.appendPath(request.id);
      thumbnailRequest.appendPath("picture");
      thumbnailRequest.appendQueryParameter("type", "thumbnail");
      final HttpURLConnection httpUrlConnection =
          get(new URL(thumbnailRequest.build().toString()));
      addLiveHeaders(httpUrlConnection, request.accessToken);
      InputStream is = null;

      Bitmap bitmap;
      try {
        checkResponse(httpUrlConnection);
        is = httpUrlConnection.getInputStream();
        is = new BufferedInputStream(is);
        bitmap = BitmapFactory.decodeStream(is);

        if (bitmap == null) {
          Logger.warn(logClass, "Bitmap could not be decoded!");
        } else {
          Logger.debug(logClass, "Finished creating thumbnail");
        }
      } finally {
        Closeables.closeQuietly(is);
        httpUrlConnection.disconnect();
      }
      resultBitmap = bitmap;
    } finally {
      Logger.debug(logClass, "done with thumbnail request");
    }
    return resultBitmap;
  }

  public static FileInfoResponse getFileInfo(FileInfoRequest request)
      throws JsonException, OneDriveException, IOException {
    Uri.Builder fileInfoRequest = OneDriveConfig.apiBaseUri.buildUpon();
    // A null or empty id addresses the root as me/skydrive; otherwise the id is the path, so id
    // abc gives <base>/abc.
    if (Strings.isNullOrEmpty(request.id)) {
      fileInfoRequest.appendPath("me");
      fileInfoRequest.appendPath("skydrive");
    } else {
      fileInfoRequest.appendPath(request.id);
    }
    String json = getJsonWithToken(fileInfoRequest.build().toString(), request.accessToken);
    FileInfoResponse response = (FileInfoResponse)
        JsonMapper.fromJson(json, "FileInfoResponse");
    return response;
  }

  public static ChildInfoResponse getChildren(ChildrenRequest request)
      throws JsonException, OneDriveException, IOException {
    Uri.Builder fileInfoRequest = OneDriveConfig.apiBaseUri.buildUpon();
    if (Strings.isNullOrEmpty(request.id)) {
      fileInfoRequest.appendPath("me");
      fileInfoRequest.appendPath("skydrive");
    } else {
      fileInfoRequest.appendPath(request.id);
    }
    // The files segment comes last, so id abc gives <base>/abc/files and an empty id gives
    // <base>/me/skydrive/files.
    fileInfoRequest.appendPath("files");
    String json = getJsonWithToken(fileInfoRequest.build().toString(), request.accessToken);

    ChildInfoResponse response = (ChildInfoResponse)
        JsonMapper.fromJson(json, "ChildInfoResponse");
    return response;
  }

  /**
   * Unlike the JSON calls, success leaves the connection open, because the returned stream still
   * reads from it; the caller must close FileStream.stream. On IOException or OneDriveException,
   * the connection is disconnected before the exception is rethrown.
   */
  public static FileStream download(DownloadRequest p)
      throws OneDriveException, IOException {
    Uri.Builder me = OneDriveConfig.apiBaseUri.buildUpon();
    me.appendPath(p.id);
    me.appendPath("content");
    final HttpURLConnection con = get(new URL(me.build().toString()));
    addLiveHeaders(con, p.accessToken);
    InputStream is;
    try {
      checkResponse(con);
      is = con.getInputStream();
    } catch (IOException ie) {
      con.disconnect();
      throw ie;
    } catch (OneDriveException oe) {
      con.disconnect();
      throw oe;
    }
    Logger.verbose(OneDriveApi.class, "InputStream  ", p.id);
    return new FileStream(is);
  }

  public static DeleteResponse deleteFile(DeleteRequest request)
      throws OneDriveException, IOException {
    Uri.Builder me = OneDriveConfig.apiBaseUri.buildUpon();
    me.appendPath(request.id);
    final HttpURLConnection urlConnection = delete(new URL(me.build().toString()));
    addLiveHeaders(urlConnection, request.accessToken);
    // checkResponse throws only on 401, so other statuses still return a DeleteResponse; the
    // connection is released in finally in every case.
    try {
      checkResponse(urlConnection);
      return new DeleteResponse();
    } finally {
      urlConnection.disconnect();
    }
  }

  public static NewFolderResponse createFolder(CreateFolderRequest p)
      throws JsonException, OneDriveException, IOException {
    Uri.Builder newFolder = OneDriveConfig.apiBaseUri.buildUpon();
    if (!Strings.isNullOrEmpty(p.parentId)) {
      newFolder.appendPath(p.parentId);
    } else {
      newFolder.appendPath("me");
      newFolder.appendPath("skydrive");
    }
    // The folder's name and description go in the POST body as JSON, not in the URI.
    JsonBundle jb = new JsonBundle();
    jb.putString("name", p.name);
    jb.putString("description", p.description);
    String json = postJson(newFolder.build().toString(), p.accessToken, jb.toString());
    Logger.info(OneDriveHelper.class, " NEW FOLDER RESPONSE ", json);

    NewFolderResponse response = new NewFolderResponse();
    response.fileInfo = (FileInfoResponse)
        JsonMapper.fromJson(json, "FileInfoResponse");
    return response;
  }

  public static NewFileResponse createFile(CreateFileRequest p)
      throws JsonException, OneDriveException, IOException {
    Logger.debug(logClass, "newFile");

    // The target is <parent>/files/<name>, or me/skydrive/files/<name> when the parent id is null
    // or empty; appendPath encodes the name as a single segment.
    Uri.Builder newFolder = OneDriveConfig.apiBaseUri.buildUpon();
    if (!Strings.isNullOrEmpty(p.parentId)) {
      newFolder.appendPath(p.parentId);
    } else {
      newFolder.appendPath("me");
      newFolder.appendPath("skydrive");
    }
    newFolder.appendPath("files");
    newFolder.appendPath(p.name);
    String uri = newFolder.build().toString();
    Logger.error(logClass, "Creating PUT connection to ", uri);
    final HttpURLConnection con = put(new URL(uri));
    addLiveHeaders(con, p.accessToken);
    Logger.debug(logClass, "Getting json for new file");
    // Nothing is written to the output before readJson connects, so the PUT is sent without a
    // body, and the reply is parsed as the new item's FileInfoResponse.
    String json = readJson(con);
    Logger.info(OneDriveHelper.class, " NEW FILE RESPONSE ", json.toString());

    NewFileResponse response = new NewFileResponse();
    response.fileInfo =
        (FileInfoResponse) JsonMapper.fromJson(json, "FileInfoResponse");
    return response;
  }

  /**
   * Opens a PUT to <id>/content and returns a stream to write the new content into. The request is
   * completed, and its reply checked, only when that stream is closed.
   */
  public static OutputStream openUploadStream(UpdateStreamRequest request)
      throws IOException {
    Logger.debug(logClass, "updateFileStream");

    Uri.Builder updateRequest = OneDriveConfig.apiBaseUri.buildUpon();
    updateRequest.appendPath(request.id);
    updateRequest.appendPath("content");
    String path = updateRequest.build().toString();
    Logger.info(OneDriveApi.class, "OPEN STREAM URI ", path);
    final HttpURLConnection con = put(new URL(path));
    addLiveHeaders(con, request.accessToken);
    con.setRequestProperty("Content-Type", "");

    // lengths that are unknown or do not fit in an int fall back to chunked streaming
    if (request.contentLength < 0 || request.contentLength > Integer.MAX_VALUE) {
      con.setChunkedStreamingMode(0);  // default
    } else {
      // With a fixed length, exactly that many bytes must be written before close; for example,
      // contentLength 5000 requires 5000 bytes.
      con.setFixedLengthStreamingMode((int) request.contentLength);
    }
    Logger.debug(logClass, "Creating OneOutputStream");
    // UploadStream takes over the connection and disconnects it when it is closed.
    final UploadStream uploadStream = new UploadStream(con);
    Logger.debug(logClass, "Returning OneOutputStream");
    return uploadStream;
  }

  /**
   * This changes the name of an existing file.
   */
  public static RenameResponse renameFile(RenameRequest p)
      throws OneDriveException, IOException {
    // Sends PUT <id> with a JSON body holding only the new name; the reply body is only logged.
    Uri.Builder renameRequest = OneDriveConfig.apiBaseUri.buildUpon();
    renameRequest.appendPath(p.id);
    JsonBundle jb = new JsonBundle();
    jb.putString("name", p.newName);
    String json = putJson(renameRequest.build().toString(), p.accessToken, jb.toString());
    Logger.info(OneDriveHelper.class, " NEW FILE RENAME RESPONSE ", json);
    return null;
  }
}
