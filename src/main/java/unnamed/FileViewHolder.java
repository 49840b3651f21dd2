package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.filepanel.IPanelViewOptions;
import com.weltaza.astrq.thumbnails.ThumbnailView;

/**
 * A file row: its name and icon.
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    protected final Context mContext;
    private final IPanelViewOptions viewOptions;

    public FileViewHolder(Context context, View view, IPanelViewOptions viewOptions, FileListAdapter adapter) {
        super(view);
        this.mContext = context;
        this.viewOptions = viewOptions;
    }

    public IPanelViewOptions getViewOptions() {
        return viewOptions;
    }

    protected TextView setupNameView(TextView nameView, FileInfo fileInfo) {
        nameView.setText(fileInfo.name);
        return nameView;
    }

    protected ThumbnailView setupIconView(ThumbnailView iconView, FileInfo fileInfo, boolean isSelected) {
        iconView.load(fileInfo.uri(), fileInfo.isDir ? MimeType.DIRECTORY : fileInfo.mimetype);
        return iconView;
    }

    public void bind(FileInfo fileInfo, boolean isDraggedOver, boolean isSelected, boolean isSelecting) {
        setupNameView((TextView) itemView.findViewById(R.id.tv_name), fileInfo);
        setupIconView((ThumbnailView) itemView.findViewById(R.id.iv_icon), fileInfo, isSelected);
    }
}
