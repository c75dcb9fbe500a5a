/*
 * SurfaceView for the camera preview. It places its surface in the media overlay layer, above
 * other surface views in the window, and gives its holder the push-buffers type that older
 * platform camera previews required.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class PreviewSurfaceView extends SurfaceView {
    public PreviewSurfaceView(Context c, AttributeSet attrs) {
        super(c, attrs);
        setZOrderMediaOverlay(true);
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // 设置 SurfaceView 宽高为同一尺寸
    private void setLayoutSize(int size) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // Layout parameters are reassigned only when a dimension differs, so an unchanged size
        // requests no new layout.
        if (layoutParams.width != size || layoutParams.height != size) {
            layoutParams.width = size;
            layoutParams.height = size;
            setLayoutParams(layoutParams);
        }
    }
}
