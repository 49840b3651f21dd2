/*
 * Shows installed and backed-up apps in two tabs that share one RecyclerView, filled from a loader
 * job and shown as a list or a grid with a sort popup. onCreateView builds the views and restores
 * saved state. Each onStart then calls init, which wires up the tabs and starts the loader, and
 * handleLoadResult fills installedApps, backedUpApps and appsWithErrors and hands the current
 * tab's list to the adapter. Tab clicks swap the adapter contents and remember a scroll position
 * for each tab, and the selection action menu launches delete, install, backup and properties
 * actions. Actions that change the app set raise shouldDestroyLoader so the next start fetches
 * fresh data, while receivers active between onResume and onPause reload at once.
 */
package com.weltaza.astrq.tools.app_manager;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.gui.UiUtils;
import com.weltaza.astrq.gui.activities.GatedUsageAccessPermissionActivity;
import com.weltaza.astrq.gui.view.SortPopup;
import com.weltaza.astrq.gui.view.SortPopup.SortChangeListener;
import com.weltaza.astrq.gui.view.SortPopup.SortOption;
import com.weltaza.astrq.gui.widget.AppChangeFilters;
import com.weltaza.astrq.gui.widget.PackageChangeFilters;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobException;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.AstroPreferences.ViewType;
import com.weltaza.astrq.util.Strings;
import com.weltaza.astrq.util.UriUtils;
import com.weltaza.astrq.util.Utils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.BaseListFragment;
import unnamed.ReceiverContext;
import unnamed.Broadcaster;
import unnamed.ConfirmDialog;
import unnamed.DeleteConfirmDialog;
import unnamed.DialogListener;
import unnamed.FragmentTagProvider;
import unnamed.JobLoader;
import unnamed.RecyclerItemListener;
import unnamed.JobRequest;
import unnamed.JobFactory;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.PaddingDecoration;
import unnamed.UnusedAppsTracker;
import unnamed.UsageChecker;

/**
 * Acts as loader callback, sort listener, confirm-dialog listener and job-result listener, so
 * every asynchronous result comes back into this fragment, which keeps the tab lists and the
 * adapter in step.
 */
public class AppManagerFragment extends BaseListFragment implements DialogListener, JobLoader.Callbacks<AppManagerData.AppManagerResult>, FragmentTagProvider, SortChangeListener, JobResultListener {

    /**
     * Single loader id; startAppLoader destroys and re-inits this same id, so at most one app-list
     * loader exists for the fragment.
     */
    private static final int LOADER_ID = 0;
    private static final String SORT_STATE = "com.weltaza.astrq.SORT_STATE";
    private static final String VIEW_TYPE = "com.weltaza.astrq.VIEW_TYPE";

    // Tab identifiers stored in currentTabId
    private static final int TAB_INSTALLED = 2;
    /**
     * These values also travel in the current_tab extra sent by openApkFile, and setTabSelected
     * draws any value other than TAB_BACKED_UP as the installed tab.
     */
    private static final int TAB_BACKED_UP = 3;

    private SortOption sortState;
    private ViewType viewType;

    private RecyclerView recyclerView;
    private RelativeLayout loadingContainer;
    private RelativeLayout installedTab;
    private RelativeLayout backupTab;
    private ImageView installedTabIcon;
    private ImageView backupTabIcon;
    private RelativeLayout infoContainer;
    private TextView titleView;
    private TextView subtitleView;
    private TextView itemCountView;
    private TextView unusedMessageView;
    private ImageView sortOptionsButton;
    private ImageView viewOptionsButton;

    /**
     * First visible item position for each tab, with -1 meaning none recorded;
     * restoreScrollPosition skips scrolling on -1, and a tab's value is written when the user
     * leaves that tab or starts a backup.
     */
    private int installedScrollPos = -1;
    private int backupScrollPos = -1;

    private static final String GRIDVIEW_STATE = "com.weltaza.astrq.GRID_STATE";
    private static final String SELECTED_LIST = "com.weltaza.astrq.SELECTED_LIST";
    private static final String CURRENT_TAB_ID = "com.weltaza.astrq.CURRENT_TAB_ID";
    private static final String GRIDVIEW_SCROLL_POS1 = "com.weltaza.astrq.GRID_VIEW_SCROLL_POS1";
    private static final String GRIDVIEW_SCROLL_POS2 = "com.weltaza.astrq.GRID_VIEW_SCROLL_POS2";
    private static final String APP_MGR_LOADER_DESTROYED = "com.weltaza.astrq.SHOULD_DESTROY_LOADER";

    /**
     * Holds TAB_INSTALLED or TAB_BACKED_UP; reset to TAB_INSTALLED on each view creation, then
     * overwritten from saved state if present.
     */
    private int currentTabId;

    // Keep a list of the full Installed Applications
    private ArrayList<AppInfo> installedApps;
    /**
     * Both lists are replaced wholesale by each load result rather than edited in place; the
     * adapter receives whichever one matches currentTabId.
     */
    private ArrayList<AppInfo> backedUpApps;
    /**
     * Read only by setupTabs through adapter.restoreSelection; after that the adapter holds the
     * live selection.
     */
    private ArrayList<AppInfo> selectedApps;
    /**
     * Installed apps whose hasErrors() is true; recomputed on each load, it drives the update
     * banner and feeds startAppUpdate.
     */
    private ArrayList<AppInfo> appsWithErrors;

    /**
     * When true, the next init discards the existing loader instead of reusing its cached result;
     * set before delete, install and backup actions and carried across recreation in saved state.
     */
    private boolean shouldDestroyLoader;

    private AppsAdapter adapter;
    /**
     * Present only in list mode; applyViewType removes it before adding it, so it never stacks.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Created once with the fragment, registered in onResume and unregistered in onPause, so they
     * only react while the fragment is resumed.
     */
    private final AppChangeReceiver appChangeReceiver = new AppChangeReceiver();
    private final PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();

    private SortPopup sortMenu;

    private GridLayoutManager layoutManager;
    /**
     * Snapshot of hasUsageAccess() taken at view creation; init compares it with the current value
     * to decide on a one-time forced reload.
     */
    private boolean hadUsageAccessIssue;
    /**
     * Read once in onCreate from the app_mgr_screen_launched preference, which onStop sets; it
     * hides the unused-apps message and is handed to the adapter.
     */
    private boolean appScreenLaunched;
    private int unusedAppCount;

    final class AppChangeReceiver extends Broadcaster {
        void register() {
            IntentFilter filter = AppChangeFilters.create();
            registerReceiver(getActivity(), this, filter);
        }

        void unregister() {
            unregisterReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(ReceiverContext context, Intent intent) {
            // The selection refers to items of the old list, so it is dropped before the reload
            // replaces the adapter contents.
            adapter.clearSelection();
            Logger.info(this, "NCC - ON RECEIVE BROADCAST");
            // Goes through restartLoader, which destroys the loader and logs any JobException at
            // debug level.
            reloadApps();
        }
    }

    /**
     * Behaves like AppChangeReceiver, clearing the selection and forcing a fresh load, but
     * registers through the system variant with the package filters and calls startAppLoader
     * directly.
     */
    final class PackageChangeReceiver extends Broadcaster {
        void register() {
            IntentFilter filter = PackageChangeFilters.create();
            registerSystemReceiver(getActivity(), this, filter);
        }

        void unregister() {
            unregisterSystemReceiver(getActivity(), this);
        }

        @Override
        protected void onBroadcast(ReceiverContext context, Intent intent) {
            adapter.clearSelection();

            try {
                // Forces a new loader so the lists reflect the package change instead of the
                // cached result.
                startAppLoader(true);
            } catch (JobException e) {
                Logger.debug(PackageChangeReceiver.class, e);
            }
        }
    }

    @Override
    public JobLoader<AppManagerData.AppManagerResult> onCreateLoader(int id, Bundle args) {
        // The id and args are passed through, but createLoader ignores both.
        return createLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Optional<AppManagerData.AppManagerResult>> loader, Optional<AppManagerData.AppManagerResult> data) {
        handleLoadResult(loader, data);
    }

    /**
     * The fragment keeps its own copies of the lists, so a reset loader leaves the displayed data
     * in place.
     */
    @Override
    public void onLoaderReset(Loader<Optional<AppManagerData.AppManagerResult>> loader) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults for first creation; a saved bundle overrides both, since onSaveInstanceState
        // writes both keys every time.
        sortState = SortOption.SIZE_APP_MANAGER;
        viewType = ViewType.LIST;

        if (savedInstanceState != null) {
            sortState = (SortOption) savedInstanceState.getSerializable(SORT_STATE);
            viewType = (ViewType) savedInstanceState.getSerializable(VIEW_TYPE);
        }

        appScreenLaunched = AstroPreferences.getPreferences().getBoolean("app_mgr_screen_launched", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_manager_fragment_layout, group, false);

        setHasOptionsMenu(true);

        // Fresh empty lists let setTabSelected and the tab clicks read sizes before the first load
        // result arrives.
        installedApps = new ArrayList<>();
        backedUpApps = new ArrayList<>();
        selectedApps = new ArrayList<>();

        View tab_bar = v.findViewById(R.id.tab_bar);
        tab_bar.setVisibility(View.VISIBLE);

        installedTab = (RelativeLayout) v.findViewById(R.id.tab_1);
        backupTab = (RelativeLayout) v.findViewById(R.id.tab_2);

        installedTabIcon = (ImageView) installedTab.findViewById(R.id.tab_icon);
        backupTabIcon = (ImageView) backupTab.findViewById(R.id.tab_icon);

        infoContainer = (RelativeLayout) v.findViewById(R.id.rl_info_container);

        titleView = (TextView) v.findViewById(R.id.tv_title);
        subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);

        recyclerView = (RecyclerView) v.findViewById(R.id.grid_view);
        loadingContainer = (RelativeLayout) v.findViewById(R.id.loading_container);

        itemCountView = (TextView) v.findViewById(R.id.item_count);
        sortOptionsButton = (ImageView) v.findViewById(R.id.sort_options);
        viewOptionsButton = (ImageView) v.findViewById(R.id.view_options);
        unusedMessageView = (TextView) v.findViewById(R.id.tv_unused_message);

        // Create our Apps Adapter
        adapter = new AppsAdapter(getActivity(), appScreenLaunched);
        adapter.setUsageAccess(hasUsageAccess()); // initialize latest usage access state

        hadUsageAccessIssue = hasUsageAccess();

        itemDecoration = new PaddingDecoration(getContext(), R.dimen.padding_1x);
        // Always a GridLayoutManager, even in list mode; applyViewType only changes its span
        // count, which is why later code casts it to GridLayoutManager and LinearLayoutManager.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);

        currentTabId = TAB_INSTALLED;

        // Check if we have a saved state
        if (savedInstanceState != null) {
            // The layout manager state is restored before any items exist; the explicit per-tab
            // positions read below are applied by restoreScrollPosition.
            if (savedInstanceState.containsKey(GRIDVIEW_STATE))
                recyclerView.getLayoutManager().onRestoreInstanceState(savedInstanceState.getParcelable(GRIDVIEW_STATE));

            if (savedInstanceState.containsKey(SELECTED_LIST))
                selectedApps = (ArrayList<AppInfo>) savedInstanceState.getSerializable(SELECTED_LIST);

            if (savedInstanceState.containsKey(CURRENT_TAB_ID))
                currentTabId = savedInstanceState.getInt(CURRENT_TAB_ID);

            if (savedInstanceState.containsKey(APP_MGR_LOADER_DESTROYED))
                shouldDestroyLoader = savedInstanceState.getBoolean(APP_MGR_LOADER_DESTROYED);

            // Scroll back to the right position
            if (savedInstanceState.containsKey(GRIDVIEW_SCROLL_POS1)) {
                installedScrollPos = savedInstanceState.getInt(GRIDVIEW_SCROLL_POS1);
            }

            if (savedInstanceState.containsKey(GRIDVIEW_SCROLL_POS2)) {
                backupScrollPos = savedInstanceState.getInt(GRIDVIEW_SCROLL_POS2);
            }

        }

        // Runs before the adapter is attached; the tab clicks and handleLoadResult call it again
        // once content exists.
        restoreScrollPosition();

        setupToolbarControls();
        attachAdapter(adapter);
        attachRecyclerView(recyclerView);

        setActionMenu(R.menu.app_manager_action_menu);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on sortMenu and adapter from onCreateView, which always runs before onResume.
        refreshOnResume();
        appChangeReceiver.register();
        packageChangeReceiver.register();

        AstroPreferences.preferences.edit().putBoolean("app_mgr_screen_entered", true).commit();

        // The message stays hidden after an earlier visit, when usage access is needed, or before
        // Lollipop; only a first visit on Lollipop or later without that need shows it.
        if (appScreenLaunched || Utils2.needsUsageAccess(getContext()) || Utils2.isPreLollipop()) {
            unusedMessageView.setVisibility(View.GONE);
        } else {
            unusedMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appChangeReceiver.unregister();
        packageChangeReceiver.unregister();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The launched flag is written only when no usage access is needed, so on devices that
        // need it appScreenLaunched stays false on later visits.
        if (!Utils2.needsUsageAccess(getContext()))
            AstroPreferences.preferences.edit().putBoolean("app_mgr_screen_launched", true).commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        // init runs on every start, so the tab listeners, view type and loader are set up again
        // each time the fragment becomes visible.
        init();

        getTitleHost().setTitle(R.string.app_manager_label);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the GridView Position
        if (recyclerView != null) {
            savedInstanceState.putParcelable(GRIDVIEW_STATE, recyclerView.getLayoutManager().onSaveInstanceState());

            // Only the current tab's scroll position is saved; the other tab's remembered position
            // is not written and starts at -1 after recreation.
            if (currentTabId == TAB_INSTALLED) {
                savedInstanceState.putInt(GRIDVIEW_SCROLL_POS1, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
            else {
                savedInstanceState.putInt(GRIDVIEW_SCROLL_POS2, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }

        }

        if (recyclerView != null)
            savedInstanceState.putParcelable(GRIDVIEW_STATE, recyclerView.getLayoutManager().onSaveInstanceState());

        // Save the selected items so we can still delete and backup
        if (adapter != null) {
            Collection<AppInfo> selectedApps = adapter.getSelectedApps();

            // Empty selections are not saved, so on restore selectedApps keeps the empty list
            // created in onCreateView.
            if (selectedApps.size() > 0)
                savedInstanceState.putSerializable(SELECTED_LIST, new ArrayList<>(selectedApps));

        }

        savedInstanceState.putSerializable(VIEW_TYPE, viewType);

        // Save tab selection
        savedInstanceState.putInt(CURRENT_TAB_ID, currentTabId);

        // Keeps a pending forced reload across recreation, for example after a delete has launched
        // another activity.
        savedInstanceState.putBoolean(APP_MGR_LOADER_DESTROYED, shouldDestroyLoader);

        savedInstanceState.putSerializable(SORT_STATE, sortState);
    }

    /**
     * Loads our App List View Adapter again with the correct configuration for the
     * Type that it represents.
     */
    private void applyViewType() {
        // The adapter learns the mode before it is set on the RecyclerView again below, so
        // rebinding uses the new mode.
        adapter.setViewType(viewType);

        switch (viewType) {
            case GRID:
                recyclerView.removeItemDecoration(itemDecoration);
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(calculateGridSpanCount());
                break;
            case LIST:
                // List mode shows one column in portrait and two in landscape.
                if (isPortrait())
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(1);
                else
                    ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(2);

                recyclerView.removeItemDecoration(itemDecoration);
                // Removing first makes this repeatable, so toggles and restarts never add the
                // padding twice.
                recyclerView.addItemDecoration(itemDecoration, 0);
                break;
        }

        // Setting the adapter again makes the RecyclerView rebind all items for the new view type.
        recyclerView.setAdapter(adapter);
        recyclerView.refreshDrawableState();
    }

    private void setupToolbarControls() {
        // The popup offers only these three options, and sortState is resolved against them below.
        sortMenu = new SortPopup(getContext(), SortPopup.SortOption.LAST_USED, SortPopup.SortOption.NAME,
                SortPopup.SortOption.SIZE_APP_MANAGER);
        sortMenu.setSortChangeListener(this);
        sortOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offsets of -90 and -40 dp shift the popup left and up from its default position
                // under the button.
                sortMenu.showAsDropDown(sortOptionsButton, Utils2.dpToPixels(-90.0F, getContext()), Utils2.dpToPixels(-40.0F, getContext()));
            }
        });
        viewOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the mode a further tap would switch to: after switching to
                // grid it shows the list icon, and the reverse.
                if (viewType == ViewType.LIST) {
                    viewOptionsButton.setImageResource(R.drawable.ic_list_view);
                    viewType = ViewType.GRID;
                    applyViewType();

                } else if (viewType == ViewType.GRID) {
                    viewOptionsButton.setImageResource(R.drawable.ic_grid_view);
                    viewType = ViewType.LIST;
                    applyViewType();
                }

            }
        });

        boolean hasUsageAccess = hasUsageAccess();
        // Looks up the popup's option by the current option's title resource, so the restored or
        // default sortState matches one of this popup's options.
        sortState = sortMenu.fromTitleRes(sortState.getTitleRes());

        // Last Used is hidden when hasUsageAccess() is true and shown when it is false;
        // refreshOnResume can later show it but never hides it.
        sortMenu.setOptionVisibility(SortPopup.SortOption.LAST_USED.getTitleRes(), hasUsageAccess ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSortChanged(SortOption sortOption) {
        // Stored so applySortState reapplies the same option on tab changes, and saved with the
        // instance state.
        sortState = sortOption;
        adapter.setSortState(sortState);
    }

    private void init() {
        // Reset before loading, so the banner and the update task see no stale errors until
        // handleLoadResult recomputes them.
        appsWithErrors = new ArrayList<>();

        ensureBackupDir();

        setupTabs();

        // hadUsageAccessIssue was set from hasUsageAccess() at view creation; if that was true and
        // the check now reports false, the loader is destroyed once and the flag cleared, so this
        // happens at most once per view.
        if (!hasUsageAccess() && hadUsageAccessIssue) {
            shouldDestroyLoader = true;
            hadUsageAccessIssue = false;
        }

        try {
            // Without destroy, initLoader reuses an existing loader and delivers its last result
            // again; destroying forces AppManagerData.fetch to run again. The flag is cleared only
            // after the loader starts without throwing.
            if (shouldDestroyLoader) {
                startAppLoader(true);
                shouldDestroyLoader = false;
            } else {
                startAppLoader(false);
            }
        } catch (JobException e) {
            Logger.error("com.weltaza.astrq.AppManagerFragment", e.getMessage(), e);
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Make sure the backup directory exists otherwise create it
     */
    private void ensureBackupDir() {
        // Reads the backup folder preference, falling back to AstroPreferences.backupAppsUri;
        // createLoader and startBackup read the same key.
        Uri backupDirUri = Uri.parse(AstroPreferences.getPreferences().getString(
                "app_manager_backup_key", AstroPreferences.backupAppsUri));

        Logger.debug(this, "Making backup Dir:", backupDirUri);
        // The URI's path is checked as a local File; when it is missing, a directory job creates
        // the last path segment under the parent URI.
        File dir = new File(backupDirUri.getPath());
        if (!dir.exists()) {
            JobArgs makeDirJobArg = JobFactory.createDirectory(backupDirUri.getLastPathSegment(), UriUtils.getParent(backupDirUri));
            JobRunner jobRunner = new JobRunner(getActivity(), makeDirJobArg);
            jobRunner.start();
        }
    }

    private void showLoading() {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Each view is touched only if it has been assigned, unlike showLoading.
        if (this.loadingContainer != null)
            this.loadingContainer.setVisibility(View.GONE);
        if (this.recyclerView != null)
            this.recyclerView.setVisibility(View.VISIBLE);
    }

    private void startAppLoader(boolean destroy) throws JobException {
        Logger.info(this, "NCC - STARTING APP MANAGER JOB. SHOULD DESTROY LOADER?: " + destroy);

        // The list stays hidden until handleLoadResult or onJobResult calls hideLoading.
        showLoading();

        if (destroy)
            getLoaderManager().destroyLoader(LOADER_ID);

        // For the same id the LoaderManager reuses an existing loader; only after destroyLoader
        // does onCreateLoader build a new one.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Loop through a specific apps collection and return a new list
     * that contains only those with errors
     */
    private static ArrayList<AppInfo> filterAppsWithErrors(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> filtered = new ArrayList<>();

        for (AppInfo app : apps) {
            if (app.hasErrors())
                filtered.add(app);
        }

        return filtered;
    }

    /**
     * Setup the tabs with their listener and default selection values.
     */
    private void setupTabs() {
        installedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the current scroll position in the grid
                backupScrollPos = layoutManager.findFirstVisibleItemPosition();

                backupTab.setSelected(false);
                installedTab.setSelected(true);

                currentTabId = TAB_INSTALLED;
                // Runs before showTabApps, so the count it shows comes from the tab's list, not
                // from the adapter, which still holds the old tab's items.
                setTabSelected(currentTabId);

                showTabApps(installedApps);
                // Scrolls to the position stored when this tab was last left; -1 leaves the scroll
                // where the adapter change put it.
                restoreScrollPosition();

            }

        });

        backupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the current scroll position in the grid
                installedScrollPos = layoutManager.findFirstVisibleItemPosition();

                installedTab.setSelected(false);
                backupTab.setSelected(true);

                currentTabId = TAB_BACKED_UP;
                setTabSelected(currentTabId);

                showTabApps(backedUpApps);
                restoreScrollPosition();
            }

        });

        TextView installedText = (TextView) installedTab.findViewById(R.id.text);
        TextView backupText = (TextView) backupTab.findViewById(R.id.text);

        ImageView installedTabIcon = (ImageView) installedTab.findViewById(R.id.tab_icon);
        ImageView backupTabIcon = (ImageView) backupTab.findViewById(R.id.tab_icon);

        installedText.setText(getActivity().getString(R.string.installed_apps));
        installedTabIcon.setImageResource(R.drawable.ic_robot_grey);
        backupText.setText(getActivity().getString(R.string.backed_up_apps));
        backupTabIcon.setImageResource(R.drawable.ic_backup_grey);

        // Applies the restored or default tab's look, sort state and item listener before the
        // first load result arrives.
        setTabSelected(currentTabId);

        applyViewType();
        // Restores the selection saved by onSaveInstanceState; otherwise selectedApps is the empty
        // list.
        adapter.restoreSelection(selectedApps);
    }

    /**
     * After the current tab is set, set the visual UI to match the selection
     * and update the other components like adapter item listener, view,
     * refresh the action bar.
     */
    private void setTabSelected(int currentTab) {
        int totalItems = 0;
        // Change to the current tab
        if (currentTab == TAB_BACKED_UP) {
            backupTab.setSelected(true);
            installedTab.setSelected(false);
            // Before Lollipop the icons are tinted with color filters; from Lollipop on, alpha
            // alone marks the active tab (1) against the inactive one (0.3).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                backupTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.astro_orange_2));
                installedTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disabled_alpha));
            }
            else {
                backupTabIcon.setAlpha(1f);
                installedTabIcon.setAlpha(0.3f);
            }

            totalItems = backedUpApps.size();
        }
        else {
            backupTab.setSelected(false);
            installedTab.setSelected(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                backupTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_disabled_alpha));
                installedTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.astro_orange_2));
            }
            else {
                backupTabIcon.setAlpha(0.3f);
                installedTabIcon.setAlpha(1f);
            }

            totalItems = installedApps.size();
        }

        // Reapplied on each tab change so the adapter keeps the chosen sort.
        applySortState();

        recyclerView.refreshDrawableState();
        // The listener is replaced on each call; clicks toggle selection and long clicks go to
        // selectItem.
        setItemListener();
        updateItemCount();

        // Overwrites the adapter-based count written by updateItemCount with the size of the tab's
        // list; for example, switching to a tab with 12 backups while the adapter still holds 40
        // installed apps shows 12.
        itemCountView.setText(Strings.quantityString(getActivity(), R.plurals.items_quantity, totalItems));
    }

    /**
     * Show the appropriate apps according to the tab selected
     */
    private void showTabApps(ArrayList<AppInfo> apps) {
        // The selection is cleared because it refers to items of the previous tab's list.
        adapter.clear();
        adapter.clearSelection();
        adapter.addAll(apps);
    }

    private void updateInfoBanner(boolean showUpdates) {
        boolean hasUsageAccess = hasUsageAccess();
        boolean systemNeedsUsageAccess = Utils2.needsUsageAccess(getContext());
        // Hidden only when there are no updates and either hasUsageAccess() is false or the system
        // does not need usage access. Example: showUpdates false, hasUsageAccess true and
        // needsUsageAccess true give VISIBLE with the discover-unused title.
        infoContainer.setVisibility(!showUpdates && (!hasUsageAccess || !systemNeedsUsageAccess) ? View.GONE : View.VISIBLE);

        // When neither branch matches, the texts keep their previous values, but the visibility
        // rule above hides the banner in that case.
        if (hasUsageAccess && !showUpdates) {
            titleView.setText(R.string.discover_unused);
            subtitleView.setVisibility(View.GONE);
        } else if (showUpdates) {
            titleView.setText(R.string.some_apps_out_of_date);
            subtitleView.setText(R.string.tap_to_update);
            subtitleView.setVisibility(View.VISIBLE);
        }

        // Same condition as the first branch, so a tap on the discover banner opens the usage
        // access activity and a tap on the update banner starts the update.
        boolean openUsageSettings = hasUsageAccess && !showUpdates;
        setInfoClickAction(infoContainer, openUsageSettings);
    }

    private void setInfoClickAction(RelativeLayout infoContainer, final boolean openUsageSettings) {
        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (openUsageSettings) {
                    startActivity(new Intent(getContext(), GatedUsageAccessPermissionActivity.class));
                } else {
                    startAppUpdate();
                }
            }
        });
    }

    /**
     * Creates and starts a new App Update Task to update out of date apps.
     */
    private void startAppUpdate() {
        // The label ends with the error count; for example, 3 out-of-date apps give the
        // apps_updating text followed by ": 3".
        String jobLabel = getResources().getString(R.string.apps_updating) + ": " + appsWithErrors.size();
        // Passing this fragment makes the task report to onJobResult, which reloads on an
        // ErrorResult.
        AppUpdateTask appsUpdateTask = new AppUpdateTask(getActivity().getSupportFragmentManager(), this, jobLabel);
        // The task gets AppListUtils.merge of the error list with backedUpApps, not only the
        // installed apps with errors.
        appsUpdateTask.setApps(AppListUtils.merge(appsWithErrors, backedUpApps));
        appsUpdateTask.start();
    }

    /**
     * Create and start a new Backup Task that will backup the list of packageNames.
     */
    private void startBackup(Map<Uri, String> apkPaths) {

        // Stores the current tab's scroll position so the forced reload after the backup can
        // return to it.
        switch (currentTabId) {
            case TAB_INSTALLED:
                installedScrollPos = layoutManager.findFirstVisibleItemPosition();
                break;
            case TAB_BACKED_UP:
                backupScrollPos = layoutManager.findFirstVisibleItemPosition();
                break;
        }

        // The backup changes the backed-up list, so the next init must fetch fresh data rather
        // than reuse the loader's cached result.
        shouldDestroyLoader = true;

        String backupDirUri = AstroPreferences.getPreferences().getString(
                "app_manager_backup_key", AstroPreferences.backupAppsUri);

        BackupTask backupTask = new BackupTask(getActivity().getSupportFragmentManager());
        // The adapter's map of selected URIs to strings is passed as it is, with the backup folder
        // URI as the destination.
        backupTask.setRequest(new JobRequest.Builder().addPackages(apkPaths, Uri.parse(backupDirUri), true).build());
        backupTask.start();
    }

    /**
     * Returns the usage access state reported by UsageChecker, or true
     * when the fragment has no context.
     */
    private boolean hasUsageAccess() {
        // Callers such as init and updateInfoBanner therefore treat a fragment with no context as
        // having access.
        if (getContext() == null)
            return true;

        return UsageChecker.isUapDisabled(getContext());
    }

    /**
     * Updates the adapter usage access state and shows the Last Used sort
     * option when there is no usage access.
     */
    private void refreshOnResume() {
        boolean usageAccess = hasUsageAccess();
        // Pushed into the adapter on every resume; notifyDataSetChanged then rebinds the items
        // with the new state.
        adapter.setUsageAccess(usageAccess);
        adapter.notifyDataSetChanged();

        // Show the last used option when there is no usage access
        if (!usageAccess) {
            sortMenu.setOptionVisibility(SortPopup.SortOption.LAST_USED.getTitleRes(), View.VISIBLE);
        }
    }

    /**
     * Restores the scroll position of the current tab
     */
    private void restoreScrollPosition() {
        // A tab id other than the two constants matches no case and scrolls nothing.
        switch (currentTabId) {
            case TAB_INSTALLED:
                if (installedScrollPos != -1)
                    recyclerView.getLayoutManager().scrollToPosition(installedScrollPos);
                break;
            case TAB_BACKED_UP:
                if (backupScrollPos != -1)
                    recyclerView.getLayoutManager().scrollToPosition(backupScrollPos);
                break;
        }
    }

    /**
     * Recycler listener interface implementation that allows
     * for the handling of selected items to be passed on to
     * the fragment's selection process.
     */
    private void setItemListener() {
        adapter.setItemClickListener(new RecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.toggleSelection(position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return adapter.selectItem(position);
            }

            @Override
            public void onSelectionChanged() {
                // Qualified so it reaches the fragment's own onSelectionChanged rather than the
                // listener's method of the same name.
                AppManagerFragment.this.onSelectionChanged();
            }
        });
    }

    /**
     * Restarts the app loader.
     */
    private void reloadApps() {
        restartLoader();
    }

    /**
     * Calculates the number of columns to show in the grid view
     * according to the display metrics in the configuration of the device.
     */
    private int calculateGridSpanCount() {
        // Columns are the screen width divided by 80 converted to pixels, rounded down. Example:
        // if UiUtils.toPixels gives 240 for 80, a width of 1080 pixels yields floor(4.5) = 4
        // columns.
        return (int) Math.floor((float) getActivity().getResources().getDisplayMetrics().widthPixels
                / UiUtils.toPixels(getResources(), 80.0F));
    }

    /**
     * Simple semantics to hide or show the menu items according to the current
     * selection.
     */
    private void updateMenuItems(int selectionCount) {
        MenuItem properties = findMenuItem(R.id.select_menu_properties);
        MenuItem backup = findMenuItem(R.id.select_menu_backup);
        MenuItem installedApp = findMenuItem(R.id.select_menu_install);

        // Returns early while any of the three items is missing from the current action menu.
        if (properties == null || backup == null || installedApp == null)
            return;

        // Backup is offered only on the installed tab and Install only on the backed-up tab; the
        // tab's selected state, set by setTabSelected, decides which.
        if (installedTab.isSelected()) {
            backup.setVisible(true);
            backup.setEnabled(true);
            installedApp.setVisible(false);
            installedApp.setEnabled(false);
        } else {
            backup.setVisible(false);
            backup.setEnabled(false);
            installedApp.setVisible(true);
            installedApp.setEnabled(true);
        }

        // Properties stays visible for zero or one selected app and is hidden for two or more.
        if (selectionCount > 1) {
            // hide properties option when more than one selection
            properties.setEnabled(false);
            properties.setVisible(false);
        } else {
            // show if properties for one file selected
            properties.setEnabled(true);
            properties.setVisible(true);
        }
    }

    /**
     * Open an apk as a File/Intent depending on whether the app has an uri (installed)
     * or not (backed up)
     *
     * @param appInfo The AppInfo element that holds the apkPath
     */
    private void openApkFile(AppInfo appInfo) {
        final Intent intent;
        // Installed apps get an intent with no action or data, only the APK MIME type and the path
        // in the local.uri extra.
        if (appInfo.isInstalled()) {
            Logger.info(this, "App is installed, using a package uri");
            intent = new Intent();
            intent.putExtra("local.uri", appInfo.getApkPath());
            intent.setType(MimeType.APK.toString());

        } else {
            Logger.info(this, "App is not installed, using the file uri");
            intent = new Intent(Intent.ACTION_VIEW);
            Uri apkPath = Uri.parse(appInfo.getApkPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File apkFile = new File(apkPath.getPath());
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.weltaza.astrq.fileprovider", apkFile);
                intent.setDataAndType(contentUri, MimeType.APK.toString());
                intent.putExtra("local.uri", appInfo.getApkPath());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra("local.uri", appInfo.getApkPath());
                intent.setType(MimeType.APK.toString());
            }
        }

        // Every variant carries the current tab id, 2 or 3 from the constants above.
        intent.putExtra("current_tab", currentTabId);
        Logger.debug(this, "Sending intent to view apk: ", intent);
        getActivity().startActivity(intent);
    }

    /**
     * Inform the adapter that the sort state has changed so it can update
     * all the items that are to be rendered.
     */
    private void applySortState() {
        adapter.setSortState(sortState);
    }

    /**
     * App View Restart Loader
     */
    public void restartLoader() {
        try {
            // Destroys and re-creates the loader; a JobException is only logged at debug level.
            startAppLoader(true);
        } catch (JobException e) {
            Logger.debug(AppManagerFragment.class, e);
        }
    }

    @Override
    protected void updateItemCount() {
        super.updateItemCount();
        // Shows the adapter's count; setTabSelected overrides it right after with the size of the
        // tab's list.
        itemCountView.setText(Strings.quantityString(getActivity(), R.plurals.items_quantity, adapter.getItemCount()));
    }

    @Override
    public void onSelectionChanged() {
        super.onSelectionChanged();
        // The menu items follow the selection size; for example, two selected apps hide
        // Properties.
        updateMenuItems(adapter.getSelectedApps().size());
        itemCountView.setText(Strings.quantityString(getActivity(), R.plurals.items_quantity, adapter.getItemCount()));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_menu_delete:
                // Delete depends on the tab: installed apps are uninstalled by package name
                // through InstallUninstallAPKActivity, while backed-up APKs are deleted by URI
                // after a confirm dialog.
                if (installedTab.isSelected()) {
                    if (adapter.getSelectedApps().size() > 0) {
                        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_DELETE);

                        // Set before launching, so the fragment reloads from scratch when it
                        // starts again after the uninstall activity.
                        shouldDestroyLoader = true;

                        // Create packageNames List
                        ArrayList<String> packageNames = new ArrayList<>();
                        for (AppInfo appInfo : adapter.getSelectedApps())
                            packageNames.add(appInfo.getPackageName());

                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(ASTRO.getInstance(), InstallUninstallAPKActivity.class);

                        bundle.putStringArrayList("com.weltaza.astrq.tools.package_list_key", packageNames);
                        bundle.putInt("com.weltaza.astrq.tools.action_id_key", 2); // 2 for Delete
                        intent.putExtra("com.weltaza.astrq.tools.install_uninstall_apk_activity", bundle);
                        getActivity().startActivity(intent);
                    }

                } else {
                    if (adapter.getSelectedUris().size() > 0) {

                        // Also set here, although a positive dialog result reloads right away
                        // through onDialogResult.
                        shouldDestroyLoader = true;

                        ArrayList<Uri> backupUris = new ArrayList<>();
                        backupUris.addAll(adapter.getSelectedUris().keySet());

                        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(backupUris);
                        dialog.setDialogListener(this);
                        // The dialog reports to onDialogResult because this fragment is its
                        // listener.
                        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDelete");
                    }
                }
                break;
            case R.id.select_menu_properties:
                // Properties acts only on exactly one selection; otherwise the click does nothing.
                if (adapter.getSelectedApps().size() == 1) {
                    AppInfo appInfo = adapter.getSelectedApps().iterator().next();
                    openApkFile(appInfo);
                }
                break;
            case R.id.select_menu_install:
                if (adapter.getSelectedApps().size() > 0) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_RESTORE);
                    shouldDestroyLoader = true;

                    // Create packageNames List
                    ArrayList<String> packageNames = new ArrayList<>();
                    // Unlike delete, install sends each app's APK path under the same
                    // package_list_key.
                    for (AppInfo appInfo : adapter.getSelectedApps())
                        packageNames.add(appInfo.getApkPath());

                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(ASTRO.getInstance(), InstallUninstallAPKActivity.class);

                    bundle.putStringArrayList("com.weltaza.astrq.tools.package_list_key", packageNames);
                    bundle.putInt("com.weltaza.astrq.tools.action_id_key", 1); // 1 for Install
                    intent.putExtra("com.weltaza.astrq.tools.install_uninstall_apk_activity", bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.select_menu_backup:
                if (adapter.getSelectedUris().size() > 0) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP);
                    startBackup(adapter.getSelectedUris());
                }

                break;
            default:
                break;
        }

        // Every item, handled or not, reports the click as consumed.
        return true;
    }

    public JobLoader<AppManagerData.AppManagerResult> createLoader(int i, Bundle bundle) {
        // The backup folder preference is read each time a loader is created, so a changed folder
        // takes effect on the next forced reload.
        Uri backupDir = Uri.parse(AstroPreferences.getPreferences().getString(
                "app_manager_backup_key", AstroPreferences.backupAppsUri));
        return new JobLoader<AppManagerData.AppManagerResult>(getActivity(), AppManagerData.fetch(backupDir));
    }

    public void handleLoadResult(Loader<Optional<AppManagerData.AppManagerResult>> result, Optional<AppManagerData.AppManagerResult> snapshot) {
        // Loading is hidden even when the result is absent; the previous lists and adapter
        // contents then stay as they were.
        hideLoading();

        if (!snapshot.isPresent()) {
            return;
        }
        AppManagerData.AppManagerResult appListSnapshot = snapshot.get();

        UnusedAppsTracker unusedAppsTracker = new UnusedAppsTracker();
        // UnusedAppsTracker.sortApps supplies both the ordered installed list and the count of
        // unused apps shown in the message.
        installedApps = unusedAppsTracker.sortApps(appListSnapshot).getList();
        unusedAppCount = unusedAppsTracker.sortApps(appListSnapshot).getCount();
        unusedMessageView.setText(getString(R.string.app_manager_unused_apps_message, unusedAppCount));
        // Update the backup apps with the most up to date list
        backedUpApps = appListSnapshot.getBackupApps();

        // Collect the installed apps that have errors
        appsWithErrors = filterAppsWithErrors(installedApps);
        // Update the info banner according to our current state
        updateInfoBanner(appsWithErrors.size() > 0);

        // Update adapter values according to the active tab state
        adapter.clear();
        // Only the active tab's list goes into the adapter; the other stays in its field until a
        // tab click calls showTabApps. The selection is not cleared here.
        if (currentTabId == TAB_INSTALLED)
            adapter.addAll(installedApps);
        else
            adapter.addAll(backedUpApps);

        restoreScrollPosition();
    }

    @Override
    public void onJobResult(JobResult result) {
        // Any job result ends the loading state; only an AppListUtils.ErrorResult triggers a
        // forced reload.
        hideLoading();

        // Restart the loader when the job reports an ErrorResult
        if (result instanceof AppListUtils.ErrorResult) {
            try {
                startAppLoader(true);
            } catch (JobException e) {
                Logger.debug(AppManagerFragment.class, e);
            }
        }
    }

    @Override
    public void onDialogResult(String tag, ConfirmDialog.ButtonType type) {
        switch (type) {
            case Positive:
                // A confirmed delete ends action mode and reloads; any other button leaves the
                // selection and the list untouched.
                setActionModeActive(false);
                reloadApps();
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        // The same string serves as the log tag in init.
        return "com.weltaza.astrq.AppManagerFragment";
    }

}
