/*
 * Base for camera settings built from XML attributes: the constructor reads a key from the
 * CameraPreference styleable, and each subclass supplies invalidate to drop whatever cached state
 * it holds.
 */
package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tencent.funcam.R;

public abstract class CameraPreference {
    private final Context context;
    private final String key;

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public CameraPreference(Context context, AttributeSet attrs) {
        this.context = context;
        // The key is null when the attribute is absent, and recycle must come after the last read
        // because the array may not be used afterwards.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        this.key = attributes.getString(R.styleable.CameraPreference_key);
        attributes.recycle();
    }

    public String getKey() {
        return this.key;
    }

    public abstract void invalidate();
}
