/*
 * A LinearLayoutManager whose smooth scroll computes the pixel distance to the target item itself
 * and hands it to RecyclerView.smoothScrollBy. The distance assumes every item has the size of the
 * first attached child plus a fixed itemSpacing gap. Orientation decides whether heights and tops
 * or widths and lefts are used.
 */
package com.tencent.funcam.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private int itemSpacing;
    private final long scrollDuration;

    public SmoothScrollLinearLayoutManager(Context context, int itemSpacing, long duration) {
        super(context);
        this.itemSpacing = itemSpacing;
        this.scrollDuration = duration;
    }

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int itemSpacing, long duration) {
        super(context, orientation, reverseLayout);
        this.itemSpacing = itemSpacing;
        this.scrollDuration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        boolean isVertical = getOrientation() == LinearLayoutManager.VERTICAL;
        // Needs at least one attached child, because its size and offset are the basis for the
        // whole distance.
        View firstChildView = recyclerView.getChildAt(0);
        int itemHeight = isVertical ? firstChildView.getHeight() : firstChildView.getWidth();
        int currentPosition = isVertical ? firstChildView.getTop() : firstChildView.getLeft();
        // Example, vertical: first child top -30, height 200, spacing 10, first visible 2, target
        // 5 gives -30 + 210 * 3 = 600 px down. A target above the first visible item gives a
        // negative, upward amount.
        int amount = currentPosition + (itemHeight + itemSpacing) * (position - findFirstVisibleItemPosition());

        if (isVertical){
            recyclerView.smoothScrollBy(0, amount);
        } else {
            recyclerView.smoothScrollBy(amount, 0);
        }
    }
}
