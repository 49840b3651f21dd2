/*
 * Animation that moves a ProgressBar from 0 to a target value, setting its progress on each frame
 * from the interpolated time.
 */
package com.weltaza.astrq.gui.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
	private ProgressBar progressBar;
	private float from;
	private float to;

	public ProgressBarAnimation(ProgressBar progressBar, float to) {
		super();
		this.progressBar = progressBar;
		this.from = 0f;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Worked example: to = 80 at interpolatedTime 0.5 gives 40; the int cast truncates, so
		// 0.99 of 80, which is 79.2, sets 79.
		float value = from + (to - from) * interpolatedTime;
		progressBar.setProgress((int) value);
	}

}
