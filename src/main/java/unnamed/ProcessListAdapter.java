/*
 * Shows running processes as cards with an icon, a name and a line of PID, CPU and memory figures.
 * It reads its rows as ProcessInfo entries from the ListRecyclerAdapter base. Clicks and long
 * presses go through ProcessViewHolder to a ProcessItemListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astrq.R;
import com.weltaza.astrq.util.Utils2;

import java.util.Locale;

public class ProcessListAdapter<T> extends ListRecyclerAdapter {

    private final LayoutInflater mLayoutInflater;
    private final ProcessItemListener listener;


    public ProcessListAdapter(Context context, ProcessItemListener listener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProcessViewHolder(mLayoutInflater.inflate(R.layout.list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ProcessViewHolder holder = (ProcessViewHolder) viewHolder;
        ProcessInfo item = (ProcessInfo) getItem(position);
        holder.mImageView.setBackgroundDrawable(item.icon);
        holder.mNameTextView.setText(item.name);

        // CPU usage is scaled by 100 and rounded, so 0.237 shows as 24; the PID is padded to 5
        // characters and CPU to 3, and memory goes through Utils2.formatSizeWithBase.
        String text = String.format(Locale.getDefault(), "PID:%5d CPU:%3d MEM: %s", item.pid, (int) Math.round(item.cpuUsage * 100.0), Utils2.formatSizeWithBase(item.memoryUsage, false));
        holder.detailsView.setText(text);

        // The highlight follows the item view's own selected state, not any state kept by this
        // adapter.
        if (holder.mView.isSelected()) {
            holder.itemLayout.setBackgroundResource(R.drawable.app_manager_grid_item_selected);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.card_ui_background);
        }

        // The listener is attached again on each bind so the handlers stay on every row.
        if (listener != null) {
            holder.setListener(listener);
        }
    }

    public interface ProcessItemListener {
        void onItemClick(View v, int position);

        boolean onItemLongClick(View v, int position);
    }
}
