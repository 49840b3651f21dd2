/*
 * Shows a list with one fixed action header above the menu rows, so every adapter position is
 * shifted by one against the item list. getView builds the header through createHeaderView and
 * binds item rows through a reused view holder. The header's delete, share, bookmark and
 * select-all views, when enabled, route their clicks through onClick to a single
 * OnMenuClickListener, which receives the tapped view. setItems and setMode change state without
 * notifying the list, and the header reads mode only when it is built, so a caller must refresh
 * the list for changes to show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.astrq.R;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Read only in createHeaderView: 0 greys out the delete, share and bookmark icons and leaves
     * them without click handling, and any other value makes them clickable.
     */
    private int mode;
    private Context mContext;
    private int itemLayoutRes;
    private int headerLayoutRes;
    private List<ActionMenuItem> items;
    private OnMenuClickListener menuClickListener;
    /**
     * Holds the most recently built header; each call to createHeaderView replaces it.
     */
    private View menuView;

    public ActionMenuAdapter(final Context context, final int itemLayoutResourceId, final int headerLayoutId) {
        super(context, itemLayoutResourceId);
        this.mContext = context;
        this.items = new ArrayList<>();
        this.itemLayoutRes = itemLayoutResourceId;
        this.headerLayoutRes = headerLayoutId;
    }

    @Override
    public int getCount() {
        // One extra position for the header, so an empty item list still yields a count of 1 and
        // shows the header alone.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header; item rows are shifted by one, as in getView.
        return position == 0 ? null : getActionMenuItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        MenuItemViewHolder viewHolder;

        // The header is built fresh each time, even when the list offers a recycled item row for
        // position 0. An item row is reused only when its tag is a holder.
        if (position == 0 || convertView == null || !(convertView.getTag() instanceof MenuItemViewHolder)) {
            if (position == 0) { // add menu header views
                v = createHeaderView(parent);
                viewHolder = null;
            } else {
                v = LayoutInflater.from(mContext).inflate(itemLayoutRes, parent, false);
                viewHolder = new MenuItemViewHolder(v);
                v.setTag(viewHolder);
            }
        } else {
            v = convertView;
            viewHolder = (MenuItemViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            // Position 1 maps to the first item, because position 0 never reaches here with a
            // holder.
            ActionMenuItem menuItem = items.get(position - 1);
            viewHolder.titleView.setText(menuItem.getTitle());
            viewHolder.iconView.setBackgroundResource(menuItem.getBackgroundRes());
            // Only the value 1 shows the divider; any other value hides it and frees its space.
            if (menuItem.getDividerVisibility() == 1) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Takes an index into the item list itself, without the header offset that getView and getItem
     * apply.
     */
    public ActionMenuItem getActionMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public void onClick(final View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(v);
        }
    }

    private View createHeaderView(final ViewGroup parent) {
        menuView = LayoutInflater.from(mContext).inflate(headerLayoutRes, parent, false);
        ImageView menuDelete = (ImageView) menuView.findViewById(R.id.select_menu_delete);
        ImageView menuShare = (ImageView) menuView.findViewById(R.id.select_menu_share);
        ImageView menuBookmark = (ImageView) menuView.findViewById(R.id.menu_bookmark);
        View menuSelectAll = menuView.findViewById(R.id.select_menu_select_all);
        // Select-all gets the click handler in every mode; only the other three header actions
        // depend on mode.
        menuSelectAll.setOnClickListener(this);

        if (mode == 0) {
            menuDelete.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            menuShare.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            menuBookmark.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        } else {
            menuDelete.setOnClickListener(this);
            menuShare.setOnClickListener(this);
            menuBookmark.setOnClickListener(this);
        }

        return menuView;
    }

    public void setItems(List<ActionMenuItem> items) {
        // Copies the entries into the adapter's own list, so later changes to the caller's list
        // don't reach the adapter.
        this.items.clear();
        this.items.addAll(items);
    }

    public void setMenuClickListener(final OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }

    private class MenuItemViewHolder {
        TextView titleView;
        ImageView iconView;
        View dividerView;

        MenuItemViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.menu_text_view);
            dividerView = itemView.findViewById(R.id.divider);
            iconView = (ImageView) itemView.findViewById(R.id.menu_image_view);
        }
    }
}
