package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a plain list of items.
 */
public abstract class ListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<>();

    public Object getItem(int position) {
        return items.get(position);
    }

    public void add(Object item) {
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
