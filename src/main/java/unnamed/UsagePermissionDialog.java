/*
 * Explains the usage-access permission and sends the user to the system usage access settings.
 * After layout it lays a darkened view over the screenshot area, opens a growing circular hole
 * over the switch in the screenshot, then flips that switch on. The positive button and a tap on
 * the screenshot both go through confirmPermission, which reports the result before opening
 * settings; negative reports and closes. mHandler carries the delayed switch toggle and is cleared
 * in onStop.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.DisplayUtils;

/**
 *
 * A dialog that explains the UAP permission
 *
 */
public class UsagePermissionDialog extends AppDialogFragment {

    /**
     * Read from the arguments; chooses between skip and cancel for the negative label.
     */
    private boolean isOnboarding;

    private FocusRevealView revealView;
    private SwitchCompat focusSwitch;

    private Handler mHandler = new Handler();

    public static UsagePermissionDialog newInstance(boolean isOnboarding) {

        Bundle args = new Bundle();
        args.putBoolean("arg.is.onboarding", isOnboarding);

        UsagePermissionDialog fragment = new UsagePermissionDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The key check leaves isOnboarding false if the flag is absent.
        if (args.containsKey("arg.is.onboarding")) {
            isOnboarding = args.getBoolean("arg.is.onboarding");
        }

        // Runs on every onCreate, so a recreated fragment logs the event again.
        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_UAP_DIALOG);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adjust the dialog so it spans the full width
        dialogHost.getDialogFragment().getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // change neg button text (cancel/skip)

        if (isOnboarding) {
            // Overrides at runtime the negative label from getButtonLabels, which lists skip;
            // outside onboarding it becomes cancel.
            dialogHost.setButtonText(ConfirmDialog.ButtonType.Negative, getString(R.string.skip));
        } else {
            dialogHost.setButtonText(ConfirmDialog.ButtonType.Negative, getString(R.string.cancel));
        }

        // find the screenshot container
        final ViewGroup group = (ViewGroup) view.findViewById(R.id.screenshot_container);

        // click on the container
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPermission();
            }
        });

        setupRevealLayout(group, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending switch toggle so it does not run after the fragment has stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupRevealLayout(final ViewGroup group, final boolean animate) {
        // Get the focus point
        focusSwitch = (SwitchCompat) group.findViewById(R.id.reveal_focus_point);

        // To start drawing it, we need to create a global layout observer
        ViewTreeObserver vto = group.getViewTreeObserver();

        // Measured sizes are zero until layout has run, so the overlay is built in this callback
        // rather than directly.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= 16) {
                    // Removing the listener first makes the body run once, since later layout
                    // passes would otherwise call it again; addRevealView's null check guards the
                    // same case.
                    group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                addRevealView(group);

                if (animate) {
                    animateReveal();
                }
            }
        });
    }

    private void openUsageSettings() {
        // Tries the public settings action first; if no activity resolves it, falls back to the
        // explicit settings component, and a failed launch is only logged.
        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent =
                    new Intent().setClassName(
                            "com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("UapPermission", "Caught a ActivityNotFoundException. Can't start app usage settings activity: ", e);
        } catch (SecurityException e) {
            Logger.error("UapPermission", "Caught a SecurityException. Can't start app usage settings activity: ", e);
        }

        // Dismisses whether or not the settings screen opened.
        dialogHost.dismiss();
    }

    private void addRevealView(ViewGroup group) {
        // Guards against adding a second overlay and against running after the fragment has left
        // its activity.
        if (revealView != null) return;

        if (getActivity() == null) return;

        // get the icon offsets
        float focusRightOffset =
                getResources().getDimensionPixelSize(R.dimen.usage_access_dialog_icon_offset);
        float focusBottomOffset = DisplayUtils.toPixels(getResources(), 12f);

        // get the end position for the icon
        int w = group.getMeasuredWidth();
        int h = group.getMeasuredHeight();
        // The centre of the switch, measured back from the container's bottom right corner. With
        // w=600, h=400, a right offset of 24 px, a bottom offset of 36 px and a 41x20 switch,
        // integer halving gives 20 and 10, so the point is (556, 354).
        PointF focusPoint = new PointF(
                w - (focusRightOffset + focusSwitch.getMeasuredWidth() / 2),
                h - (focusBottomOffset + focusSwitch.getMeasuredHeight() / 2));

        // add the reveal view
        revealView = new FocusRevealView(getActivity(), w, h, focusPoint);

        // Sized to the container's measured size so the view matches the bitmap it draws pixel for
        // pixel.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.addRule(RelativeLayout.ALIGN_TOP);
        revealView.setLayoutParams(p);

        group.addView(revealView);
    }

    private void animateReveal() {

        // Starts invisible so the darkening fades in during the first animator.
        revealView.setAlpha(0);
        ObjectAnimator alphaAnimatior =
                ObjectAnimator.ofFloat(revealView, "alpha", 0, 1);

        alphaAnimatior.setInterpolator(new DecelerateInterpolator());
        alphaAnimatior.setStartDelay(1000);
        alphaAnimatior.setDuration(300);

        // Timeline: after 1000 ms the overlay fades in over 300 ms; then, after a further 200 ms,
        // the hole grows from 0 to 160 px over 600 ms, the overshoot interpolator briefly taking
        // it past 160 before it settles. The whole set ends about 2100 ms after start.
        ObjectAnimator revealAnimator =
                ObjectAnimator.ofFloat(revealView, "focusRadius", 0, 160f);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealView.setFocusRadius((Float) animation.getAnimatedValue());
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The edge stays hard while the circle grows; at the end anti-aliasing is turned
                // back on and invalidate forces one more redraw with a smooth edge, since
                // setAntiAlias alone does not redraw.
                revealView.setAntiAlias(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                revealView.setAntiAlias(true);
                revealView.invalidate();
            }
        });

        revealAnimator.setStartDelay(200);
        revealAnimator.setDuration(600);
        revealAnimator.setInterpolator(new OvershootInterpolator(0.8f));

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(alphaAnimatior, revealAnimator);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Animate the UAP switch to the on step

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusSwitch.setChecked(true);
                    }
                }, 100);
            }
        });
    }

    /**
     * Draws a translucent dark layer with a transparent circle cut out at focusPoint. The bitmap
     * is allocated once in the constructor, so the view has to keep the width and height it was
     * created with.
     */
    private class FocusRevealView extends View {
        PointF focusPoint;
        Bitmap bitmap;
        Canvas bitmapCanvas;
        Paint paint;

        float focusRadius;

        public FocusRevealView(Context context, int width, int height, PointF point) {
            super(context);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            this.focusPoint = point;

            paint = new Paint();
            paint.setAntiAlias(false);
            // DST_OUT erases the destination wherever the circle paints, which leaves a
            // transparent hole instead of drawing a dark circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            focusRadius = 0;
        }

        public void setFocusRadius(float radius) {
            this.focusRadius = radius;
            // Each radius change redraws the view, which is how the animator's values reach the
            // screen.
            invalidate();
        }

        public void setAntiAlias(boolean useAntiAlias) {
            paint.setAntiAlias(useAntiAlias);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // clear any old drawings
            bitmap.eraseColor(Color.TRANSPARENT);

            // darken the view and cut out a circle at the focus point
            bitmapCanvas.drawColor(0x33000000);
            bitmapCanvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, paint);

            // draw the view
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void confirmPermission() {
        // Positive is reported before the settings screen opens, for the button and for the
        // screenshot tap alike.
        if ( resultListener != null) {
            resultListener.onDialogResult("UapPermission", ConfirmDialog.ButtonType.Positive);
        }
        openUsageSettings();
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                confirmPermission();
                break;
            case Negative:
                if ( resultListener != null) {
                    resultListener.onDialogResult("UapPermission", bt);
                }

                dialogHost.dismiss();
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.continue_text, R.string.skip};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_data_permission_combined;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.UsagePermissionCombinedTitle;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

    @Override
    public String getDialogName() {
        return "UapPermission";
    }
}
