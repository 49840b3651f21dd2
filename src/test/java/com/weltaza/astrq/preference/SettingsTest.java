package com.weltaza.astrq.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.widget.Switch;

import com.google.common.io.Files;
import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.FileChooserActivity;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.index.IndexProvider;
import com.weltaza.astrq.filesystem.index.IndexUtil;
import com.weltaza.astrq.gui.ISort;
import com.weltaza.astrq.gui.activities.FAQWebViewActivity;
import com.weltaza.astrq.gui.filepanel.DirOptions;
import com.weltaza.astrq.gui.filepanel.FilePanel;
import com.weltaza.astrq.gui.dialogs.activity.PreferenceDialogActivity;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.search.SearchCriteria;
import com.weltaza.astrq.search.SearchOptions;
import com.weltaza.astrq.tools.app_manager.AppManagerFragment;
import com.weltaza.astrq.util.Utils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppDialogFragment;
import unnamed.DirOptionsStore;
import unnamed.EngineService;
import unnamed.RecentShortcut;
import unnamed.ShadowTetheringManager;
import unnamed.ShortcutBase;
import unnamed.ShortcutManager;
import unnamed.StatusRecord;
import unnamed.TargetChooserDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private PreferencesActivity settings;

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private PreferencesActivity open() {
        jobs.service();
        return settings = start(PreferencesActivity.class, null);
    }

    /** The screens close and the preferences the tests changed go back, as later tests expect them. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AstroPreferences.resetAll();
        AstroPreferences.getPreferences().edit().putBoolean("show_recents", true).commit();
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void click(String key) {
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void change(String key, Object value) {
        assertTrue(pref(key).getOnPreferenceChangeListener().onPreferenceChange(pref(key), value));
    }

    private void clickButton(String key) {
        pref(key).getView(null, settings.getListView()).findViewById(R.id.pref_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addRecent(String path) {
        RecentShortcut recent = new RecentShortcut(ShortcutBase.ShortcutType.RECENT);
        recent.setUri(Uri.fromFile(new File(path)));
        ShortcutManager.updateRecent(recent, false);
    }

    /** The dialog the settings' chooser opened, through PreferenceDialogActivity. */
    private AppDialogFragment chooser(String key, String type) {
        click(key);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type, intent.getStringExtra("dialog.type"));
        PreferenceDialogActivity host = start(PreferenceDialogActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return (AppDialogFragment) host.getSupportFragmentManager().findFragmentByTag(type);
    }

    private static void press(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMainScreenOpensSettingsWhosePreferencesStoreAndTakeEffect() {
        RoboMenu menu = new RoboMenu(app);
        start(MainActivity2.class, null).onCreateOptionsMenu(menu);
        assertEquals(PreferencesActivity.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());

        addRecent("/sdcard/a.txt");
        open();
        change("pref_cb_show_hidden_files", true);
        change("pref_cb_list_dirs_first", false);
        change("pref_listpref_grid_default_size", "2");
        change("pref_listpref_view_size", "0");
        TypedPreferences prefs = AstroPreferences.getPreferences();
        assertTrue(prefs.getBoolean("hidden_files_pref", false));
        assertFalse(prefs.getBoolean("list_directories_first_key", true));
        assertEquals(AstroPreferences.IconSize.LARGE, prefs.getEnum("grid_size", AstroPreferences.IconSize.MEDIUM));
        assertEquals(AstroPreferences.IconSize.SMALL, prefs.getEnum("view_size", AstroPreferences.IconSize.MEDIUM));
        assertEquals("Small", pref("pref_listpref_view_size").getSummary());
        // A folder opened now shows hidden files and sorts folders among files.
        assertTrue(new DirOptions().showHidden && !new DirOptions().dirsFirst);

        // Recents off deletes them and records no new ones.
        change("pref_cb_show_recent_items", false);
        addRecent("/sdcard/b.txt");
        assertTrue(ShortcutManager.getRecentShortcuts().isEmpty());
    }

    @Test
    public void clearDataRunsTheCleanupClearDirOptionsAndResetAsks() {
        addRecent("/sdcard/a.txt");
        open();
        jobs.runUntil(() -> ShortcutManager.getHomeShortcuts(app).size() > 2); // the new database's defaults
        int tiles = ShortcutManager.getHomeShortcuts(app).size();
        ((CheckBoxPreference) pref("btn_pref_clear_recents")).setChecked(true);
        ((CheckBoxPreference) pref("btn_pref_clear_searches")).setChecked(true);
        clickButton("pref_clear_data");
        assertEquals(app.getString(R.string.data_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBoxPreference) pref("btn_pref_clear_recents")).isChecked());
        jobs.runUntil(() -> ShortcutManager.getRecentShortcuts().isEmpty());
        // The searches are cleared and their defaults written back once: home's tiles are not doubled.
        assertEquals(tiles, ShortcutManager.getHomeShortcuts(app).size());

        DirOptionsStore.put("file:///sdcard", new DirOptions());
        clickButton("btn_pref_clear_dir_options");
        assertEquals(null, DirOptionsStore.get("file:///sdcard"));

        change("pref_cb_show_hidden_files", true);
        clickButton("btn_pref_reset_preferences");
        confirm();
        assertFalse(AstroPreferences.getPreferences().getBoolean("hidden_files_pref", true));
        assertFalse(((CheckBoxPreference) pref("pref_cb_show_hidden_files")).isChecked());
    }

    /** Browse opens the folder picker, whose answer becomes the dialog's choice; OK saves it. */
    private static void chooseAndSave(AppDialogFragment dialog, Uri folder) {
        press(dialog, R.id.dialog_neutral);
        Activity host = dialog.getActivity();
        Intent browse = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, browse.getAction());
        shadowOf(host).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(folder));
        press(dialog, R.id.dialog_positive);
        assertTrue(host.isFinishing());
    }

    @Test
    public void choosersSaveWhatTheStartScreenTheAppManagerAndSearchRead() {
        open();
        Uri music = Uri.fromFile(new File(app.getFilesDir(), "Music"));
        chooseAndSave(chooser("pref_set_startup_behavior", "SetStartScreen"), music);
        assertEquals(music.toString(), AstroPreferences.getPreferences().getString("home_directory", ""));
        new File(app.getFilesDir(), "Music").mkdirs();
        MainActivity2 main = start(MainActivity2.class, null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FilePanel);
        main.finish();

        File backups = new File(app.getFilesDir(), "my-backups");
        chooseAndSave(chooser("pref_set_backup_dir", "SetAppBackupDir"), Uri.fromFile(backups));
        start(MainActivity2.class, null).navigateTo(new AppManagerFragment());
        jobs.runUntil(backups::isDirectory);

        assertTrue(chooser("pref_search_targets", "TargetChooser") instanceof TargetChooserDialog);
    }

    @Test
    public void privacySwitchesShowAndSendTheEnginesConsent() {
        ServiceController<EngineService> engine = Robolectric.buildService(EngineService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                engine.get().onBind(null));
        c.rS().N(app);
        shadowOf(Looper.getMainLooper()).idle();
        StatusRecord consent = new StatusRecord();
        consent.setAppConsent(2);
        consent.setIntelConsent(2);
        c.rS().rT().updateConsent(consent);
        engine.get().getUsageStore().updatePersistentContext("reporter_enabled", "0");

        open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", engine.get().getUsageStore().getStringValue("reporter_enabled", null));
        click("privacy_and_data");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        PreferencePrivacyActivity privacy = start(PreferencePrivacyActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        Switch optOut = privacy.findViewById(R.id.opt_out_switch);
        Switch marketData = privacy.findViewById(R.id.market_data_opt_out_switch);
        assertFalse(optOut.isChecked());
        assertTrue(marketData.isChecked());

        optOut.performClick();
        assertEquals("1", engine.get().getUsageStore().getStringValue("app_consent", null));
        marketData.performClick();
        confirm();
        assertEquals("1", engine.get().getUsageStore().getStringValue("intel_consent", null));
        assertEquals("true", engine.get().getUsageStore().getStringValue("consent_confirmed", null));
        engine.destroy();
    }

    @Test
    public void theFileIndexIsScheduledRefreshedCountedSearchedAndCleared() throws Exception {
        File root = new File(app.getFilesDir(), "indexed");
        new File(root, "photos").mkdirs();
        Files.write("a".getBytes(), new File(root, "notes.txt"));
        Files.write("b".getBytes(), new File(root, "photos/cat.jpg"));
        Uri rootUri = Uri.fromFile(root);
        Utils2.saveUris(Collections.singletonList(rootUri));
        IndexProvider.getInstance().clearIndex();
        open();

        change("pref_background_index", true);
        assertTrue(IndexUtil.isIndexJobScheduled(app));
        change("pref_background_index", false);
        assertFalse(IndexUtil.isIndexJobScheduled(app));

        click("pref_refresh_indexer");
        jobs.runUntil(() -> "Index refresh finished".equals(ShadowToast.getTextOfLatestToast())
                && IndexProvider.getInstance().countEntries() == 3);
        open();
        assertEquals(app.getString(R.string.index_size_files, 3), pref("pref_index_size").getTitle().toString());

        SearchOptions options = new SearchOptions();
        options.nameGlobs.add("*.JPG");
        List<FileInfo> found = IndexProvider.getInstance().search(new SearchCriteria(Arrays.asList(rootUri)),
                new ISort() {
                    public boolean getShowDirFirst() { return true; }
                    public SortType getSortType() { return SortType.NAME; }
                    public SortDirection getSortDirection() { return SortDirection.ASCENDING; }
                }, options, null);
        assertEquals(1, found.size());
        assertEquals("cat.jpg", found.get(0).name);

        click("pref_clear_indexer");
        confirm();
        jobs.runUntil(() -> app.getString(R.string.index_clear).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, IndexProvider.getInstance().countEntries());
        assertEquals(app.getString(R.string.index_size_files, 0), pref("pref_index_size").getTitle().toString());
    }

    @Test
    public void helpOpensTheFaq() {
        open();
        click("help");
        assertEquals(FAQWebViewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
