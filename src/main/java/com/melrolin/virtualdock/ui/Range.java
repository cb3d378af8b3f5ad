package com.melrolin.virtualdock.ui;

/**
 * One column of a row band in a RegionMap: its left and right ends and the two values stored
 * for it.
 */
class Range
{
    private int low;
    private int high;
    private int firstValue;
    private int secondValue;

    /**
     * True when x lies between the two ends, both inclusive.
     */
    final boolean contains(int x)
    {
        // Both ends are inclusive: low 10 and high 20 contain both 10 and 20. When low is greater
        // than high, nothing is contained.
        return low <= x && x <= high;
    }

    /**
     * The setters do not check that low stays at or below high.
     */
    static final void setLow(Range range, int low)
    {
        range.low = low;
    }

    static final int getLow(Range range)
    {
        return range.low;
    }

    static final void setHigh(Range range, int high)
    {
        range.high = high;
    }

    static final int getHigh(Range range)
    {
        return range.high;
    }

    static final void setFirstValue(Range range, int value)
    {
        range.firstValue = value;
    }

    static final int getFirstValue(Range range)
    {
        return range.firstValue;
    }

    static final void setSecondValue(Range range, int value)
    {
        range.secondValue = value;
    }

    static final int getSecondValue(Range range)
    {
        return range.secondValue;
    }
}
