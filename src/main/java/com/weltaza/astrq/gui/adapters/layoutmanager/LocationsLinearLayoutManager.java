/*
 * LinearLayoutManager that smooth-scrolls with AppSmoothScroller, can switch horizontal scrolling
 * off, and after each layout shows or hides an optional indicator view depending on whether the
 * list's last item is visible.
 */
package com.weltaza.astrq.gui.adapters.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.AppSmoothScroller;

public class LocationsLinearLayoutManager extends LinearLayoutManager {

	/**
	 * Only blocks horizontal scrolling; vertical scrolling is left to the base class.
	 */
	private boolean scrollEnabled = true;

	private View scrollIndicator;

	public LocationsLinearLayoutManager(final Context context, final int orientation,
			final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
			int position) {
		final LinearSmoothScroller smoothScroller = new AppSmoothScroller(recyclerView.getContext(),
				this);
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

	@Override
	public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
		if (scrollIndicator != null) {
			// getItemCount is the adapter's total item count, not the visible count. Worked
			// example: 6 items with item 3 last visible shows the indicator; 6 items with item 5
			// visible, or only 3 items, hides it.
			final int visItemCount = getItemCount();
			final int lastVisItemIndex = findLastVisibleItemPosition();

			// Show the indicator only when there are enough items and the last one is not reached
			if (visItemCount >= 4 && lastVisItemIndex != visItemCount - 1) {
				scrollIndicator.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the indicator's space in the layout, so surrounding views do not
				// shift.
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		return scrollEnabled && super.canScrollHorizontally();
	}

	public void setScrollIndicator(View scrollIndicator) {
		this.scrollIndicator = scrollIndicator;
		// Requests a layout so the indicator's visibility is computed right away rather than on
		// the next layout.
		requestLayout();
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
}
