package com.weltaza.astrq.gui.filepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.Files;
import com.weltaza.astrq.FileChooserActivity;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.UiUtils;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.AstroPreferences.IconSize;
import com.weltaza.astrq.provider.FileContentProvider;
import com.weltaza.astrq.storage.FileNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AstroDatabase;
import unnamed.CopyConflictDialog;
import unnamed.DeleteConfirmDialog;
import unnamed.DialogDriver;
import unnamed.HomeLocationAdapter;
import unnamed.NewDirectoryDialog;
import unnamed.RecentShortcut;
import unnamed.Shortcut;
import unnamed.ShortcutBase;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutCache;
import unnamed.ShortcutManager;
import unnamed.StorageManagerFragment;

@RunWith(RobolectricTestRunner.class)
public class FilePanelTest {
    private final JobServiceDriver jobs = new JobServiceDriver();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        new File(root, "docs/inner").mkdirs();
        new File(root, "dest").mkdirs();
        Files.write("aa".getBytes(), new File(root, "docs/a.txt"));
        Files.write("bbbb".getBytes(), new File(root, "docs/b.txt"));
        Files.write("c".getBytes(), new File(root, "docs/.c"));
        shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setInternalPath(root).setIsPrimary(true).setIsEmulated(true).build());
        jobs.service();
        // The home sections' cache outlives a test; each test has its own storage folder.
        ShortcutCache.clearCache();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home tile that opens the uri (or has the label) in the section. */
    private void tapTile(Activity activity, int section, Object uriOrLabel) {
        RecyclerView tiles = activity.findViewById(section).findViewById(R.id.list_shortcuts);
        List<ShortcutBase> items = ((HomeLocationAdapter) tiles.getAdapter()).getItems();
        jobs.runUntil(() -> position(items, uriOrLabel) >= 0);
        row(tiles, position(items, uriOrLabel)).performClick();
        idle();
    }

    private static int position(List<ShortcutBase> items, Object uriOrLabel) {
        for (int i = 0; i < items.size(); i++) {
            if (uriOrLabel.equals(items.get(i).getUri()) || uriOrLabel.equals(items.get(i).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    private static FilePanel panel(Activity activity) {
        Fragment shown = ((MainActivity2) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof FilePanel ? (FilePanel) shown : null;
    }

    private static RecyclerView list(Activity activity) {
        return panel(activity).getView().findViewById(R.id.list);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((FileNode) ((unnamed.FileListAdapter) list.getAdapter()).getItem(i)).getFileInfo().name);
        }
        return names;
    }

    private void shows(Activity activity, String... names) {
        jobs.runUntil(() -> panel(activity) != null && names(activity).equals(Arrays.asList(names)));
    }

    private void tapRow(Activity activity, String name, boolean longPress) {
        View row = row(list(activity), names(activity).indexOf(name));
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        idle();
    }

    private static Uri uri(File file) {
        return Uri.fromFile(file);
    }

    @Test
    public void tilesFavouritesRecentsAndTheStorageManagerOpenFoldersWhereCrumbsAndBackGoUp() {
        Shortcut favourite = new Shortcut(ShortcutType.NAV_BOOKMARK);
        favourite.setUri(uri(new File(root, "docs")));
        favourite.setLabel("fav");
        ShortcutManager.insertShortcut(favourite, AstroDatabase.getInstance().getWritableDatabase(), false);
        RecentShortcut recent = new RecentShortcut(ShortcutType.RECENT);
        recent.setUri(uri(new File(root, "docs/inner")));
        recent.setLabel("inner");
        ShortcutManager.updateRecent(recent, false);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

        tapTile(activity, R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(activity) != null && names(activity).contains("docs"));
        tapRow(activity, "docs", false);
        shows(activity, "inner", "a.txt", "b.txt");
        tapRow(activity, "inner", false);
        shows(activity);
        RecyclerView crumbs = panel(activity).getView().findViewById(R.id.breadcrumbs);
        assertEquals(3, crumbs.getAdapter().getItemCount());
        row(crumbs, 1).performClick();
        shows(activity, "inner", "a.txt", "b.txt");
        activity.onBackPressed();
        jobs.runUntil(() -> names(activity).contains("docs"));
        activity.onBackPressed();
        idle();
        assertEquals(null, panel(activity));

        tapTile(activity, R.id.favorites, "fav");
        shows(activity, "inner", "a.txt", "b.txt");
        activity.onBackPressed();
        idle();
        tapTile(activity, R.id.recents, "inner");
        shows(activity);
        activity.onBackPressed();
        idle();

        // A storage-manager file opens in its viewer, its folder in the panel.
        activity.findViewById(R.id.storage_info_holder).performClick();
        idle();
        StorageManagerFragment storage = (StorageManagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView tree = storage.getView().findViewById(R.id.list);
        jobs.runUntil(() -> tree.getAdapter().getItemCount() > 0 && ((FileNode) ((unnamed.FileListAdapter) tree.getAdapter()).getItem(0)).getFileInfo().name.equals("docs"));
        row(tree, 0).performClick();
        jobs.runUntil(() -> ((FileNode) ((unnamed.FileListAdapter) tree.getAdapter()).getItem(0)).getFileInfo().name.equals("b.txt"));
        row(tree, 0).performClick();
        shows(activity, "inner", "a.txt", "b.txt");
        jobs.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(FileContentProvider.toContentUri(uri(new File(root, "docs/b.txt"))), viewer.getData());
    }

    @Test
    public void selectedFilesAreDeletedOrCopiedFromTheActionMenu() throws Exception {
        Files.write("old".getBytes(), new File(root, "dest/b.txt"));
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = screen.get();
        tapTile(activity, R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(activity) != null && names(activity).contains("docs"));
        tapRow(activity, "docs", false);
        shows(activity, "inner", "a.txt", "b.txt");

        tapRow(activity, "a.txt", true);
        tapRow(activity, "inner", false);
        ListView menu = panel(activity).getView().findViewById(R.id.action_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.getChildAt(0).findViewById(R.id.select_menu_delete).performClick();
        idle();
        DeleteConfirmDialog confirm = (DeleteConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDelete");
        confirm.getDialog().findViewById(R.id.dialog_positive).performClick();
        shows(activity, "b.txt");
        assertFalse(new File(root, "docs/a.txt").exists() || new File(root, "docs/inner").exists());

        // Copy into a folder picked in the chooser, which stops the screen; the same name there asks first.
        tapRow(activity, "b.txt", true);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        screen.pause().stop();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, pick.intent).setup().get();
        tapTile(chooser, R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(chooser) != null && names(chooser).contains("dest"));
        tapRow(chooser, "dest", false);
        chooser.findViewById(R.id.fab).performClick();
        assertTrue(chooser.isFinishing());
        screen.restart().start();
        idle();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        screen.resume();
        jobs.runUntil(() -> conflict(activity) != null);
        conflict(activity).getDialog().findViewById(R.id.dialog_positive).performClick();
        jobs.runUntil(() -> new File(root, "dest/b.txt").length() == 4);
    }

    private static CopyConflictDialog conflict(MainActivity2 activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CopyConflictDialog && ((CopyConflictDialog) f).getDialog() != null) {
                return (CopyConflictDialog) f;
            }
        }
        return null;
    }

    @Test
    public void aFoldersViewOptionsSurviveLeavingIt() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tapTile(activity, R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(activity) != null && names(activity).contains("docs"));
        tapRow(activity, "docs", false);
        shows(activity, "inner", "a.txt", "b.txt");
        shadowOf(activity).clickMenuItem(R.id.menu_hidden_files);
        shadowOf(activity).clickMenuItem(R.id.menu_sort_size);
        shadowOf(activity).clickMenuItem(R.id.menu_icon_size);
        shows(activity, "inner", "b.txt", "a.txt", ".c");
        assertEquals(iconSize(activity, IconSize.LARGE), row(list(activity), 0).findViewById(R.id.iv_icon).getLayoutParams().width);

        activity.onBackPressed();
        jobs.runUntil(() -> names(activity).contains("docs"));
        assertFalse(names(activity).contains(".c"));
        assertEquals(iconSize(activity, IconSize.MEDIUM), row(list(activity), 0).findViewById(R.id.iv_icon).getLayoutParams().width);
        tapRow(activity, "docs", false);
        shows(activity, "inner", "b.txt", "a.txt", ".c");
    }

    private static int iconSize(Activity activity, IconSize size) {
        return UiUtils.toPixels(activity.getResources(), size.getIconSize());
    }

    @Test
    public void rowsFollowTheDisplaySettingsAndAnOpenedFileBecomesARecent() {
        AstroPreferences.getPreferences().newEditor().putEnum("list_sort", AstroPreferences.LocationSortField.SIZE)
                .putBoolean("file_extensions_pref", false).putBoolean("file_details_pref", false).commit();
        try {
            MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
            tapTile(activity, R.id.storage_locations, uri(root));
            jobs.runUntil(() -> panel(activity) != null && names(activity).contains("docs"));
            tapRow(activity, "docs", false);
            shows(activity, "inner", "b.txt", "a.txt");
            View row = row(list(activity), 1);
            assertEquals("b", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("RW", ((TextView) row.findViewById(R.id.tv_details)).getText().toString());

            tapRow(activity, "a.txt", false);
            assertEquals(1, ShortcutManager.getRecentsByUri(uri(new File(root, "docs/a.txt"))).size());
        } finally {
            AstroPreferences.getPreferences().newEditor().remove("list_sort").remove("file_extensions_pref").remove("file_details_pref").commit();
        }
    }

    @Test
    public void aRebuiltScreenShowsTheSameFolderWhereNewFolderMakesOne() {
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).setup();
        tapTile(screen.get(), R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(screen.get()) != null && names(screen.get()).contains("docs"));
        tapRow(screen.get(), "docs", false);
        shows(screen.get(), "inner", "a.txt", "b.txt");
        tapRow(screen.get(), "inner", false);
        shows(screen.get());

        MainActivity2 activity = screen.recreate().get();
        // the rebuilt panel takes up its listing: no second one runs
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertFalse(sent.getAction().endsWith("SubmitJob"));
        }
        shows(activity);
        RecyclerView crumbs = panel(activity).getView().findViewById(R.id.breadcrumbs);
        assertEquals(3, crumbs.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.menu_new_folder);
        idle();
        NewDirectoryDialog dialog = DialogDriver.showing(activity, NewDirectoryDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_one)).setText("made");
        DialogDriver.click(dialog, R.id.dialog_positive);
        shows(activity, "made");
        assertTrue(new File(root, "docs/inner/made").isDirectory());
    }

    @Test
    public void theChooserReturnsTheTappedFile() {
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")).setup().get();
        tapTile(chooser, R.id.storage_locations, uri(root));
        jobs.runUntil(() -> panel(chooser) != null && names(chooser).contains("docs"));
        tapRow(chooser, "docs", false);
        shows(chooser, "inner", "a.txt", "b.txt");
        tapRow(chooser, "a.txt", false);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(FileContentProvider.toContentUri(uri(new File(root, "docs/a.txt"))), shadowOf(chooser).getResultIntent().getData());
    }

    @Test
    public void thePicturesTileListsThePicturesOnTheStorage() throws Exception {
        new File(root, "DCIM/cache").mkdirs();
        Files.write(new byte[1], new File(root, "DCIM/a.jpg"));
        Files.write(new byte[1], new File(root, "DCIM/cache/c.jpg"));
        Files.write(new byte[1], new File(root, "b.png"));
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tapTile(activity, R.id.file_types, activity.getString(R.string.pictures));
        shows(activity, "a.jpg", "b.png");
        assertEquals(activity.getString(R.string.pictures), activity.getSupportActionBar().getTitle());
    }
}
