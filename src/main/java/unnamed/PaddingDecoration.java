package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pads every item of a list by a dimension on each side.
 */
public class PaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public PaddingDecoration(Context context, int dimenRes) {
        padding = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
