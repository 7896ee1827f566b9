/*
 * Builds a vertical coupon row entirely in code. A horizontal head holds the title, which takes
 * the spare width, and the price; the description and the time limit sit below it. A
 * StateListDrawable swaps between two rounded boxes, so a caller only has to toggle the selected
 * state to outline the row. bind copies one Coupons' texts into the four TextViews and keeps the
 * object, which getCoupons returns, so a click handler can tell which coupon the row shows.
 */
package com.zenlavik.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.util.CommonUtil;

/**
 * One coupon row: title and price, description, time limit; outlined when selected.
 */
public class CouponItemView extends LinearLayout {

    /**
     * Null until bind is first called; getCoupons returns whatever is here.
     */
    private Coupons coupons;
    private final TextView tvTitle;
    private final TextView tvPrice;
    private final TextView tvDescription;
    private final TextView tvTimeLimit;

    @SuppressWarnings("deprecation")
    public CouponItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = CommonUtil.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);

        StateListDrawable background = new StateListDrawable();
        // The selected state is added first because StateListDrawable uses the first state set
        // that matches. The empty set added next matches every state, so if it came first the
        // selected box would never show.
        background.addState(new int[]{android.R.attr.state_selected}, box(context, 0xFFFFF6DD, 0xFFFABE17));
        background.addState(new int[]{}, box(context, 0xFFF2F2F2, 0xFFF2F2F2));
        setBackgroundDrawable(background);

        LinearLayout head = new LinearLayout(context);
        addView(head);
        tvTitle = text(context, head, 16, 0xFF333333);
        // Zero width with weight 1 lets the title take all spare width in the head, which pushes
        // the price to the right end.
        tvTitle.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvPrice = text(context, head, 16, 0xFFFF6347);
        tvDescription = text(context, this, 14, 0xFF666666);
        tvTimeLimit = text(context, this, 12, 0xFF999999);
    }

    /**
     * Rounded box with the given fill and stroke colour; the 2 dp stroke and 5 dp radius go
     * through dp2px.
     */
    private static GradientDrawable box(Context context, int color, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(CommonUtil.dp2px(context, 2), stroke);
        drawable.setCornerRadius(CommonUtil.dp2px(context, 5));
        return drawable;
    }

    /** A text of the given size and colour, added to parent. */
    static TextView text(Context context, LinearLayout parent, int size, int color) {
        TextView textView = new TextView(context);
        // Sizes are in dip, not sp, so the text does not follow the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        parent.addView(textView);
        return textView;
    }

    /**
     * coupons must not be null; each getter's value goes straight to setText.
     */
    public void bind(Coupons coupons) {
        this.coupons = coupons;
        tvTitle.setText(coupons.getVouTitle());
        tvPrice.setText(coupons.getVouPrice());
        tvDescription.setText(coupons.getVouDescription());
        tvTimeLimit.setText(coupons.getVouTimeLimit());
    }

    public Coupons getCoupons() {
        return coupons;
    }
}
