/*
 * Adds horizontal spacing to one RecyclerView item only.
 */
package com.jd.lib.icssdk.v2.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HorizontalItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        // Only position 1, the second item, gets space pixels on both its left and right; every
        // other item gets none.
        if (itemPosition == 1) {
            outRect.left = space;
            outRect.right = space;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
