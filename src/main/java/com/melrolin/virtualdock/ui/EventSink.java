package com.melrolin.virtualdock.ui;

/**
 * Receives status events (battery, radio, calls) from the handheld.
 */
public interface EventSink
{
    /**
     * @param id the event id, e.g. "battery.level"
     * @param code the kind of data: 0 Integer, 1 Boolean, 2 String
     * @param data the value
     */
    void onEvent(String id, int code, Object data);
}
