package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.gui.filepanel.FilePanel;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.storage.FileNode;
import com.weltaza.astrq.util.Utils2;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    private static final File SMBD = new File("/usr/sbin/smbd");
    private static File root;
    private static Process smbd;

    /** Debian's smbd on 127.0.0.1:445 sharing a temporary folder as "share" to guests. */
    @BeforeClass
    public static void startSamba() throws Exception {
        if (!SMBD.exists()) {
            return;
        }
        root = java.nio.file.Files.createTempDirectory("smb").toFile();
        File share = new File(root, "share");
        share.mkdir();
        Files.asCharSink(new File(share, "a.txt"), StandardCharsets.UTF_8).write("hello");
        String state = root.getPath();
        File conf = new File(root, "smb.conf");
        Files.asCharSink(conf, StandardCharsets.UTF_8).write("[global]\nserver min protocol = NT1\n"
                + "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = 445\ndisable netbios = yes\n"
                + "map to guest = Bad User\nprivate dir = " + state + "\nlock directory = " + state
                + "\nstate directory = " + state + "\ncache directory = " + state + "\npid directory = " + state
                + "\nncalrpc dir = " + state + "\nlog file = " + state + "/log\n"
                + "[share]\npath = " + share + "\nread only = no\nguest ok = yes\nforce user = root\n"
                + "[private]\npath = " + share + "\nvalid users = root\n");
        Process user = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", "root").start();
        user.getOutputStream().write("secret\nsecret\n".getBytes());
        user.getOutputStream().close();
        user.waitFor();
        smbd = new ProcessBuilder(SMBD.getPath(), "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "out")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 445)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("smbd did not start");
    }

    @AfterClass
    public static void stopSamba() {
        if (smbd != null) {
            smbd.destroy();
        }
    }

    private final MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

    private <T extends AppDialogFragment> T show(T dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static CheckBox row(TargetChooserDialog dialog, Uri uri) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getDialog().findViewById(R.id.rl_body_container)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.checkbox);
            if (((TargetChooserDialog.TargetOption) box.getTag()).uri.equals(uri)) {
                return box;
            }
        }
        throw new AssertionError("no row for " + uri);
    }

    @Test
    public void anAddedServerOpensAndCanBeChosenAsSearchTarget() {
        NewBlueshareLocationDialog add = show(NewBlueshareLocationDialog.newInstance(), "add");
        assertFalse(add.getDialog().findViewById(R.id.dialog_positive).isEnabled());
        ((EditText) add.getDialog().findViewById(R.id.et_server)).setText("nas");
        DialogDriver.click(add, R.id.dialog_positive);
        Uri server = Uri.parse("smb://nas/");
        FilePanel panel = (FilePanel) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(server, ShortcutParser.parse(panel.getArguments().getString("location")).getUri());

        // a new server is also a search target
        TargetChooserDialog chooser = show(TargetChooserDialog.newInstance(), "chooser");
        Uri network = Uri.parse("smb://");
        assertTrue(row(chooser, server).isChecked());
        assertFalse(row(chooser, network).isChecked());
        row(chooser, server).performClick();
        row(chooser, network).performClick();
        DialogDriver.click(chooser, R.id.dialog_positive);
        assertEquals(Arrays.asList(network), Arrays.asList(Utils2.getSavedUris()));

        chooser = show(TargetChooserDialog.newInstance(), "chooser2");
        assertTrue(row(chooser, network).isChecked());
        assertFalse(row(chooser, server).isChecked());
        row(chooser, server).performClick();
        DialogDriver.click(chooser, R.id.dialog_negative);
        assertEquals(Arrays.asList(network), Arrays.asList(Utils2.getSavedUris()));
    }

    @Test
    public void anAddedServerOpensInThePanelListingItsShares() {
        Assume.assumeTrue("Debian's samba is not installed", smbd != null);
        JobServiceDriver jobs = new JobServiceDriver();
        NewBlueshareLocationDialog add = show(NewBlueshareLocationDialog.newInstance(), "add");
        ((EditText) add.getDialog().findViewById(R.id.et_server)).setText("127.0.0.1");
        DialogDriver.click(add, R.id.dialog_positive);
        FileListAdapter rows = panelRows();
        jobs.runUntil(() -> rows.getItemCount() > 0);
        List<String> shares = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            shares.add(((FileNode) rows.getItem(i)).getFileInfo().name);
        }
        assertTrue(shares.toString(), shares.contains("share"));

        // a favourite made on the server goes when the server's location is deleted
        FilePanel panel = (FilePanel) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        panel.onItemLongClick(null, shares.indexOf("share"));
        ListView menu = panel.getView().findViewById(R.id.action_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.getChildAt(0).findViewById(R.id.menu_bookmark).performClick();
        assertEquals(1, ShortcutManager.getBookmarkShortcuts().size());
        DialogDriver.click(show(DeleteShortcutDialog.newInstance(ShortcutManager.getNetworkShortcuts(null).get(0)), "delete"), R.id.dialog_positive);
        assertTrue(ShortcutManager.getBookmarkShortcuts().isEmpty());
    }

    @Test
    public void anUnreachableServerFailsTheJobWithAnErrorDialog() {
        try {
            FileSystem.getInstance().getFile(Uri.parse("smb://127.0.0.2/share/")).listChildren();
            fail();
        } catch (SmbErrorException e) {
            assertEquals(SmbErrorCode.BAD_NETPATH, e.errorCode);
            JobId id = new JobId();
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            new JobErrorReceiver(activity).showError(id, e);
            shadowOf(Looper.getMainLooper()).idle();
            ErrorDialogFragment dialog = (ErrorDialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
            assertEquals("Network path not found",
                    ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
            assertEquals("com.weltaza.astrq.jobs.Cancel",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        }
    }

    private String connectionError(JobId id, String uri, int button) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new JobErrorReceiver(activity).showError(id, new UriIoErrorException(Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
        NoConnectionDialog dialog = (NoConnectionDialog) activity.getSupportFragmentManager().findFragmentByTag("NoConnection");
        String message = ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString();
        DialogDriver.click(dialog, button);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(id, sent.getParcelableExtra("com.weltaza.astrq.jobs.id"));
        return message + " " + sent.getAction();
    }

    @Test
    public void aLostConnectionRetriesOrCancelsTheJob() {
        JobId id = new JobId();
        assertEquals("Could not establish a connection to nas/share com.weltaza.astrq.jobs.Start",
                connectionError(id, "smb://nas/share", R.id.dialog_positive));
        assertEquals("Could not establish a connection to Dropbox com.weltaza.astrq.jobs.Cancel",
                connectionError(id, "dropbox://me/a", R.id.dialog_negative));
    }

    /** The rows of the file panel the activity shows. */
    private FileListAdapter panelRows() {
        FilePanel panel = (FilePanel) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (FileListAdapter) ((RecyclerView) panel.getView().findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void aShareForUsersAsksForCredentialsAndKeepsThemForTheRun() {
        Assume.assumeTrue("Debian's samba is not installed", smbd != null);
        JobServiceDriver jobs = new JobServiceDriver();
        Navigator.open(activity, new LocationBuilder(Uri.parse("smb://127.0.0.1/private/")));
        jobs.runUntil(() -> DialogDriver.showing(activity, PasswordDialog.class) != null);
        PasswordDialog asked = DialogDriver.showing(activity, PasswordDialog.class);
        ((EditText) asked.getDialog().findViewById(R.string.username)).setText("root");
        ((EditText) asked.getDialog().findViewById(R.string.password)).setText("secret");
        // "remember" left unticked: the re-run listing's new file objects still sign in
        DialogDriver.click(asked, R.id.dialog_positive);
        jobs.runUntil(() -> panelRows().getItemCount() == 1);
    }

    @Test
    public void aFileGoneFromTheServerWhenTappedShowsTheRetryDialog() throws Exception {
        Assume.assumeTrue("Debian's samba is not installed", smbd != null);
        JobServiceDriver jobs = new JobServiceDriver();
        File gone = new File(root, "share/gone.txt");
        Files.write("x".getBytes(), gone);
        Navigator.open(activity, new LocationBuilder(Uri.parse("smb://127.0.0.1/share/")));
        shadowOf(Looper.getMainLooper()).idle();
        jobs.runUntil(() -> panelRows().getItemCount() == 2);
        gone.delete();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // a.txt, gone.txt
        jobs.runUntil(() -> DialogDriver.showing(activity, RetryDialog.class) != null);
    }

    @Test
    public void filesOnAServerAreListedReadWrittenRenamedAndDeleted() throws Exception {
        Assume.assumeTrue("Debian's samba is not installed", smbd != null);
        File2 share = FileSystem.getInstance().getFile(Uri.parse("smb://127.0.0.1/share/"));
        assertEquals(SmbFileProvider.SHARE_TYPE, share.getFileInfo().mimetype);
        List<FileInfo> children = share.listChildren();
        assertEquals(1, children.size());
        FileInfo a = children.get(0);
        assertEquals(Uri.parse("smb://127.0.0.1/share/a.txt"), a.uri());
        assertTrue(a.isFile && a.exists && a.size == 5);
        assertEquals("hello", new String(ByteStreams.toByteArray(FileSystem.getInstance().getFile(a.uri()).getInputStream())));
        try {
            FileSystem.getInstance().getFile(Uri.parse("smb://127.0.0.1/share/gone.txt")).getInputStream();
            fail();
        } catch (ItemNotFoundException e) {
            new JobErrorReceiver(activity).showError(new JobId(), e);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof RetryDialog);
        }

        FileInfo.Builder dir = FileInfo.builder().setUri(Uri.parse("smb://127.0.0.1/share/docs"));
        dir.isDir = true;
        FileInfo docs = share.createChild(dir.build(), false);
        assertTrue(new File(root, "share/docs").isDirectory());
        FileInfo.Builder note = FileInfo.builder().setUri(Uri.parse("smb://127.0.0.1/share/docs/n.txt"));
        note.isFile = true;
        FileInfo made = FileSystem.getInstance().getFile(docs.uri()).createChild(note.build(), false);
        try (OutputStream out = FileSystem.getInstance().getFile(made.uri()).getOutputStream(0)) {
            out.write("abc".getBytes());
        }
        FileInfo renamed = FileSystem.getInstance().getFile(made.uri()).rename("m.txt", false);
        assertEquals(Uri.parse("smb://127.0.0.1/share/docs/m.txt"), renamed.uri());
        assertEquals("abc", Files.asCharSource(new File(root, "share/docs/m.txt"), StandardCharsets.UTF_8).read());
        assertTrue(FileSystem.getInstance().getFile(docs.uri()).delete());
        assertFalse(new File(root, "share/docs").exists());
    }
}
