/*
 * A single shared instance shows a draggable 60dp image button in its own window above other
 * windows, driven by the static show, hide and setListener methods. show creates the instance when
 * needed and builds the window only when none is showing. hide removes the window and drops the
 * instance, so the next show builds a new one. Touch handling moves the window, treats short taps
 * as clicks and saves the drop point in preferences, which initView reads back next time. Delayed
 * handler messages after showing, touches and configuration changes run adhere, which slides the
 * button half off the nearer side edge and dims it.
 */
package com.zenlavik.sdk.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ResourcesUtil;
import com.zenlavik.sdk.util.SDKDebug;

public class FloatView implements View.OnTouchListener {

    /**
     * Set by show and cleared by hide; the static methods only ever act on this object.
     */
    private static FloatView instance;

    private Context context;
    private View.OnClickListener listener;

    /**
     * Raw screen coordinates of the ACTION_DOWN, used to tell a tap from a drag.
     */
    private float startX;
    private float startY;
    /**
     * Touch offset inside the view at ACTION_DOWN, subtracted on each move so the same point of
     * the button stays under the finger.
     */
    private float startDx;
    private float startDy;

    /**
     * Screen size in pixels, read in initView and refreshed in onConfigurationChanged; adhere uses
     * only the width.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Side of the square image in pixels, set in initView from 60dp.
     */
    private int size;
    /**
     * True between showInner and hideInner; it keeps the window from being added twice or removed
     * when it was never added.
     */
    private boolean isShowing;

    // Any delayed message snaps the view to the nearest screen edge.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            adhere();
        }
    };

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    FrameLayout rootView;
    ImageView content;
    /**
     * The snap animation in progress, cleared when it ends or is cancelled, so clearAdhere can
     * stop it when a new touch begins.
     */
    Animator lastAdhereAnimator;

    public FloatView(Context context) {
        // Keep the application context rather than the caller's.
        this.context = context.getApplicationContext();
    }

    final void adhere() {
        // Move the FloatView half off screen when it is near the left or right edge.
        if (rootView == null)
            return;

        // finalX stays 0 when the center lies in the middle 60% of the width, and 0 then means no
        // snap; real targets are always -size/2 or width - size/2.
        float finalX = 0;
        float width = displayWidth;
        // Example with width 1080 and size 180 (threshold 216): x 20 gives center 110 and target
        // -90; x 900 gives center 990, 90 from the right edge, and target 990.
        float centerX = layoutParams.x + size / 2;
        if (Math.abs(centerX - 0) < width * 0.2) {
            finalX = -size / 2;
        } else if (Math.abs(centerX - width) < width * 0.2) {
            finalX = width - size / 2;
        }
        if (finalX != 0) {
            // Stops any earlier snap and restores full opacity before the new animation starts.
            clearAdhere();
            ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, finalX);
            animator.setDuration(800);
            lastAdhereAnimator = animator;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated float is cut to an int because the window position is an
                    // integer.
                    int value = ((Float) animation.getAnimatedValue()).intValue();
                    layoutParams.x = value;
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The button dims only when the slide finishes; clearAdhere sets alpha back to
                    // 1 after cancelling, so a cancelled slide leaves it opaque.
                    content.setAlpha(0.2f);
                    lastAdhereAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lastAdhereAnimator = null;
                }
            });
            animator.start();
        }
    }

    private void clearAdhere() {
        if (lastAdhereAnimator != null && lastAdhereAnimator.isRunning()) {
            lastAdhereAnimator.cancel();
        }
        if (content != null) {
            content.setAlpha(1.0f);
        }
    }

    /**
     * Call this to hide the FloatView after the function show() is called.
     */
    public static void hide() {
        if (instance != null) {
            instance.hideInner();
        }
        // Nulled even when nothing was showing, so the next show always makes a new instance with
        // a fresh window.
        instance = null;
    }

    private void hideInner() {
        SDKDebug.rlog("hideInner");
        // Drops pending snap messages so none runs after the window is gone.
        handler.removeCallbacksAndMessages(null);
        clearAdhere();
        if (isShowing) {
            windowManager.removeView(rootView);
        }
        isShowing = false;
    }

    private void initView(Context context) {

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // get the size of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        // The saved position defaults to the left edge at half the screen height; the stored
        // values come back as Objects and are cast to Integer.
        int x = (Integer) SPUtil.get(context, Constant.SP_FLOAT_VIEW_X, 0);
        int y = (Integer) SPUtil.get(context, Constant.SP_FLOAT_VIEW_Y, displayHeight / 2);
        layoutParams = new WindowManager.LayoutParams();
        // The window type depends on the API level: TYPE_TOAST from KitKat through N, TYPE_PHONE
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the windows behind the button.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.x = x;
        layoutParams.y = y;
        // Top-left gravity makes x and y plain offsets from the screen corner, matching the raw
        // coordinates used in onTouch.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        rootView = new FrameLayout(context);

        // add content view
        content = new ImageView(context);
        size = CommonUtil.dp2px(context, 60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        content.setLayoutParams(params);

        Drawable drawable = ResourcesUtil.getDrawable(context,
                ResourcesUtil.getDrawableId(context, "ulsdk_float_view"));
        content.setImageDrawable(drawable);

        rootView.addView(content);

        rootView.setOnTouchListener(this);
        // A new window is added on every initView call; only the isShowing check in showInner
        // stops a duplicate.
        windowManager.addView(rootView, layoutParams);
        rootView.setVisibility(View.VISIBLE);
    }

    private void onClick() {
        listener.onClick(rootView);
    }

    /**
     * Call this to set the click listener of this FloatView.
     */
    public static void setListener(View.OnClickListener listener) {
        // Has no effect before show creates the instance, and the listener is lost after hide, so
        // it must be set again after each new show.
        if (instance != null) {
            instance.setOnCLickListener(listener);
        }
    }

    /**
     * Call this to show the FloatView above any other window.
     */
    public static void show(Context context) {
        if (instance == null) {
            instance = new FloatView(context);
        }
        // Every call schedules a snap two seconds later, even when the button is already showing.
        instance.showInner();
    }

    private void showInner() {
        SDKDebug.rlog("showInner, isShowing = " + isShowing);
        if (!isShowing) {
            initView(context);
        }
        isShowing = true;
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Rereads the screen size, cancels any slide and schedules a new snap one second later against
     * the new width.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        // get display size
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        clearAdhere();
        // Clearing first leaves only one pending snap.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                clearAdhere();
                startX = x;
                startY = y;
                startDx = event.getX();
                startDy = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Movement of 8 px or less on either axis is ignored. Example: down at raw (500,
                // 800) with offset (30, 40); a move to (520, 800) puts the window at (490, 760).
                if (Math.abs(x - startX) > 8 || Math.abs(y - startY) > 8) {
                    layoutParams.x = (int) (x - startDx + 0.5f);
                    layoutParams.y = (int) (y - startDy + 0.5f);
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Release within 8 px of the down point counts as a click; otherwise the drop
                // point is saved with the same formula as a move.
                if (Math.abs(x - startX) <= 8 && Math.abs(y - startY) <= 8) {
                    SDKDebug.rlog("FloatView.onClick()");
                    onClick();
                } else {
                    SPUtil.put(context, Constant.SP_FLOAT_VIEW_X, (int) (x - startDx + 0.5f));
                    SPUtil.put(context, Constant.SP_FLOAT_VIEW_Y, (int) (y - startDy + 0.5f));
                }
                // Every release, tap or drag, reschedules the edge snap one second later.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            } default : {
                break;
            }
        }
        return false;
    }

    public void setOnCLickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
