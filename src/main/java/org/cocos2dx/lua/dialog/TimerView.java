/*
 * Text view that displays a countdown it does not track itself. A repeating 60-second
 * CountDownTimer ticks about once per second and asks the TimeAcquirer for the current seconds on
 * each tick. Each time the 60 seconds run out it restarts and calls the acquirer's sync. destroy
 * stops it for good, while detaching from the window only cancels the current run.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimerView extends TextView {

    private CountDownTimer timer;
    private TimeAcquirer acquirer;
    private boolean destroyed;
    /**
     * Needs three string slots, filled with zero-padded hours, minutes and seconds.
     */
    private String formatString = "%s:%s:%s";

    public TimerView(Context context) {
        super(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void start(TimeAcquirer acquirer) {
        // Cancels any earlier run so only one timer drives the text.
        if (timer != null) {
            timer.cancel();
        }
        this.acquirer = acquirer;
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                TimerView.this.onTick();
            }

            @Override
            public void onFinish() {
                TimerView.this.onFinish();
            }
        };
        timer.start();
    }

    private void onTick() {
        if (acquirer != null) {
            // Shows the acquirer's value, which in TimerDialog also advances the countdown.
            setTextByTime(acquirer.acquirer());
        } else if (timer != null) {
            // Without an acquirer there is nothing to show, so ticking stops.
            timer.cancel();
        }
    }

    private void onFinish() {
        if (!destroyed) {
            if (timer != null) {
                // Restarts the same 60-second run, giving an endless cycle with one sync per
                // minute.
                timer.start();
            }
            if (acquirer != null) {
                acquirer.sync();
            }
        }
    }

    private void setTextByTime(int countdown) {
        // For example, 3725 gives 1 h, 2 m, 5 s, which shows as "01:02:05". Hours are not capped,
        // so 90000 shows 25 hours.
        int h = countdown / 3600;
        int m = countdown % 3600 / 60;
        int s = countdown % 60;
        String text = String.format(formatString, wrapInt(h), wrapInt(m), wrapInt(s));
        setText(text);
    }

    private String wrapInt(int time) {
        // Pads only single digits, so 5 becomes "05" and 12 stays "12".
        return time > 9 ? String.valueOf(time) : "0" + time;
    }

    public void destroy() {
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Leaves destroyed unset. The text only updates again after another start call.
            timer.cancel();
        }
    }

    public interface TimeAcquirer {
        int acquirer();
        void sync();
    }
}
