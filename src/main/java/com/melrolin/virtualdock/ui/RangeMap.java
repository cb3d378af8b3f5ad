package com.melrolin.virtualdock.ui;

import java.awt.Rectangle;

/**
 * One row band of a RegionMap: its top and bottom and the column ranges in it.
 */
class RangeMap
{
    /**
     * top and bottom are pixel rows of the band; a range's rectangle gets height bottom - top.
     */
    private int     top;
    private int     bottom;
    /**
     * Null until setRanges is called, which findRange treats as no range holding any x.
     */
    private Range[] ranges;

    /**
     * Finds the range holding x. Slots never filled by an X line are skipped; the first match
     * wins.
     */
    private Range findRange(int x)
    {
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                if (ranges[i] != null && ranges[i].contains(x))
                    return ranges[i];
            }
        }
        return null;
    }

    /**
     * Gets the bounds of the range holding x within this row band.
     * 
     * @param x The x coordinate.
     * 
     * @return The rectangle of that range, or null when no range holds x.
     */
    public final Rectangle getRangeBounds(int x)
    {
        Range range = findRange(x);
        if (range == null)
            return null;
        // Width is high minus low, height bottom minus top; low 10, high 30, top 5, bottom 20
        // gives Rectangle(10, 5, 20, 15).
        return new Rectangle(Range.getLow(range), top,
                             Range.getHigh(range) - Range.getLow(range), bottom - top);
    }

    /**
     * Gets the value stored for the range holding x.
     * 
     * @param x    The x coordinate.
     * @param useSecondValue True for the second value, false for the first.
     * 
     * @return The value, or 0 when no range holds x.
     */
    public final int getValueAt(int x, boolean useSecondValue)
    {
        Range range = findRange(x);
        if (range == null)
            return 0;
        // A miss also returns 0, so a stored 0 cannot be told apart from no range here.
        return useSecondValue ? Range.getSecondValue(range) : Range.getFirstValue(range);
    }

    /**
     * Package-level accessors for code that builds the map; setRanges keeps the array it is given,
     * so later changes to that array show through.
     */
    static final void setTop(RangeMap map, int top)
    {
        map.top = top;
    }

    static final int getTop(RangeMap map)
    {
        return map.top;
    }

    static final void setBottom(RangeMap map, int bottom)
    {
        map.bottom = bottom;
    }

    static final int getBottom(RangeMap map)
    {
        return map.bottom;
    }

    static final void setRanges(RangeMap map, Range[] ranges)
    {
        map.ranges = ranges;
    }

    static final Range[] getRanges(RangeMap map)
    {
        return map.ranges;
    }
}
