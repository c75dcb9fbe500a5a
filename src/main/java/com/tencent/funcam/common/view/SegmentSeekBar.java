/*
 * Turns a SeekBar into a picker of discrete segments. layoutSegments gives each segment an x
 * position, and each onDraw with two or more segments moves the thumb onto one of them and marks
 * it selected. The target comes from setSelection while hasSelection holds; once a touch clears
 * that flag, it comes from the thumb position the SeekBar left, snapped to a segment. There are
 * two layouts, evenly spaced slots or segments spaced by their own radii and margins. Snapped
 * choices reach the item click listener through onSegmentSelected.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SegmentSeekBar extends SeekBar {
  private List<Segment> segments = new ArrayList<>();
  private SegmentThumbDrawable thumb;
  private AdapterView.OnItemClickListener itemClickListener;
  private SegmentStyle style;
  private Segment selectedSegment = null;
  private boolean hasSelection = false;
  private boolean showThumb = true;

  public SegmentSeekBar(Context context) {
    this(context, null);
  }

  public SegmentSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Starting with an empty list and the default style ensures thumb and style are set before any
    // layout or draw.
    setSegments(segments, new SegmentStyle());

    setPadding(0, 0, 0, 0);
  }

  /**
   * Bounds are checked against the list size, but the match uses the index assigned by
   * layoutSegments, which equals list position. The listener is not called for this choice.
   */
  public void setSelection(int i) {
    if (i < 0 || i >= segments.size()) {
      throw new IllegalArgumentException("Position is out of bounds:" + i);
    }
    for (Segment segment : segments) {
      if (segment.index == i) {
        segment.selected = true;
      } else {
        segment.selected = false;
      }
    }
    hasSelection = true;
    invalidate();
  }

  public int getSelectedPosition() {
    for (int i = 0; i < segments.size(); i++) {
      if (segments.get(i).selected) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The caller's list itself is kept, and null leaves the view with no segments. An earlier list
   * is let go, not cleared.
   */
  public void setSegments(List<Segment> segments, SegmentStyle style) {
    this.style = style;
    this.segments = new ArrayList<>();
    if (segments != null) {
      this.segments = segments;
    }

    // layoutSegments runs after this because it reads both the new style and this thumb.
    thumb = new SegmentThumbDrawable(style.thumbWidth, style.showLabel, style.thumbColor);
    setThumb(thumb);

    SegmentProgressDrawable progressDrawable = new SegmentProgressDrawable(getProgressDrawable(), segments, style);
    setProgressDrawable(progressDrawable);

    layoutSegments();

    invalidate();
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setShowThumb(boolean show) {
    showThumb = show;
    invalidate();
  }

  /**
   * Any touch drops a setSelection choice, so the next draw snaps from where the user dragged. On
   * devices whose Build.PRODUCT has the prefix tested by isMeizu, a handled ACTION_UP is also
   * passed to AbsSeekBar's private trackTouchEvent through reflection. Any failure there is
   * swallowed, and the normal result is returned.
   */
  @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
    hasSelection = false;
    boolean handled = super.onTouchEvent(event);
    if (isMeizu() && handled) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        try {
          Method trackTouchEvent = AbsSeekBar.class.getDeclaredMethod("trackTouchEvent", MotionEvent.class);
          trackTouchEvent.setAccessible(true);
          trackTouchEvent.invoke(this, event);
        } catch (Exception ignored) {
        }
      }
    }
    return handled;
  }

  @Override public void setThumb(Drawable thumb) {
    if (thumb instanceof SegmentThumbDrawable) {
      this.thumb = (SegmentThumbDrawable) thumb;
    }
    super.setThumb(thumb);
  }

  @Override protected void onDraw(@NonNull Canvas canvas) {
    // At least two segments are needed because the even layout measures its slot from the first
    // two.
    if (thumb != null && segments.size() > 1) {
      if (hasSelection) {
        if (style.evenlySpaced) {
          for (Segment segment : segments) {
            if (segment.selected) {
              // Collapsing the bounds to zero width at segment.x makes centerX equal that x.
              Rect bounds = thumb.copyBounds();

              bounds.right = (int) segment.x;
              bounds.left = (int) segment.x;
              thumb.setBounds(bounds);
              break;
            }
          }
        } else {
          // In the sized layout, selection is also shown by colour: the chosen segment takes the
          // thumb colour, or the unselected colour when the thumb is hidden.
          for (Segment segment : segments) {
            if (segment.selected) {
              if (showThumb) {
                segment.color = style.thumbColor;
              } else {
                segment.color = style.unselectedColor;
              }
              Rect bounds = thumb.copyBounds();

              bounds.left = (int) segment.x;
              bounds.right = (int) segment.x;
              thumb.setBounds(bounds);
            } else {
              segment.color = style.unselectedColor;
            }
          }
        }
      } else {
        if (style.evenlySpaced) {
          float itemWidth = segments.get(1).x - segments.get(0).x;
          Rect bounds = thumb.copyBounds();
          // A thumb centre beyond the last segment snaps to the last one.
          if ((segments.get(segments.size() - 1).x - bounds.centerX()) < 0) {
            bounds.right = (int) segments.get(segments.size() - 1).x;
            bounds.left = (int) segments.get(segments.size() - 1).x;
            thumb.setBounds(bounds);

            for (Segment segment : segments) {
              segment.selected = false;
            }
            segments.get(segments.size() - 1).selected = true;
            onSegmentSelected(segments.get(segments.size() - 1));
          } else {
            for (int i = 0; i < segments.size(); i++) {
              // Each segment within half a slot of the thumb centre is selected. Example: with x
              // at 10, 110 and 210 (slot 100) and the centre at 140, |110 - 140| = 30 is within
              // 50, so segment 1 is selected.
              if (Math.abs(segments.get(i).x - bounds.centerX()) <= itemWidth / 2) {
                bounds.right = (int) segments.get(i).x;
                bounds.left = (int) segments.get(i).x;
                thumb.setBounds(bounds);

                segments.get(i).selected = true;
                onSegmentSelected(segments.get(i));
              } else {
                segments.get(i).selected = false;
              }
            }
          }
        } else {
          Rect bounds = thumb.copyBounds();
          float min = Float.MAX_VALUE;
          int selected = 0;
          // The nearest segment wins, and because the test is <=, a tie goes to the later one.
          // Example: with x at 15, 99 and 185 and the centre at 142, the distances are 127, 57 and
          // 43, so segment 2 wins.
          for (int i = 0; i < segments.size(); i++) {
            segments.get(i).selected = false;
            segments.get(i).color = style.unselectedColor;

            float distance = Math.abs(segments.get(i).x - bounds.centerX());
            if (distance <= min) {
              min = distance;
              selected = i;
            }
          }
          if (showThumb) {
            segments.get(selected).color = style.thumbColor;
          } else {
            segments.get(selected).color = style.unselectedColor;
          }
          bounds.left = (int) (segments.get(selected).x);
          bounds.right = (int) (segments.get(selected).x);
          thumb.setBounds(bounds);

          segments.get(selected).selected = true;
          onSegmentSelected(segments.get(selected));
        }
      }
    }
    super.onDraw(canvas);
  }

  /**
   * Height is the larger of the progress drawable and the thumb, or in the sized layout the last
   * segment's diameter. Padding is added before resolveSize applies the parent's limits.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int height = 0;

    Drawable progressDrawable = getProgressDrawable();
    if (style.evenlySpaced) {
      int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
      if (progressDrawable != null) {
        width = progressDrawable.getIntrinsicWidth();
        height = Math.max(thumbHeight, progressDrawable.getIntrinsicHeight());
      }
    } else {
      if (progressDrawable != null && segments != null && segments.size() > 0) {
        width = progressDrawable.getIntrinsicWidth();
        height = (int) Math.max(segments.get(segments.size() - 1).radius * 2, progressDrawable.getIntrinsicHeight());
      }
    }

    width += getPaddingLeft() + getPaddingRight();
    height += getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    layoutSegments();
  }

  private void layoutSegments() {
    if (style.evenlySpaced) {
      int index = 0;
      // The slot is (width - 2 * thumb radius) / (n - 1), and x is the radius plus index times the
      // slot, cut to an int. Example: width 220, radius 10 and three segments give a slot of 100
      // and x at 10, 110 and 210.
      float itemWidth = (getWidth() - thumb.getRadius() * 2.0f) / (segments.size() - 1);
      for (Segment segment : segments) {
        segment.index = index;
        segment.x = (int) (thumb.getRadius() + segment.index * itemWidth);
        segment.radius = style.spacing;
        index++;
      }
    } else {
      // The first segment sits at 10 plus its radius. totalShift equals (n - 1)(n - 2), each later
      // gap gains 2 more pixels, and offset splits the width left after margins, diameters and
      // shift over n - 1 gaps. Example: width 200 and three segments of radius 5 and margin 10
      // give offset 74 and x at 15, 99 and 185.
      thumb.setRadius(0);

      float totalRadius = 0;
      for (Segment segment : segments) {
        totalRadius += segment.radius * 2;
      }
      float lastX = 10;
      int index = 0;
      for (int i = 0; i < segments.size(); i++) {
        Segment segment = segments.get(i);
        segment.index = index;
        if (i == 0) {
          segment.x = lastX + segment.radius;
        } else {
          int totalShift = (segments.size() - 1) * 2 * (segments.size() - 2) / 2;
          float offset = (getWidth() - 2 * segment.margin - totalRadius - totalShift) / (segments.size() - 1);
          segment.x = lastX + segment.radius + offset + (i - 1) * 2;
        }
        lastX = segment.x + segment.radius;
        index++;
      }
    }
  }

  /**
   * Segment.equals compares index only, so redrawing the same segment is not reported again. The
   * listener gets null as parent, this bar as view, and the index as both position and id.
   */
  private void onSegmentSelected(@NonNull Segment segment) {
    if (!segment.equals(selectedSegment)) {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(null, this, segment.index, segment.index);
      }
      selectedSegment = segment;
    }
  }

  private boolean isMeizu() {
    return (Build.PRODUCT != null) && (Build.PRODUCT.startsWith("meizu_"));
  }

  /**
   * Settings read by layout, drawing and the thumb and progress drawables; evenlySpaced chooses
   * the layout mode.
   */
  public static class SegmentStyle {
    public boolean evenlySpaced = true;
    public boolean showLabel = false;
    public float thumbWidth = 20;
    public int thumbColor = Color.BLACK;

    public float segmentRadius = 8;
    public int trackColor = Color.LTGRAY;
    public float spacing = 14;
    public int unselectedColor = Color.LTGRAY;
    public boolean inverted = false;
    public float scale = 1.25f;
  }

  /**
   * index and x are written by layoutSegments, which also overwrites radius with style.spacing in
   * the even layout. Equality is by index alone.
   */
  public static class Segment {
    public int index;
    public float x;
    public int color = Color.BLACK;
    public boolean selected = false;
    public float radius = 1;
    public float margin = 10;

    @Override public boolean equals(Object o) {
      return o instanceof Segment && ((Segment) o).index == index;
    }
  }
}
