package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of some pixels after each item of a horizontal list but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int width;

    public DividerDecoration(int width) {
        this.width = width;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.right = width;
        }
    }
}
