/*
 * Builds a title bar in code with a yellow-to-orange gradient and rounded top corners. A back icon
 * sits at the left, a white title in the center, and a loading spinner at the right that starts
 * hidden. As an ILoadingBinder, onLoading shows the spinner and onFinish hides it. The spinner's
 * endless rotation starts when the bar is attached to a window and is cancelled when it is
 * detached.
 */
package com.zenlavik.sdk.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ResourcesUtil;

public class TitleBar extends RelativeLayout implements ILoadingBinder {


    public interface OnBackListener {
        void onBackPressed();
    }


    private ImageView ivBack;
    private ImageView ivInverse;
    /**
     * Endless rotation of the spinner, made once in the constructor and driven by window attach
     * and detach.
     */
    private ObjectAnimator animator;

    /**
     * The suppression covers setBackgroundDrawable below.
     */
    @SuppressWarnings("deprecation")
    public TitleBar(Context context, String title, final OnBackListener listener) {
        super(context);

        int padding = CommonUtil.dp2px(context, 10);
        int corner = CommonUtil.dp2px(context, 15);
        int titleHeight = CommonUtil.dp2px(context, 50);

        // LinearLayout params, so the bar is laid out as a full-width row inside a LinearLayout
        // parent.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(new int[] {0xFFFFD100, 0xFFFABE17});
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners are rounded.
        drawable.setCornerRadii(new float[] {corner, corner, corner, corner, 0, 0, 0, 0});
        setBackgroundDrawable(drawable);

        //back button
        ivBack = new ImageView(context);
        // The fixed 50dp height of the back icon gives the wrapped bar its height unless the title
        // is taller.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, titleHeight);
        params.alignWithParent = true;
        params.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        ivBack.setLayoutParams(params);
        Drawable back = ResourcesUtil.getDrawable(context, ResourcesUtil.getDrawableId(context, "ulsdk_back"));
        ivBack.setImageDrawable(back);
        ivBack.setPadding(padding, 0, padding, 0);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the back icon still shows but a tap does nothing.
                if (listener != null) {
                    listener.onBackPressed();
                }
            }
        });
        addView(ivBack);

        //title
        TextView tvTitle = new TextView(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.alignWithParent = true;
        params2.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        tvTitle.setLayoutParams(params2);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setPadding(padding, padding, padding, padding);
        addView(tvTitle);

        int size = CommonUtil.dp2px(context, 26);
        ivInverse = new ImageView(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(size, size);
        params3.alignWithParent = true;
        params3.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params3.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        ivInverse.setLayoutParams(params3);

        Drawable inverse = ResourcesUtil.getDrawable(context, ResourcesUtil.getDrawableId(context, "ulsdk_inverse"));
        ivInverse.setImageDrawable(inverse);
        // Hidden until onLoading or showInverse makes it visible.
        ivInverse.setVisibility(View.GONE);

        // The rotation runs while the bar is attached to a window, even while the icon is GONE;
        // each 2-second turn eases in and out, so the spin slows at the end of every turn.
        animator = ObjectAnimator.ofFloat(ivInverse, "rotation", 0, 360);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        addView(ivInverse);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts the rotation again from 0 degrees.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the detach finishes so the endless animator stops updating a view that
        // is no longer on screen.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void hideInverse() {
        if (ivInverse != null) {
            ivInverse.setVisibility(View.GONE);
        }
    }


    @Override
    public void onFinish() {
        hideInverse();
    }

    @Override
    public void onLoading() {
        showInverse();
    }


    /**
     * GONE rather than INVISIBLE, so a hidden back icon takes no space.
     */
    public void showBack(boolean flag) {
        ivBack.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void showInverse() {
        if (ivInverse != null) {
            ivInverse.setVisibility(View.VISIBLE);
        }
    }
}
