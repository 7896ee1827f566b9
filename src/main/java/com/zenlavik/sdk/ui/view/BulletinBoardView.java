/*
 * A frame with three stacked children: the title list, a detail page and an empty message. show
 * keeps exactly one of them visible. refresh rebuilds the list from the notices, and tapping a
 * title fills the shared detail views and switches to them. popBackBoard returns from the detail
 * page to the list. Before the first refresh the list is shown, with nothing in it.
 */
package com.zenlavik.sdk.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.net.io.Notice;
import com.zenlavik.sdk.util.CommonUtil;

import java.util.List;

/**
 * 公告板：公告标题列表，点击显示详情；没有公告时显示空视图
 */
public class BulletinBoardView extends FrameLayout {

    private final ScrollView listBoard;
    private final LinearLayout list;
    private final ScrollView detailBoard;
    private final TextView tvTitle;
    private final TextView tvTime;
    private final TextView tvContent;
    private final TextView tvEmpty;

    public BulletinBoardView(Context context) {
        super(context);
        int padding = CommonUtil.dp2px(context, 10);

        listBoard = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        listBoard.addView(list);
        addView(listBoard);

        detailBoard = new ScrollView(context);
        LinearLayout detail = new LinearLayout(context);
        detail.setOrientation(LinearLayout.VERTICAL);
        detail.setPadding(padding, padding, padding, padding);
        // The three detail TextViews are created once and reused; each tap overwrites their texts
        // with the tapped notice.
        tvTitle = CouponItemView.text(context, detail, 16, 0xFF333333);
        tvTime = CouponItemView.text(context, detail, 12, 0xFF999999);
        tvContent = CouponItemView.text(context, detail, 14, 0xFF666666);
        detailBoard.addView(detail);
        addView(detailBoard);

        tvEmpty = new TextView(context);
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText("暂无公告");
        tvEmpty.setTextColor(0xFF999999);
        addView(tvEmpty);

        // Starts on the list rather than the empty message, so the view looks blank until refresh
        // or showEmptyView is called.
        show(listBoard);
    }

    /**
     * From a detail board goes back to the list and answers true; else false.
     */
    public boolean popBackBoard() {
        // Also false while the list or the empty message is showing, which leaves the back action
        // to the caller.
        if (detailBoard.getVisibility() != View.VISIBLE) {
            return false;
        }
        show(listBoard);
        return true;
    }

    public void refresh(List<Notice> notices) {
        // Cleared first, so calling refresh again replaces the titles instead of adding to them.
        list.removeAllViews();
        if (notices == null || notices.isEmpty()) {
            showEmptyView();
            return;
        }
        int padding = CommonUtil.dp2px(getContext(), 12);
        // notice is final, so each click listener keeps its own entry; with two notices, tapping
        // the second shows the second's title, time and content.
        for (final Notice notice : notices) {
            TextView item = CouponItemView.text(getContext(), list, 14, 0xFF333333);
            item.setPadding(padding, padding, padding, padding);
            item.setText(notice.getTitle());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvTitle.setText(notice.getTitle());
                    tvTime.setText(TextExtUtils.toReadableTime(notice.getTime()));
                    tvContent.setText(notice.getContent());
                    show(detailBoard);
                }
            });
        }
        show(listBoard);
    }

    /**
     * Sets the chosen board VISIBLE and the other two GONE, so hidden boards take no space in the
     * frame.
     */
    private void show(View board) {
        listBoard.setVisibility(board == listBoard ? VISIBLE : GONE);
        detailBoard.setVisibility(board == detailBoard ? VISIBLE : GONE);
        tvEmpty.setVisibility(board == tvEmpty ? VISIBLE : GONE);
    }

    public void showEmptyView() {
        show(tvEmpty);
    }
}
