package com.weltaza.astrq.gui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view from transparent to opaque.
 */
public class FadeInAnimation extends AlphaAnimation {
    public FadeInAnimation() {
        super(0f, 1f);
    }

    /** An AnimationListener whose hooks do nothing unless overridden. */
    public static class Listener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
}
