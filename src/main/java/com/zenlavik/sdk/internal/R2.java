/*
 * Supplies the SDK's UI constants from code. They are a dimension scaled at runtime, the Chinese
 * texts shown in its views, and Styles. Styles builds backgrounds and layout params for edit
 * fields, wide buttons and pay-type buttons. init must run with a Context before SIZE_10 is read,
 * otherwise SIZE_10 holds the raw value 10. Every dp size in Styles is turned into pixels by
 * CommonUtil.dp2px against the Context passed in.
 */
package com.zenlavik.sdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavik.sdk.util.CommonUtil;

/**
 * The SDK's texts, sizes and view styles, kept in code since its dialogs use no layouts.
 */
public class R2 {

    /**
     * Overwrites the static default with 10 dp converted to pixels for this device; calling it
     * again recomputes the value, so the latest Context's density wins.
     */
    public static void init(Context context) {
        Dimens.SIZE_10 = CommonUtil.dp2px(context, 10);
    }

    public static class Dimens {
        /**
         * Not final so that init can replace it; any view built before init keeps the unscaled 10
         * it read.
         */
        public static int SIZE_10 = 10;
    }

    /**
     * Compile-time constants, so their values are inlined where used; changing a text means
     * recompiling the code that uses it.
     */
    public static class Strings {
        public static final String ACCOUNT_REGISTER = "账号注册";
        public static final String ALREADY_BIND_MOBILE = "已绑定手机号";
        public static final String AUTO_LOGIN = "自动登录";
        public static final String BIND_MOBILE = "绑定手机";
        public static final String BIND_SUCCESS = "绑定成功";
        public static final String CHANGE_PASSWORD = "修改密码";
        public static final String CHANNEL_NAME = "游戏平台";
        public static final String CONFIRM = "确定";
        public static final String CONTACT = "联系客服";
        public static final String CREATE_ACCOUNT = "创建新账号";
        public static final String FAST_REGISTER = "快速注册";
        public static final String FORGET_PWD = "忘记密码";
        public static final String HINT_ACCOUNT = "请输入账号";
        public static final String HINT_BANED_ACCOUNT = "该账号已被封禁";
        public static final String HINT_BIND_MOBILE = "（请绑定手机号）";
        public static final String HINT_CF_PASSWORD = "请再次输入密码";
        public static final String HINT_CODE = "请输入验证码";
        public static final String HINT_FLOAT_PERMISSION = "请允许悬浮窗权限，以便显示悬浮图标";
        public static final String HINT_INVALID_ACCOUNT = "请输入账号或手机号";
        public static final String HINT_INVALID_CF_PASSWORD = "两次输入的密码不一致";
        public static final String HINT_INVALID_MOBILE = "请输入正确的手机号";
        public static final String HINT_INVALID_PASSWORD = "密码长度为6-18位";
        public static final String HINT_MOBILE = "请输入手机号";
        public static final String HINT_NO_CONTACT = "暂无客服联系方式";
        public static final String HINT_NO_GENERATE_ACCOUNT = "账号生成中，请稍候";
        public static final String HINT_NO_IDEN_CODE = "请先获取验证码";
        public static final String HINT_NO_PLT_COIN = "平台币余额不足";
        public static final String HINT_NO_PWD = "请输入密码";
        public static final String HINT_PASSWORD = "密码（6-18位）";
        public static final String HINT_QQ_NOT_INSTALLED = "未安装QQ";
        public static final String HINT_TRACE_ACCOUNT = "该账号已冻结，请联系客服";
        public static final String LOGIN = "登录";
        public static final String MOBILE_REGISTER = "手机注册";
        public static final String MSG = "消息中心";
        public static final String NOT_LOGIN = "未登录";
        public static final String PAY_ACCOUNT = "支付账号：";
        public static final String PAY_BALANCE = "平台币余额：";
        public static final String PAY_CONFIRM = "确认支付";
        public static final String PAY_COUPON = "优惠券";
        public static final String PAY_NEXT = "下一步";
        public static final String PAY_PRICE = "支付金额：";
        public static final String PAY_SELECT = "选择支付方式";
        public static final String PAY_WEARS_NAME = "商品名称：";
        public static final String PLZ_BIND = "请先绑定手机号";
        public static final String PLZ_LOGIN = "请先登录";
        public static final String REGISTER = "注册";
        public static final String REGISTER_FAILED = "注册失败";
        public static final String REGISTER_SUCCESS = "注册成功";
        public static final String RESET_PWD_SUCCESS = "密码重置成功";
        public static final String SELECT_ACCOUNT = "选择账号";
        public static final String SWITCH_ACCOUNT = "切换账号";
        public static final String UNKNOWN_ERROR = "未知错误";
    }

    public static class Styles {

        /**
         * Fills with the given color and rounds all four corners by 5 dp; each call builds a new
         * drawable, so no two views share one.
         */
        private static GradientDrawable round(Context context, int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(CommonUtil.dp2px(context, 5));
            return drawable;
        }

        /**
         * Sizes the field for a vertical LinearLayout: full width, 45 dp tall, with 10 dp above it
         * and 10 dp inner padding on the left and right only.
         */
        @SuppressWarnings("deprecation")
        public static void editText(Context context, EditText editText) {
            int padding = CommonUtil.dp2px(context, 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(context, 45));
            params.topMargin = padding;
            editText.setLayoutParams(params);
            editText.setBackgroundDrawable(round(context, 0xFFF2F2F2));
            editText.setPadding(padding, 0, padding, 0);
            // Single line keeps the text to one row inside the fixed 45 dp height.
            editText.setSingleLine(true);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            editText.setTextColor(0xFF333333);
            editText.setHintTextColor(0xFF999999);
        }

        /**
         * Gives the view LinearLayout.LayoutParams, which PayDialog casts to.
         */
        @SuppressWarnings("deprecation")
        public static void longButton(Context context, TextView textView) {
            // Full width, 45 dp tall like the edit fields from editText, with a 20 dp gap above.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dp2px(context, 45));
            params.topMargin = CommonUtil.dp2px(context, 20);
            textView.setLayoutParams(params);
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first entry that matches, and the empty set matches every state; in the other
            // order the pressed color would never show.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, round(context, 0xFFD89A00));
            background.addState(new int[]{}, round(context, 0xFFFABE17));
            textView.setBackgroundDrawable(background);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        /**
         * A button with the type's icon above its name; its tag is the PayType.
         */
        public static View payImgButton(Context context, PayType type, View.OnClickListener listener) {
            // Width 0 with weight 1 makes a horizontal row split its width evenly: three such
            // buttons each get a third, whatever the length of their text.
            TextView button = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            button.setLayoutParams(params);
            // The icon goes in the top slot of the compound drawables, so it sits above the label
            // at the drawable's intrinsic size.
            button.setCompoundDrawablesWithIntrinsicBounds(null, type.getIconByType(context), null, null);
            button.setCompoundDrawablePadding(CommonUtil.dp2px(context, 5));
            button.setGravity(Gravity.CENTER);
            button.setText(type.getName());
            button.setTextColor(0xFF333333);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The tag lets one shared listener tell which type was tapped, by reading v.getTag()
            // and casting it to PayType.
            button.setTag(type);
            button.setOnClickListener(listener);
            return button;
        }
    }
}
