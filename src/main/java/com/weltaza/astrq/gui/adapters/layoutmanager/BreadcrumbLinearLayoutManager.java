/*
 * LinearLayoutManager whose smooth scrolls use AppSmoothScroller instead of the default scroller;
 * each constructor only passes its arguments to the base class.
 */
package com.weltaza.astrq.gui.adapters.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import unnamed.AppSmoothScroller;

public class BreadcrumbLinearLayoutManager extends LinearLayoutManager {

	public BreadcrumbLinearLayoutManager(Context context) {
		super(context);
	}

	public BreadcrumbLinearLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public BreadcrumbLinearLayoutManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, final int position) {
		// Each call makes a new scroller aimed at position; startSmoothScroll stops any smooth
		// scroll already running before starting it.
		final LinearSmoothScroller smoothScroller = new AppSmoothScroller(recyclerView.getContext(),
				this);
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
