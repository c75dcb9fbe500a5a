/*
 * GridView that, when expanded, measures itself tall enough to show every row instead of
 * scrolling, and that can be told to ignore touches. setExpanded only stores the flag, so it takes
 * effect on the next measure pass.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView{

    boolean expanded = false;
    boolean ignoreClick;
    public ExpandableHeightGridView(Context context) {
        super(context);

    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the full measured height into the layout params makes later layout passes
            // use it instead of the height originally requested.
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While ignoring, every event is intercepted so no item view gets it, and onTouchEvent
        // then returns false, so the grid does not consume it either and the gesture passes back
        // to the parent.
        return ignoreClick || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !ignoreClick && super.onTouchEvent(event);
    }

    public void setIgnoreClickEvent(boolean ignore){
        ignoreClick = ignore;
    }

}
