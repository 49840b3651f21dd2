package com.weltaza.astrq.tools.app_manager;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.view.SortPopup.SortOption;
import com.weltaza.astrq.preference.AstroPreferences.ViewType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BaseListFragment;
import unnamed.RecyclerItemListener;

/**
 * The app manager's rows: name and size of each app, sorted by the chosen option; taps select.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.Holder> implements BaseListFragment.SelectableAdapter {
    private final Activity activity;
    private final List<AppInfo> items = new ArrayList<>();
    private final Set<AppInfo> selected = new LinkedHashSet<>();
    private RecyclerItemListener listener;
    private SortOption sortState = SortOption.SIZE_APP_MANAGER;
    private ViewType viewType = ViewType.LIST;
    private boolean uapDisabled;

    public AppsAdapter(Activity activity, boolean firstLaunch) {
        this.activity = activity;
    }

    /** The fragment hands UsageChecker.isUapDisabled: without usage access no app is known unused. */
    public void setUsageAccess(boolean uapDisabled) {
        this.uapDisabled = uapDisabled;
    }

    /** Rows are made anew when the adapter is set again: a grid cell shows the name only. */
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public void setItemClickListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    public void setSortState(SortOption sortState) {
        this.sortState = sortState;
        sort();
    }

    private void sort() {
        Collections.sort(items, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                switch (sortState) {
                    case LAST_USED:
                        return a.compareTo(b);
                    case NAME:
                        return a.getPackageName().compareToIgnoreCase(b.getPackageName());
                    default:
                        return Long.compare(b.getSize(), a.getSize());
                }
            }
        });
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<AppInfo> apps) {
        items.addAll(apps);
        sort();
    }

    public Collection<AppInfo> getSelectedApps() {
        return selected;
    }

    @Override
    public Collection<AppInfo> getSelectedItems() {
        return selected;
    }

    /** Each selected APK with the name its backup takes. */
    public Map<Uri, String> getSelectedUris() {
        Map<Uri, String> uris = new LinkedHashMap<>();
        for (AppInfo app : selected) {
            uris.put(Uri.parse(app.getApkPath()), app.getPackageName() + ".apk");
        }
        return uris;
    }

    public void restoreSelection(ArrayList<AppInfo> apps) {
        for (AppInfo app : items) {
            for (AppInfo saved : apps) {
                if (app.getApkPath().equals(saved.getApkPath())) {
                    selected.add(app);
                }
            }
        }
    }

    public void toggleSelection(int position) {
        if (!selected.remove(items.get(position))) {
            selected.add(items.get(position));
        }
        selectionChanged();
    }

    public boolean selectItem(int position) {
        selected.add(items.get(position));
        selectionChanged();
        return true;
    }

    @Override
    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            selectionChanged();
        }
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.li_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AppInfo app = items.get(position);
        holder.name.setText(app.getPackageName());
        holder.size.setText(Formatter.formatFileSize(activity, app.getSize()));
        holder.size.setVisibility(viewType == ViewType.LIST ? View.VISIBLE : View.GONE);
        holder.unused.setVisibility(!uapDisabled && app.isUnused() ? View.VISIBLE : View.GONE);
        holder.itemView.setSelected(selected.contains(app));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView unused;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            unused = (TextView) view.findViewById(R.id.unused);
        }
    }
}
