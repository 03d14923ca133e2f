package com.torbero.musicplayer.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button that will repeatedly call a 'listener' method
 * as long as the button is pressed.
 */
public class RepeatingImageButton extends ImageButton {
    /**
     * Default repeat interval in milliseconds, used until setRepeatListener supplies another
     * value.
     */
    private long repeatInterval = 500; 
    private RepeatListener repeatListener;   
    private long pressStartTime;
    private int repeatCount;
    public RepeatingImageButton(Context context) {
        this(context, null);
    } 
    public RepeatingImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }  
    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setLongClickable(true);
    }
    
        
    /**
     * Sets the listener to be called while the button is pressed and
     * the interval in milliseconds with which it will be called.
     * @param listener The listener that will be called
     * @param interval The interval in milliseconds for calls
     */
    public void setRepeatListener(RepeatListener listener, long interval) {
        repeatListener = listener;
        repeatInterval = interval;
    }
        
    /**
     * Starts firing the event and setting up the
     * simulated click for visual feedback.
     */
    @Override
    public boolean performLongClick() {
        // A nonzero start time marks a repeat sequence as running. The release handlers check it,
        // so a short tap never fires the final call.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Posted with no delay, so the first onRepeat call (count 0) comes at once. Later calls
        // follow every repeatInterval.
        post(repeater);
        return true;
    }
        
    /**
     * Listens for the end of a click and prevents further
     * simulated clicks from occurring.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            removeCallbacks(repeater);
            // Only a release that ends a long press fires the final call. Resetting to 0
            // afterwards keeps a later short tap from firing it again.
            if (pressStartTime != 0) {
                // fire the event one more time on button release
                dispatchRepeat(true);
            }
            pressStartTime = 0;
            break;
        }
        // need to call super to reset 'pressed' state
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // Center and Enter are always reported as handled, whatever super returns.
            super.onKeyDown(keyCode, event);
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                removeCallbacks(repeater);
                if (pressStartTime != 0) {
                    // fire the event one more time on button release
                    dispatchRepeat(true);
                }
                pressStartTime = 0;
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
    

    
    private void dispatchRepeat(boolean lastTime) {
        long now = SystemClock.elapsedRealtime();
        // Duration is milliseconds since the long press began. Count runs 0, 1, 2 during the press
        // and is -1 on the release call.
        if (repeatListener != null) {
            repeatListener.onRepeat(this,
                    now - pressStartTime, (lastTime ? -1 : repeatCount++));
        }
    }

    /**
     * An interface for a listener that will be called
     * repeatedly if the user holds down the button. 
     */
    public interface RepeatListener {

        /**
         * This method will be called repeatedly at roughly the interval
         * specified in setRepeatListener(), for as long as the button 
         * is pressed.
         * @param view The button as a generic View
         * @param duration The number of milliseconds the button has been pressed so far.
         * @param repeatcount The number of previous calls in this sequence.
         */
        void onRepeat(View view, long duration, int repeatcount);
    }
    
    private final Runnable repeater = new Runnable() {
        public void run() {
            dispatchRepeat(false);
            // The chain reschedules itself only while the view is pressed. Once released, no
            // further call is posted.
            if (isPressed()) {
                postDelayed(this, repeatInterval);
            }
        }
    };
}
