package com.weltaza.astrq.module.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.util.Utils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import standin.DropboxServerStandIn;
import unnamed.DropboxLoginDialog;
import unnamed.JobRequest;
import unnamed.MimeType;
import unnamed.SecureStore;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    static final Uri ROOT = Uri.parse("dropbox://me/");
    final FileSystem fs = FileSystem.getInstance();
    DropboxServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new DropboxServerStandIn(0);
        Uri local = Uri.parse("http://127.0.0.1:" + server.getPort());
        DropboxConfig.use(local, local);
        server.put("/Docs", null);
        server.put("/Docs/a.txt", "hello".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File2 file(String path) {
        return fs.getFile(ROOT.buildUpon().path(path).build());
    }

    private String content(String path) {
        return new String(server.get(path), StandardCharsets.UTF_8);
    }

    private static FileInfo desired(String name, boolean dir) {
        FileInfo.Builder builder = FileInfo.builder().setUri(ROOT.buildUpon().appendPath(name).build());
        builder.isDir = dir;
        builder.mimetype = dir ? MimeType.DIRECTORY : builder.mimetype;
        return builder.build();
    }

    @Test
    public void aJobWithoutAnAccountWaitsForLoginAndGoesOnWithTheToken() throws Exception {
        // earlier tests' activities, never paused, would still take job errors through the shared manager
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        JobServiceDriver jobs = new JobServiceDriver();
        jobs.service();
        ActivityController<MainActivity2> host = Robolectric.buildActivity(MainActivity2.class).setup();
        new JobRunner(RuntimeEnvironment.getApplication(), new JobRequest.Builder().rename(file("/Docs/a.txt").getUri(), "z.txt", false).build()).start();
        jobs.runUntil(() -> host.get().getSupportFragmentManager().findFragmentByTag("DropboxLogin") instanceof DropboxLoginDialog);

        // back from the sign-in screen
        host.pause().resume();
        jobs.runUntil(() -> server.get("/Docs/z.txt") != null && jobs.stopped());
        assertTrue(SecureStore.instance.get(DropboxFileSystem.keyFor(ROOT)).get().startsWith("standin-"));
        // the job ran once more, with the token: no second sign-in dialog
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("DropboxLogin"));
    }

    @Test
    public void filesAreListedReadWrittenMadeCopiedMovedRenamedDeletedAndThumbnailed() throws Exception {
        SecureStore.instance.put(DropboxFileSystem.keyFor(ROOT), "standin-token", true);
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.put("/Docs/pic.png", png.toByteArray());

        assertTrue(file("/").getFileInfo().isDir);
        assertEquals("Docs", file("/").listChildren().get(0).name);
        List<FileInfo> docs = file("/Docs").listChildren();
        assertEquals("a.txt", docs.get(0).name);
        assertEquals(5, docs.get(0).size);
        assertEquals(1704164645000L, docs.get(0).lastModified);
        assertEquals("pic.png", docs.get(1).name);
        assertEquals("hello", Utils2.readStreamToString(file("/Docs/a.txt").getInputStream()));

        try (OutputStream out = file("/Docs/a.txt").getOutputStream(3)) {
            out.write("new".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("new", content("/Docs/a.txt"));
        FileInfo b = file("/Docs").createChild(desired("b.txt", false), false);
        assertTrue(b.exists);
        try (OutputStream out = fs.getFile(b.getUri()).getOutputStream(-1)) {
            out.write("bee".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("bee", content("/Docs/b.txt"));
        FileInfo sub = file("/Docs").createChild(desired("sub", true), false);
        assertTrue(sub.isDir && sub.exists);

        assertEquals(3, file("/Docs/a.txt").duplicate(sub.getUri(), null, false).size);
        assertTrue(file("/Docs/b.txt").moveTo(sub.getUri(), null, false).exists);
        assertEquals("c.txt", file("/Docs/a.txt").rename("c.txt", false).name);
        assertEquals("new", content("/Docs/sub/a.txt"));
        assertEquals("bee", content("/Docs/sub/b.txt"));
        assertTrue(server.get("/Docs/b.txt") == null && server.get("/Docs/a.txt") == null);
        assertTrue(file("/Docs/c.txt").delete());
        assertNull(server.get("/Docs/c.txt"));

        Bitmap thumbnail = ((DropboxFile) file("/Docs/pic.png")).getThumbnail(100, 150).get();
        assertEquals(128, thumbnail.getWidth());
        assertEquals(64, thumbnail.getHeight());
    }

    @Test
    public void anUploadTheServerRefusesFailsWhenTheStreamCloses() throws Exception {
        SecureStore.instance.put(DropboxFileSystem.keyFor(ROOT), "standin-token", true);
        OutputStream out = file("/Docs/a.txt").getOutputStream(3);
        out.write("new".getBytes(StandardCharsets.UTF_8));
        server.refused.add("standin-token");
        try {
            out.close();
            fail();
        } catch (IOException expected) {
        }
        assertEquals("hello", content("/Docs/a.txt"));
    }

    @Test
    public void aRefusedTokenAsksForLoginAgain() {
        SecureStore.instance.put(DropboxFileSystem.keyFor(ROOT), "standin-old", true);
        server.refused.add("standin-old");
        try {
            file("/").listChildren();
            fail();
        } catch (DropboxException expected) {
        }
        try {
            file("/Docs/a.txt").getFileInfo();
            fail();
        } catch (DropboxException expected) {
        }
    }
}
