/*
 * Shows a notice board dialog whose list is fetched from NetApi.getSdkNotice using the cached app
 * id. of(style) records where to go when the dialog closes and starts the fetch. createView builds
 * the BulletinBoardView, which the fetch callbacks fill or mark empty. A back press first lets the
 * board pop an inner page; only when it has none does the dialog close and move on to the user
 * center or report init success.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenlavik.sdk.CenterActivity;
import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.Notice;
import com.zenlavik.sdk.ui.view.BulletinBoardView;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgDialog extends AbsDialog {
	/**
	 * Values for style, set in of; with any other value, onBack only closes the dialog.
	 */
	public static final int STYLE_LOGIN = 1;

	public static final int STYLE_USER_CENTER = 2;

	/**
	 * Starts empty and is replaced by the fetched list on success.
	 */
	List<Notice> msg = new ArrayList<>();
	BulletinBoardView bulletinBoard;

	private int style;

	public MsgDialog(Activity activity) {
		super(activity);
	}

	private void getSdkNotice(Activity activity) {
		NetApi.getSdkNotice(activity, (String) MemoryCache.get(Constant.CACHE_APPID), new NetApi.OnResponseListener<List<Notice>>() {
			@Override
			public void onError(Throwable e, boolean isNetworkError) {
				super.onError(e, isNetworkError);
				// A failed fetch shows the board's empty view.
				bulletinBoard.showEmptyView();
			}

			@Override
			public void onSuccess(List<Notice> data) {
				super.onSuccess(data);
				msg = data;
				bulletinBoard.refresh(msg);
			}
		});
	}

	@Override
	protected View createView(final Context context, Window window) {
		int padding = CommonUtil.dp2px(context, 20);

		LinearLayout layoutBg = new LinearLayout(context);
		layoutBg.setOrientation(LinearLayout.VERTICAL);
		layoutBg.setPadding(0, 0, 0, padding);
		int radius = CommonUtil.dp2px(context, 15);
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(Color.WHITE);
		bgDrawable.setCornerRadius(radius);
		layoutBg.setBackgroundDrawable(bgDrawable);

		TitleBar titleBar = new TitleBar(context, R2.Strings.MSG, new TitleBar.OnBackListener() {
			public void onBackPressed() {
				onBack();
			}
		});
		layoutBg.addView(titleBar);


		// The board has a fixed height of 300 dp, converted to pixels.
		int boardHeight = CommonUtil.dp2px(context, 300);
		bulletinBoard = new BulletinBoardView(context);
		LinearLayout.LayoutParams boardLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boardHeight);
		bulletinBoard.setLayoutParams(boardLayoutParams);
		layoutBg.addView(bulletinBoard);

		return layoutBg;
	}

	/**
	 * The fetch starts here, so notices are requested once for each call of of, not when the view
	 * is built.
	 */
	public MsgDialog of(int style) {
		this.style = style;
		getSdkNotice(activity);
		return this;
	}

	@Override
	protected void onBack() {
		// popBackBoard returning true means the board handled the back step itself, so the dialog
		// stays open.
		if (!bulletinBoard.popBackBoard()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (style == STYLE_USER_CENTER) {
				CenterActivity.start(activity);
			} else if (style == STYLE_LOGIN) {
				// In the login flow, closing the notice board finishes by calling the init
				// listener's onSuccess.
				ULSdk.getInstance(activity).getInitListener().onSuccess();
			}
		}
	}
}
