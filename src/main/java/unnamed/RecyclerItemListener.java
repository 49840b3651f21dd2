/*
 * Callbacks for item taps, long presses and selection changes in a list.
 */
package unnamed;

import android.view.View;

public interface RecyclerItemListener {
    void onItemClick(View v, int position);

    boolean onItemLongClick(View v, int position);

    void onSelectionChanged();
}
