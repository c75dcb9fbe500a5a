/* Stands in for the ttpic render engine's beauty parameters: a plain stand-in, values by type. */
package com.tencent.ttpic.filter;

import android.util.SparseIntArray;

public class BeautyParam {
    private final SparseIntArray values = new SparseIntArray();

    public void setValue(int type, int value) {
        values.put(type, value);
    }

    public int getValue(int type) {
        return values.get(type);
    }
}
