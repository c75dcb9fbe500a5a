package com.tencent.funcam.util.graphics.path;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A path with the paint it is drawn with.
 */
public class PaintedPath {
    public Path path;
    public Paint paint;
}
