package com.weltaza.astrq.gui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A list that shows a text view in its place while its adapter holds no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            boolean empty = getAdapter() != null && getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View view, int stringRes) {
        emptyView = view;
        ((TextView) view).setText(stringRes);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null && emptyView != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null && emptyView != null) {
            adapter.registerAdapterDataObserver(observer);
            observer.onChanged();
        }
    }

    /** Lets go of the adapter, and hides the empty view. */
    public void reset() {
        setAdapter(null);
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }
}
