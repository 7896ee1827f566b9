/*
 * A text button that first asks its listener's onStart and, if it agrees, disables itself and
 * counts down one second at a time. It counts by reposting a Runnable on itself, then restores its
 * label and enables itself again.
 */
package com.zenlavik.sdk.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenlavik.sdk.util.CommonUtil;

/**
 * 获取验证码按钮：onStart()同意后倒计时，期间不可点击
 */
public class CountDownButton extends TextView implements View.OnClickListener {

    public interface OnCountDownListener {
        /**
         * @return true to start counting down
         */
        boolean onStart();
    }

    private static final String TEXT = "获取验证码";

    private final int seconds;
    /**
     * Seconds still to show; tick decrements it once per second.
     */
    private int left;
    private OnCountDownListener onCountDownListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left > 0) {
                setText(left + "秒");
                left--;
                postDelayed(this, 1000);
            } else {
                setText(TEXT);
                setEnabled(true);
            }
        }
    };

    public CountDownButton(Context context, int seconds) {
        super(context);
        this.seconds = seconds;
        int padding = CommonUtil.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setText(TEXT);
        setTextColor(0xFFFABE17);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing; disabling the button means taps during the
        // countdown are not delivered, so two countdowns cannot overlap.
        if (onCountDownListener != null && onCountDownListener.onStart()) {
            setEnabled(false);
            left = seconds;
            // The first tick runs at once. With seconds 3 it shows 3秒 now, then 2秒 and 1秒 a second
            // apart, and restores the label after 3 s; with 0 it restores at once.
            tick.run();
        }
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.onCountDownListener = listener;
    }
}
