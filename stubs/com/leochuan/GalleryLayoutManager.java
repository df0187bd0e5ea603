// Stand-in for the ViewPagerLayoutManager library's GalleryLayoutManager: a row of items (see
// ViewPagerLayoutManager) in which the items beside the middle one turn about their vertical axis,
// like pictures hung along the walls of a gallery.
package com.leochuan;

import android.content.Context;
import android.view.View;

public class GalleryLayoutManager extends ViewPagerLayoutManager {

    // How far an item one place or more away from the middle is turned.
    private static final float MAX_ROTATION = 30f;

    private boolean flipRotate = false;
    private boolean rotateFromEdge = false;

    public GalleryLayoutManager(Context context, int itemSpace, int orientation) {
        super(orientation, itemSpace);
    }

    /** Turns the side items the other way. */
    public void setFlipRotate(boolean flipRotate) {
        this.flipRotate = flipRotate;
        requestLayout();
    }

    /** Turns each side item about its edge nearest the middle instead of about its centre. */
    public void setRotateFromEdge(boolean rotateFromEdge) {
        this.rotateFromEdge = rotateFromEdge;
        requestLayout();
    }

    @Override
    protected void setItemViewProperty(View itemView, float distance) {
        float rotation = Math.max(-1f, Math.min(1f, distance)) * MAX_ROTATION;
        itemView.setRotationY(flipRotate ? -rotation : rotation);
        if (rotateFromEdge && distance > 0) {
            itemView.setPivotX(0);
        } else if (rotateFromEdge && distance < 0) {
            itemView.setPivotX(itemView.getWidth());
        } else {
            itemView.setPivotX(itemView.getWidth() / 2f);
        }
    }
}
