/*
 * Splits a view's clicks into single and double clicks by the time since the previous click.
 */
package com.seldenix.projectcricket;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // Clicks at 1000 and 1200 ms are 200 apart, under 300, so the second is a double, after
        // the first already fired onSingleClick.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
            onDoubleClick(v);
            // The next click starts a new pair.
            clickTime = 0;
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public abstract void onSingleClick(View v);
    public abstract void onDoubleClick(View v);
}
