/*
 * Shrinks a LinearLayout to nothing while content in the same CoordinatorLayout scrolls down, and
 * restores it to full size while it scrolls up. The layout attaches it through the two-argument
 * constructor, which keeps no state. Only vertical nested scrolls are accepted, and each consumed
 * scroll step starts a new scale animation.
 */
package com.valsavo.contacttiles.Studio;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class FABScrollBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    public FABScrollBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       LinearLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Only consumed distance counts, so scrolling against a list's end leaves the view as it
        // is, and a zero step starts no animation.
        if (dyConsumed > 0) {
            // User scrolled down -> hide the FAB
            child.animate().scaleX(0f).scaleY(0f).setInterpolator(new AccelerateInterpolator()).start();


        } else if (dyConsumed < 0) {
            // User scrolled up -> show the FAB
            child.animate().scaleX(1f).scaleY(1f).setInterpolator(new DecelerateInterpolator()).start();

        }
    }
}
