package com.melrolin.virtualdock.ui;

import java.util.EventObject;

/**
 * Identifies a zoom event, holding a zoom value and a scale.
 */
public class ZoomEvent extends EventObject 
{
    private static final long serialVersionUID = 4150282953066062503L;
    private int value;
    /**
     * Defaults to 100 when the two-argument constructor is used.
     */
    private int scale = 100;

    /**
     * Creates a <code>ZoomEvent</code> object and holds the specified value
     * with a scale of 100.
     * 
     * @param newSource the source of the event
     * @param newValue the newValue
     */
    public ZoomEvent(Object newSource, int newValue)
    {
        // A scale of 100 lets the value be read as a percentage, e.g. value 150 for 1.5x.
        this(newSource, newValue, 100);
    }

    /**
     * Creates a <code>ZoomEvent</code> object which holds the specified value
     * and scale.
     * 
     * @param newSource the source of the event
     * @param newValue the event value
     * @param newScale the event scale
     */
    public ZoomEvent(Object newSource, int newValue, int newScale)
    {
        // EventObject requires a non-null source.
        super(newSource);
        this.value  = newValue;
        this.scale = newScale;
    }

    /**
     * Gets the scale held with this <code>ZoomEvent</code> object.
     * 
     * @return The scale.
     */
    public final int getScale()
    {
        return scale;
    }

    /**
     * Gets the value held with this <code>ZoomEvent</code> object.
     * 
     * @return The value.
     */
    public final int getValue()
    {
        return value;
    }
}
