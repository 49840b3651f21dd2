package com.weltaza.astrq.module.one_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.oauth.AuthorizeUrlBuilder;
import com.weltaza.astrq.module.one_drive.oauth.RefreshTokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.OneDriveServerStandIn;
import unnamed.SecureStore;

@RunWith(RobolectricTestRunner.class)
public class OneDriveSignInTest {
    OneDriveServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new OneDriveServerStandIn(0);
        Uri local = Uri.parse("http://127.0.0.1:" + server.getPort());
        OneDriveConfig.use(local, local);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void codeFromAuthorizePageIsTradedForTokenThatIsStoredAndRefreshed() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(new AuthorizeUrlBuilder().build().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        assertTrue(redirect.toString().startsWith(OneDriveConfig.redirectUri.toString()));

        TokenRequest request = new TokenRequest();
        request.code = redirect.getQueryParameter("code");
        request.redirect_uri = OneDriveConfig.redirectUri.toString();
        TokenResponse token = request.execute();
        SecureStore.instance.put("user", JsonMapper.toJson(token).toString(), true);
        TokenResponse stored = (TokenResponse) JsonMapper.fromJson(SecureStore.instance.get("user").get());
        assertEquals("access.1", stored.access_token);
        assertEquals(3600L, stored.expires_in.longValue());

        RefreshTokenRequest refresh = new RefreshTokenRequest();
        refresh.refresh_token = stored.refresh_token;
        refresh.redirect_uri = request.redirect_uri;
        assertEquals("access.2", refresh.execute().access_token);
        refresh.refresh_token = "bad";
        assertNull(refresh.execute());
    }

    @Test
    public void listingKeepsEachItemsTimeThroughPackAndUnpack() throws Exception {
        ChildInfoResponse listing = (ChildInfoResponse) JsonMapper.fromJson(
                "{\"data\":[{\"id\":\"f\",\"name\":\"a.txt\",\"size\":3,\"client_updated_time\":\"2014-01-02T03:04:05+0000\"}]}",
                "ChildInfoResponse");
        JsonBundle packed = ChildInfoResponse.PACKER.pack(listing);
        FileInfoResponse item = ((ChildInfoResponse) JsonMapper.fromBundle(packed, "ChildInfoResponse")).children.get(0);
        assertEquals("a.txt", item.name);
        assertEquals(3, item.size);
        assertEquals("2014-01-02T03:04:05+0000", item.updated_time);
    }
}
