/*
 * Lets the user pick one of the roles from UserModel.safeGetRole, or request a new token, and
 * finishes login either way. Both success paths store the token under Constant.CACHE_CA_TOKEN,
 * report success through LnCallback and then dismiss the dialog. The title bar's back button is
 * hidden and onBack does nothing, so the shown code dismisses the dialog only after a successful
 * login.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavik.sdk.bean.LnCallback;
import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.Role;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.ui.view.TitleBar;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountDialog extends AbsDialog {

	/**
	 * Starts empty and is replaced in createView. The adapter and click listener read this field
	 * each time they run, so they use the list loaded there.
	 */
	List<Role> accounts = new ArrayList<>();

	public SelectAccountDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Requests a fresh token from NetApi; the cache write, login callback and dismiss happen only
	 * inside the success callback.
	 */
	final void createToken() {
		NetApi.createToken(activity, new NetApi.OnResponseListener<String>() {
			@Override
			public void onSuccess(String token) {
				super.onSuccess(token);

				// A null or empty token throws before anything is cached, so no login callback is
				// sent and the dialog stays open.
				if (TextUtils.isEmpty(token)) {
					throw new RuntimeException("token生成失败，请稍后再试");
				}

				// 缓存token
				MemoryCache.put(Constant.CACHE_CA_TOKEN, token);

				// 登录成功回调
				LnCallback.ofSuccess(token).loginCallback(activity);

				// 关闭窗体
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	protected View createView(final Context context, Window window) {
		// Reloaded each time the view is built.
		accounts = UserModel.safeGetRole();

		int dp20 = CommonUtil.dp2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		{
			int dp15 = CommonUtil.dp2px(context, 15);
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(Color.WHITE);
			drawable.setCornerRadius(dp15);
			layout.setBackgroundDrawable(drawable);
		}

		// 标题栏
		TitleBar titleBar = new TitleBar(context, R2.Strings.SELECT_ACCOUNT, null);
		// Passing a null back listener and hiding the button leaves no back action on this screen.
		titleBar.showBack(false);
		layout.addView(titleBar);

		// 内容布局
		LinearLayout clayout = new LinearLayout(context);
		clayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		clayout.setOrientation(LinearLayout.VERTICAL);
		clayout.setPadding(dp20, 0, dp20, dp20);
		layout.addView(clayout);

		{
			int dp10 = CommonUtil.dp2px(context, 10);
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = dp10;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(dp10, dp10, dp10, dp10);
			textView.setText(R2.Strings.CREATE_ACCOUNT);
			textView.setTextColor(0xffFABE17);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Each tap starts another createToken request, even if an earlier one has not
					// answered yet.
					createToken();
				}
			});

			GradientDrawable drawable = new GradientDrawable();
			int dp35 = CommonUtil.dp2px(context, 35);
			// The drawable is attached before its corner radius and stroke are set; because it is
			// the same object, the later changes still show. The stroke width of 2 is in raw
			// pixels, unlike the dp-based sizes.
			textView.setBackgroundDrawable(drawable);
			drawable.setCornerRadius(dp35);
			drawable.setStroke(2, 0xffFABE17);

			clayout.addView(textView);
		}

		{
			ListView listView = new ListView(context);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);

			listView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					// Reads the field on each call, so the row count follows whatever list
					// createView loaded.
					return accounts.size();
				}

				@Override
				public Object getItem(int i) {
					return accounts.get(i);
				}

				@Override
				public long getItemId(int i) {
					// The row id is the position itself.
					return i;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup) {
					// The recycled view is ignored, so every call builds a new row layout.
					int dp10 = CommonUtil.dp2px(context, 10);
					LinearLayout root = new LinearLayout(context);
					TextView text = new TextView(context);
					Role data = (Role) getItem(i);
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.topMargin = dp10;
						text.setLayoutParams(params);
					}
					// A role named "Hero" on server "S1" shows as "Hero  S1", with two spaces
					// between the names.
					if(data != null)
						text.setText(data.getRolename() + "  " + data.getServername());
					else
						text.setText("未知角色  未知区服");
					text.setTextColor(0xff333333);
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					text.setPadding(dp10, dp10, dp10, dp10);
					{
						GradientDrawable drawable = new GradientDrawable();
						drawable.setColor(0xffeeeeee);
						drawable.setCornerRadius(dp10);
						text.setBackgroundDrawable(drawable);
					}
					root.addView(text);
					return root;
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Status codes: "1" logs in with the role's stored token, "0" and "2" show
					// their account hints, and anything else (a null role too) shows an unknown error.
					final Role data = accounts.get(position);
					// The string constant sits on the left of equals, so a null status matches no
					// code and falls through to the unknown-error toast.
					String status = data == null ? null : data.getStatus();
					if ("1".equals(status)) {
						// login successfully
						MemoryCache.put(Constant.CACHE_CA_TOKEN, data.getToken());

						// 登录成功回调
						LnCallback.ofSuccess(data.getToken()).loginCallback(activity);

						// 关闭窗体
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} else if ("0".equals(status)) {
						ToastUtil.show(activity, R2.Strings.HINT_BANED_ACCOUNT);
					} else if ("2".equals(status))  {
						ToastUtil.show(activity, R2.Strings.HINT_TRACE_ACCOUNT);
					} else {
						ToastUtil.show(activity, R2.Strings.UNKNOWN_ERROR);
					}

				}
			});

			clayout.addView(listView);
		}

		return layout;
	}

	/**
	 * Left empty, so back does not close the dialog or send any callback.
	 */
	@Override
	protected void onBack() {
	}
}
