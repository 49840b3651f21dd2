/*
 * Draws a rounded, semi-transparent grey panel with a white outline behind its children, and hides
 * itself two seconds after it is shown or touched. A Handler runs the hide task after hideDelayMs.
 * onTouched cancels any pending hide and schedules a new one, first fading the panel in when it is
 * hidden. Showing and hiding both use a 500 ms alpha animation.
 */
package com.weltaza.astrq.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import unnamed.Logger;

public class TransparentPanel extends LinearLayout {
    private Paint innerPaint, borderPaint ;
    Handler handler;
    Runnable hideTask;
    /**
     * Delay in milliseconds before a visible panel hides itself.
     */
    long hideDelayMs = 2000;
    private final boolean touchEnabled = true;

    public TransparentPanel(Context context) {
        super(context);
        init();
    }

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        innerPaint = new Paint() ;
        innerPaint.setARGB(225, 75, 75, 75) ;
        innerPaint.setAntiAlias(true) ;

        borderPaint = new Paint() ;
        borderPaint.setARGB(255, 255, 255, 255) ;
        borderPaint.setAntiAlias(true) ;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        handler = new Handler();
        hideTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        
        // A panel that is already visible when constructed starts its hide countdown right away.
        if (getVisibility() == View.VISIBLE) {
            scheduleHide();
        }        
    }

    public void setInnerPaint(Paint innerPaint) {
        this.innerPaint = innerPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    /**
     * Background and border are drawn before super.dispatchDraw so the children paint on top of
     * them.
     */
    protected void dispatchDraw(Canvas canvas) {
        RectF rect = new RectF() ;
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight()) ;
        canvas.drawRoundRect(rect, 5, 5, innerPaint) ;
        canvas.drawRoundRect(rect, 5, 5, borderPaint) ;
        super.dispatchDraw(canvas);
    }

    public void onTouched() {
    	Logger.debug(this, "NCC - TOUCH!");
        
    	if (getVisibility() == View.VISIBLE) {
            // Cancelling first leaves only one pending hide, so the two-second delay restarts from
            // this touch.
            cancelHide();
            scheduleHide();
        } else {
            show();
            scheduleHide();
        }
    }
    
    private void scheduleHide() {
        handler.postDelayed(hideTask, hideDelayMs);
    }
    
    private void cancelHide() {
        handler.removeCallbacks(hideTask);
    } 

    public void show() {
        animateVisibility(View.VISIBLE, 0.0f, 1.0f);    
    }

    public void hide() {
        // The check avoids running the fade-out on a panel that is already hidden.
        if (getVisibility() == View.VISIBLE) {
            animateVisibility(View.INVISIBLE, 1.0f, 0.0f);
        }
    }
    private void animateVisibility(final int visibility, float from, float to) {
        AlphaAnimation anim = new AlphaAnimation(from, to);
        anim.setDuration(500);
        startAnimation(anim);
        // Visibility changes right after the animation starts, not when it ends.
        setVisibility(visibility);
    }
    
    
}
