/*
 * Builds the home screen from five horizontal shortcut sections, a storage usage bar and an
 * unused-apps card. onCreateView creates one HomeLocationAdapter per category, onViewCreated binds
 * them to the section lists, and onStart registers each adapter as the loader callback under its
 * own id, so the lists fill from loader results. Storage figures start at Long.MAX_VALUE as a
 * not-loaded marker. They are computed in a background job once the storage section reports itself
 * enabled, and they survive recreation through the saved bundle along with the animation flag and
 * the unused-apps tracker. Unused apps come from a second job and are shown only when the usage
 * check is not skipped and the last dismissal has expired.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.astrq.FileChooserActivity;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.gui.UnusedAppsAdapter;
import com.weltaza.astrq.gui.adapters.layoutmanager.LocationsLinearLayoutManager;
import com.weltaza.astrq.gui.anim.FadeInAnimation;
import com.weltaza.astrq.gui.anim.FadeOutAnimation;
import com.weltaza.astrq.gui.anim.ProgressBarAnimation;
import com.weltaza.astrq.gui.view.RecyclerViewEmptySupport;
import com.weltaza.astrq.jobs.JobBase;
import com.weltaza.astrq.jobs.JobException;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.tools.app_manager.AppInfo;
import com.weltaza.astrq.tools.app_manager.AppManagerData;
import com.weltaza.astrq.tools.app_manager.AppManagerFragment;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen with the shortcut sections, the storage bar and the unused-apps card. It receives
 * shortcut taps and section on/off toggles from every HomeLocationAdapter it creates.
 */
public class HomeFragment extends BaseFragment
        implements HomeLocationAdapter.LocationClickListener, HomeLocationAdapter.LoadListener {

    /**
     * Recents visibility last applied to the view; onStart compares it with the current preference
     * and rebuilds or tears down the recents section only when they differ.
     */
    private boolean showRecents;
    /**
     * False only inside FileChooserActivity while it picks a file or a folder; then file types,
     * favourites and recents are frozen, and taps that reach the default branch only show the
     * toast.
     */
    private boolean showAddButtons;

    /**
     * Byte counts from the storage calculator; Long.MAX_VALUE in any of them means not yet loaded,
     * which onResume, onLoadStateChanged and the storage click handler test before use.
     */
    private long totalStorage;
    private long usedStorage;
    private long freeStorage;
    /**
     * Format resource for the used-percentage label, switched to the SD card variant when an SD
     * card location was seen while collecting storage locations.
     */
    private int  storageStringRes = R.string.home_screen_used;

    private TextView usedStorageText;
    private TextView freeStorageText;
    private FrameLayout unusedAppsLayout;

    /**
     * Set by animateStorageBar and restored from the bundle, so the bar animates once and later
     * updates set its values directly.
     */
    private boolean didRunAnimation;

    private HomeLocationAdapter fileTypesAdapter;
    private HomeLocationAdapter storageAdapter;
    private HomeLocationAdapter cloudAdapter;
    private HomeLocationAdapter recentsAdapter;
    private HomeLocationAdapter favoritesAdapter;

    private RelativeLayout storageInfoHolder;
    private ProgressBar    mProgressBar;
    private DividerDecoration dividerDecoration;

    private UnusedAppsTracker unusedTracker;
    private UnusedAppsAdapter  unusedAdapter;
    private RecyclerViewEmptySupport unusedList;
    private TextView unusedTitle;

    /**
     * Null until loadUnusedApps finishes; setupUnusedApps uses null to choose between loading and
     * redisplaying the list this instance already holds.
     */
    private List<AppInfo> unusedApps;

    private Toast toast;

    private View unusedAppsView;

    /**
     * Records each section toggle reported through onLoadStateChanged, keyed by category name.
     */
    private PrefCache prefCache;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Lint's ShowToast warning is suppressed because the toast is created here and shown later
     * from onLocationClick.
     */
    @SuppressLint("ShowToast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("HomeFragment", "<-> onCreateView()");

        prefCache = new PrefCache(5);

        unusedAdapter = new UnusedAppsAdapter(getNavigator());

        // Each adapter receives this fragment both as its click listener and as its load-state
        // listener; the same adapters later serve as loader callbacks in onStart.
        fileTypesAdapter  = new HomeLocationAdapter(getActivity(), ShortcutCache.Category.FILE_TYPES, this, this);
        storageAdapter    = new HomeLocationAdapter(getActivity(), ShortcutCache.Category.STORAGE_LOCATIONS, this, this);
        cloudAdapter      = new HomeLocationAdapter(getActivity(), ShortcutCache.Category.CONNECTED_CLOUD_SERVICES, this, this);
        recentsAdapter    = new HomeLocationAdapter(getActivity(), ShortcutCache.Category.RECENTS, this, this);
        favoritesAdapter  = new HomeLocationAdapter(getActivity(), ShortcutCache.Category.FAVOURITES, this, this);
        dividerDecoration = new DividerDecoration(getResources()
                .getDimensionPixelSize(R.dimen.list_home_divider_width));

        // A single toast instance is reused for every tap on a disabled shortcut.
        toast = Toast.makeText(getContext(), getString(R.string.home_location_disabled),
                Toast.LENGTH_SHORT);

        // Read here so that setupSections, run later from onViewCreated, knows whether to build
        // the recents section.
        showRecents = AstroPreferences.preferences.getBoolean(PREF_SHOW_RECENTS, true);

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fg_home, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means recreation; the stored storage figures, label resource and
        // animation flag replace the defaults, so onResume can redraw the bar without recomputing.
        if(savedInstanceState != null) {
            didRunAnimation = savedInstanceState.getBoolean(DID_RUN_ANIM);
            totalStorage = savedInstanceState.getLong(TOTAL_STORAGE);
            usedStorage = savedInstanceState.getLong(USED_STORAGE);
            freeStorage = savedInstanceState.getLong(FREE_STORAGE);
            storageStringRes = savedInstanceState.getInt(STRING_RESOURCE);

            // The tracker is only in the bundle when one had been created, since
            // onSaveInstanceState skips the null case.
            if(savedInstanceState.getSerializable(UNUSED_HELPER) != null) {
                unusedTracker = (UnusedAppsTracker)savedInstanceState.getSerializable(UNUSED_HELPER);
            }

        } else {
            // Long.MAX_VALUE is the not-loaded marker that later code tests for.
            totalStorage =  Long.MAX_VALUE;
            usedStorage = Long.MAX_VALUE;
            freeStorage = Long.MAX_VALUE;
            storageStringRes = R.string.home_screen_used;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupSections(view);

        unusedAppsView = view.findViewById(R.id.unused_apps);

        usedStorageText = view.findViewById(R.id.tv_used_storage);
        freeStorageText = view.findViewById(R.id.tv_free_storage);
        storageInfoHolder = view.findViewById(R.id.storage_info_holder);
        mProgressBar = view.findViewById(R.id.pb_space);
        // A zero max and zero progress leave the bar empty until updateStorageUi or
        // animateStorageBar sets the real scale.
        mProgressBar.setMax(0);
        mProgressBar.setProgress(0);

        setupStorageClick(view);

        setupUnusedApps(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("HomeFragment", "<-> onStart()");

        // setup loaders for the subfragments
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // initLoader reuses an existing loader with the same id, so a later onStart reconnects
        // each adapter instead of starting a fresh load. Recents is not registered here because
        // setRecentsVisible starts its loader only when the section is shown.
        manager.initLoader(ID_FILE_TYPES, null, fileTypesAdapter);
        manager.initLoader(ID_STORAGE_LOCATIONS, null, storageAdapter);
        manager.initLoader(ID_CLOUD_SERVICES, null, cloudAdapter);
        manager.initLoader(ID_FAVOURITES, null, favoritesAdapter);

        // Picks up a preference change made while the fragment was stopped; after setupSections
        // showRecents already matches the view, so an unchanged preference does nothing.
        boolean showRecent = AstroPreferences.preferences.getBoolean(PREF_SHOW_RECENTS, true);
        if (showRecents != showRecent) {
            showRecents = showRecent;
            setRecentsVisible(showRecents);
        }
    }

    @Override
    public void onResume() {
        super.onResume();;

        if(mainActivity != null) {
            // The floating action button is hidden on the home screen whenever a host activity is
            // set.
            mainActivity.setFabVisible(false);
        }

        // Redraws from saved or previously computed figures; all three must be loaded, otherwise
        // the bar waits for loadStorageInfo to finish.
        if(totalStorage != Long.MAX_VALUE && usedStorage != Long.MAX_VALUE && freeStorage != Long.MAX_VALUE) {
            updateStorageUi();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(DID_RUN_ANIM, didRunAnimation);
        outState.putLong(TOTAL_STORAGE, totalStorage);
        outState.putLong(USED_STORAGE, usedStorage);
        outState.putLong(FREE_STORAGE, freeStorage);
        outState.putInt(STRING_RESOURCE, storageStringRes);

        if(unusedTracker != null) {
            outState.putSerializable(UNUSED_HELPER, unusedTracker);
        }
        super.onSaveInstanceState(outState);
    }

    private JobBase<AppManagerData.AppManagerResult> loadTask;

    @Override
    public void onDetach() {
        // Only the unused-apps job is kept in a field; it is cancelled here when it has already
        // started.
        if (loadTask != null && loadTask.isStarted()) {
            loadTask.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onLocationClick(ShortcutBase item, ShortcutCache.Category ofType) {

        // A null item stands for the add entry in the storage and cloud sections; the other
        // categories use the item directly.
        switch (ofType) {
            case STORAGE_LOCATIONS:

                if (item != null) {
                    // shortcut launch a folder browser
                    item.launch(getContext(), null);
                } else {
                    // show the add storage dialog
                    FragmentManager fm = getFragmentManager();
                    // Checking the tag first keeps a second tap from stacking another copy of the
                    // dialog while one is already showing.
                    if(fm.findFragmentByTag(DLG_ADD_LOCAL_LOCATION) == null) {
                        AddLocalLocationDialog.builder()
                                .build()
                                .show(fm, DLG_ADD_LOCAL_LOCATION);
                    }
                }
                break;

            case CONNECTED_CLOUD_SERVICES:
                if (item != null) {
                    // shortcut launches a folder browser
                    item.launch(getContext(), null);
                } else {
                    // show the add cloud dialog
                    FragmentManager fm = getFragmentManager();
                    if(fm.findFragmentByTag(DLG_ADD_CLOUD_LOCATION) == null) {
                        AddCloudLocationDialog.builder()
                                .build()
                                .show(fm, DLG_ADD_CLOUD_LOCATION);
                    }
                }
                break;

            case FILE_TYPES:
                // The app-manager shortcut logs two events and opens the navigation drawer, which
                // requires the host to be a MainActivity2; any other file type falls through to
                // the default branch and is launched like the remaining categories.
                if ("go.to.apps".equals(item.getAction())) {
                    Bundle data = new Bundle();
                    // The analytics category is the enum name of the icon type returned by getIcon
                    // with FILE as the default.
                    data.putString("category", String.valueOf(item.getIcon(IconSet.LocationType.FILE).name()));
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, data);

                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_LAUNCHED);
                    MainActivity2 main = (MainActivity2) getContext();
                    main.getNavigationDrawer().open(getContext());
                    break;
                }
            default:
                // Recents, favourites and non-app file types launch only when add buttons are
                // shown; in picker mode the tap only shows the disabled-location toast.
                if (showAddButtons) {
                    Bundle data = new Bundle();
                    data.putString("category", String.valueOf(item.getIcon(IconSet.LocationType.FILE).name()));
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_FILE_TYPE_SELECTED, data);
                    item.launch(getContext(), null);
                }
                else {
                    toast.show();
                }
        }
    }

    @Override
    public void onLoadStateChanged(String section, boolean checked) {

        // Save the action in our temporary cache.
        prefCache.put(section, checked);

        // If we've just enabled the storage locations section,
        // check and populate our storage indicator if needed
        if(section.equals(ShortcutCache.Category.STORAGE_LOCATIONS.name()) && checked) {
            // The section name is compared with the enum constant's name, so the adapter must
            // report its category's name(). Storage is calculated only while some figure is still
            // Long.MAX_VALUE, so re-enabling the section after a load, or after a restore from the
            // bundle, starts no new job.
            if(totalStorage == Long.MAX_VALUE || freeStorage == Long.MAX_VALUE || usedStorage == Long.MAX_VALUE) {
                loadStorageInfo();
            }
        }
    }

    // Sets up the list of shortcuts for each section
    private void setupSections(View view) {

        // Pull the shortcut section views that are contained in the fragment xml
        FrameLayout fileTypesLayout     = view.findViewById(R.id.file_types);
        FrameLayout storageLayout       = view.findViewById(R.id.storage_locations);
        FrameLayout cloudLayout         = view.findViewById(R.id.cloud_services);
        FrameLayout favoritesLayout     = view.findViewById(R.id.favorites);

        // Titles
        TextView fileTypesTitle  = fileTypesLayout.findViewById(R.id.txt_title);
        TextView storageTitle    = storageLayout.findViewById(R.id.txt_title);
        TextView cloudTitle      = cloudLayout.findViewById(R.id.txt_title);
        TextView favoritesTitle  = favoritesLayout.findViewById(R.id.txt_title);

        fileTypesTitle.setText(R.string.file_type_title);
        storageTitle.setText(R.string.storage_locations_title);
        cloudTitle.setText(R.string.cloud_services_title);
        favoritesTitle.setText(R.string.favorites);

        // Every section layout contains the same child ids, so each title, list and empty view is
        // looked up within its own section rather than in the whole fragment view.
        RecyclerViewEmptySupport fileTypesList      = fileTypesLayout.findViewById(R.id.list_shortcuts);
        RecyclerViewEmptySupport storageList        = storageLayout.findViewById(R.id.list_shortcuts);
        RecyclerViewEmptySupport cloudList          = cloudLayout.findViewById(R.id.list_shortcuts);
        RecyclerViewEmptySupport favoritesList      = favoritesLayout.findViewById(R.id.list_shortcuts);

        // Favorites has an empty view
        TextView favoritesEmpty = favoritesLayout.findViewById(R.id.txt_empty);
        // Only favourites gets an empty view here; recents gets its own in setRecentsVisible.
        favoritesList.setEmptyView(favoritesEmpty, R.string.home_favorites_empty);

        // Adapters are attached before setupSectionList, whose frozen branch casts
        // list.getAdapter().
        fileTypesList.setAdapter(fileTypesAdapter);
        storageList.setAdapter(storageAdapter);
        cloudList.setAdapter(cloudAdapter);
        favoritesList.setAdapter(favoritesAdapter);

        // determine if the add buttons are to be shown or not
        showAddButtons = !(getActivity() instanceof FileChooserActivity) ||
                (!FileChooserActivity.isFilePicker() && !FileChooserActivity.isFolderPicker());

        // Storage and cloud keep their arrows and scrolling even in picker mode; only their
        // adapters are told through setShowAddButton whether to show the add entry.
        storageAdapter.setShowAddButton(showAddButtons);
        cloudAdapter.setShowAddButton(showAddButtons);

        //Storage and Cloud always have the ADD button
        setupSectionList(storageList, storageLayout, true);
        setupSectionList(cloudList, cloudLayout, true);

        // finish setting up the other sections...
        setupSectionList(fileTypesList, fileTypesLayout, showAddButtons);
        setupSectionList(favoritesList, favoritesLayout, showAddButtons);

        // show recents
        setRecentsVisible(showRecents);
    }

    // Sets up a section
    private void setupSectionList(RecyclerView list, FrameLayout section, boolean showAddButtons) {

        // This must be called after the list's adapter is set. The else branch casts that adapter
        // to HomeLocationAdapter.
        ImageButton mScrollNotifierButton  = section.findViewById(R.id.right_arrow_btn);
        // Each section gets its own layout manager, which the arrow click handler and the scroll
        // listener capture to read the last visible position.
        LocationsLinearLayoutManager layoutManager
                = new LocationsLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        // if we are to show the add buttons
        if(showAddButtons) {

            layoutManager.setScrollIndicator(mScrollNotifierButton);

            // Add click listener for scroll button
            mScrollNotifierButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Targets three positions past the last visible item; for example, with
                        // item 5 last visible, the list scrolls toward position 8.
                        list.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition() + 4 - 1);
                    } catch (ClassCastException ex) {
                        Log.e("HomeFragment", ex.getMessage(), ex);
                    }
                }
            });

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int itemCount = layoutManager.getItemCount();

                    // Reaching the last adapter position fades the arrow out, and any other
                    // position fades it back in. Each branch starts a fade only when the arrow is
                    // fully shown or fading in (or hidden or fading out), so repeated scroll
                    // events do not restart a running fade.
                    if (layoutManager.findLastVisibleItemPosition() == itemCount - 1) {

                        // at the end of the list, fade out the right arrow button
                        if ((mScrollNotifierButton.getVisibility() == View.VISIBLE
                                && mScrollNotifierButton.getAlpha() == 1.0f) ||
                                (mScrollNotifierButton.getAnimation() != null &&
                                        mScrollNotifierButton.getAnimation().getClass().equals(FadeInAnimation.class))) {

                            // Clearing first stops an opposite fade still in progress before the
                            // new one starts.
                            mScrollNotifierButton.clearAnimation();
                            Animation anim = new FadeOutAnimation();
                            anim.setDuration(500);
                            anim.setAnimationListener(new FadeOutAnimation.Listener() {
                                public void onAnimationEnd(Animation animation) {
                                    // INVISIBLE rather than GONE keeps the arrow's space in the
                                    // layout, and it is the state the fade-in branch checks for.
                                    mScrollNotifierButton.setVisibility(View.INVISIBLE);
                                }
                            });

                            mScrollNotifierButton.startAnimation(anim);
                        }
                    } else {
                        // In all other cases, show the right arrow button.
                        if ((mScrollNotifierButton.getVisibility() == View.INVISIBLE) ||
                                (mScrollNotifierButton.getAnimation() != null &&
                                        mScrollNotifierButton.getAnimation().getClass().equals(FadeOutAnimation.class))) {

                            mScrollNotifierButton.clearAnimation();
                            Animation anim = new FadeInAnimation();
                            anim.setDuration(500);
                            anim.setAnimationListener(new FadeInAnimation.Listener() {
                                public void onAnimationStart(Animation animation) {
                                    // Visibility is restored when the fade-in starts, so the
                                    // animation is drawn.
                                    mScrollNotifierButton.setVisibility(View.VISIBLE);
                                }
                            });
                            mScrollNotifierButton.startAnimation(anim);
                        }
                    }
                }
            });
        } else {
            // We're in file chooser mode in the current main activity.
            // So hide the arrows as there are no add buttons displayed
            ((HomeLocationAdapter) list.getAdapter()).setItemsEnabled(false);
            // In picker mode the section is frozen: its items are disabled, horizontal scrolling
            // is turned off and the arrow is removed from the layout.
            layoutManager.setScrollEnabled(false);
            mScrollNotifierButton.setVisibility(View.GONE);
        }

        // The decoration and layout manager are applied after the branch, so both scrollable and
        // frozen sections get them.
        list.addItemDecoration(dividerDecoration);
        list.setLayoutManager(layoutManager);
    }

    private void setupUnusedApps(View fragment) {

        // Uses the same id as unusedAppsView, so both fields refer to the card; a click anywhere
        // on it opens the app manager.
        unusedAppsLayout = fragment.findViewById(R.id.unused_apps);
        unusedTitle   = unusedAppsLayout.findViewById(R.id.txt_title);
        unusedList    = unusedAppsLayout.findViewById(R.id.list_unused);
        unusedList.setAdapter(unusedAdapter);

        // click on the unused apps item to go to the app manager
        unusedAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
                getNavigator().navigateTo(new AppManagerFragment());
            }
        });

        final View closeBtn = fragment.findViewById(R.id.close_unused_apps);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored dismissal time is what isDismissExpired later compares against, so
                // the card stays hidden until that window has passed; commit writes synchronously.
                AstroPreferences.preferences
                        .edit()
                        .putLong(PREF_UNUSED_APPS_DISMISS_TIME, System.currentTimeMillis())
                        .commit();

                unusedAppsView.setVisibility(View.GONE);
            }
        });

        try {
            // The card is evaluated only when shouldSkipUnusedCheck is false and the last
            // dismissal is old enough, with 0 used when the card was never dismissed.
            if (!shouldSkipUnusedCheck() &&
                    getUnusedTracker().isDismissExpired(AstroPreferences.preferences.getLong(PREF_UNUSED_APPS_DISMISS_TIME, 0))) {

                // When this instance already holds a loaded list, for example after its view is
                // recreated, the list is redisplayed without starting a new job.
                if (unusedApps == null) {
                    loadUnusedApps();

                } else if (getActivity() != null && isAdded()) {
                    if (unusedApps.size() > 0) {
                        showUnusedApps();
                    }
                }
            }

        } catch(JobException ex) {
            ex.printStackTrace();
        }
    }

    private void setRecentsVisible(boolean visible) {

        // Before the view exists nothing is done; setupSections calls this again once the view is
        // created.
        View fragmentView = getView();
        if(fragmentView == null) {
            return;
        }

        FrameLayout  recentsLayout = fragmentView.findViewById(R.id.recents);
        RecyclerViewEmptySupport recentsList = recentsLayout.findViewById(R.id.list_shortcuts);
        View recentsDivider   = fragmentView.findViewById(R.id.recents_divider);

        /*
            Recents can be toggled on and off in the preferences,
            so its section is set up or torn down here.
        */
        if(visible) {
            recentsLayout.setVisibility(View.VISIBLE);
            recentsDivider.setVisibility(View.VISIBLE);

            TextView title = recentsLayout.findViewById(R.id.txt_title);
            title.setText(R.string.recents);

            // setup the empty view
            recentsList.setEmptyView(recentsLayout.findViewById(R.id.txt_empty), R.string.home_recents_empty);
            recentsList.setAdapter(recentsAdapter);

            // Passing showAddButtons makes recents frozen in picker mode, like favourites.
            setupSectionList(recentsList, recentsLayout, showAddButtons);

            // create a loader for recents
            getActivity().getSupportLoaderManager().initLoader(ID_RECENTS, null, recentsAdapter);
        } else {
            recentsList.reset();
            // Removing the shared decoration on hide keeps a later re-show from adding a second
            // copy through setupSectionList.
            recentsList.removeItemDecoration(dividerDecoration);
            recentsDivider.setVisibility(View.GONE);
            recentsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * StringFormatInvalid is suppressed for the getString calls that fill the format resources
     * below.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateStorageUi() {

        // Make sure the fragment is attached to the activity
        // before handling the View elements.
        if(isAdded()) {

            // Utils2.percent of used over total is inserted into whichever label storageStringRes
            // currently selects.
            String percentage = Integer.toString(Utils2.percent(usedStorage, totalStorage));
            usedStorageText.setText(getString(storageStringRes, percentage));

            freeStorageText.setText(getString(R.string.free_storage, Utils2.formatSize(freeStorage)));

            // The first display animates the bar; later calls, including those after recreation
            // where the flag is restored, set the progress directly.
            if (!didRunAnimation) {
                animateStorageBar(totalStorage, usedStorage);

            } else {
                // Bytes are divided by 1048576 (2^20) to get MiB, so the values fit the int scale
                // of ProgressBar; for example, a 64 GiB total becomes a max of 65536.
                int progress = (int) (usedStorage / 1048576);
                int total    = (int) (totalStorage / 1048576);

                mProgressBar.setMax(total);
                mProgressBar.setProgress(progress);
            }
        }
    }

    private void loadStorageInfo() {

        List<ShortcutBase> locations = storageAdapter.getItems();

        ArrayList<Uri> dirs = new ArrayList<Uri>();
        boolean sdCardIsPresent = false;

        // Collects phone locations to measure and skips all others. For example, with items PHONE,
        // SDCARD, PHONE, PHONE, the first and third are added: the SD card sets the flag, and the
        // loop breaks right after the next phone entry.
        for (ShortcutBase item : locations) {
            if (item.getIcon(IconSet.LocationType.DIR) != IconSet.LocationType.PHONE) {
                if(item.getIcon(IconSet.LocationType.DIR) == IconSet.LocationType.SDCARD) {
                    sdCardIsPresent = true;
                }
                continue;
            }

            dirs.add(((LocationBuilder)item).getUri());

            // once an SD card has been seen, stop after this phone location
            if(sdCardIsPresent) {
                break;
            }
        }

        StorageCalculator.Request request = StorageCalculator.calculate(dirs);
        // Copied into a final local because the anonymous job cannot capture the loop-modified
        // variable.
        final boolean sdCardPresent = sdCardIsPresent;
        new JobBase<StorageCalculator.Result>(getActivity(), request) {

            @Override
            protected void onFinished(StorageCalculator.Result result) {
                totalStorage = result.getTotal();
                freeStorage = result.getFree();
                // The used figure is derived as total minus free rather than reported by the
                // calculator.
                usedStorage = totalStorage - freeStorage;

                // use the SD card label when an SD card is present
                storageStringRes = sdCardPresent
                        ? R.string.home_screen_used_sdcard
                        : R.string.home_screen_used;

                updateStorageUi();
            }

            @Override
            protected boolean onError(Exception e) {
                // Nothing is updated on error, so the figures keep their previous values, possibly
                // the not-loaded marker.
                return true;
            }
        }.start();
    }

    // If storage info is clicked, then go to the storage fragment
    private void setupStorageClick(final View fragment) {

        storageInfoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // build up the analytics data
                Bundle data = new Bundle();
                // The percentage is logged only when at least one of used or total has been
                // loaded.
                if (usedStorage != Long.MAX_VALUE || totalStorage != Long.MAX_VALUE) {
                    String storageSpaceUsed = Utils2.percent(usedStorage, totalStorage) + "%";
                    data.putString("storage_space_used", storageSpaceUsed);
                }

                Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_STORAGE, data);
                getNavigator().navigateTo(new StorageManagerFragment());
            }
        });
    }

    // Animation Section ////////////////////////////

    private void animateStorageBar(long total, long used) {

        // make sure we don't run this more than once during this instance
        didRunAnimation = true;

        // Uses the same MiB scaling as updateStorageUi; the max is set at once and
        // ProgressBarAnimation is given the used value as its target over one second.
        int progress = (int) (used / 1048576);
        int max      = (int) (total / 1048576);
        mProgressBar.setMax(max);

        final ProgressBarAnimation anim = new ProgressBarAnimation(mProgressBar, progress);
        anim.setDuration(1000);
        mProgressBar.startAnimation(anim);
    }

    ////////////////////////////////////////////////////
    // Unused Apps Section /////////////////////////////

    private boolean shouldSkipUnusedCheck() {
        // The unused check runs only with a context and when UsageChecker.isUapDisabled returns
        // true.
        return getContext() == null || !UsageChecker.isUapDisabled(getContext());
    }


    private void loadUnusedApps() {
        // load the app manager data in the background and show the unused apps, if any
        Uri uri = Uri.parse(AstroPreferences.getPreferences()
                .getString(APP_MANAGER_BACKUP_KEY, AstroPreferences.backupAppsUri));

        // The result replaces unusedApps and the tracker's count and size. The card is shown only
        // if apps remain and the fragment is still attached, and loadTask is kept so onDetach can
        // cancel it.
        loadTask = new JobBase<AppManagerData.AppManagerResult>(getActivity(), AppManagerData.fetch(uri)) {
            @Override
            protected void onFinished(AppManagerData.AppManagerResult result) {
                unusedApps = getUnusedTracker().getUnusedApps(result);
                if (unusedApps.size() > 0 && HomeFragment.this.getActivity() != null && HomeFragment.this.isAdded()) {
                    showUnusedApps();
                }
            }
        };

        loadTask.start();
    }

    private void showUnusedApps() {

        // The count and size come from the tracker, so this must follow getUnusedApps on the same
        // tracker instance.
        unusedTitle.setText(getString(R.string.home_screen_unused_apps_title,
                getUnusedTracker().getCount(),
                getUnusedTracker().getTotalSizeMb()));

        unusedAppsView.setVisibility(View.VISIBLE);

        // A fresh horizontal layout manager is set each time the card is shown.
        unusedList.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));

        unusedAdapter.setApps(unusedApps);
        unusedAdapter.notifyDataSetChanged();
    }

    private UnusedAppsTracker getUnusedTracker(){
        // Created lazily unless onCreate already restored an instance from the saved bundle.
        if(unusedTracker == null){
            unusedTracker = new UnusedAppsTracker();
        }
        return unusedTracker;
    }

    /**
     * Keeps the latest flag per section name; a repeated name overwrites the earlier flag.
     */
    private class PrefCache {

        private int size;
        private Map<String, Boolean> flags;

        public PrefCache(int maxSize) {
            size = maxSize;
            flags = new HashMap<String, Boolean>();
        }

        public void put(String item, boolean flag) {
            flags.put(item, flag);
        }
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String DID_RUN_ANIM = "did.run.animation";

    private static final String TOTAL_STORAGE   = "total.storage";
    private static final String USED_STORAGE    = "used.storage";
    private static final String FREE_STORAGE    = "free.storage";
    private static final String STRING_RESOURCE = "string.resource";

    private static final String UNUSED_HELPER   = "unused.helper";

    /**
     * Keys into AstroPreferences.preferences.
     */
    private static final String PREF_SHOW_RECENTS             = "show_recents";
    private static final String PREF_UNUSED_APPS_DISMISS_TIME = "unused_apps_last_dismiss_time";
    private static final String APP_MANAGER_BACKUP_KEY        = "app_manager_backup_key";

    private static final String DLG_ADD_LOCAL_LOCATION = "dlg.add.local.storage.location";
    private static final String DLG_ADD_CLOUD_LOCATION = "dlg.add.cloud.location";

    // loader ids for the shortcut sections
    private static final int ID_FILE_TYPES        = 861325529;
    /**
     * Consecutive distinct ids keep each section's loader separate within the activity's shared
     * LoaderManager.
     */
    private static final int ID_STORAGE_LOCATIONS = 861325530;
    private static final int ID_CLOUD_SERVICES    = 861325531;
    private static final int ID_RECENTS           = 861325532;
    private static final int ID_FAVOURITES        = 861325533;
}
