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
import android.widget.EditText;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobEventType;
import com.weltaza.astrq.jobs.JobResult;

import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.jobs.ProgressInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private File dir;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        jobs.service();
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        dir = new File(app.getFilesDir(), "a");
        new File(dir, "sub/deep").mkdirs();
        Files.write("hello".getBytes(), new File(dir, "b.txt"));
        Files.write("12345678".getBytes(), new File(dir, "sub/deep/d.bin"));
        Files.write("x".getBytes(), new File(dir, "sub/e.txt"));
        Files.write("r".getBytes(), new File(dir, "sub/README"));
    }

    private void runUntil(BooleanSupplier done) {
        jobs.runUntil(done);
    }

    private <T extends Fragment> T dialog(Class<T> type) throws InterruptedException {
        runUntil(() -> DialogDriver.showing(activity, type) != null);
        return DialogDriver.showing(activity, type);
    }

    private void show(AppDialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AppDialogFragment dialog, String text) {
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_one)).setText(text);
    }

    private static Uri uri(File file) {
        return Uri.fromFile(file);
    }

    @Test
    public void newFolderRenameAndDeleteRunFromTheirDialogs() throws Exception {
        NewDirectoryDialog newDir = NewDirectoryDialog.newInstance(uri(dir));
        show(newDir);
        type(newDir, "docs");
        DialogDriver.click(newDir, R.id.dialog_positive);
        runUntil(() -> new File(dir, "docs").isDirectory());

        RenameDialog rename = RenameDialog.newInstance(FileSystem.getInstance().getFile(uri(new File(dir, "b.txt"))).getFileInfo());
        show(rename);
        type(rename, "c.txt");
        DialogDriver.click(rename, R.id.dialog_positive);
        runUntil(() -> new File(dir, "c.txt").exists() && !new File(dir, "b.txt").exists());

        rename = RenameDialog.newInstance(FileSystem.getInstance().getFile(uri(new File(dir, "c.txt"))).getFileInfo());
        show(rename);
        type(rename, "c.md");
        DialogDriver.click(rename, R.id.dialog_positive);
        assertFalse(new File(dir, "c.md").exists());
        DialogDriver.click(dialog(NameConflictDialog.class), R.id.dialog_positive);
        runUntil(() -> new File(dir, "c.md").exists());

        final JobResult[] result = {null};
        DeleteConfirmDialog delete = DeleteConfirmDialog.newInstance(Lists.newArrayList(uri(new File(dir, "c.md")), uri(new File(dir, "sub"))));
        delete.setJobListener(r -> result[0] = r);
        show(delete);
        DialogDriver.click(delete, R.id.dialog_positive);
        assertNotNull(dialog(JobProgressDialog.class));
        runUntil(() -> result[0] != null);
        assertFalse(new File(dir, "c.md").exists() || new File(dir, "sub").exists());
    }

    @Test
    public void foldersCopyWithProgressAndConflictsResumeTheJob() throws Exception {
        File dest = new File(app.getFilesDir(), "dest");
        dest.mkdirs();
        final List<ProgressInfo> progress = new ArrayList<>();
        final boolean[] finished = {false};
        JobQueue queue = new JobQueue();
        queue.addLast(new CopyJob(uri(new File(dir, "sub")), uri(dest), null, false));
        new JobRunner(app, new JobRequest(queue)) {
            @Override
            protected boolean handleJobMessage(JobEventType type, JobEventType.JobEvent event) {
                if (type == JobEventType.JOB_PROGRESS) {
                    progress.add((ProgressInfo) event.data.get());
                }
                finished[0] |= type == JobEventType.JOB_FINISHED;
                return super.handleJobMessage(type, event);
            }
        }.start();
        runUntil(() -> finished[0]);
        assertArrayEquals("12345678".getBytes(), Files.toByteArray(new File(dest, "sub/deep/d.bin")));
        assertArrayEquals("x".getBytes(), Files.toByteArray(new File(dest, "sub/e.txt")));
        assertTrue(new File(dest, "sub/README").isFile());
        assertEquals(100, progress.get(progress.size() - 1).secondaryProgress);

        // The same copy again: each answer to the conflict resumes the job.
        queue = new JobQueue();
        queue.addLast(new CopyJob(uri(new File(dir, "b.txt")), uri(dest), null, false));
        queue.addLast(new CopyJob(uri(new File(dir, "b.txt")), uri(dest), null, false));
        queue.addLast(new CopyJob(uri(new File(dir, "b.txt")), uri(dest), null, false));
        Files.write("older".getBytes(), new File(dest, "b.txt"));
        new JobRunner(app, new JobRequest(queue)).start();
        DialogDriver.click(dialog(CopyConflictDialog.class), R.id.dialog_negative);
        runUntil(() -> DialogDriver.showing(activity, CopyConflictDialog.class) == null);
        CopyConflictDialog conflict = dialog(CopyConflictDialog.class);
        DialogDriver.click(conflict, R.id.dialog_neutral);
        RenameJobCommandDialog renameCommand = dialog(RenameJobCommandDialog.class);
        type(renameCommand, "b2.txt");
        DialogDriver.click(renameCommand, R.id.dialog_positive);
        runUntil(() -> new File(dest, "b2.txt").exists());
        DialogDriver.click(dialog(CopyConflictDialog.class), R.id.dialog_positive);
        runUntil(() -> new File(dest, "b.txt").length() == 5);
        assertArrayEquals("hello".getBytes(), Files.toByteArray(new File(dest, "b2.txt")));

        // A recent and a favourite of the moved file follow it.
        RecentShortcut recent = new RecentShortcut(ShortcutBase.ShortcutType.RECENT);
        recent.setUri(uri(new File(dir, "b.txt")));
        ShortcutManager.updateRecent(recent, false);
        Shortcut favourite = new Shortcut(ShortcutBase.ShortcutType.NAV_BOOKMARK);
        favourite.setUri(uri(new File(dir, "b.txt")));
        ShortcutManager.insertShortcut(favourite, AstroDatabase.getInstance().getWritableDatabase(), false);
        queue = new JobQueue();
        queue.addLast(new MoveJob(uri(new File(dir, "sub")), uri(new File(dest, "sub/deep")), null, false));
        queue.addLast(new MoveJob(uri(new File(dir, "b.txt")), uri(new File(dest, "sub")), "moved.txt", false));
        new JobRunner(app, new JobRequest(queue)).start();
        Uri moved = uri(new File(dest, "sub/moved.txt"));
        runUntil(() -> ShortcutManager.getFavoriteByUri(moved) != null);
        assertTrue(new File(dest, "sub/deep/sub/deep/d.bin").exists() && !new File(dir, "sub").exists() && !new File(dir, "b.txt").exists());
        assertEquals("moved.txt", ShortcutManager.getRecentsByUri(moved).get(0).getLabel());
        assertEquals("moved.txt", ShortcutManager.getFavoriteByUri(moved).getLabel());
        assertTrue(ShortcutManager.getRecentsByUri(uri(new File(dir, "b.txt"))).isEmpty());
    }
}
