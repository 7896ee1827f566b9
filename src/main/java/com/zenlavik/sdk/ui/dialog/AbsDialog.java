/*
 * Base for SDK dialogs whose content is built in code. show() creates and shows a plain Dialog,
 * records this instance in a static weak reference, then asks the subclass's createView for
 * content and sizes the window to 300dp wide on a transparent background. The static clear()
 * dismisses the most recently shown dialog and calls its onClear, which by default cancels pending
 * NetApi requests. The back key is routed through onBack so subclasses can decide what follows a
 * dismissal.
 */
package com.zenlavik.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenlavik.sdk.net.NetApi;
import com.zenlavik.sdk.util.CommonUtil;

import java.lang.ref.WeakReference;

public abstract class AbsDialog {
	/**
	 * Holds only the most recently shown dialog, weakly, so clear() reaches that dialog alone and
	 * does not keep it alive.
	 */
	private static WeakReference<AbsDialog> wrDialog;
	protected Activity activity;
	protected Dialog dialog;
	
	public AbsDialog(Activity activity) {
		this.activity = activity;
	}
	
	public static void clear() {
		if(wrDialog != null) {
			AbsDialog dialog = wrDialog.get();
			if(dialog != null) {
				Dialog d = dialog.dialog;
				if(d != null && d.isShowing()) {
					d.dismiss();
				}
				dialog.onClear();
			}
		}
	}
	
	protected abstract View createView(Context context, Window window);
	
	protected void onBack() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	protected void onClear() {
		NetApi.cancelAll();
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		dialog = new Dialog(activity) {
			@Override
			public void onBackPressed() {
				onBack();
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		wrDialog = new WeakReference<AbsDialog>(this);
		Window window = dialog.getWindow();
		View content = createView(activity, window);
		window.setContentView(content);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets text fields inside the dialog bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = CommonUtil.dp2px(activity, 300);
		lp.format = PixelFormat.TRANSPARENT;
		window.setAttributes(lp);
		// A transparent window background lets a subclass's own background, such as rounded
		// corners, show through.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
}
