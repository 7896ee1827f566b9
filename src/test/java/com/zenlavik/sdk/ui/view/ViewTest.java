/*
 * Robolectric tests of three SDK views. The FloatView icon is shown on resume and removed on stop.
 * A small drag on it counts as a tap that opens CenterActivity, while a longer drag moves it and
 * stores the position, snapping half off screen only near an edge. SelectCouponView keeps at most
 * one coupon selected, and TitleBar runs an animator only while attached.
 */
package com.zenlavik.sdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zenlavik.sdk.CenterActivity;
import com.zenlavik.sdk.SdkTestBase;
import com.zenlavik.sdk.internal.SPUtil;
import com.zenlavik.sdk.net.io.Coupons;
import com.zenlavik.sdk.port.SdkDelegate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewTest extends SdkTestBase {

    /**
     * onResume creates the icon and idleFor(0) runs queued work. The view is then read from
     * FloatView's static instance field.
     */
    private FloatView floatView() throws Exception {
        SdkDelegate.onResume(activity);
        idleFor(0);
        return (FloatView) get(FloatView.class, "instance");
    }

    /** A touch at raw (x, y), 10 px inside the icon. */
    private static void touch(FloatView view, int action, float x, float y) {
        // obtain sets raw and local coordinates to (x, y). offsetLocation moves only the local
        // ones to (10, 10), so raw stays at (x, y).
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        event.offsetLocation(10 - x, 10 - y);
        view.onTouch(view.rootView, event);
    }

    private static void drag(FloatView view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void floatingIconTapOpensUserCenterAndDragSnapsToEdge() throws Exception {
        FloatView view = floatView();
        assertTrue(view.rootView.isAttachedToWindow());
        assertNotNull(view.content.getDrawable());
        // A 4 by 6 px move still counts as a tap and opens CenterActivity.
        drag(view, 100, 300, 104, 306);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CenterActivity.class.getName(), opened.getComponent().getClassName());

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int size = view.content.getLayoutParams().width;
        // The touch sits 10 px into the icon, so a drop at raw x width - size + 10 puts the icon's
        // left at width - size. The drop at y 410 gives 400, and both values are saved through
        // SPUtil.
        drag(view, 100, 300, width - size + 10, 410);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(width - size, view.layoutParams.x);
        assertEquals(width - size, SPUtil.get(activity, "floatViewX", 0));
        assertEquals(400, SPUtil.get(activity, "floatViewY", 0));
        // After 2 s the icon has slid half its size past the right edge, to width - size / 2.
        idleFor(2000);
        assertEquals(width - size / 2, view.layoutParams.x);

        SdkDelegate.onStop(activity);
        idleFor(0);
        assertFalse(view.rootView.isAttachedToWindow());
    }

    @Test
    public void floatingIconSnapsOnlyNearAnEdge() throws Exception {
        FloatView view = floatView();
        int size = view.content.getLayoutParams().width;
        int middle = activity.getResources().getDisplayMetrics().widthPixels / 2;
        // Dropped at raw middle + 10, the left edge lands at middle, far from both sides, so it
        // stays put.
        drag(view, 100, 300, middle + 10, 300);
        idleFor(2000);
        assertEquals(middle, view.layoutParams.x);
        // Dropped at raw 20, the left edge is 10 px from the screen edge, so it snaps to -size /
        // 2, half hidden.
        drag(view, middle + 10, 300, 20, 300);
        idleFor(2000);
        assertEquals(-size / 2, view.layoutParams.x);
    }

    @Test
    public void couponViewSelectsOneAtATime() {
        List<Coupons> coupons = new ArrayList<>();
        for (String id : Arrays.asList("a", "b", "c")) {
            Coupons c = new Coupons();
            c.setVouId(id);
            coupons.add(c);
        }
        List<String> changes = new ArrayList<>();
        SelectCouponView view = new SelectCouponView(activity);
        // Each change is recorded as vouId plus the selected flag.
        view.setOnSelectChangedListener((position, selected, c) -> changes.add(c.getVouId() + selected));
        view.refresh(coupons);
        // Clicking c while a is selected deselects a without an "afalse" event. Clicking c again
        // clears the selection, so only atrue, ctrue and cfalse are recorded.
        view.getChildAt(0).performClick();
        view.getChildAt(2).performClick();
        assertFalse(view.getChildAt(0).isSelected());
        assertEquals("c", view.getSelectedItem().getCoupons().getVouId());
        view.getChildAt(2).performClick();
        assertNull(view.getSelectedItem());
        assertEquals(Arrays.asList("atrue", "ctrue", "cfalse"), changes);
    }

    /** Animators running in this thread, by ValueAnimator's own count. */
    private static int animations() throws Exception {
        // ValueAnimator's static getCurrentAnimationsCount is called by reflection.
        return (Integer) ValueAnimator.class.getMethod("getCurrentAnimationsCount").invoke(null);
    }

    @Test
    public void titleBarSpinsOnlyWhileAttached() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A baseline count, so animators running elsewhere do not matter. The bar adds one on
        // attach, drops it on detach and adds it again on reattach.
        int running = animations();
        TitleBar bar = new TitleBar(activity, "title", null);
        content.addView(bar);
        assertEquals(running + 1, animations());
        content.removeView(bar);
        assertEquals(running, animations());
        content.addView(bar);
        assertEquals(running + 1, animations());
    }
}
