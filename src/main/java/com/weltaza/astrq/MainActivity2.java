package com.weltaza.astrq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.lorsatia.appsupport.versionCheck.ClientVersionCheckService;
import com.lorsatia.appsupport.versionCheck.NotificationDescriptor;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.gui.dialogs.activity.PreferenceDialogActivity;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.PreferencesActivity;
import com.weltaza.astrq.receiver.PushReceiver;
import com.weltaza.astrq.tools.app_manager.AppManagerFragment;
import com.weltaza.astrq.util.ParcelUtils;
import com.weltaza.astrq.util.Utils2;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.HostActivity;
import unnamed.JobProgressDialog;
import unnamed.LocationBuilder;
import unnamed.Logger;
import unnamed.NewVersionDialog;
import unnamed.PushPayload;

/**
 * The main screen: toolbar, navigation drawer and the fragment container. Job notifications open
 * it to show a job's progress or error, or to cancel it; a VIEW of any other uri opens that
 * location in the file panel; an intent the launcher saved while this screen was running is taken
 * on the next resume. It starts the version check, offers a newer version it found, and shows push
 * messages while resumed.
 */
public class MainActivity2 extends HostActivity {
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;
    private final List<BackPressListener> backPressListeners = new ArrayList<>();
    private final PushReceiver pushReceiver = new PushReceiver() {
        @Override
        protected void onPush(PushPayload payload, Intent intent) {
            startActivity(new Intent(MainActivity2.this, PreferenceDialogActivity.class).putExtras(payload.data)
                    .putExtra("dialog.type", "FirebasePush"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, HomeFragment.newInstance()).commitNow();
            // The start screen chosen in the settings opens over home.
            String start = AstroPreferences.getPreferences().getString("home_directory", "");
            if (!start.isEmpty()) {
                Navigator.open(this, new LocationBuilder(Uri.parse(start)));
            }
            onJobIntent(getIntent());
            startVersionCheck();
        }
    }

    /** Once the engine's guid is known, starts the version check unless its next run is armed. */
    private void startVersionCheck() {
        String guid = getSharedPreferences("firststart", Context.MODE_PRIVATE).getString("guid", null);
        if (guid != null && ClientVersionCheckService.isNotScheduled(this)) {
            startService(new Intent(this, ClientVersionCheckService.class).putExtra("guid", guid)
                    .putExtra("notification_descriptor", new NotificationDescriptor("new_version_title",
                            "new_version_body", "astro_orange_2", "astro_logo_notification"))
                    .putExtra("angelfish_server", getString(R.string.angelfish_server))
                    .putExtra("angelfish_server_protocol", getString(R.string.angelfish_server_protocol))
                    .putExtra("angelfish_server_port", getResources().getInteger(R.integer.angelfish_server_port)));
        }
    }

    /** Offers the update the version check stored, if newer and not ignored, at most once a week. */
    private void showNewVersionDialog() {
        final SharedPreferences versions = getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (versions.getBoolean("app_update_available", false) && !versions.getBoolean("ignore_version_update", false)
                && AppUtils.isVersion1Newer(versions.getString("latest_mdm_version_display_name", ""), Utils2.getAppVersion(this))
                && now - versions.getLong("last_app_update_app_notification_time", 0) >= ONE_WEEK) {
            versions.edit().putLong("last_app_update_app_notification_time", now).apply();
            NewVersionDialog dialog = NewVersionDialog.newInstance(versions.getString("latest_mdm_install_uri", ""));
            dialog.show(getSupportFragmentManager(), "NewVersion");
        }
    }

    /** The new-version dialog, shown or restored after a turn, stores Ignore (only Ignore reports to the listener). */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof NewVersionDialog) {
            ((NewVersionDialog) fragment).setDialogListener((tag, button) -> getSharedPreferences("app_version_preference",
                    Context.MODE_PRIVATE).edit().putBoolean("ignore_version_update", true).apply());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onJobIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pushReceiver.register(this);
        showNewVersionDialog();
        SharedPreferences prefs = getSharedPreferences("firststart", Context.MODE_PRIVATE);
        String savedIntent = prefs.getString("preference.main.intent", null);
        if (savedIntent != null) {
            prefs.edit().remove("preference.main.intent").apply();
            try {
                onNewIntent(Intent.parseUri(savedIntent, Intent.URI_INTENT_SCHEME));
            } catch (URISyntaxException e) {
                Logger.error(this, "Saved intent unreadable: " + savedIntent, e);
            }
        }
    }

    @Override
    protected void onPause() {
        pushReceiver.unregister(this);
        super.onPause();
    }

    /** The toolbar's menu offers settings. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings).setIntent(new Intent(this, PreferencesActivity.class));
        return true;
    }

    public void setFabVisible(boolean visible) {
        findViewById(R.id.fab).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public NavigationDrawer getNavigationDrawer() {
        return new NavigationDrawer();
    }

    /** Where the home screen's Apps tile leads: open shows the app manager in place of the current screen. */
    public class NavigationDrawer {
        public void open(Context context) {
            AppManagerFragment appManager = new AppManagerFragment();
            showFragment(appManager, true, null, appManager.getFragmentTag(), false);
        }
    }

    public void addListener(BackPressListener listener) {
        backPressListeners.add(listener);
    }

    public void removeListener(BackPressListener listener) {
        backPressListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        for (BackPressListener listener : new ArrayList<>(backPressListeners)) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private void onJobIntent(Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        if (!"job".equals(intent.getData().getScheme())) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Navigator.open(this, new LocationBuilder(intent.getData()));
            }
            return;
        }
        JobId jobId = JobId.fromUri(intent.getData());
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            JobProgressDialog.newInstance(jobId).show(getSupportFragmentManager(), "JobProgress");
        } else if ("com.weltaza.astrq.jobs.action.ERROR".equals(intent.getAction())) {
            intent.setExtrasClassLoader(ParcelUtils.getClassLoader());
            jobErrorReceiver.showError(jobId, (Exception) intent.getExtras().get("com.weltaza.astrq.jobs.extra.ERROR"));
        } else if ("com.weltaza.astrq.jobs.action.CANCELED".equals(intent.getAction())) {
            JobSender.sendCancel(this, jobId);
        }
    }
}
