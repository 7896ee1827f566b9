/*
 * Hosts UserCenterFragment as the whole content of its own activity; start opens it from any
 * running activity.
 */
package com.zenlavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlavik.sdk.ui.UserCenterFragment;

/**
 * 个人中心
 */
public class CenterActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh create: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new UserCenterFragment())
                    .commit();
        }
    }
}
