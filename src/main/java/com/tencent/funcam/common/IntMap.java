package com.tencent.funcam.common;

import android.util.SparseArray;

/**
 * Map from int keys to values, kept in ascending key order (keyAt follows that order).
 */
public class IntMap<V> extends SparseArray<V> {
}
