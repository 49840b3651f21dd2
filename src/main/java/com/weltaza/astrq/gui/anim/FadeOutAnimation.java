package com.weltaza.astrq.gui.anim;

import android.view.animation.AlphaAnimation;

/**
 * Fades a view from opaque to transparent.
 */
public class FadeOutAnimation extends AlphaAnimation {
    public FadeOutAnimation() {
        super(1f, 0f);
    }

    /** An AnimationListener whose hooks do nothing unless overridden. */
    public static class Listener extends FadeInAnimation.Listener {
    }
}
