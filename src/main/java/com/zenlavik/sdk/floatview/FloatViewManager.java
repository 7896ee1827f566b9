package com.zenlavik.sdk.floatview;

import android.app.Activity;
import android.view.View;

import com.zenlavik.sdk.CenterActivity;
import com.zenlavik.sdk.port.SdkDelegate;
import com.zenlavik.sdk.ui.view.FloatView;

/**
 * Shows and hides the floating icon; a tap on it opens the user center.
 */
public class FloatViewManager {
    private static FloatViewManager instance;

    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void hide() {
        FloatView.hide();
    }

    public void show(Activity activity) {
        FloatView.show(activity);
        // FloatView forgets its listener on hide, so it is set on every show.
        FloatView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity current = SdkDelegate.getActivity();
                if (current != null) {
                    CenterActivity.start(current);
                }
            }
        });
    }
}
