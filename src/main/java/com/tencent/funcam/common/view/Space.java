package com.tencent.funcam.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * An empty view that takes no room and draws nothing.
 */
public class Space extends View {

    public Space(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
