/*
 * Binds one file row in the detailed panel layout, building on the base file holder. It applies
 * the panel's icon size preferences to the name text and the icon. It also draws selection mode:
 * the checkbox is shown only while selecting, and the row background changes with selection.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.UiUtils;
import com.weltaza.astrq.gui.filepanel.IPanelViewOptions;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.thumbnails.ThumbnailView;

public class DetailedFileViewHolder extends FileViewHolder {

    public DetailedFileViewHolder(Context context, View view, IPanelViewOptions viewOptions, FileListAdapter adapter) {
        super(context, view, viewOptions, adapter);
    }

    @Override
    protected TextView setupNameView(final TextView nameView, FileInfo fileInfo) {
        TextView nameTextView = super.setupNameView(nameView, fileInfo);

        if(getViewOptions()!=null){
            AstroPreferences.IconSize iconSize = getViewOptions().getViewSize();

            // Line mode always follows the size preference, but ellipsize changes only when the
            // preference gives a truncation, so a null keeps whatever ellipsize the view already
            // had.
            nameView.setSingleLine(iconSize.getSingleLine());
            if(iconSize.getTruncateAt() != null) {
                nameView.setEllipsize(iconSize.getTruncateAt());
            }
        }

        return nameTextView;
    }

    @Override
    public void bind(FileInfo fileInfo, boolean isDraggedOver, boolean isSelected, boolean isSelecting) {
        super.bind(fileInfo, isDraggedOver, isSelected, isSelecting);
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
        View rootView = itemView.findViewById(R.id.item);
        // Both branches set the checkbox and the background explicitly, because recycled rows may
        // still carry another file's selection state.
        if (isSelecting) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelected);
            if (isSelected) {
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.background_orange_classic_a10));
            } else {
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            // Outside selection the row goes back to white even if isSelected is true.
            rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }


    @Override
    protected ThumbnailView setupIconView(ThumbnailView imageView, FileInfo fileInfo, boolean isSelected) {
        ThumbnailView tv = super.setupIconView(imageView, fileInfo, isSelected);

        if(getViewOptions()!=null) {
            // Selected rows use the preference's selected icon size, and other rows use the normal
            // size; either value goes through UiUtils.toPixels before it becomes the width and
            // height.
            float size = isSelected?
                    getViewOptions().getViewSize().getIconSelectedSize() : getViewOptions().getViewSize().getIconSize();

            int prefIconSize = UiUtils.toPixels(mContext.getResources(), size);

            // Assumes the icon sits in a RelativeLayout; any other parent's layout params would
            // make this cast fail.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            params.height = prefIconSize;
            params.width = prefIconSize;
            tv.setLayoutParams(params);
        }
        return tv;
    }
}
