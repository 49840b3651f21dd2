package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobServiceDriver;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DialogManager.ButtonType;

@RunWith(RobolectricTestRunner.class)
public class SftpTest {
    private static SshServer server;
    private static File root;

    /** An SFTP server on a free 127.0.0.1 port serving a temporary folder; every user's password is "secret". */
    @BeforeClass
    public static void startServer() throws Exception {
        root = java.nio.file.Files.createTempDirectory("sftp").toFile();
        start(0);
    }

    /** Starts the server on the port with a host key of its own. */
    private static void start(int port) throws Exception {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private final MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

    private static Uri server(String user, String path) {
        return Uri.parse("sftp://" + user + "@127.0.0.1:" + server.getPort() + path);
    }

    private void show(AppDialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AppDialogFragment dialog, int field, String text) {
        ((EditText) dialog.getDialog().findViewById(field)).setText(text);
    }

    /** Opens the add-location list of the home screen's storage section and picks the entry. */
    private void pick(int title) {
        AddLocalLocationDialog list = (AddLocalLocationDialog) AddLocalLocationDialog.builder().build();
        show(list);
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            if (((SmbLocationItem) list.adapter.getItem(i)).title == title) {
                list.onItemClick(null, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not offered");
    }

    private static void password(Uri uri, boolean remember) {
        SparseArray<String> values = new SparseArray<>();
        values.put(R.string.password, "secret");
        new StateApplyJob(uri, values, remember).applyTo(FileSystem.getInstance());
    }

    private static List<String> names(List<FileInfo> infos) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : infos) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void anAddedServerIsSavedAsALocationThatLists() throws Exception {
        Files.write("hello".getBytes(), new File(root, "a.txt"));
        pick(R.string.sftp_server);
        NewSftpDialog add = DialogDriver.showing(activity, NewSftpDialog.class);
        assertFalse(add.getDialog().findViewById(R.id.dialog_positive).isEnabled());
        type(add, R.id.et_user, "ann");
        type(add, R.id.et_server, "127.0.0.1");
        type(add, R.id.et_port, String.valueOf(server.getPort()));
        DialogDriver.click(add, R.id.dialog_positive);

        LocationBuilder saved = ShortcutManager.getNetworkShortcuts(null).get(0);
        assertEquals(server("ann", "/"), saved.getUri());
        assertEquals("ann@127.0.0.1:" + server.getPort(), saved.getLabel());
        // home's storage section shows it
        List<ShortcutBase> tiles = ((HomeLocationAdapter) ((RecyclerView) activity.findViewById(R.id.storage_locations)
                .findViewById(R.id.list_shortcuts)).getAdapter()).getItems();
        jobs.runUntil(() -> tiles.stream().anyMatch(tile -> saved.getUri().equals(tile.getUri())));
        password(saved.getUri(), false);
        assertTrue(names(FileSystem.getInstance().getFile(saved.getUri()).listChildren()).contains("a.txt"));
    }

    @Test
    public void theFileJobsWorkOnTheServer() throws Exception {
        password(server("cid", "/"), false);
        File local = new File(app.getFilesDir(), "up");
        new File(local, "sub").mkdirs();
        Files.write("local".getBytes(), new File(local, "sub/l.txt"));
        Files.write("remote".getBytes(), new File(root, "r.txt"));
        File down = new File(app.getFilesDir(), "down");
        down.mkdirs();
        JobQueue queue = new JobQueue();
        queue.addLast(new CopyJob(Uri.fromFile(local), server("cid", "/"), null, false));
        queue.addLast(new CopyJob(server("cid", "/r.txt"), Uri.fromFile(down), null, false));
        new JobRunner(app, new JobRequest(queue)).start();
        jobs.runUntil(() -> new File(root, "up/sub/l.txt").length() == 5 && new File(down, "r.txt").length() == 6);
        queue = new JobQueue();
        queue.addLast(new MoveJob(server("cid", "/up/sub/l.txt"), server("cid", "/"), "m.txt", false));
        queue.addLast(new DeleteJob(server("cid", "/up")));
        queue.addLast(new DeleteJob(server("cid", "/r.txt")));
        new JobRunner(app, new JobRequest(queue)).start();
        jobs.runUntil(() -> !new File(root, "r.txt").exists());
        new JobRunner(app, JobFactory.createDirectory("docs", server("cid", "/"))).start();
        jobs.runUntil(() -> new File(root, "docs").isDirectory());

        assertArrayEquals("remote".getBytes(), Files.toByteArray(new File(down, "r.txt")));
        assertArrayEquals("local".getBytes(), Files.toByteArray(new File(root, "m.txt")));
        assertFalse(new File(root, "up").exists());
        assertEquals(5, FileSystem.getInstance().getFile(server("cid", "/m.txt")).getFileInfo().size);
    }

    @Test
    public void aChildNotThereYetIsMadeWithReplaceOn() throws Exception {
        password(server("dan", "/"), false);
        FileInfo.Builder desired = FileInfo.builder();
        desired.name = "n.txt";
        desired.isFile = true;
        desired.mimetype = MimeType.parse("text/plain");
        FileSystem.getInstance().getFile(server("dan", "/")).createChild(desired.build(), true);
        assertTrue(new File(root, "n.txt").isFile());
    }

    @Test
    public void eachOperationEndsItsSessionAndAServerWhoseKeyChangedIsRefused() throws Exception {
        password(server("eve", "/"), false);
        Files.write("hello".getBytes(), new File(root, "k.txt"));
        assertTrue(names(FileSystem.getInstance().getFile(server("eve", "/")).listChildren()).contains("k.txt"));
        try (InputStream in = FileSystem.getInstance().getFile(server("eve", "/k.txt")).getInputStream()) {
            assertArrayEquals("hello".getBytes(), ByteStreams.toByteArray(in));
        }
        jobs.runUntil(() -> server.getActiveSessions().isEmpty());

        int port = server.getPort();
        server.stop();
        start(port);
        try {
            FileSystem.getInstance().getFile(server("eve", "/")).listChildren();
            fail("a changed host key was accepted");
        } catch (FileAccessException expected) {
        }
    }

    @Test
    public void aMissingPasswordIsAskedForAndRemembered() throws Exception {
        Files.write("hello".getBytes(), new File(root, "p.txt"));
        File down = new File(app.getFilesDir(), "down");
        down.mkdirs();
        JobQueue queue = new JobQueue();
        queue.addLast(new CopyJob(server("bob", "/p.txt"), Uri.fromFile(down), null, false));
        new JobRunner(app, new JobRequest(queue)).start();
        jobs.runUntil(() -> DialogDriver.showing(activity, PasswordDialog.class) != null);
        PasswordDialog asked = DialogDriver.showing(activity, PasswordDialog.class);
        type(asked, R.string.password, "secret");
        ((CheckBox) asked.getDialog().findViewById(R.id.cb_save_password)).setChecked(true);
        DialogDriver.click(asked, R.id.dialog_positive);
        jobs.runUntil(() -> new File(down, "p.txt").exists());
        assertEquals("secret", SecureStore.instance.get("sftp://bob@127.0.0.1:" + server.getPort()).get());
    }

    @Test
    public void theFtpAndUsbDialogsDoWhatTheirCodeSays() {
        pick(R.string.ftp_server);
        NewFtpDialog ftp = DialogDriver.showing(activity, NewFtpDialog.class);
        type(ftp, R.id.et_user, "ann");
        type(ftp, R.id.et_server, "nas");
        assertFalse(ftp.getDialog().findViewById(R.id.dialog_positive).isEnabled());
        type(ftp, R.id.et_port, "21");
        DialogDriver.click(ftp, R.id.dialog_positive);
        assertEquals(Uri.parse("ftp://ann@nas:21/"), ShortcutManager.getNetworkShortcuts(null).get(0).getUri());

        Bundle args = new Bundle();
        args.putString("usb.name", "stick");
        args.putLong("usb.total", 8000);
        args.putLong("usb.available", 3000);
        NewUsbDialog usb = NewUsbDialog.newInstance(args);
        final List<String> results = new ArrayList<>();
        usb.setDialogListener((tag, button) -> results.add(tag + " " + button));
        show(usb);
        assertEquals("stick", ((TextView) usb.getDialog().findViewById(R.id.txt_device_name)).getText().toString());
        assertEquals("Used: " + Formatter.formatFileSize(app, 5000), ((TextView) usb.getDialog().findViewById(R.id.txt_used)).getText().toString());
        DialogDriver.click(usb, R.id.dialog_positive);
        assertEquals(Collections.singletonList("NewUSBDevice " + ButtonType.Positive), results);
    }
}
