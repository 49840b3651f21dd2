package com.weltaza.astrq.module.one_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.oauth.AuthorizeUrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.OneDriveServerStandIn;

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
    public void authorizePageAnswersTheAppsRedirectWithACode() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(new AuthorizeUrlBuilder().build().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(page.getHeaderField("Location"));
        assertTrue(redirect.toString().startsWith(OneDriveConfig.redirectUri.toString()));
        assertNotNull(redirect.getQueryParameter("code"));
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
