/*
 * A vertical list of coupon rows that refresh rebuilds from a list of coupons. Each row carries
 * its index as a tag and shares one click listener. A tap toggles that row, clears every other
 * row, and reports the tapped row's new state and coupon to the optional listener. This keeps at
 * most one row selected, and getSelectedItem returns it or null.
 */
package com.zenlavik.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.util.CommonUtil;

import java.util.List;

public class SelectCouponView extends LinearLayout {


    public interface OnSelectChangedListener {
        void onSelectChanged(int position, boolean isSelected, Coupons coupons);
    }


    OnSelectChangedListener onSelectChangedListener;


    public SelectCouponView(Context context) {
        super(context);

        int padding = CommonUtil.dp2px(context, 20);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setPadding(padding, 0, padding, padding);

    }


    public OnSelectChangedListener getOnSelectChangedListener() {
        return onSelectChangedListener;
    }

    /**
     * Returns the first selected child, or null when none is selected; the cast relies on every
     * child being a CouponItemView added by refresh.
     */
    public CouponItemView getSelectedItem() {
        CouponItemView v = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
                v = (CouponItemView) child;
                break;
            }
        }
        return v;
    }


    /**
     * 选中项改变监听
     * 点击项在选中与未选中之间切换，其余项均取消选中
     * position返回当前点击项的位置
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index set in refresh, which matches the child order because rows
            // are added in list order after all old ones are removed.
            int position = (Integer)v.getTag();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                boolean selected = false;
                if (position == i) {
                    selected = !child.isSelected();
                }
                child.setSelected(selected);
                // Only the tapped row is reported; rows cleared as a side effect raise no
                // callback.
                if(position == i && onSelectChangedListener != null){
                    onSelectChangedListener.onSelectChanged(position,selected,((CouponItemView)child).getCoupons());
                }
            }


        }
    };

    public void refresh(List<Coupons> couponsList) {
        int margin = CommonUtil.dp2px(getContext(),10);
        // Removing the old rows also drops any selection; an empty list leaves the view empty.
        removeAllViews();
        for (int i = 0; i < couponsList.size(); i++) {
            CouponItemView item = new CouponItemView(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The 10dp top margin spaces every row, including the first, since the view has no top
            // padding.
            params.topMargin = margin;
            item.setLayoutParams(params);
            item.bind(couponsList.get(i));
            item.setTag(i);
            item.setOnClickListener(listener);
            addView(item);
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.onSelectChangedListener = listener;
    }

}
