package com.tencent.funcam.util.event;

/**
 * Posted (sticky) on UiEventBus when the camera screen has written the shown picture to a file.
 */
public class FastPicSavedEvent {
    public final String path;

    public FastPicSavedEvent(String path) {
        this.path = path;
    }
}
