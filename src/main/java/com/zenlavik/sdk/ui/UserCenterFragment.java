/*
 * Builds the user-center screen in code. The screen has a header with the avatar, the account
 * name, a message icon, the balance and a switch-account link, then a grey spacer, then a row of
 * three equal-width options. onCreateView assembles the views, and onViewCreated then asks NetApi
 * for user-center data; the reply fills the shared tvBalance field and is kept in userCenter for
 * the contact option. Every click from the options and the message icon goes to one onClick, which
 * tells them apart by the view tag. Most branches show a dialog on the SdkDelegate activity and
 * then finish the hosting activity.
 */
package com.zenlavik.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.internal.R2;
import com.zenlavik.sdk.internal.TextExtUtils;
import com.zenlavik.sdk.listener.LoginListener;
import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.net.io.User;
import com.zenlavik.sdk.net.io.UserCenter;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.dialog.BindMobileDialog;
import com.zenlavik.sdk.ui.dialog.ChangePwdDialog;
import com.zenlavik.sdk.ui.dialog.MsgDialog;
import com.zenlavik.sdk.util.CommonUtil;
import com.zenlavik.sdk.util.ResourcesUtil;
import com.zenlavik.sdk.util.ToastUtil;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Created in initHeader, so it exists only after onCreateView; getInfo writes to it, which is
	 * why the request is made from onViewCreated.
	 */
	TextView tvBalance;
	
	/**
	 * Stays null until the user-center request succeeds; while null, the contact option only shows
	 * the no-contact hint.
	 */
	UserCenter userCenter;
	
	/**
	 * Builds one option column, with a 50dp icon above a centered label. Width 0 with weight 1
	 * makes the three options split the row equally. The label is both the shown text and the view
	 * tag that onClick compares against the R2 string constants.
	 */
	private RelativeLayout createOption(String label, String iconName) {
		RelativeLayout v = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams  paramsThis = new LinearLayout.LayoutParams (0, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsThis.weight = 1;
		v.setLayoutParams(paramsThis);
		int h = CommonUtil.dp2px(getActivity(), 50);
		int padding = CommonUtil.dp2px(getActivity(), 10);
		ImageView ivIcon = new ImageView(getActivity());
		// The fixed id lets the label's BELOW rule point at the icon. Every option reuses the same
		// id, which still works because each rule is resolved inside its own RelativeLayout.
		int ivIconId = 0xff99d103;
		ivIcon.setId(ivIconId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		ivIcon.setScaleType(ScaleType.CENTER_INSIDE);
		// The drawable is looked up by resource name at runtime rather than through a generated R
		// id.
		int resId = ResourcesUtil.getDrawableId(getActivity(), iconName);
		ivIcon.setImageDrawable(ResourcesUtil.getDrawable(getActivity(), resId));
		ivIcon.setPadding(padding, padding, padding, padding);
		v.addView(ivIcon, params);
		
		TextView tv = new TextView(getActivity());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.BELOW, ivIconId);
		tv.setText(label);
		tv.setTextColor(0xff333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setGravity(Gravity.CENTER);
		v.addView(tv, params2);
		
		v.setTag(label);
		v.setOnClickListener(this);
		return v;
	}
	
	/**
	 * Only onSuccess is overridden, so on any other outcome the balance text stays empty and
	 * userCenter stays null.
	 */
	private void getInfo() {
		NetApi.openUserCenter(getActivity(), new NetApi.OnResponseListener<UserCenter>(){
			@Override
			public void onSuccess(UserCenter t) {
				super.onSuccess(t);
				userCenter = t;
				if(userCenter != null) {
					// The money value is formatted through keepTwo before being appended to the
					// fixed prefix.
					tvBalance.setText("余额：" + TextExtUtils.keepTwo(userCenter.getMoney()));
				}
			}
		});
	}
	
	/**
	 * The order of the addView calls is the left-to-right order of the options.
	 */
	private LinearLayout initContent() {
		LinearLayout v = new LinearLayout(getActivity());
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		v.addView(createOption(R2.Strings.BIND_MOBILE, "ulsdk_bind_mobile"));
		v.addView(createOption(R2.Strings.CHANGE_PASSWORD, "ulsdk_change_pwd"));
		v.addView(createOption(R2.Strings.CONTACT, "ulsdk_contact"));
		return v;
	}
	
	/**
	 * Builds the header row. The left padding is 0, so the 90dp avatar sits at the row's left
	 * edge, and the account and balance column takes the remaining width.
	 */
	private LinearLayout initHeader() {
		int padding = CommonUtil.dp2px(getActivity(), 20);
		int paddingSmall = CommonUtil.dp2px(getActivity(), 10);
		int w = CommonUtil.dp2px(getActivity(), 90);
		int wMsg = CommonUtil.dp2px(getActivity(), 25);
		LinearLayout v = new LinearLayout(getActivity());
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setPadding(0, padding, padding, padding);
		//头像
		Drawable avater = ResourcesUtil.getDrawable(getActivity(), "ulsdk_avater");
		ImageView ivAvater = new ImageView(getActivity());
		ivAvater.setImageDrawable(avater);
		v.addView(ivAvater, new LinearLayout.LayoutParams(w, w));
		//账号信息
		LinearLayout llInfo = new LinearLayout(getActivity());
		llInfo.setOrientation(LinearLayout.VERTICAL);
		// May be null, for example when no one is logged in; the account text is then left blank.
		User user = UserModel.safeGetUser();
		LinearLayout llAccount = new LinearLayout(getActivity());
		llAccount.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvAccount = new TextView(getActivity());
		if(user != null) {
			tvAccount.setText(user.getAccount());
		}
		tvAccount.setTextColor(0xff333333);
		tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		llAccount.addView(tvAccount);
		//消息
		ImageView ivMessage = new ImageView(getActivity());
		int resId = ResourcesUtil.getDrawableId(getActivity(), "ulsdk_msg_center");
		ivMessage.setImageDrawable(ResourcesUtil.getDrawable(getActivity(), resId));
		// This icon gets no tag, so in onClick its tag is null, it matches no option label, and it
		// falls through to the message-center branch.
		ivMessage.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wMsg, wMsg);
		params.leftMargin = padding;
		llAccount.addView(ivMessage, params);
		llInfo.addView(llAccount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout llBalance = new LinearLayout(getActivity());
		llBalance.setGravity(Gravity.CENTER_VERTICAL);
		llBalance.setPadding(0, paddingSmall, 0, paddingSmall);
		// Assigns the field that getInfo later fills, so the balance line is empty until the
		// network reply arrives.
		tvBalance = new TextView(getActivity());
		tvBalance.setTextColor(0xff666666);
		LinearLayout.LayoutParams  balanceParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		balanceParams.rightMargin = R2.Dimens.SIZE_10;
		llBalance.addView(tvBalance, balanceParams);
		TextView tvSwitch = new TextView(getActivity());
		tvSwitch.setText(R2.Strings.SWITCH_ACCOUNT);
		tvSwitch.setTextColor(0xfffabe17);
		// The saved user is cleared before the listener is notified, so the host app's
		// onSwitchAccount already sees no logged-in user; the screen is closed in either case.
		tvSwitch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UserModel.clear(getActivity());
				LoginListener mListener = ULSdk.getInstance(getActivity()).getLoginListener();
				if(mListener != null) {
					mListener.onSwitchAccount();
				}
				getActivity().finish();
			}});
		llBalance.addView(tvSwitch, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		llInfo.addView(llBalance);
		LinearLayout.LayoutParams  paramsInfo = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsInfo.leftMargin = R2.Dimens.SIZE_10;
		v.addView(llInfo, paramsInfo);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Null for the message icon; calling equals on the constant with a null argument returns
		// false, so no exception is thrown.
		String tag = (String) v.getTag();
		// The dialogs are attached to SdkDelegate's activity rather than to this fragment's,
		// because the fragment's activity is finished right after each dialog is shown. If this is
		// null, the dialog branches do nothing.
		Activity activity = SdkDelegate.getActivity();
		if(R2.Strings.BIND_MOBILE.equals(tag)) { // 绑定手机号
			if(activity != null) {
				User user = UserModel.safeGetUser();
				if(user != null) {
					// The bind dialog opens only when the user has no mobile yet; a null user
					// makes the tap do nothing.
					if(TextUtils.isEmpty(user.getMobile())) {
						new BindMobileDialog(activity).of(BindMobileDialog.STYLE_USER_CENTER).show();
						getActivity().finish();
					} else {
						ToastUtil.show(getActivity(), R2.Strings.ALREADY_BIND_MOBILE);
					}
				}
			}
		} else if(R2.Strings.CHANGE_PASSWORD.equals(tag)) { // 修改密码
			if(activity != null) {
				new ChangePwdDialog(activity).of(ChangePwdDialog.STYLE_USER_CENTER).show();
				getActivity().finish();
			}
		} else if(R2.Strings.CONTACT.equals(tag)) {// 客服
			// Builds a QQ chat URI from the configured number. If no installed app can handle it,
			// startActivity throws, and the catch turns that into the not-installed hint.
			if(userCenter != null && !TextUtils.isEmpty(userCenter.getQq())) {
				try {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + userCenter.getQq();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// This repeats the action already passed to the constructor.
					intent.setAction(Intent.ACTION_VIEW);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					ToastUtil.show(getActivity(), R2.Strings.HINT_QQ_NOT_INSTALLED);
				}
			} else {
				ToastUtil.show(getActivity(), R2.Strings.HINT_NO_CONTACT);
			}
		} else { // 消息中心
			if(activity != null) {
				new MsgDialog(activity).of(MsgDialog.STYLE_USER_CENTER).show();
				getActivity().finish();
			}
		}
	}

	/**
	 * Stacks the header, a 20dp grey bar and the options row, with 10dp top and bottom margins
	 * around the options.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout v = new LinearLayout(getActivity());
		v.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.addView(initHeader(), params);
		
		int hHorizontalLine = CommonUtil.dp2px(getActivity(), 20);
		View horizontalLine = new View(getActivity());
		int colorHorizontalLine = 0xffeeeeee;
		horizontalLine.setBackgroundColor(colorHorizontalLine);
		v.addView(horizontalLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hHorizontalLine));
		
		int margin = CommonUtil.dp2px(getActivity(), 10);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = margin;
		params2.bottomMargin = margin;
		v.addView(initContent(), params2);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getInfo();
	}
	
}
