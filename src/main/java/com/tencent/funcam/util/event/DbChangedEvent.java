package com.tencent.funcam.util.event;

/**
 * Posted on the UiEventBus whenever the stored materials change.
 */
public class DbChangedEvent {
}
