/*
 * Shows the home screen shortcuts of one category as tiles in a RecyclerView, optionally followed
 * by an "add" tile. It also acts as loader callbacks: onCreateLoader queries ShortcutCache with
 * filters chosen by category and watches the shortcuts URI. onLoadFinished replaces the item list
 * and reports the load state to LoadListener by category name. Taps go to LocationClickListener,
 * and long presses open a manage dialog hosted by the context, which must be a FragmentActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.thumbnails.ThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class HomeLocationAdapter extends RecyclerView.Adapter<HomeLocationAdapter.LocationViewHolder>
        implements JobLoader.Callbacks<ShortcutCache.Result> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ShortcutCache.Category shortcutType;
    private LocationClickListener clickListener;
    /**
     * When false, rows are drawn at 40% opacity, but their click handlers are still attached.
     */
    private boolean itemsEnabled;
    private LoadListener loadListener;
    private List<ShortcutBase> items;
    /**
     * Adds one position after the last shortcut for the "add" tile. Changing this or itemsEnabled
     * doesn't notify, so the caller must refresh the list.
     */
    private boolean showAddButton;

    public HomeLocationAdapter(Context context, ShortcutCache.Category shortcutType,
                               LocationClickListener listener, LoadListener callback) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.shortcutType = shortcutType;
        this.clickListener = listener;
        this.loadListener = callback;
        this.itemsEnabled = true;
        this.showAddButton = false;
        this.items = new ArrayList<>();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.li_home_screen_location, parent, false);
        return new LocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The add tile takes the position just past the items, so with 3 shortcuts it sits at
        // position 3.
        if (items.size() == position && showAddButton) {
            View localView = mLayoutInflater.inflate(R.layout.ic_home_screen_add, holder.container, false);
            holder.titleView.setText(R.string.add);
            // Holders are recycled, so the previous icon is removed before the new one is added;
            // without this, icons would pile up in the container.
            holder.iconContainer.removeAllViews();
            holder.iconContainer.addView(localView);
            holder.mView.setContentDescription(mContext.getString(R.string.add));
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null item tells the listener that the add tile was tapped, not a shortcut.
                    clickListener.onLocationClick(null, shortcutType);
                }
            });
            // Clears any long press left on a recycled holder by an earlier shortcut.
            holder.mView.setOnLongClickListener(null);
        } else {
            final ShortcutBase item = items.get(position);
            holder.titleView.setText(item.getLabel());
            holder.iconContainer.removeAllViews();
            holder.iconContainer.addView(createIconView(holder.container, item));
            // The description comes from the item's Optional; when it is absent, an empty string
            // replaces any old one.
            holder.mView.setContentDescription(item.getDescription().isPresent() ? item.getDescription().get() : "");
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onLocationClick(item, shortcutType);
                }
            });
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press manages the shortcut (rename, hide on home, delete); favourites are
                    // the dialog's bookmarks.
                    ManageShortcutDialog.newInstance(item, shortcutType == ShortcutCache.Category.FAVOURITES
                            ? ShortcutCache.Category.BOOKMARKS : shortcutType)
                            .show(((FragmentActivity) mContext).getSupportFragmentManager(), "ManageShortcut");
                    return true;
                }
            });
        }

        if (position == 0) {
            // Only the first position is marked "first"; every other position is reset to empty,
            // because recycled holders keep the old value.
            holder.titleView.setContentDescription("first");
        } else {
            holder.titleView.setContentDescription("");
        }
        if(!itemsEnabled) {
            holder.container.setAlpha(0.4f);
        } else {
            holder.container.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 shortcuts with the add button give 4; an empty list with the add button
        // gives 1, and that one position is the add tile.
        int result = items == null ? 0 : items.size();

        if (showAddButton) {
            result += 1;
        }

        return result;
    }

    @Override
    public JobLoader<ShortcutCache.Result> onCreateLoader(int id, Bundle args) {
        JobArgs jobArgs = ShortcutCache.createQueryArgs(shortcutType, getQueryFlags());
        return new JobLoader<ShortcutCache.Result>(mContext, jobArgs)
                .withUri(ShortcutManager.SHORTCUTS_URI);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Optional<ShortcutCache.Result>> loader, Optional<ShortcutCache.Result> results) {
        // The list is replaced, not merged, and an absent result leaves it empty before the
        // refresh.
        clearItems();
        if (results.isPresent()) {
            items.addAll(results.get().shortcuts);
        }
        notifyDataSetChanged();
        if (loadListener != null) {
            loadListener.onLoadStateChanged(shortcutType.name(), true);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Optional<ShortcutCache.Result>> loader) {
        clearItems();
        notifyDataSetChanged();
        if (loadListener != null) {
            loadListener.onLoadStateChanged(shortcutType.name(), false);
        }
    }

    /**
     * Keeps the same list instance when one exists, so a list handed out earlier by getItems sees
     * the cleared contents.
     */
    private void clearItems() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
    }

    private View createIconView(ViewGroup parent, ShortcutBase item) {
        // This default layout stays for any category that has no case below, such as BOOKMARKS.
        View v = mLayoutInflater.inflate(R.layout.ic_home_screen_video, parent, false);
        switch (shortcutType) {
            case FILE_TYPES:
                // For file types, the item's icon resource is inflated as a layout, not set as an
                // image.
                v = mLayoutInflater.inflate(item.getIconResource(), parent, false);
                break;
            case STORAGE_LOCATIONS:
            case CONNECTED_CLOUD_SERVICES:
                v = mLayoutInflater.inflate(R.layout.ic_home_screen_grey_location, parent, false);
                ImageView iconView = (ImageView) v.findViewById(R.id.location_icon);
                iconView.setImageResource(item.getIconResource());
                break;
            case FAVOURITES:
            case RECENTS:
                v = mLayoutInflater.inflate(R.layout.ic_home_screen_recent_location, parent, false);
                ThumbnailView thumbView = (ThumbnailView) v.findViewById(R.id.location_icon);
                // Only a Shortcut has a URI to load a thumbnail from; other items get the large
                // generic icon for their file type.
                if(item instanceof Shortcut) {
                    thumbView.load(((Shortcut)item).getUri(), item.getFileType());
                } else {
                    thumbView.setImageResource(IconSet.forType(item.getFileType()).getIcon(IconSet.Size.LARGE));
                }
                break;
        }
        return v;
    }

    private List<ShortcutCache.Filter> getQueryFlags() {
        List<ShortcutCache.Filter> flags = new ArrayList<>();
        switch (shortcutType) {
            // Saved location categories are also filtered on whether the mount and the file exist;
            // built-in categories get only the HIDDEN filter.
            case BOOKMARKS:
            case FAVOURITES:
            case RECENTS:
                flags.add(ShortcutCache.Filter.MOUNT_EXISTS);
                flags.add(ShortcutCache.Filter.FILE_EXISTS);
                flags.add(ShortcutCache.Filter.HIDDEN);
                break;
            case STORAGE_LOCATIONS:
            case FILE_TYPES:
            case CONNECTED_CLOUD_SERVICES:
                flags.add(ShortcutCache.Filter.HIDDEN);
                break;
        }
        return flags;
    }

    public void setItemsEnabled(boolean isEnabled) {
        this.itemsEnabled = isEnabled;
    }

    public void setShowAddButton(boolean flag) {
        this.showAddButton = flag;
    }

    protected class LocationViewHolder extends RecyclerView.ViewHolder {
        protected View mView;
        protected TextView titleView;
        protected LinearLayout iconContainer;
        protected ViewGroup container;

        protected LocationViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            container = (ViewGroup) itemView.findViewById(R.id.home_screen_location_container);
            iconContainer = (LinearLayout) itemView.findViewById(R.id.ic_nav_location);
            titleView = (TextView) itemView.findViewById(R.id.title_nav_location);
        }

    }

    public interface LocationClickListener {
        void onLocationClick(ShortcutBase item, ShortcutCache.Category type);
    }

    public interface LoadListener {
        void onLoadStateChanged(String viewType, boolean isLoaded);
    }

    /**
     * Returns the live list that loads clear and refill, not a copy.
     */
    public List<ShortcutBase> getItems() { return items; }
}
