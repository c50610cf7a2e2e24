package com.fenrinix.autorescue.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * "Send code" button: start() disables it and shows the seconds left for 60 s, then it comes
 * back with its own text and can be pressed again.
 */
public class CountDownButton extends Button {

    private static final long TOTAL_MS = 60 * 1000L;

    private CountDownTimer timer;
    private CharSequence originalText;
    private boolean finish = true;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        finish = false;
        originalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    /** Stops the count and gives the button back its text. */
    public void cancel() {
        timer.cancel();
        reset();
    }

    public boolean isFinish() {
        return finish;
    }

    private void reset() {
        finish = true;
        timer = null;
        setText(originalText);
        setEnabled(true);
    }
}
