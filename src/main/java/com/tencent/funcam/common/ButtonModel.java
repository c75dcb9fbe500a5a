package com.tencent.funcam.common;

/**
 * One button of a RecyclerButtonView. An id of -1 means "not set": the view then uses the
 * button's position as its id.
 */
public class ButtonModel {
    public int id = -1;
    public String flagId;
    public String title;
    public int iconResId;
    public int backgroundResId;
    public Object tag;
    // Indicator state from ButtonStateManager: 1 red dot, 2 new, 3 hot, anything else none.
    public int state;
    public boolean badgeVisible;
}
