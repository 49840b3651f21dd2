package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.gui.filepanel.FilePanel;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.util.UriUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    private static final long TIME = 1577934000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private final FileSystem fileSystem = FileSystem.getInstance();
    private File zip;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        jobs.service();
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        zip = new File(app.getFilesDir(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"a.txt", "dir/b.txt", "dir/sub/c.txt"}) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(TIME);
                out.putNextEntry(entry);
                out.write(name.getBytes());
            }
        }
    }

    private Uri root() {
        return UriUtils.buildUri("zip", Uri.fromFile(zip), "/");
    }

    @Test
    public void anArchiveOpensAsAFolder() throws Exception {
        List<FileInfo> top = fileSystem.getFile(root()).listChildren();
        assertEquals(2, top.size());
        FileInfo a = top.get(0), dir = top.get(1);
        assertEquals("a.txt", a.name);
        assertEquals(5, a.size);
        assertEquals(TIME, a.lastModified);
        assertTrue(a.isFile && dir.isDir);
        assertEquals("dir", dir.name);

        List<FileInfo> nested = fileSystem.getFile(dir.uri()).listChildren();
        assertEquals("b.txt", nested.get(0).name);
        assertEquals("sub", nested.get(1).name);
        assertTrue(fileSystem.getFile(nested.get(1).uri()).getFileInfo().isDir);
        try (InputStream in = fileSystem.getFile(fileSystem.getFile(nested.get(1).uri()).listChildren().get(0).uri()).getInputStream()) {
            assertArrayEquals("dir/sub/c.txt".getBytes(), ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void anEntryNamedWithAHashListsAndOpensUnderItsName() throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/#1 100%.txt"));
            out.write("one".getBytes());
        }
        FileInfo dir = fileSystem.getFile(root()).listChildren().get(0);
        FileInfo one = fileSystem.getFile(dir.uri()).listChildren().get(0);
        assertEquals("#1 100%.txt", one.name);
        try (InputStream in = fileSystem.getFile(one.uri()).getInputStream()) {
            assertArrayEquals("one".getBytes(), ByteStreams.toByteArray(in));
        }
    }

    @Test
    public void extractFromItsDialogRunsAsAJobAsksAboutANameAlreadyThereAndPreviewBrowsesTheArchive() throws Exception {
        File dest = new File(app.getFilesDir(), "out");
        dest.mkdirs();
        extractDialog(dest, R.id.dialog_positive);
        jobs.runUntil(() -> DialogDriver.showing(activity, JobProgressDialog.class) != null);
        jobs.runUntil(() -> DialogDriver.showing(activity, JobProgressDialog.class) == null);
        assertArrayEquals("a.txt".getBytes(), Files.toByteArray(new File(dest, "a.txt")));
        assertArrayEquals("dir/sub/c.txt".getBytes(), Files.toByteArray(new File(dest, "dir/sub/c.txt")));

        File again = new File(app.getFilesDir(), "again");
        again.mkdirs();
        Files.write("mine".getBytes(), new File(again, "a.txt"));
        extractDialog(again, R.id.dialog_positive);
        jobs.runUntil(() -> DialogDriver.showing(activity, CopyConflictDialog.class) != null);
        DialogDriver.click(DialogDriver.showing(activity, CopyConflictDialog.class), R.id.dialog_positive);
        jobs.runUntil(() -> new File(again, "a.txt").length() == 5 && new File(again, "dir/sub/c.txt").length() == 13);

        extractDialog(dest, R.id.dialog_neutral);
        jobs.runUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = shown instanceof FilePanel && shown.getView() != null ? shown.getView().findViewById(R.id.list) : null;
            return list != null && list.getAdapter().getItemCount() == 2
                    && ((com.weltaza.astrq.storage.FileNode) ((FileListAdapter) list.getAdapter()).getItem(1)).getFileInfo().uri().equals(root().buildUpon().appendPath("a.txt").build());
        });
    }

    private void extractDialog(File dest, int button) {
        ExtractZipDialog.newInstance(Uri.fromFile(dest), fileSystem.getFile(Uri.fromFile(zip)).getFileInfo())
                .show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogDriver.click(DialogDriver.showing(activity, ExtractZipDialog.class), button);
    }

    @Test
    public void newZipDialogZipsTheSelectionUnderTheTypedName() throws Exception {
        File dir = new File(app.getFilesDir(), "sel");
        new File(dir, "f/g").mkdirs();
        Files.write("one".getBytes(), new File(dir, "one.txt"));
        Files.write("two".getBytes(), new File(dir, "f/g/two.txt"));
        NewZipDialog dialog = NewZipDialog.newInstance(Uri.fromFile(dir), Lists.newArrayList(
                fileSystem.getFile(Uri.fromFile(new File(dir, "one.txt"))).getFileInfo(),
                fileSystem.getFile(Uri.fromFile(new File(dir, "f"))).getFileInfo()));
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getDialog().findViewById(R.id.dialog_positive).isEnabled());
        DialogDriver.click(dialog, R.id.dialog_positive);
        assertTrue(dialog.getDialog().isShowing() && DialogDriver.showing(activity, JobProgressDialog.class) == null);

        ((EditText) dialog.getDialog().findViewById(R.id.et_input_one)).setText("pack");
        DialogDriver.click(dialog, R.id.dialog_positive);
        jobs.runUntil(() -> DialogDriver.showing(activity, JobProgressDialog.class) != null);
        jobs.runUntil(() -> DialogDriver.showing(activity, JobProgressDialog.class) == null);
        try (ZipFile made = new ZipFile(new File(dir, "pack.zip"))) {
            assertNotNull(made.getEntry("f/g/"));
            assertArrayEquals("two".getBytes(), ByteStreams.toByteArray(made.getInputStream(made.getEntry("f/g/two.txt"))));
            assertArrayEquals("one".getBytes(), ByteStreams.toByteArray(made.getInputStream(made.getEntry("one.txt"))));
        }
    }

}
