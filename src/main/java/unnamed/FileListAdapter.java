package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.filepanel.IPanelViewOptions;
import com.weltaza.astrq.gui.view.SortPopup;
import com.weltaza.astrq.storage.FileNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of scanned files: tap and long-press go to the listener; a long-press starts selecting,
 * and while selecting a tap toggles the row.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> implements BaseListFragment.SelectableAdapter {
    private final Context context;
    private final List<FileNode> items = new ArrayList<>();
    private final Set<FileNode> selected = new LinkedHashSet<>();
    private RecyclerItemListener listener;
    private IPanelViewOptions viewOptions;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(RecyclerItemListener listener) {
        this.listener = listener;
    }

    /** The size rows are shown in; none keeps the row layout's. */
    public void setViewOptions(IPanelViewOptions viewOptions) {
        this.viewOptions = viewOptions;
    }

    public IPanelViewOptions getViewOptions() {
        return viewOptions;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.li_file_detailed, parent, false);
        return new DetailedFileViewHolder(context, view, viewOptions, this);
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        FileNode node = items.get(position);
        holder.bind(node.getFileInfo(), false, selected.contains(node), !selected.isEmpty());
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<FileNode> nodes) {
        items.addAll(nodes);
        notifyDataSetChanged();
    }

    /** Largest, newest or fullest first. */
    public void sort(final SortPopup.SortType type) {
        Collections.sort(items, new Comparator<FileNode>() {
            @Override
            public int compare(FileNode a, FileNode b) {
                switch (type) {
                    case LAST_MODIFIED: return Long.compare(b.getLastModified(), a.getLastModified());
                    case FILES: return Long.compare(b.getFileCount(), a.getFileCount());
                    default: return Long.compare(b.getSize(), a.getSize());
                }
            }
        });
        notifyDataSetChanged();
    }

    public Collection<FileNode> getSelectedItems() {
        return selected;
    }

    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileNode node : selected) {
            uris.add(node.getFileInfo().uri());
        }
        return uris;
    }

    public void selectUris(ArrayList<Uri> uris) {
        for (FileNode node : items) {
            if (uris.contains(node.getFileInfo().uri())) {
                selected.add(node);
            }
        }
        selectionChanged();
    }

    public void selectAll() {
        selected.addAll(items);
        selectionChanged();
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            selectionChanged();
        }
    }

    /** While selecting, the tap toggles the row and true is returned. */
    public boolean handleSelectionClick(int position) {
        if (selected.isEmpty()) {
            return false;
        }
        toggle(items.get(position));
        return true;
    }

    public boolean handleLongClick(int position) {
        toggle(items.get(position));
        return true;
    }

    private void toggle(FileNode node) {
        if (!selected.remove(node)) {
            selected.add(node);
        }
        selectionChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }
}
