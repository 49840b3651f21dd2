package com.weltaza.astrq.gui.filepanel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astrq.BackPressListener;
import com.weltaza.astrq.FileChooserActivity;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.gui.adapters.layoutmanager.BreadcrumbLinearLayoutManager;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.UriJobArgs;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.AstroPreferences.IconSize;
import com.weltaza.astrq.preference.AstroPreferences.ViewSortField;
import com.weltaza.astrq.preference.AstroPreferences.ViewType;
import com.weltaza.astrq.provider.FileContentProvider;
import com.weltaza.astrq.storage.FileNode;
import com.weltaza.astrq.util.UriUtils;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ActionMenuAdapter;
import unnamed.ActionMenuItem;
import unnamed.ExtractZipDialog;
import unnamed.AstroDatabase;
import unnamed.BaseListFragment;
import unnamed.Breadcrumb;
import unnamed.DeleteConfirmDialog;
import unnamed.DirOptionsManager;
import unnamed.FileDetailsDialog;
import unnamed.FileListAdapter;
import unnamed.JobLoader;
import unnamed.JobRequest;
import unnamed.LocationBuilder;
import unnamed.MimeType;
import unnamed.NewDirectoryDialog;
import unnamed.NewZipDialog;
import unnamed.OpenAsDialog;
import unnamed.OpenAsJob;
import unnamed.OpenOptions;
import unnamed.RecentShortcut;
import unnamed.RecyclerItemListener;
import unnamed.RenameDialog;
import unnamed.SearchShortcut;
import unnamed.Shortcut;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutManager;
import unnamed.ShortcutParser;

/**
 * The file panel: a location's folder, or the files a search shortcut describes, in rows sorted and
 * shown as the preferences and the folder's {@link DirOptions} say. The breadcrumb's crumbs and Back
 * go up, a tapped folder opens inside, a tapped file opens in its viewer (in FileChooserActivity it
 * is the pick), and selected rows get the action menu's jobs and dialogs.
 */
public class FilePanel extends BaseListFragment implements RecyclerItemListener, JobLoader.Callbacks<FilePanel.Listing>,
        BackPressListener, ActionMenuAdapter.OnMenuClickListener, AdapterView.OnItemClickListener {

    /** The panel's modes under the name its callers use: the values of {@link PanelConfig.PanelType}. */
    public interface Mode {
        PanelConfig.PanelType BROWSE = PanelConfig.PanelType.BROWSE;
    }

    private static final int REQUEST_COPY = 1, REQUEST_MOVE = 2;

    private Shortcut location;
    /** The opened folders, from the location down to the one shown. */
    private final List<Breadcrumb> path = new ArrayList<>();
    private DirOptions options;
    private FileListAdapter adapter;
    private RecyclerView list, crumbList;
    private ActionMenuAdapter actionMenu;
    private ListView actionMenuView;
    /** The rows a copy or move takes, kept from the moment the chooser is started. */
    private ArrayList<Uri> chosen = new ArrayList<>();

    public static FilePanel newInstance(Shortcut location) {
        Bundle args = new Bundle();
        args.putString("location", location.toString());
        FilePanel panel = new FilePanel();
        panel.setArguments(args);
        return panel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = ShortcutParser.parse(getArguments().getString("location"));
        String label = location.getLabel();
        path.add(new Breadcrumb(label != null ? label : UriUtils.getDisplayPath(location.getUri()), 0, location.getUri()));
        if (savedInstanceState != null) {
            // A rebuilt screen shows the folder it showed, with its crumbs.
            List<String> names = savedInstanceState.getStringArrayList("names");
            List<Uri> uris = savedInstanceState.getParcelableArrayList("uris");
            for (int i = 1; i < names.size(); i++) {
                path.add(new Breadcrumb(names.get(i), i, uris.get(i)));
            }
            chosen = savedInstanceState.getParcelableArrayList("chosen");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        for (Breadcrumb crumb : path) {
            names.add(crumb.getName());
            uris.add(crumb.getUri());
        }
        outState.putStringArrayList("names", names);
        outState.putParcelableArrayList("uris", uris);
        outState.putParcelableArrayList("chosen", chosen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_panel, container, false);
        crumbList = view.findViewById(R.id.breadcrumbs);
        crumbList.setLayoutManager(new BreadcrumbLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        crumbList.setAdapter(new CrumbAdapter());
        adapter = new FileListAdapter(getContext());
        adapter.setItemClickListener(this);
        list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        attachAdapter(adapter);
        attachRecyclerView(list);

        actionMenu = new ActionMenuAdapter(getContext(), R.layout.action_menu_item, R.layout.action_menu_header);
        actionMenu.setMode(1);
        actionMenu.setItems(Arrays.asList(item(R.string.copy, R.drawable.ic_file), item(R.string.move, R.drawable.ic_file),
                item(R.string.rename, R.drawable.ic_rename), item(R.string.details, R.drawable.ic_properties),
                item(R.string.new_zip, R.drawable.ic_compress)));
        actionMenu.setMenuClickListener(this);
        actionMenuView = view.findViewById(R.id.action_menu);
        actionMenuView.setAdapter(actionMenu);
        actionMenuView.setOnItemClickListener(this);
        // A rebuilt view takes up its loader's listing (a paused one goes on from its dialog): a new one would run
        // twice. Its options are read in onStart.
        showPath();
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    private ActionMenuItem item(int title, int icon) {
        return new ActionMenuItem(1, getString(title), title, icon);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shown folder's options, also as changed in the settings meanwhile.
        applyOptions();
        ((MainActivity2) getActivity()).addListener(this);
        if (getActivity() instanceof FileChooserActivity && FileChooserActivity.isFolderPicker()) {
            mainActivity.setFabVisible(true);
            getActivity().findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FileChooserActivity) getActivity()).pick(folder().getUri());
                }
            });
        }
    }

    @Override
    public void onStop() {
        ((MainActivity2) getActivity()).removeListener(this);
        super.onStop();
    }

    private Breadcrumb folder() {
        return path.get(path.size() - 1);
    }

    /** The shortcut the shown folder's view options are kept under. */
    private Shortcut folderShortcut() {
        return path.size() == 1 ? location : new LocationBuilder(folder().getUri());
    }

    private void showFolder() {
        applyOptions();
        showPath();
        getLoaderManager().restartLoader(0, null, this);
    }

    private void showPath() {
        crumbList.getAdapter().notifyDataSetChanged();
        crumbList.smoothScrollToPosition(path.size() - 1);
        getTitleHost().setTitle(folder().getName());
    }

    /** The shown folder's own view options, else those the preferences give. */
    private void applyOptions() {
        DirOptions saved = DirOptionsManager.getInstance().getDirOptions(folderShortcut());
        options = saved != null && AstroPreferences.getPreferences().getBoolean("dir_settings_key", true) ? saved : new DirOptions();
        boolean grid = options.viewType == ViewType.GRID;
        if (list.getLayoutManager() == null || list.getLayoutManager() instanceof GridLayoutManager != grid) {
            list.setLayoutManager(grid ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(getContext()));
        }
        adapter.setViewOptions(options);
    }

    @Override
    public Loader<Optional<Listing>> onCreateLoader(int id, Bundle args) {
        if (path.size() == 1 && location instanceof SearchShortcut) {
            return new JobLoader<>(getContext(), ListJob.create(searchUri((SearchShortcut) location)));
        }
        return new JobLoader<Listing>(getContext(), ListJob.create(folder().getUri())).withUri(folder().getUri());
    }

    /** The search as the list job reads it: its roots (the search targets), types and ignored names. */
    private static Uri searchUri(SearchShortcut search) {
        Uri.Builder uri = new Uri.Builder().scheme("search").authority(search.getCategory())
                .appendQueryParameter("recursive", String.valueOf(search.isRecursive()));
        Uri[] targets = Utils2.getSavedUris();
        for (Uri root : targets.length > 0 ? Arrays.asList(targets) : Utils2.getStorageUris()) {
            uri.appendQueryParameter("root", root.toString());
        }
        for (String type : search.getMimeTypes()) {
            uri.appendQueryParameter("type", type);
        }
        for (String pattern : search.getIgnorePatterns()) {
            uri.appendQueryParameter("ignore", pattern);
        }
        return uri.build();
    }

    @Override
    public void onLoadFinished(Loader<Optional<Listing>> loader, Optional<Listing> result) {
        if (!result.isPresent()) {
            return;
        }
        FileInfo file = result.get().file;
        if (file != null && file.isFile) {
            // A file's location shows its folder and opens the file.
            Uri parent = file.getParent();
            path.set(path.size() - 1, new Breadcrumb(parent.getLastPathSegment(), path.size() - 1, parent));
            openFile(file);
            showFolder();
            return;
        }
        List<FileInfo> files = new ArrayList<>();
        for (FileInfo info : result.get().files) {
            if (options.showHidden || !info.hidden) {
                files.add(info);
            }
        }
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                if (options.dirsFirst && a.isDir != b.isDir) {
                    return a.isDir ? -1 : 1;
                }
                switch (options.sort) {
                    case DATE:
                        return Long.compare(b.lastModified, a.lastModified);
                    case SIZE:
                        return Long.compare(b.size, a.size);
                    case TYPE:
                        int byType = String.valueOf(a.mimetype).compareTo(String.valueOf(b.mimetype));
                        if (byType != 0) {
                            return byType;
                        }
                    default:
                        return a.name.compareToIgnoreCase(b.name);
                }
            }
        });
        List<FileNode> nodes = new ArrayList<>();
        for (FileInfo info : files) {
            nodes.add(new FileNode(info));
        }
        adapter.clearSelection();
        adapter.clear();
        adapter.addAll(nodes);
    }

    @Override
    public void onLoaderReset(Loader<Optional<Listing>> loader) {
    }

    private FileInfo info(int position) {
        return ((FileNode) adapter.getItem(position)).getFileInfo();
    }

    @Override
    public void onItemClick(View v, int position) {
        if (adapter.handleSelectionClick(position)) {
            return;
        }
        FileInfo info = info(position);
        if (info.isDir) {
            path.add(new Breadcrumb(info.name, path.size(), info.uri()));
            showFolder();
        } else if (getActivity() instanceof FileChooserActivity && FileChooserActivity.isFilePicker()) {
            ((FileChooserActivity) getActivity()).pick(info.uri());
        } else {
            openFile(info);
        }
    }

    private void openFile(FileInfo info) {
        RecentShortcut recent = new RecentShortcut(ShortcutType.RECENT);
        recent.setUri(info.uri());
        recent.setLabel(info.name);
        recent.setMimeType(String.valueOf(info.mimetype));
        recent.updateTimeStamp();
        ShortcutManager.updateRecent(recent, false);
        if (Utils2.getFileExtension(info.name).equals("zip")) {
            ExtractZipDialog.newInstance(folder().getUri(), info).show(getFragmentManager(), "ExtractZip");
        } else if (MimeType.DEFAULT.equals(info.mimetype)) {
            OpenAsDialog.newInstance(info.uri()).show(getFragmentManager(), "OpenAs");
        } else {
            new OpenAsJob(getHostActivity(), info.mimetype).setOptions(new OpenOptions(info.uri(), false, true)).start();
        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        return adapter.handleLongClick(position);
    }

    @Override
    public void onSelectionChanged() {
        super.onSelectionChanged();
        actionMenuView.setVisibility(adapter.getSelectedItems().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The action menu under the rows holds the actions; the action mode shows the count. */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /** The action menu's header: delete, share, bookmark, select all. */
    @Override
    public void onMenuClick(View view) {
        ArrayList<Uri> uris = adapter.getSelectedUris();
        switch (view.getId()) {
            case R.id.select_menu_delete:
                DeleteConfirmDialog.newInstance(uris).show(getFragmentManager(), "ConfirmDelete");
                break;
            case R.id.select_menu_share:
                ArrayList<Uri> streams = new ArrayList<>();
                for (Uri uri : uris) {
                    streams.add(FileContentProvider.toContentUri(uri));
                }
                Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, null));
                break;
            case R.id.menu_bookmark:
                for (Object node : adapter.getSelectedItems()) {
                    Shortcut favourite = new Shortcut(ShortcutType.NAV_BOOKMARK);
                    favourite.setUri(((FileNode) node).getFileInfo().uri());
                    favourite.setLabel(((FileNode) node).getFileInfo().name);
                    // Deleting a cloud or network location takes the favourites made in it along.
                    UriSet authUris = location.getAuthUris();
                    if (location.hasAnyFlag(ShortcutType.CLOUD, ShortcutType.NETWORK_LOCATION)) {
                        authUris.add(location.getUri());
                    }
                    favourite.setAuthUris(authUris);
                    favourite.updateTimeStamp();
                    ShortcutManager.insertShortcut(favourite, AstroDatabase.getInstance().getWritableDatabase(), false);
                }
                break;
            case R.id.select_menu_select_all:
                adapter.selectAll();
                return;
            default:
                return;
        }
        adapter.clearSelection();
    }

    /** The action menu's rows: copy, move, rename, details, new zip. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActionMenuItem item = (ActionMenuItem) actionMenu.getItem(position);
        if (item == null) {
            return;
        }
        FileInfo first = ((FileNode) adapter.getSelectedItems().iterator().next()).getFileInfo();
        switch (item.getActionId()) {
            case R.string.copy:
            case R.string.move:
                chosen = adapter.getSelectedUris();
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).setClass(getContext(), FileChooserActivity.class),
                        item.getActionId() == R.string.copy ? REQUEST_COPY : REQUEST_MOVE);
                return;
            case R.string.rename:
                RenameDialog.newInstance(first).show(getFragmentManager(), "Rename");
                break;
            case R.string.new_zip:
                ArrayList<FileInfo> files = new ArrayList<>();
                for (FileNode node : adapter.getSelectedItems()) {
                    files.add(node.getFileInfo());
                }
                NewZipDialog.newInstance(folder().getUri(), files).show(getFragmentManager(), "NewZip");
                break;
            default:
                FileDetailsDialog.newInstance(first.uri()).show(getFragmentManager(), "FileDetails");
        }
        adapter.clearSelection();
    }

    /** The folder picked for a copy or move. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            new JobRunner(getActivity(), new JobRequest.Builder()
                    .copyTo(chosen, data.getData(), requestCode == REQUEST_MOVE).build()).start();
        }
        adapter.clearSelection();
    }

    @Override
    public boolean onBackPressed() {
        if (!adapter.getSelectedItems().isEmpty()) {
            adapter.clearSelection();
            return true;
        }
        if (path.size() > 1) {
            path.remove(path.size() - 1);
            showFolder();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_panel_options, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_dirs_first).setChecked(options.dirsFirst);
        menu.findItem(R.id.menu_hidden_files).setChecked(options.showHidden);
        menu.findItem(R.id.menu_grid_view).setChecked(options.viewType == ViewType.GRID);
        menu.findItem(R.id.menu_new_folder).setVisible(!(path.size() == 1 && location instanceof SearchShortcut));
    }

    /** A changed view option is kept for the shown folder. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_folder:
                NewDirectoryDialog.newInstance(folder().getUri()).show(getFragmentManager(), "NewDirectory");
                return true;
            case R.id.menu_sort_name:
                options.sort = ViewSortField.NAME;
                break;
            case R.id.menu_sort_date:
                options.sort = ViewSortField.DATE;
                break;
            case R.id.menu_sort_size:
                options.sort = ViewSortField.SIZE;
                break;
            case R.id.menu_sort_type:
                options.sort = ViewSortField.TYPE;
                break;
            case R.id.menu_dirs_first:
                options.dirsFirst = !options.dirsFirst;
                break;
            case R.id.menu_hidden_files:
                options.showHidden = !options.showHidden;
                break;
            case R.id.menu_grid_view:
                options.viewType = options.viewType == ViewType.GRID ? ViewType.LIST : ViewType.GRID;
                break;
            case R.id.menu_icon_size:
                options.viewSize = IconSize.values()[(options.viewSize.ordinal() + 1) % IconSize.values().length];
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        Shortcut folder = folderShortcut();
        folder.setDirOptions(options);
        DirOptionsManager.saveDirOptions(folder);
        showFolder();
        return true;
    }

    private class CrumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView crumb = new TextView(parent.getContext());
            crumb.setPadding(16, 16, 16, 16);
            return new RecyclerView.ViewHolder(crumb) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Breadcrumb crumb = path.get(position);
            ((TextView) holder.itemView).setText(crumb.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    path.subList(crumb.getIndex() + 1, path.size()).clear();
                    showFolder();
                }
            });
        }

        @Override
        public int getItemCount() {
            return path.size();
        }
    }

    /** A folder's entries; file is the listed location's own info. */
    public static class Listing implements JobResult {
        FileInfo file;
        final List<FileInfo> files = new ArrayList<>();
    }

    /** Lists a folder, or walks a search's roots for the files of its types. */
    public static class ListJob extends Job<Listing> {
        private Uri uri;

        static JobArgs create(Uri uri) {
            return new UriJobArgs(new JobClass(ListJob.class), true, uri);
        }

        @Override
        public void setJobArgs(@NonNull JobArgs args) {
            uri = ((UriJobArgs) args).uri;
        }

        @Override
        protected Listing runJob() {
            Listing listing = new Listing();
            if (!"search".equals(uri.getScheme())) {
                File2 file = fileSystem.getFile(uri);
                listing.file = file.getFileInfo();
                if (!listing.file.isFile) {
                    listing.files.addAll(file.listChildren());
                }
            } else {
                for (String root : uri.getQueryParameters("root")) {
                    find(fileSystem.getFile(Uri.parse(root)), listing.files);
                }
            }
            return listing;
        }

        private void find(File2 dir, List<FileInfo> found) {
            for (FileInfo child : dir.listChildren()) {
                if (matches(child.name, uri.getQueryParameters("ignore"))) {
                    continue;
                }
                if (child.isDir && uri.getBooleanQueryParameter("recursive", false)) {
                    find(fileSystem.getFile(child.uri()), found);
                } else if (child.isFile && matches(String.valueOf(child.mimetype), uri.getQueryParameters("type"))) {
                    found.add(child);
                }
            }
        }

        /** Whether the text matches one of the patterns, where '*' stands for any text. */
        private static boolean matches(String text, List<String> patterns) {
            for (String pattern : patterns) {
                if (text.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"))) {
                    return true;
                }
            }
            return false;
        }
    }
}
