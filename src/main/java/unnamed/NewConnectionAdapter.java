/*
 * Shows the choices for a new connection as rows with a name and an optional icon. It reads its
 * rows from the ListRecyclerAdapter base as SmbLocationItem entries and binds them to
 * NewConnectionViewHolder, which reports taps to an ItemClickListener.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astrq.R;

public class NewConnectionAdapter<T> extends ListRecyclerAdapter {

    private LayoutInflater mLayoutInflater;
    private ItemClickListener listener;
    private FragmentActivity activity;

    public NewConnectionAdapter(FragmentActivity activity, ItemClickListener listener) {
        this.activity = activity;
        this.mLayoutInflater = LayoutInflater.from(this.activity);
        this.listener = listener;
    }

    /**
     * Returns null when no activity is set, and the name view then gets null text.
     */
    private String getString(int resId){
        String result = null;
        if(activity != null){
            result = activity.getString(resId);
        }

        return result;
    }

    @Override
    public NewConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewConnectionViewHolder(mLayoutInflater.inflate(R.layout.new_connection_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NewConnectionViewHolder holder = (NewConnectionViewHolder) viewHolder;
        // Every entry in the base list must be a SmbLocationItem, or this cast fails.
        SmbLocationItem item = (SmbLocationItem) getItem(position);
        holder.nameView.setText(getString(item.title));
        // An icon id above zero is shown; otherwise the icon is made INVISIBLE, not GONE, so names
        // stay aligned.
        if (item.iconId > 0) {
            holder.iconView.setImageResource(item.iconId);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        if (listener != null) {
            // The click handler is attached again on each bind; when listener is null, a recycled
            // row keeps any handler it already had.
            holder.setItemClickListener(listener);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
