package com.weltaza.astrq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.preference.PreferencesActivity;
import com.weltaza.astrq.util.ParcelUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.HomeFragment;
import unnamed.HostActivity;
import unnamed.JobProgressDialog;
import unnamed.Logger;

/**
 * The main screen: toolbar, navigation drawer and the fragment container. Job notifications open
 * it to show a job's progress or error, or to cancel it; an intent the launcher saved while this
 * screen was running is taken on the next resume.
 */
public class MainActivity2 extends HostActivity {
    private final List<BackPressListener> backPressListeners = new ArrayList<>();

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
            onJobIntent(getIntent());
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

    /** The side drawer of the main screen. */
    public class NavigationDrawer {
        public void open(Context context) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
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
        if (intent.getData() == null || !"job".equals(intent.getData().getScheme())) {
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
