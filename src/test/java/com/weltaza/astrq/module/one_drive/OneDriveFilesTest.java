package com.weltaza.astrq.module.one_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.oauth.AuthorizeUrlBuilder;
import com.weltaza.astrq.module.one_drive.oauth.TokenRequest;
import com.weltaza.astrq.module.one_drive.oauth.TokenResponse;
import com.weltaza.astrq.util.Utils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.OneDriveServerStandIn;
import unnamed.AstroDatabase;
import unnamed.JobErrorReceiver;
import unnamed.LocationBuilder;
import unnamed.SecureStore;
import unnamed.Shortcut;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutManager;

@RunWith(RobolectricTestRunner.class)
public class OneDriveFilesTest {
    static final Uri ACCOUNT = Uri.parse("onedrive://" + OneDriveServerStandIn.USER + "/");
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

    private TokenResponse signIn(long acquiredOn, String refreshToken) {
        TokenRequest request = new TokenRequest();
        request.code = "code";
        TokenResponse token = request.execute();
        token.acquired_on = acquiredOn;
        token.refresh_token = refreshToken == null ? token.refresh_token : refreshToken;
        SecureStore.instance.put(ACCOUNT.getAuthority(), JsonMapper.toJson(token).toString(), true);
        return token;
    }

    private static List<String> cloudUris() {
        List<String> uris = new ArrayList<>();
        for (Shortcut shortcut : ShortcutManager.getReadableShortcuts(ShortcutType.CLOUD)) {
            uris.add(String.valueOf(shortcut.getUri()));
        }
        return uris;
    }

    private static FileInfo desired(String name, boolean dir) {
        FileInfo.Builder builder = FileInfo.builder().setUri(Uri.parse("onedrive:///x"));
        builder.name = name;
        builder.isDir = dir;
        return builder.build();
    }

    @Test
    public void signInReplacesTheNavEntryWithTheAccountAndSignOutPutsItBack() throws Exception {
        NewOnedriveLocationActivity activity = Robolectric.buildActivity(NewOnedriveLocationActivity.class).setup().get();
        assertFalse(activity.onRedirect(Uri.parse("http://example.com/")));
        assertTrue(activity.onRedirect(OneDriveConfig.redirectUri.buildUpon().appendQueryParameter("code", "code").build()));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cloudUris().contains(ACCOUNT.toString()));
        assertFalse(cloudUris().contains("onedrive:///"));
        assertTrue(SecureStore.instance.contains(ACCOUNT.getAuthority()));

        assertTrue(((OneDriveFileSystem) FileSystem.getInstance().getFile(ACCOUNT).getFileSystem()).canConnect(ACCOUNT));
        assertEquals(1, server.logouts);
        assertTrue(cloudUris().contains("onedrive:///"));
        assertFalse(cloudUris().contains(ACCOUNT.toString()));
        try {
            FileSystem.getInstance().getFile(ACCOUNT).getFileInfo();
            fail();
        } catch (OneDriveException expected) {
        }
    }

    @Test
    public void filesAreMadeWrittenListedReadRenamedAndDeleted() throws Exception {
        signIn(System.currentTimeMillis() / 1000, null);
        File2 root = FileSystem.getInstance().getFile(ACCOUNT);
        FileInfo rootInfo = root.getFileInfo();
        assertEquals("OneDrive", rootInfo.name);
        assertTrue(rootInfo.isDir);

        File2 docs = FileSystem.getInstance().getFile(root.createChild(desired("docs", true), false).getUri());
        File2 file = FileSystem.getInstance().getFile(docs.createChild(desired("a.png", false), false).getUri());
        try (OutputStream out = file.getOutputStream(3)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("abc", Utils2.readStreamToString(file.getInputStream()));
        FileInfo listed = docs.listChildren().get(0);
        assertEquals("a.png", listed.name);
        assertEquals(3, listed.size);
        assertTrue(listed.isFile);
        assertEquals(1388631845000L, listed.lastModified);
        assertTrue(((OneDriveFile) file).getThumbnail(64, 64).isPresent());

        assertEquals("b.png", file.rename("b.png", false).name);
        assertTrue(file.delete());
        assertTrue(docs.listChildren().isEmpty());
    }

    @Test
    public void expiredOrRefusedTokensAreRefreshedAndAFailedRefreshForgetsTheSignIn() throws Exception {
        TokenResponse old = signIn(0, null);
        File2 root = FileSystem.getInstance().getFile(ACCOUNT);
        root.getFileInfo();
        TokenResponse stored = (TokenResponse) JsonMapper.fromJson(SecureStore.instance.get(ACCOUNT.getAuthority()).get());
        assertNotEquals(old.access_token, stored.access_token);

        server.accessTokens.clear();
        assertTrue(root.getFileInfo().isDir);

        signIn(0, "bad");
        server.accessTokens.clear();
        try {
            root.getFileInfo();
            fail();
        } catch (OneDriveException expected) {
        }
        assertFalse(SecureStore.instance.contains(ACCOUNT.getAuthority()));
    }

    @Test
    public void refusedSignInInAJobOpensTheSignInScreen() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        new JobErrorReceiver(activity).showError(null, new OneDriveException(ACCOUNT));
        assertEquals(NewOnedriveLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skydriveShortcutsAreMigrated() {
        SQLiteDatabase db = AstroDatabase.getInstance().getWritableDatabase();
        LocationBuilder old = new LocationBuilder(ShortcutType.CLOUD);
        old.setUri(Uri.parse("skydrive://user/"));
        old.setComponent(new ComponentName("com.weltaza.astrq", "com.weltaza.astrq.module.sky_drive.NewSkydriveLocationActivity"));
        UriSet uris = new UriSet();
        uris.add(Uri.parse("skydrive://user/"));
        old.setAuthUris(uris);
        ShortcutManager.insertShortcut(old, db, false);

        OneDriveHelper.migrateSkydriveComponents(db);
        Shortcut migrated = null;
        for (Shortcut shortcut : ShortcutManager.getShortcutsDescending(db, ShortcutType.CLOUD)) {
            migrated = old.getUri().equals(shortcut.getUri()) ? shortcut : migrated;
        }
        assertEquals("com.weltaza.astrq.module.one_drive.NewOnedriveLocationActivity", migrated.getComponent().getClassName());
        assertEquals("onedrive://user/", migrated.getAuthUris().iterator().next().toString());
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
