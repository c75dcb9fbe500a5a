/*
 * Shows a blurred copy of an image as a full-size background. initView loads the image at imageUri
 * and adds a centre-cropped ImageView on black. After the first layout it calls applyBlur, which
 * shrinks the bitmap to a third in renderBlur, blurs it with BlurUtil and sets the result on the
 * ImageView. Only the one-argument constructor calls initView.
 */
package com.tencent.funcam.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.funcam.util.AppContext;

import java.io.InputStream;

public class FontEditView extends RelativeLayout {

    View rootView;
    Bitmap sourceBitmap;
    Bitmap blurBitmap;
    public Uri imageUri;
    ImageView imageView;

    public FontEditView(Context context) {
        super(context);
        initView();
    }

    public FontEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * imageUri is read during this call and, if no image came of it, again at the first layout, so
     * a uri set after the constructor ran this still loads. Load failures are swallowed and leave
     * sourceBitmap null, which applyBlur checks.
     */
    public void initView() {
        rootView = this;
        try {
            sourceBitmap = loadBitmap();
        } catch (Exception e) {

        }

        imageView = new ImageView(AppContext.getContext());
        RelativeLayout.LayoutParams params =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.BLACK);
        addView(imageView, params);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the blur runs once, after the first
                // layout, and not after every later layout.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                applyBlur();
            }
        });
    }

    /**
     * Opens imageUri through the content resolver and decodes it at full size. Any exception while
     * opening or decoding yields null, and try-with-resources closes the stream.
     */
    public Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try (InputStream in = AppContext.getContext().getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {

        }
        return bitmap;
    }

    private void applyBlur() {
        if (sourceBitmap == null) {
            sourceBitmap = loadBitmap();
        }
        // nothing to blur when the source image could not be loaded
        if (sourceBitmap == null) {
            return;
        }
        renderBlur(sourceBitmap, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    private void renderBlur(Bitmap bmp, View overlayingView) {
        long start = System.currentTimeMillis();
        int ratio = 3;
        // Worked example: a 900 x 600 bitmap gives a 300 x 200 overlay, and integer division drops
        // any remainder.
        int overlayWidth = bmp.getWidth() / ratio;
        int overlayHeight = bmp.getHeight() / ratio;

        Bitmap overlay = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The translate is applied before the scale, so the view's left and top are divided by
        // ratio to express the shift in overlay pixels. The scale of one third then fits the whole
        // bitmap into the overlay, offset by the view's position.
        canvas.translate(-overlayingView.getLeft() / (float) ratio, -overlayingView.getTop() / (float) ratio);
        canvas.scale(1 / (float) ratio, 1 / (float) ratio);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale before the blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bmp, 0, 0, paint);
        blurBitmap = BlurUtil.blur(overlay, 30, true);
        // The result is shown only if it exists and has not been recycled; otherwise the ImageView
        // keeps its previous content.
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            imageView.setImageBitmap(blurBitmap);
        }
        long end = System.currentTimeMillis();
        long blurTime = end - start;
    }
}
