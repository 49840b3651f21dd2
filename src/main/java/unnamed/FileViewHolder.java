package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.gui.filepanel.IPanelViewOptions;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.preference.TypedPreferences;
import com.weltaza.astrq.thumbnails.ThumbnailView;
import com.weltaza.astrq.util.Utils2;

/**
 * A file row: its icon or thumbnail, its name and, as the display options say, its details and
 * permissions.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    protected final Context mContext;
    private final FileListAdapter adapter;

    public FileViewHolder(Context context, View view, IPanelViewOptions viewOptions, FileListAdapter adapter) {
        super(view);
        this.mContext = context;
        this.adapter = adapter;
    }

    /** The options of the folder shown now: a row outlives the folder it was made for. */
    public IPanelViewOptions getViewOptions() {
        return adapter.getViewOptions();
    }

    protected TextView setupNameView(TextView nameView, FileInfo fileInfo) {
        boolean extensions = fileInfo.isDir || AstroPreferences.getPreferences().getBoolean("file_extensions_pref", true);
        nameView.setText(extensions ? fileInfo.name : Utils2.getBaseName(fileInfo.name));
        return nameView;
    }

    protected ThumbnailView setupIconView(ThumbnailView iconView, FileInfo fileInfo, boolean isSelected) {
        MimeType type = fileInfo.isDir ? MimeType.DIRECTORY : fileInfo.mimetype;
        if (AstroPreferences.getPreferences().getBoolean("thumbnails_pref", true)) {
            iconView.load(fileInfo.uri(), type);
        } else {
            iconView.setImageResource(IconSet.forType(type).getIcon(IconSet.Size.LARGE));
        }
        return iconView;
    }

    public void bind(FileInfo fileInfo, boolean isDraggedOver, boolean isSelected, boolean isSelecting) {
        setupNameView((TextView) itemView.findViewById(R.id.tv_name), fileInfo);
        setupIconView((ThumbnailView) itemView.findViewById(R.id.iv_icon), fileInfo, isSelected);
        TypedPreferences prefs = AstroPreferences.getPreferences();
        String details = "";
        if (prefs.getBoolean("file_details_pref", true)) {
            details = (fileInfo.isDir ? "" : Utils2.formatSize(fileInfo.size) + "  ") + Utils2.formatDateTime(fileInfo.lastModified);
        }
        if (prefs.getBoolean("file_permissions_pref", true)) {
            details += Utils2.permissionsToString(ImmutableSet.copyOf(fileInfo.permissions));
        }
        details = details.trim();
        TextView detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        detailsView.setText(details);
        detailsView.setVisibility(details.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
