// Stand-in for the ViewPagerLayoutManager library's ViewPagerLayoutManager: a RecyclerView layout
// manager that lines the items up in a row with one of them in the middle, like pages. Scrolling
// moves the row; a CenterSnapHelper settles it with an item in the middle again, and the listener
// hears of the item that settled there.
package com.leochuan;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ViewPagerLayoutManager extends RecyclerView.LayoutManager {

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final int orientation;
    private boolean infinite = false;
    private float moveSpeed = 1f;
    private int itemSpace;
    private OnPageChangeListener onPageChangeListener;

    // How far the row has moved, in pixels of the layout: item k is in the middle when offset is
    // k * interval. Scrolling by dx moves it by dx * moveSpeed, so the offsets handed out to
    // callers (for smoothScrollBy) are divided by moveSpeed again.
    private float offset = 0;
    private int interval = 0;
    private int itemWidth = 0;

    public ViewPagerLayoutManager(int orientation, int itemSpace) {
        this.orientation = orientation;
        this.itemSpace = itemSpace;
    }

    /** Moves one item on the screen as it sits distance items away from the middle. */
    protected abstract void setItemViewProperty(View itemView, float distance);

    /** Past the last item comes the first again, both ways. */
    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        requestLayout();
    }

    /** Pixels the items move for each pixel scrolled. */
    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    /** Gap in pixels between neighbouring items. */
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (!infinite) {
            offset = Math.max(0, Math.min(offset, (state.getItemCount() - 1) * interval));
        }
        layoutItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        float newOffset = offset + dx * moveSpeed;
        if (!infinite) {
            newOffset = Math.max(0, Math.min(newOffset, (state.getItemCount() - 1) * interval));
        }
        int consumed = Math.round((newOffset - offset) / moveSpeed);
        offset = newOffset;
        layoutItems(recycler, state);
        return consumed;
    }

    /**
     * Lays out the middle item, then its neighbours on both sides as far as the view reaches.
     * The items are spaced by the middle one's width, so they are taken to be equally wide.
     */
    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int center = interval == 0 ? 0 : Math.round(offset / interval);
        float middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        layoutItem(recycler, center, middle, count);
        interval = itemWidth + itemSpace;
        // An item with no width leaves no row to fill.
        if (interval > 0) {
            for (int k = center - 1; middle + k * interval - offset + itemWidth / 2f > 0; k--) {
                if (!infinite && k < 0) {
                    break;
                }
                layoutItem(recycler, k, middle, count);
            }
            for (int k = center + 1; middle + k * interval - offset - itemWidth / 2f < getWidth(); k++) {
                if (!infinite && k >= count) {
                    break;
                }
                layoutItem(recycler, k, middle, count);
            }
        }

        // Whatever was on screen before and is no longer needed goes back to the pool.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /** Lays out item k of the row (any whole number when infinite) around its place in the row. */
    private void layoutItem(RecyclerView.Recycler recycler, int k, float middle, int count) {
        View view = recycler.getViewForPosition((k % count + count) % count);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(view);
        int height = getDecoratedMeasuredHeight(view);
        int left = Math.round(middle + k * (float) interval - offset - itemWidth / 2f);
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + height);
        setItemViewProperty(view, interval == 0 ? 0 : (k * interval - offset) / interval);
    }

    /** The adapter position of the item nearest the middle. */
    public int getCurrentPosition() {
        if (getItemCount() == 0 || interval == 0) {
            return 0;
        }
        int count = getItemCount();
        return (Math.round(offset / interval) % count + count) % count;
    }

    /** The scroll that brings the item nearest the middle right into it. */
    public int getOffsetToCenter() {
        if (interval == 0) {
            return 0;
        }
        return Math.round((Math.round(offset / interval) * interval - offset) / moveSpeed);
    }

    /** The scroll that brings the item at this adapter position into the middle. */
    public int getOffsetToPosition(int position) {
        if (interval == 0) {
            return 0;
        }
        int center = Math.round(offset / interval);
        int k = center - getCurrentPosition() + position;
        return Math.round((k * interval - offset) / moveSpeed);
    }

    /**
     * In item widths, so each item counts as one width; when infinite it runs from half an item
     * before the first one to half an item after the last and then starts again.
     */
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        if (interval == 0 || state.getItemCount() == 0) {
            return 0;
        }
        float position = offset / interval;
        if (infinite) {
            int count = state.getItemCount();
            position = ((position + 0.5f) % count + count) % count - 0.5f;
        }
        return Math.round(position * itemWidth);
    }

    /**
     * Once the row stops with an item in the middle, that item counts as selected. If it stops in
     * between, the snap helper moves it on and it settles after that.
     */
    @Override
    public void onScrollStateChanged(int state) {
        if (onPageChangeListener == null) {
            return;
        }
        onPageChangeListener.onPageScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && getOffsetToCenter() == 0) {
            onPageChangeListener.onPageSelected(getCurrentPosition());
        }
    }
}
