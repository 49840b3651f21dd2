package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.storage.FileNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    private final JobServiceDriver jobs = new JobServiceDriver();

    @After
    public void tearDown() {
        // The shortcut cache outlives a test; the next one lists its own storage devices.
        ShortcutCache.clearCache();
    }

    @Test
    public void storageBarOpensTheTreeSortedBySizeWhereFoldersOpenBackGoesUpAndSelectedFilesAreDeleted() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "big/inner").mkdirs();
        Files.write(new byte[5000], new File(root, "big/inner/a.bin"));
        Files.write(new byte[300], new File(root, "big/b.bin"));
        Files.write(new byte[10], new File(root, "small.txt"));
        shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setInternalPath(root).setIsPrimary(true).setIsEmulated(true).build());
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        jobs.runUntil(() -> ((TextView) activity.findViewById(R.id.tv_used_storage)).getText().length() > 0);

        activity.findViewById(R.id.storage_info_holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StorageManagerFragment storage = (StorageManagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = storage.getView().findViewById(R.id.list);
        FileListAdapter adapter = (FileListAdapter) list.getAdapter();
        jobs.runUntil(() -> adapter.getItemCount() > 0 && node(adapter, 0).getFileInfo().name.equals("big"));
        assertEquals(5300, node(adapter, 0).getSize());

        storage.onItemClick(null, 0);
        assertEquals("inner", node(adapter, 0).getFileInfo().name);
        activity.onBackPressed();
        assertEquals("big", node(adapter, 0).getFileInfo().name);

        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (node(adapter, i).getFileInfo().name.equals("small.txt")) {
                assertTrue(storage.onItemLongClick(null, i));
            }
        }
        storage.onActionItemClicked(null, new RoboMenuItem(R.id.select_menu_delete));
        shadowOf(Looper.getMainLooper()).idle();
        DeleteConfirmDialog dialog = (DeleteConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete");
        dialog.getDialog().findViewById(R.id.dialog_positive).performClick();
        jobs.runUntil(() -> !new File(root, "small.txt").exists());
        assertEquals(count - 1, adapter.getItemCount());
        assertTrue(adapter.getSelectedItems().isEmpty());
    }

    @Test
    public void withNoStorageDeviceListedTheStorageManagerOpensEmpty() {
        ShortcutCache.clearCache();
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        StorageManagerFragment storage = new StorageManagerFragment();
        activity.navigateTo(storage);
        jobs.runUntil(jobs::stopped);
        RecyclerView list = storage.getView().findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static FileNode node(FileListAdapter adapter, int position) {
        return (FileNode) adapter.getItem(position);
    }
}
