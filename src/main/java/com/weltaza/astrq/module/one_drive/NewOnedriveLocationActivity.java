package com.weltaza.astrq.module.one_drive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.api.MeRequest;
import com.weltaza.astrq.module.one_drive.api.MeResponse;
import com.weltaza.astrq.module.one_drive.api.OneDriveApi;
import com.weltaza.astrq.module.one_drive.oauth.AuthorizeUrlBuilder;
import com.weltaza.astrq.module.one_drive.oauth.TokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenResponse;

import unnamed.BaseActivity;
import unnamed.HostActivity;
import unnamed.LocationBuilder;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.SecureStore;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutManager;

/**
 * Signs in to OneDrive: shows the authorize page, trades the code it redirects with for a token,
 * keeps the token under the account's id and puts the account's location in place of the OneDrive
 * entry of the navigation panel.
 */
public class NewOnedriveLocationActivity extends BaseActivity {

  public static void launch(HostActivity activity, boolean signup) {
    activity.startActivity(new Intent(activity, NewOnedriveLocationActivity.class).putExtra("signup", signup));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView web = new WebView(this);
    web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onRedirect(Uri.parse(url));
      }
    });
    setContentView(web);
    web.loadUrl(new AuthorizeUrlBuilder().build().toString());
  }

  /**
   * @return whether the page was the redirect that ends the sign-in
   */
  boolean onRedirect(Uri uri) {
    if (!uri.toString().startsWith(OneDriveConfig.redirectUri.toString())) {
      return false;
    }
    final TokenRequest request = new TokenRequest();
    request.code = uri.getQueryParameter("code");
    request.redirect_uri = OneDriveConfig.redirectUri.toString();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          TokenResponse token = request.code == null ? null : request.execute();
          if (token != null) addLocation(token);
        } catch (Exception e) {
          Logger.warning(NewOnedriveLocationActivity.this, e, "OneDrive sign-in failed");
        }
        finish();
      }
    }).start();
    return true;
  }

  void addLocation(TokenResponse token) throws Exception {
    MeResponse me = OneDriveApi.getMe(new MeRequest(token.access_token));
    SecureStore.instance.put(me.id, JsonMapper.toJson(token).toString(), true);
    LocationBuilder location = new LocationBuilder(ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD, ShortcutType.ACCOUNT);
    location.setLabel(me.name);
    location.setIcon(IconSet.LocationType.ONEDRIVE);
    location.setMimeType(MimeType.DIRECTORY.toString());
    location.setUri(new Uri.Builder().scheme("onedrive").authority(me.id).path("/").build());
    location.updateTimeStamp();
    ShortcutManager.replaceCloudShortcut(location, "onedrive:///");
  }
}
