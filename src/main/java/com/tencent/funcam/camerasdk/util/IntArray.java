package com.tencent.funcam.camerasdk.util;

/**
 * A growable list of ints.
 */
public class IntArray {
    private static final int INIT_CAPACITY = 8;

    private int[] data = new int[INIT_CAPACITY];
    private int size = 0;

    public void add(int value) {
        if (data.length == size) {
            int[] grown = new int[size + size];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        data[size++] = value;
    }

    public int size() {
        return size;
    }

    /**
     * Copies the values into dest when it is large enough, otherwise into a new array.
     */
    public int[] toArray(int[] dest) {
        if (dest == null || dest.length < size) {
            dest = new int[size];
        }
        System.arraycopy(data, 0, dest, 0, size);
        return dest;
    }
}
