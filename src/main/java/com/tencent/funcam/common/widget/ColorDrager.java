/*
 * Draws a one-row palette of 17 colour swatches and lets the user pick one by touching or dragging
 * across it. onSizeChanged derives the swatch sizes from the view width, and onDraw lays the
 * swatches out left to right and draws the selection over them. onTouchEvent maps the touch x to a
 * palette index with indexAtX. When the index changes, it reports the colour through the callback
 * and moves a separately supplied ColorIndicator above the swatch with showIndicator. The callback
 * must be set before the first touch.
 */
package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.CollectionUtils;

public class ColorDrager extends RelativeLayout {

    /**
     * Order matters: indexes 0 and 1 are the wide swatches and the rest are cells, and the array
     * length feeds the width formula in onSizeChanged.
     */
    public static String[] colorPalette = {
            "#000000",
            "#ffffff",
            "#999999",
            "#703800",
            "#f3382c",
            "#ff852b",
            "#ffbf00",
            "#fff52f",
            "#95ed31",
            "#2cc542",
            "#3fddc1",
            "#00b4fe",
            "#436cff",
            "#7c19c9",
            "#c11cb4",
            "#ff4fad",
            "#ffa68f",

    };
    /**
     * Set in onDraw to the parsed colour of the selected swatch, so after a touch it only holds
     * the new colour once the next draw has run.
     */
    public int selectedColor;
    int viewHeight;
    RectF swatchRect = new RectF();
    // the first two swatches use swatchWidth, the remaining ones cellWidth
    private float swatchWidth;
    float swatchTop;
    private float cellWidth;
    Paint fillPaint = new Paint();
    int gap = 1;
    RectF selectionRect = new RectF();
    RectF highlightRect = new RectF();
    Paint highlightPaint = new Paint();
    private ColorDragCallback dragCallback;
    private String defaultColor = "#24364d";
    private int highlightPadding = 2;
    private int strokeColor = Color.LTGRAY;
    private int borderWidth = 2;
    private ColorIndicator indicator;

    {
        setWillNotDraw(false);
        highlightPaint.setColor(Color.WHITE);
    }

    public ColorDrager(Context context) {
        super(context);
    }

    public ColorDrager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorDrager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The two wide swatches are one and a half cells each, so they, the 15 cells and the 16 gaps
     * fill the width. The swatch row is centred vertically.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // Worked example: with w = 1096 and gap = 1, cellWidth = (1096 - 16) / 18 = 60 and
        // swatchWidth = 90, and 2 * 90 + 15 * 60 + 16 = 1096. The 1f keeps the division in
        // floating point.
        cellWidth = (w - (colorPalette.length - 1) * gap) / (colorPalette.length + 1f);
        swatchWidth = cellWidth * 1.5f;
        swatchTop = (h - getCurrentHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < colorPalette.length; i++) {
            if (i == 0 || i == 1) {
                // The first swatch starts at swatchRect.right. That value is 0 on the first draw
                // and again after the setEmpty at the end of each draw.
                swatchRect.left = swatchRect.right;
                if (i == 1) {
                    swatchRect.left += gap;
                }
                swatchRect.right = swatchRect.left + swatchWidth;
            } else {
                swatchRect.left = swatchRect.right + gap;
                swatchRect.right = swatchRect.left + cellWidth;
            }
            swatchRect.top = swatchTop;
            swatchRect.bottom = swatchRect.top + getCurrentHeight();
            fillPaint.setColor(Color.parseColor(colorPalette[i]));
            canvas.drawRect(swatchRect, fillPaint);
            // The second swatch also gets an outline in strokeColor. The paint is then set back to
            // FILL so that later swatches and the selection are filled.
            if (i == 1) {
                fillPaint.setStrokeWidth(borderWidth);
                fillPaint.setColor(strokeColor);
                fillPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(swatchRect, fillPaint);
                fillPaint.setStyle(Paint.Style.FILL);
            }
        }
        // selectedIndex stays -1 until a touch or a setCurrentColor call. The selection is a
        // square 33 dp on each side, taller than the 25 dp row. It is drawn in the swatch's colour
        // over a rounded highlight that extends highlightPadding beyond it on every side.
        if (selectedIndex != -1 && selectedIndex < colorPalette.length) {
            selectionRect.left = getCurrentColorLeft();
            float currentWidth = getCurrentWidth();
            selectionRect.right = selectionRect.left + currentWidth;
            selectionRect.top = getCurrrentY();
            selectionRect.bottom = selectionRect.top + getCurrentWidth();
            selectedColor = Color.parseColor(colorPalette[selectedIndex]);

            fillPaint.setColor(selectedColor);

            highlightRect.set(selectionRect);
            highlightRect.left -= highlightPadding;
            highlightRect.right += highlightPadding;
            highlightRect.top -= highlightPadding;
            highlightRect.bottom += highlightPadding;

            canvas.drawRoundRect(highlightRect, highlightPadding/2, highlightPadding/2, highlightPaint);
            canvas.drawRect(selectionRect, fillPaint);
        }else{
            if(indicator!=null){
                indicator.setVisibility(INVISIBLE);
            }
        }

        // Resets the running cursor, so the next draw starts again at x = 0.
        swatchRect.setEmpty();
    }


    /**
     * Selects a palette index from code; unlike a touch, it calls neither the callback nor the
     * indicator.
     */
    public void setCurrentColor(int index) {
        this.selectedIndex = index;
        invalidate();
    }


    /**
     * Every case gives the same result, which centres the selection square vertically in the view.
     */
    public float getCurrrentY() {
        float currrentY = 0;
        switch (selectedIndex) {
            case 0:
            case 1:
            default:
                currrentY = (viewHeight - getCurrentWidth()) / 2;
                break;
        }
        return currrentY;
    }

    public float getCurrentHeight() {
        return CollectionUtils.toPixels(AppContext.getContext(), 25.0F);
    }

    public float getCurrentWidth() {
        float width;
        switch (selectedIndex) {
            case 0:
            case 1:
            default:
                width = CollectionUtils.toPixels(AppContext.getContext(), 33.0F);
                break;

        }
        return width;
    }

    /**
     * Worked example with swatchWidth 90, cellWidth 60 and gap 1: index 2 gives 180 + 2 + 0 + 30 -
     * 45 = 167, and index 3 gives 228. Index 1 returns swatchWidth with no gap added.
     */
    public float getCurrentColorLeft() {
        float leftPos;
        if (selectedIndex == 0) {
            leftPos = 0;
        } else if (selectedIndex == 1) {
            leftPos = swatchWidth;
        } else {
            leftPos = swatchWidth * 2 + selectedIndex * gap + cellWidth * (selectedIndex - 2) + cellWidth/2-swatchWidth/2;
        }
        return leftPos;
    }

    private int selectedIndex = -1;
    private int lastIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchedIndex = 0;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedIndex = indexAtX(x);
                break;
            case MotionEvent.ACTION_MOVE:
                touchedIndex = indexAtX(x);
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        // For every action, including ACTION_UP, the index is recomputed from x here, so the
        // values set in the switch are replaced.
        touchedIndex = indexAtX(x);
        selectedIndex = touchedIndex;
        if (lastIndex != selectedIndex) {
            // A touch beyond the last cell makes indexAtX return a value past the end, so the
            // index is clamped to the last colour before it is parsed.
            if (selectedIndex >= colorPalette.length) selectedIndex = colorPalette.length - 1;
            final int selectedColor = Color.parseColor(colorPalette[selectedIndex]);
            float currentColorLeft = getCurrentColorLeft();
            dragCallback.onColorSelected(selectedColor, currentColorLeft);
            if (indicator != null) {
                indicator.setCurrenColor(selectedColor);
                showIndicator(currentColorLeft, 0, getCurrentWidth());
                indicator.setVisibility(VISIBLE);
            }
        }

        // Lifting the finger hides the indicator, even when the same event has just shown it.
        if(event.getAction()==MotionEvent.ACTION_UP){
            if (indicator != null) {
                indicator.setVisibility(INVISIBLE);
            }
        }
        lastIndex = selectedIndex;
        invalidate();
        return true;
    }

    public void showIndicator(float centerX, float centerY, float circleWidth) {
        if (indicator != null) {

            // The first argument receives the swatch's left edge, not a centre. Adding half the
            // square's width and subtracting half the indicator width centres the indicator over
            // the selection square.
            float indicatorLeft = centerX - indicator.indicatorWidth / 2 + circleWidth / 2;
            // The bottom margin is 12 dp minus swatchTop, so a taller view, which places the row
            // lower, gives a smaller margin. The cast below requires the indicator to carry
            // RelativeLayout layout params.
            float indicatorTop = CollectionUtils.toPixels(AppContext.getContext(), 12.0F) - swatchTop;

            LayoutParams params = (LayoutParams) indicator.getLayoutParams();
            params.leftMargin = (int) indicatorLeft;
            params.bottomMargin = (int) indicatorTop;
            indicator.setLayoutParams(params);
            indicator.setVisibility(VISIBLE);
        }
    }


    /**
     * Gaps are ignored here. With swatchWidth 90 and cellWidth 60, x = 200 gives (200 - 180) / 60
     * + 2 = 2.33, which is truncated to 2, and a negative x gives 0.
     */
    public int indexAtX(float x) {
        if (x < swatchWidth) {
            return 0;
        } else if (x < swatchWidth * 2) {
            return 1;
        } else {
            return (int) ((x - swatchWidth * 2) / cellWidth + 2);
        }
    }

    public void setColorDragCallBack(ColorDragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    public void setColorIndicator(ColorIndicator indicator) {
        this.indicator = indicator;
    }


    public interface ColorDragCallback {
        void onColorSelected(int selectedColor, float currentColorLeft);
    }
}
