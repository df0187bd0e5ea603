// Stand-in for the ViewPagerLayoutManager library's CenterSnapHelper: when a ViewPagerLayoutManager's
// row stops between two items, scrolls on until the nearer one is in the middle.
package com.leochuan;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class CenterSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return new int[]{((ViewPagerLayoutManager) layoutManager).getOffsetToCenter(), 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        ViewPagerLayoutManager viewPagerLayoutManager = (ViewPagerLayoutManager) layoutManager;
        return viewPagerLayoutManager.findViewByPosition(viewPagerLayoutManager.getCurrentPosition());
    }

    /**
     * A fling runs its course as a plain scroll; the row is snapped once it stops.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return RecyclerView.NO_POSITION;
    }
}
