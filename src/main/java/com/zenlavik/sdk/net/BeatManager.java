/*
 * Polls the server with a heartbeat on a fixed-rate Timer while a user is logged in. A reply equal
 * to BANNED clears the stored user and tells the SDK's login listener to force a logout.
 */
package com.zenlavik.sdk.net;

import android.app.Activity;

import com.zenlavik.sdk.ULSdk;
import com.zenlavik.sdk.listener.LoginListener;
import com.zenlavik.sdk.net.io.UserModel;
import com.zenlavik.sdk.util.SDKDebug;

import java.util.Timer;
import java.util.TimerTask;

public class BeatManager {
	
	// heartbeat result meaning the account has been banned
	public static final String BANNED = "1";

	Activity activity;
	private long interval;
	private Timer timer;

	public BeatManager(Activity activity, long interval) {
		this.activity = activity;
		this.interval = interval;
	}

	final void sendHeartBeat() {
		NetApi.sendHeartBeat(activity, new NetApi.OnResponseListener<String>() {

			@Override
			public void onFinished() {
				super.onFinished();
				SDKDebug.rlog("定时请求");
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (BANNED.equals(result)) {
					// The try/finally runs the force-logout callback even if clearing the stored
					// user throws.
					try {
						UserModel.clear(activity);
					} finally {
						LoginListener loginListener = ULSdk.getInstance(activity).getLoginListener();
						if (loginListener != null) {
							loginListener.onForceLogout();
						}
					}
				}
			}

		});
	}

	public void start() {
		if (UserModel.isLogin()) {
			// Cancelling any earlier timer first keeps repeated start calls from running two
			// heartbeat loops; with no logged-in user nothing is scheduled.
			stop();
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					sendHeartBeat();
				}
			}, 0, interval);
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

}
