/*
 * Serves the `onedrive` scheme: it creates a `OneDriveFile` for each URI and supplies the access
 * tokens those files need. Credentials live in `SecureStore` as JSON of a `TokenResponse`, keyed
 * by the URI authority. `resolveAccessToken` reads them, parses them, refreshes them when they are
 * due or a refresh is forced, and writes the new response back. `canConnect` resets the navigation
 * shortcut, blanks any stored credentials and reports whether a GET of the logout URL returns 200.
 */
package com.weltaza.astrq.module.one_drive;

import android.net.Uri;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.json.JsonException;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.oauth.RefreshTokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenResponse;
import com.weltaza.astrq.util.HttpClientHolder;

import java.io.IOException;

import lombok.SneakyThrows;
import unnamed.CredentialsCorruptException;
import unnamed.Logger;
import unnamed.SecureStore;
import unnamed.ShortcutManager;

public class OneDriveFileSystem extends BaseFileSystem {
  /**
   * `OneDriveModule` registers this class under the same "onedrive" key.
   */
  public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("onedrive");

  @Override
  public ImmutableSet<String> getSchemes() {
    return SCHEMES;
  }

  @Override
  protected File2 createFile(Uri uri) {
    Logger.debug(this, "Create File:", uri);
    return new OneDriveFile(uri, this);
  }

  public boolean isAuthorizationRequired() {
    return true;
  }

  public String getAccessToken(final Uri uri) {
    // The normal path: a refresh happens only when `TokenResponse.shouldRefresh` says so.
    return resolveAccessToken(uri, false);
  }

  @SneakyThrows
  public String resolveAccessToken(final Uri uri, boolean forceRefresh) {
    Optional<String> credentialsEncoded;
    try {
      // Keyed by authority, so every file under one authority shares one credential entry.
      credentialsEncoded = SecureStore.instance.get(uri.getAuthority());
    } catch (CredentialsCorruptException e) {
      Logger.debug(this, "Credentials for ", uri.getAuthority(), " are corrupted!");
      // The corrupted entry is removed, and this call then takes the absent branch below and
      // throws.
      SecureStore.instance.remove(uri.getAuthority());
      credentialsEncoded = Optional.absent();
    }

    if (!credentialsEncoded.isPresent()) {
      // `OneDriveModule`'s handler reacts to this exception by opening the OneDrive sign-in
      // activity.
      throw new OneDriveException(uri);
    }

    TokenResponse response;
    try {
      response = (TokenResponse) JsonMapper.fromJson(credentialsEncoded.get());
    } catch (JsonException e) {
      Logger.debug(OneDriveFileSystem.class, e);
      response = null;
    }
    // A parse failure and a null result both end in the same exception.
    if (response == null) throw new OneDriveException(uri);

    // forceRefresh skips the expiry check. populateInfo uses it to retry after a failed load.
    if (TokenResponse.shouldRefresh(response) || forceRefresh) {
      RefreshTokenRequest request = new RefreshTokenRequest();
      request.redirect_uri = OneDriveConfig.redirectUri.toString();
      request.refresh_token = response.refresh_token;
      // The refresh request reuses the stored refresh token.
      TokenResponse newResponse = request.execute();
      if (newResponse != null) {
        // The new response replaces the stored one under the same authority, so later calls read
        // the refreshed token.
        SecureStore.instance.put(uri.getAuthority(),
                                  JsonMapper.toJson(newResponse).toString(),
                                  true);
        return newResponse.access_token; // use new access_token
      } else {
        // refresh failed: forget the stored credentials
        SecureStore.instance.remove(uri.getAuthority());
        // Because the entry was just removed, the next lookup for this authority finds nothing and
        // throws `OneDriveException`.
        return response.access_token; // use old access_token
      }
    } else {
      return response.access_token;
    }
  }

  public boolean canConnect(final Uri driveUri) {
    // Stays false unless the logout request returns exactly status 200.
    boolean connects = false;
    try {
      // The navigation shortcut is rebuilt with the current time as its timestamp.
      ShortcutManager.replaceCloudShortcutForUri(OneDriveHelper.createNavLocation(System.currentTimeMillis()),
                                                 "onedrive:///",
                                                 driveUri
      );
      if (SecureStore.instance.contains(driveUri.getAuthority())) {
        // only clear existing entries but don't create new ones
        SecureStore.instance.put(driveUri.getAuthority(), "", true);
      }
      final Uri logoutUri = OneDriveConfig.logoutUri.buildUpon()
          .appendQueryParameter("client_id", OneDriveConfig.activeClientId)
          .appendQueryParameter("redirect_uri", OneDriveConfig.redirectUri.toString())
          .build();
      final HttpRequestFactory requestFactory = HttpClientHolder.httpTransport.createRequestFactory();
      final HttpResponse response = requestFactory.buildGetRequest(new GenericUrl(logoutUri.toString()))
          .execute();
      connects = (response.getStatusCode() == 200);
      response.disconnect();
    } catch (IOException ioe) {
      // An `IOException` anywhere in the sequence is only logged, and the method returns false.
      Logger.warning(this, ioe.getMessage(), ioe);
    }
    return connects;
  }

}
