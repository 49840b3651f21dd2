/*
 * Shows a storage-usage screen. It first loads the list of storage devices, then scans one device
 * into a FileNode tree and lets the user browse, sort, select and delete within it. The devices
 * loader fills phoneUri and sdCardUri, then either builds phone/SD tabs or loads the single device
 * directly. Each tab choice sets currentUri and starts the tree loader, whose result lands in
 * storageInfo and drives updateStorageInfo. currentNode and currentPath track the folder on
 * screen. The path, tab, sort, progress and selection are saved to the Bundle and read back in
 * onCreate, so a recreated fragment can reuse the loader and return to the same folder.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astrq.BackPressListener;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.gui.anim.ProgressBarAnimation;
import com.weltaza.astrq.gui.filepanel.FilePanel;
import com.weltaza.astrq.gui.view.SortPopup;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.storage.FileNode;
import com.weltaza.astrq.util.Strings;
import com.weltaza.astrq.util.UriUtils;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.Collection;

public class StorageManagerFragment extends BaseListFragment
        implements RecyclerItemListener, DialogListener, SelectionListener, BackPressListener, SortPopup.SortListener {
    private static final String LAYOUT_STATE = "layout_state";
    private static final String SELECTED_TAB = "selected_tab";
    private static final String USE_TABS = "use_tabs";
    private static final String DID_RUN_ANIMATION = "did_run_animation";
    private static final String PROGRESS_MAX = "progress_max";
    private static final String PROGRESS = "progress";
    private static final String SORT_STATE = "sort_state";
    private static final String URI_KEY = "uri_key";
    private static final String PHONE_URI = "phone_uri";
    private static final String SDCARD_URI = "sdcard_uri";
    private static final String SELECTED_LIST = "selected_list";
    private static final String PARAM_SIZE_DELETED = "size_deleted";
    private static final String PARAM_STORAGE_SPACE_FREE = "storage_space_free";

    /**
     * Tab ids are also the values saved under SELECTED_TAB.
     */
    private static final int PHONE_TAB = 2;
    private static final int SDCARD_TAB = 3;

    /**
     * The two ids only need to differ from each other within this fragment's LoaderManager, since
     * each loader has its own callbacks.
     */
    private static final int STORAGE_DEVICES_LOADER = 861325543;
    private static final int STORAGE_TREE_LOADER = 274997;

    private FileListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView containerText, totalStorageText, freeStorageText;
    private TextView itemCountText;
    private RelativeLayout phoneTab, sdCardTab;
    private LoaderManager mLoaderManager;
    /**
     * Holds PHONE_TAB or SDCARD_TAB once tabs exist. It stays 0 when a single device is shown
     * without tabs.
     */
    private int selectedTab;
    /**
     * Path from FileNode.getPath of the folder on screen. It is saved under URI_KEY and replayed
     * by navigateToPath after the tree loads; null means start at the root.
     */
    private String currentPath;
    /**
     * currentUri is the device being scanned. phoneUri and sdCardUri come from the devices loader
     * or from saved state.
     */
    private Uri currentUri, phoneUri, sdCardUri;
    private ProgressBar mProgressBar;
    /**
     * Measured in MiB, not bytes, so the values fit in an int. They are kept so a recreated view
     * can set the bar without animating it again.
     */
    private int progressMax, progress;
    private boolean useTabs = false;
    /**
     * When true, reloadContents discards the existing tree loader and starts a fresh scan.
     */
    private boolean restartLoader = false;
    /**
     * Stops the bar from animating again on every tree delivery for the same device.
     */
    private boolean didRunAnimation = false;
    private ScanResult storageInfo;
    private FileNode currentNode = null;
    private SortPopup sortPopup;
    /**
     * URIs that were selected before recreation. The next showNode applies them once and then
     * empties the list.
     */
    private ArrayList<Uri> pendingSelection;
    private SortPopup.SortType sortType;
    private ImageView sortButton, phoneIcon, sdCardIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default sort, which restoreState may overwrite. setupSortMenu reads it later.
        sortType = SortPopup.SortType.SIZE_STORAGE_MANAGER;
        // Must be non-null before showNode checks isEmpty. restoreState may replace it with the
        // saved list.
        pendingSelection = new ArrayList<>();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(this, "onCreateView");
        return inflater.inflate(R.layout.storage_manager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        itemCountText = (TextView) view.findViewById(R.id.item_count);
        sortButton = (ImageView) view.findViewById(R.id.sort_options);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_space);
        phoneTab = (RelativeLayout) view.findViewById(R.id.tab_1);
        sdCardTab = (RelativeLayout) view.findViewById(R.id.tab_2);
        sdCardIcon = (ImageView) sdCardTab.findViewById(R.id.tab_icon);
        phoneIcon = (ImageView) phoneTab.findViewById(R.id.tab_icon);
        containerText = (TextView) view.findViewById(R.id.tv_container_text);
        totalStorageText = (TextView) view.findViewById(R.id.tv_total_storage);
        freeStorageText = (TextView) view.findViewById(R.id.tv_free_storage);
        ImageView viewSelection = (ImageView) view.findViewById(R.id.view_options);
        viewSelection.setVisibility(View.GONE);

        adapter = new FileListAdapter(getContext());
        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(llm);
        PaddingDecoration paddingDecoration = new PaddingDecoration(getContext(),
                R.dimen.padding_1x);
        recyclerView.addItemDecoration(paddingDecoration);

        // On recreation the list scroll position comes back, and the bar is set straight to the
        // saved values without animation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(LAYOUT_STATE)) {
                recyclerView.getLayoutManager().onRestoreInstanceState(
                        savedInstanceState.getParcelable(LAYOUT_STATE));
            }
            mProgressBar.setMax(progressMax);
            mProgressBar.setProgress(progress);
        }

        setHasOptionsMenu(true);
        setupSortMenu();

        mLoaderManager = getLoaderManager();
        attachAdapter(adapter);
        attachRecyclerView(recyclerView);
        setActionMenu(R.menu.storage_manager_action_menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(this, "onStart");
        // With no device URI yet, this is a fresh start and the devices loader chooses the device.
        // After a restore with tabs, setupTabs binds the clicks to the new views, and selectTab
        // reattaches to the tree loader.
        if (currentUri == null) {
            loadStorageDevices();
        } else if (useTabs) {
            setupTabs(selectedTab);
        }
        // Paired with removeListener in onStop, so the registration lasts only while the fragment
        // is started.
        MainActivity2 hostActivity = (MainActivity2) getActivity();
        hostActivity.addListener(this);
        getTitleHost().setTitle(R.string.storage_manager_label);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SELECTED_TAB, selectedTab);
        outState.putBoolean(USE_TABS, useTabs);
        outState.putBoolean(DID_RUN_ANIMATION, didRunAnimation);
        outState.putInt(PROGRESS_MAX, progressMax);
        outState.putInt(PROGRESS, progress);
        outState.putSerializable(SORT_STATE, sortType);

        // Written only after a folder has been shown. restoreState reads it back into currentPath.
        if (currentPath != null) {
            Logger.d(this, "onSaveInstance path:", currentPath);
            outState.putString(URI_KEY, currentPath);
        }
        if (recyclerView != null) {
            outState.putParcelable(LAYOUT_STATE, recyclerView.getLayoutManager().onSaveInstanceState());
        }
        if (phoneUri != null) {
            outState.putString(PHONE_URI, phoneUri.toString());
        }
        if (sdCardUri != null) {
            outState.putString(SDCARD_URI, sdCardUri.toString());
        }

        // The selection is saved as URIs and comes back as pendingSelection.
        if (adapter != null) outState.putParcelableArrayList(SELECTED_LIST, adapter.getSelectedUris());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(this, "SD onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(this, "SD onStop");
        MainActivity2 hostActivity = (MainActivity2) getActivity();
        hostActivity.removeListener(this);
    }

    @Override
    public boolean onBackPressed() {
        Logger.log(this, "onBackPressed");

        // While items are selected, the press is taken without changing folder. Otherwise it
        // climbs one level, and at the root navigateUp pops the fragment. True is returned in
        // every case.
        if (adapter.getSelectedItems().size() > 0) return true;

        navigateUp();
        return true;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(URI_KEY)) {
            currentPath = savedInstanceState.getString(URI_KEY);
        }
        if (savedInstanceState.containsKey(SELECTED_LIST)) {
            pendingSelection = savedInstanceState.getParcelableArrayList(SELECTED_LIST);
        }
        // Missing keys read as 0 or false, so a bundle saved without tabs leaves selectedTab at 0
        // and useTabs false.
        selectedTab = savedInstanceState.getInt(SELECTED_TAB);
        useTabs = savedInstanceState.getBoolean(USE_TABS);
        sortType = (SortPopup.SortType) savedInstanceState.getSerializable(SORT_STATE);

        String shortcutUri = savedInstanceState.getString(PHONE_URI);
        String sdcardUri = savedInstanceState.getString(SDCARD_URI);
        didRunAnimation = savedInstanceState.getBoolean(DID_RUN_ANIMATION);
        progressMax = savedInstanceState.getInt(PROGRESS_MAX);
        progress = savedInstanceState.getInt(PROGRESS);

        if (shortcutUri != null) {
            phoneUri = UriUtils.parse(shortcutUri);
        }
        if (sdcardUri != null) {
            sdCardUri = UriUtils.parse(sdcardUri);
        }
        // Any value other than PHONE_TAB, including 0 when no tabs were used, maps to sdCardUri.
        if (selectedTab == PHONE_TAB) {
            currentUri = phoneUri;
        } else currentUri = sdCardUri;

        // False, so the next reloadContents uses initLoader and picks up the loader that outlived
        // the old view instead of rescanning.
        restartLoader = false;
    }

    private void loadStorageDevices() {
        // Always restarts, so every call queries the devices again.
        mLoaderManager.restartLoader(STORAGE_DEVICES_LOADER, null, new StorageDevicesLoaderCallbacks());
    }

    private void setupTabs(int tabToSelect) {
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab already shown does nothing. Otherwise the new device needs a
                // fresh scan, a view from its root and its own bar animation, and the old
                // selection is dropped.
                if (selectedTab != PHONE_TAB) {
                    didRunAnimation = false;
                    restartLoader = true;
                    currentPath = null;
                    selectTab(PHONE_TAB);
                    adapter.clearSelection();
                }
            }
        });

        sdCardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != SDCARD_TAB) {
                    didRunAnimation = false;
                    restartLoader = true;
                    currentPath = null;
                    selectTab(SDCARD_TAB);
                    adapter.clearSelection();
                }
            }
        });

        final TextView phoneTabText = (TextView) phoneTab.findViewById(R.id.text);
        final TextView sdCardTabText = (TextView) sdCardTab.findViewById(R.id.text);
        final ImageView phoneTabIcon = (ImageView) phoneTab.findViewById(R.id.tab_icon);
        final ImageView sdCardTabIcon = (ImageView) sdCardTab.findViewById(R.id.tab_icon);

        phoneTabText.setText(getActivity().getString(R.string.phone));
        phoneTabIcon.setImageResource(R.drawable.ic_phone_storage_manager);
        sdCardTabText.setText(getActivity().getString(R.string.sd_card));
        sdCardTabIcon.setImageResource(R.drawable.ic_sd_card_storage_manager);

        // The tab bar is looked up in the activity's layout, not in this fragment's view.
        getActivity().findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
        // select the current tab
        selectTab(tabToSelect);
    }

    /**
     * Marks the chosen tab and dims the other, using a color filter before Lollipop and alpha from
     * Lollipop on. It then records the tab and its URI and reloads. currentUri must be set before
     * reloadContents, because the tree loader reads it when it is created. An unknown tab value
     * changes nothing but still reloads.
     */
    private void selectTab(int tab) {
        switch (tab) {
            case SDCARD_TAB:
                phoneTab.setSelected(false);
                sdCardTab.setSelected(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sdCardIcon.setColorFilter(ContextCompat
                            .getColor(getContext(), R.color.astro_orange_2));
                    phoneIcon.setColorFilter(ContextCompat
                            .getColor(getContext(), R.color.text_disabled_alpha));
                } else {
                    sdCardIcon.setAlpha(1.0f);
                    phoneIcon.setAlpha(0.3f);
                }
                selectedTab = SDCARD_TAB;
                currentUri = sdCardUri;
                break;
            case PHONE_TAB:
                sdCardTab.setSelected(false);
                phoneTab.setSelected(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    phoneIcon.setColorFilter(ContextCompat
                            .getColor(getContext(), R.color.astro_orange_2));
                    sdCardIcon.setColorFilter(ContextCompat
                            .getColor(getContext(), R.color.text_disabled_alpha));
                } else {
                    phoneIcon.setAlpha(1.0f);
                    sdCardIcon.setAlpha(0.3f);
                }
                selectedTab = PHONE_TAB;
                currentUri = phoneUri;
                break;
        }
        reloadContents();
    }

    /**
     * initLoader reuses a loader already registered under STORAGE_TREE_LOADER and delivers its
     * last result again. restartLoader drops that loader and scans currentUri from scratch.
     */
    private void reloadContents() {
        if (restartLoader) {
            mLoaderManager.restartLoader(STORAGE_TREE_LOADER, null, new StorageTreeLoaderCallbacks());
        } else
            mLoaderManager.initLoader(STORAGE_TREE_LOADER, null, new StorageTreeLoaderCallbacks());
    }

    /**
     * Runs on each tree delivery. It points currentNode at the new root, fills the header, and
     * then either returns to currentPath or shows the root.
     */
    private void updateStorageInfo() {
        if (storageInfo == null) return;

        ScanResult scanResult = storageInfo;
        // navigateToPath walks down from currentNode, so it must hold the new root first.
        currentNode = storageInfo.rootNode;

        // The "%%" gives a literal percent sign after the number that Utils2.percent returns for
        // used over total.
        containerText.setText(String.format("%s%%", Integer.toString(Utils2.percent(scanResult.usedBytes, scanResult
                .totalBytes))));
        totalStorageText.setText(getString(R.string.total_storage, Utils2.formatSize(scanResult.totalBytes)));
        // Free space is derived, not scanned. For example, a total of 64,000,000,000 bytes with
        // 48,000,000,000 used gives 16,000,000,000 bytes to format.
        freeStorageText.setText(getString(R.string.free_storage,
                Utils2.formatSize(scanResult.totalBytes - scanResult.usedBytes)));

        if (currentPath != null) {
            navigateToPath(currentPath);
        } else {
            showNode(currentNode);
        }

        refreshViews();

        if (!didRunAnimation) animateProgress();
    }

    protected void setupSortMenu() {
        sortPopup = new SortPopup(getContext(), SortPopup.SortType.LAST_MODIFIED,
                SortPopup.SortType.FILES, SortPopup.SortType.SIZE_STORAGE_MANAGER);
        sortPopup.setSortListener(this);
        // select returns the type it settled on, which may come from saved state, and that value
        // replaces sortType.
        sortType = sortPopup.select(sortType.getKey());

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPopup.showAsDropDown(sortButton, Utils2.dpToPixels(-90f, getContext()),
                        Utils2.dpToPixels(-40f, getContext()));
            }
        });
    }

    @Override
    public void onSortChanged(SortPopup.SortType sort) {
        // The shown items are re-sorted now. The stored type lets showNode apply the same order to
        // later folders and lets onSaveInstanceState keep it.
        sortType = sort;
        adapter.sort(sortType);

        Bundle params = new Bundle();
        params.putString("sort_type", sortType.name());
        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_STORAGE_MANAGER_SORTING, params);
    }

    @Override
    public void onSelectionCleared() {
    }

    /**
     * Dividing by 1048576 turns bytes into MiB, so 34,359,738,368 total bytes give a maximum of
     * 32768. The maximum is set at once, and the animation is started with the used value over
     * 1000 ms.
     */
    private void animateProgress() {
        didRunAnimation = true;
        progress = (int) (storageInfo.usedBytes / 1048576);
        progressMax = (int) (storageInfo.totalBytes / 1048576);
        mProgressBar.setMax(progressMax);
        ProgressBarAnimation progressAnimation = new ProgressBarAnimation(mProgressBar,
                progress);
        progressAnimation.setDuration(1000);
        mProgressBar.startAnimation(progressAnimation);
    }

    /**
     * Null is ignored. The node's path is recorded so it can be saved. The adapter then gets only
     * the direct children, sorted by sortType, and a restored selection is applied exactly once.
     */
    private void showNode(FileNode fileNode) {
        if (fileNode != null) {
            currentNode = fileNode;
            currentPath = currentNode.getPath();
            adapter.clear();
            adapter.addAll(fileNode.getChildren());
            applySort();

            if (!pendingSelection.isEmpty()) {
                adapter.selectUris(pendingSelection);
                pendingSelection.clear();
            }
        }
    }

    /**
     * With no parent (at the root) or no tree yet, it leaves the screen by popping the back stack.
     */
    private void navigateUp() {
        Logger.log(this, "showParent");

        if (currentNode != null) {
            if (currentNode.getParent() != null) {
                showNode(currentNode.getParent());
            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Replays a saved path from the root. Each "/"-separated segment equal to the root's name is
     * skipped, and every other segment is looked up with findChild under the previous node. For
     * "0/DCIM/Camera/" with root "0", it goes root, then DCIM, then Camera. If a segment is
     * missing, it logs and returns without calling showNode.
     */
    private void navigateToPath(String path) {
        if (path == null || currentNode == null) {
            return;
        }

        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
        splitter.setString(path);

        FileNode node = currentNode;
        for (String child : splitter) {
            if (child.equals(currentNode.getFileInfo().name)) {
                continue;
            }
            node = node.findChild(child);

            if (node == null) {
                Logger.d(this, "Child ", child, " not found in tree path");
                return;
            }
        }
        if (node != null) {
            showNode(node);
        }
    }

    private void applySort() {
        adapter.sort(sortType);
    }

    /**
     * A folder's size is the recursive total set by computeTotals; a file's size is its own size.
     */
    private String totalSizeText(Collection<FileNode> collection) {
        long bytes = 0;
        for (FileNode FileNode : collection) bytes += FileNode.getSize();
        return Utils2.formatSize(bytes);
    }

    @Override
    public void onItemClick(View view, int position) {
        // True means the click was used by the selection; only an unused click opens the item.
        if (!adapter.handleSelectionClick(position)) {
            FileNode FileNode = (FileNode) adapter.getItem(position);
            // A folder opens from the in-memory tree with no rescan. A file opens in the file
            // panel, in browse mode, at its normalized URI.
            if (FileNode.getFileInfo().isDir) {
                Logger.log(this, "NCC - CLICKED URI: " + FileNode.getFileInfo().uri);
                showNode(FileNode);
            } else {
                Uri uri = UriUtils.normalize(FileNode.getFileInfo().uri());
                LocationBuilder location = new LocationBuilder(uri);
                location.setMode(FilePanel.Mode.BROWSE);
                Navigator.open((HostActivity) getActivity(), location);
            }
        } // end if ( !adapter.handleSelectionClick(position) )
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return adapter.handleLongClick(position);
    }

    @Override
    protected void updateItemCount() {
        super.updateItemCount();
        // The count covers only the direct children currently in the adapter.
        itemCountText.setText(Strings.quantityString(getActivity(), R.plurals.items_quantity, adapter.getItemCount()));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_menu_delete:
                // The dialog gets the selected URIs and reports back through onDialogResult,
                // because this fragment is its listener.
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(adapter.getSelectedUris());
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDelete");
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDialogResult(String tag, ConfirmDialog.ButtonType type) {
        switch (type) {
            case Positive:
                // Only a positive answer acts. The selection is copied and the analytics figures
                // are computed before action mode is turned off. The copy then prunes
                // currentNode's children in memory, and the folder is redrawn.
                ArrayList<FileNode> selectedFileNodeList = new ArrayList<>(adapter.getSelectedItems());

                Bundle params = new Bundle();
                params.putString(PARAM_SIZE_DELETED, totalSizeText(adapter.getSelectedItems()));
                // Free space comes from the scan as it stood before this delete.
                params.putString(PARAM_STORAGE_SPACE_FREE,
                        Utils2.formatSize(storageInfo.totalBytes - storageInfo.usedBytes));
                Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_STORAGE_MANAGER_DELETED, params);

                setActionModeActive(false);
                // The adapter items are the same objects as the tree's children, so removal by
                // identity finds them.
                currentNode.removeChildren(selectedFileNodeList);
                showNode(currentNode);
                break;
            default:
                break;
        }
    }

    @Override
    public String getAnalyticsName() {
        return "StorageManagerFragment";
    }

    /**
     * Queries the shortcut cache for storage devices through a JobLoader bound to
     * ShortcutManager.SHORTCUTS_URI. If no locations come back, nothing is loaded.
     */
    private final class StorageDevicesLoaderCallbacks implements JobLoader.Callbacks<ShortcutCache.Result> {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return createDevicesLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<ShortcutCache.Result>> loader, Optional<ShortcutCache.Result> object) {
            onStorageDevicesLoaded(loader, object);
        }

        @Override
        public void onLoaderReset(Loader<Optional<ShortcutCache.Result>> loader) {
        }

        public JobLoader<ShortcutCache.Result> createDevicesLoader(int id, Bundle args) {
            final JobArgs scanArgs = ShortcutCache
                    .createQueryArgs(ShortcutCache.Category.STORAGE_DEVICES, null);

            return new JobLoader<ShortcutCache.Result>(getActivity(), scanArgs).withUri(ShortcutManager.SHORTCUTS_URI);
        }

        public void onStorageDevicesLoaded(Loader<Optional<ShortcutCache.Result>> loader, Optional<ShortcutCache
                .Result> result) {
            // Acts only while no device is chosen, so a later delivery leaves the current device
            // alone.
            if (currentUri == null) {
                ArrayList<Shortcut> locations = new ArrayList<>();
                if (result.isPresent()) {
                    locations.addAll(result.get().shortcuts);
                }

                for (Shortcut location : locations) {
                    // Each location is sorted by its icon type. If several share a type, the last
                    // one wins.
                    if (location.getIcon((IconSet.LocationType) null) == IconSet.LocationType.PHONE) {
                        phoneUri = ((LocationBuilder) location).getUri();
                    } else if (location.getIcon((IconSet.LocationType) null) == IconSet.LocationType.SDCARD) {
                        sdCardUri = ((LocationBuilder) location).getUri();
                    }
                }

                // if we have more than one storage device we will set up tabs for whichever is selected
                if (locations.size() > 1) {

                    // The phone tab opens first. Through selectTab, setupTabs also starts the tree
                    // load. useTabs is saved so a restore rebuilds the tabs.
                    currentUri = phoneUri;
                    setupTabs(PHONE_TAB);
                    useTabs = true;

                } else if (!locations.isEmpty()) {
                    // only one storage device; load its URI.
                    LocationBuilder location = (LocationBuilder) locations.get(0);
                    // A single location is scanned directly, without tabs.
                    currentUri = location.getUri();
                    reloadContents();
                }
            }
        }
    }

    /**
     * Builds a scan job for currentUri as it is when the loader is created. A present result
     * becomes storageInfo and refreshes the screen; an absent one is ignored.
     */
    private final class StorageTreeLoaderCallbacks implements JobLoader.Callbacks<ScanResult> {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return createTreeLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<ScanResult>> loader, Optional<ScanResult> object) {
            onTreeLoaded(loader, object);
        }

        @Override
        public void onLoaderReset(Loader<Optional<ScanResult>> loader) {
        }

        public JobLoader<ScanResult> createTreeLoader(int id, Bundle args) {
            return new JobLoader<>(getActivity(), StorageScanJob.newRequest(currentUri, true));
        }

        public void onTreeLoaded(Loader<Optional<ScanResult>> loader, Optional<ScanResult> result) {
            if (result.isPresent()) {
                storageInfo = result.get();
                updateStorageInfo();
            }
        }
    }
}
