package com.weltaza.astrq.module.google.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.module.google.DriveFields;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.DriveServerStandIn;
import unnamed.AddCloudLocationDialog;
import unnamed.DriveAccountErrorDialog;
import unnamed.JobRequest;
import unnamed.MimeType;
import unnamed.Shortcut;
import unnamed.ShortcutManager;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    // one server for the class: the file system keeps each account's Drive client, and its url
    private static DriveServerStandIn server;
    private final Uri root = Uri.parse("googledrive://com.weltaza.astrq/?account=ann%40example.com");

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new DriveServerStandIn(0);
            DriveFields.ROOT_URL = server.getRootUrl();
        }
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    private static String read(File2 file) throws Exception {
        return new String(ByteStreams.toByteArray(file.getInputStream()), StandardCharsets.UTF_8);
    }

    @Test
    public void browsesReadsWritesAndDeletesThroughTheAccountsDrive() throws Exception {
        String docs = server.add("root", "docs", FOLDER, null);
        String a = server.add(docs, "a.txt", "text/plain", "hello".getBytes(StandardCharsets.UTF_8));

        List<File2> top = FileSystem.getInstance().getFile(root).getChildren();
        assertEquals(1, top.size());
        FileInfo docsInfo = top.get(0).getFileInfo();
        assertEquals("docs", docsInfo.name);
        assertTrue(docsInfo.isDir);
        File2 aFile = top.get(0).getChildren().get(0);
        assertEquals(5, aFile.getFileInfo().size);
        assertEquals("hello", read(aFile));

        FileInfo.Builder desired = FileInfo.builder();
        desired.name = "b.txt";
        desired.uri = root.toString();
        desired.mimetype = MimeType.parse("text/plain");
        FileInfo created = top.get(0).createChild(desired.build(), false);
        File2 b = FileSystem.getInstance().getFile(created.getUri());
        try (OutputStream out = b.getOutputStream(-1)) {
            out.write("new text".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("new text", read(FileSystem.getInstance().getFile(created.getUri())));

        // the first delete only trashes the file, the second removes it
        assertTrue(aFile.delete());
        assertEquals(1, top.get(0).getChildren().size());
        assertTrue(server.files.containsKey(a));
        assertTrue(FileSystem.getInstance().getFile(aFile.getUri()).delete());
        assertFalse(server.files.containsKey(a));

        // a folder made at the account's root is listed there
        desired.name = "new";
        desired.mimetype = MimeType.DIRECTORY;
        desired.isDir = true;
        FileSystem.getInstance().getFile(root).createChild(desired.build(), false);
        assertEquals(2, FileSystem.getInstance().getFile(root).getChildren().size());
    }

    @Test
    public void aMissingFileOrAnUnknownAccountFails() {
        try {
            FileSystem.getInstance().getFile(root.buildUpon().appendPath("gone").build()).getFileInfo();
            fail();
        } catch (DriveNotFoundException e) {
            assertEquals(DriveNotFoundException.ErrorType.FileDoesntExist, e.errorType);
        }
        try {
            FileSystem.getInstance().getFile(Uri.parse("googledrive://com.weltaza.astrq/")).getChildren();
            fail();
        } catch (DriveException expected) {
        }
    }

    @Test
    public void searchQueriesFollowTheRootNamedAtRunTime() {
        assertEquals("trashed = true", DriveSearchParams.buildSearchQuery("x", new String("TRASH")));
        assertEquals("starred = true and trashed = false",
                DriveSearchParams.buildSearchQuery("x", new StringBuilder("STARRED").toString()));
        assertEquals("trashed = false and 'abc' in parents", DriveSearchParams.buildParentsQuery("abc"));
    }

    @Test
    public void aChosenAccountBecomesALocation() {
        NewDriveLocationActivity activity = Robolectric.buildActivity(NewDriveLocationActivity.class).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1123, chooser.requestCode);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.intent.getAction());

        // the account's public profile, from the stand-in at the google_api_server setting, names it
        server.addPerson("ann@example.com", "Ann Example");
        Shortcut location = activity.getOrCreateLocation("ann@example.com");
        assertEquals(root, location.getUri());
        assertEquals("Ann Example", location.getLabel());
        assertEquals(location.getId(), ShortcutManager.findShortcutByUri(activity, root).getId());
        assertEquals(location.getId(), activity.getOrCreateLocation("ann@example.com").getId());
    }

    @Test
    public void comingBackFromTheChooserEndsTheActivityWithoutASecondChooser() {
        ActivityController<NewDriveLocationActivity> controller = Robolectric.buildActivity(NewDriveLocationActivity.class).setup();
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        // only the first resume opens the account chooser
        int choosers = 0;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            choosers += started.requestCode == 1123 ? 1 : 0;
        }
        assertEquals(1, choosers);
    }

    @Test
    public void aJobOnAnAccountThatIsGoneOffersToAddACloudAgain() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        activity.navigateTo(new Fragment());
        new JobRunner(activity, new JobRequest.Builder().setItems(Lists.newArrayList(
                Uri.parse("googledrive://com.weltaza.astrq/f1?account=bob%40example.com"))).build()).start();
        new JobServiceDriver().runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DriveAccountError") != null);
        ((DriveAccountErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("DriveAccountError"))
                .getDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AddCloud") instanceof AddCloudLocationDialog);
    }
}
