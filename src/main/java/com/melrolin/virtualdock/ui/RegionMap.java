package com.melrolin.virtualdock.ui;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Map of screen regions, loaded from a text resource.
 */
public class RegionMap
{
    /**
     * Rectangles for zones 0-4. They are filled only when the layout variant is 1 and stay null
     * otherwise.
     */
    private Rectangle     regionA;
    private Rectangle     regionB;
    private Rectangle     regionC;
    private Rectangle     regionD;
    private Rectangle     regionE;
    private int           currentMode = 0;
    private RangeMap[]    rangeMaps = null;
    private int           layoutVariant = 0;


    /**
     * Loads the regions immediately. The resource is looked up as "resource/<name>" relative to
     * this class.
     */
    public RegionMap(String resource)
    {
        loadRegions(resource);
    }

    /**
     * Sets the current mode.
     * 
     * @param currentMode The mode.
     */
    public final void setCurrentMode(int currentMode)
    {
        this.currentMode = currentMode;
    }

    /**
     * Gets the current mode.
     * 
     * @return The current mode.
     */
    public final int getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Line format: "R count variant" must come first; then "Y top height columns", each followed
     * by its "X left width [zone]" lines. Lines with an unknown or missing first token are
     * ignored.
     */
    private void loadRegions(String resource)
    {
        InputStream stream = getClass().getResourceAsStream("resource/" + resource);
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));

        String line = null;
        int rowIndex = -1, columnIndex = 0;

        try {
            line = in.readLine();
            while (line != null) {
                StringTokenizer toks = new StringTokenizer(line);
                if (toks.hasMoreTokens()) {
                    String key = toks.nextToken();
                    // Each Y line starts a new row band. Its X lines fill the column array in
                    // order.
                    if (key.equals("Y")) {
                        rowIndex++;
                        columnIndex = 0;
                        RangeMap row = new RangeMap();
                        RangeMap.setTop(row, (new Integer(toks.nextToken())).intValue());        			// top
                        // bottom = top + height. Example: top 10, height 20 gives bottom 30. The
                        // lookups treat bottom as inclusive.
                        RangeMap.setBottom(row, RangeMap.getTop(row) + (new Integer(toks.nextToken())).intValue()); 	// height
                        // The declared column count fixes the array size. More X lines than
                        // declared overflow it.
                        RangeMap.setRanges(row, new Range[(new Integer(toks.nextToken())).intValue()]);  		// columns
                        rangeMaps[rowIndex] = row;
                    } else if (key.equals("X")) {
                        Range column = new Range();
                        Range.setLow(column, (new Integer(toks.nextToken())).intValue());         // left
                        Range.setHigh(column, Range.getLow(column) + (new Integer(toks.nextToken())).intValue());	// width
                        // If we're getting layout variant 1, grab the data right away
                        if (layoutVariant == 1) {
                            // The zone token has a two-character prefix that is skipped, then is
                            // read as hex. Example: "0x00020005" gives first value 2 (regionC) and
                            // second value 5.
                            String zoneName = toks.nextToken().substring(2);
                            int zone = Integer.parseInt(zoneName, 16);
                            Range.setFirstValue(column, (zone >> 16) & 0xffff);
                            Range.setSecondValue(column, (zone & 0xffff));
                            switch (Range.getFirstValue(column)) {
                                case 0: regionA = toRectangle(rowIndex, column); break;
                                case 1: regionB = toRectangle(rowIndex, column); break;
                                case 2: regionC = toRectangle(rowIndex, column); break;
                                case 3: regionD = toRectangle(rowIndex, column); break;
                                case 4: regionE = toRectangle(rowIndex, column); break;
                            }
                        }  
                        // Needs a preceding Y line, and a preceding R line to allocate rangeMaps.
                        RangeMap.getRanges(rangeMaps[rowIndex])[columnIndex++] = column;
                    } else if (key.equals("R")) {
                        // Resets the row index, so the following Y lines fill the new array from
                        // slot 0.
                        rangeMaps = new RangeMap[(new Integer(toks.nextToken())).intValue()];   		// regions
                        layoutVariant = (new Integer(toks.nextToken())).intValue();		// layout
                        rowIndex = -1;
                    }
                }

                line = in.readLine();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                in.close();
                stream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    private Rectangle toRectangle(int rowIndex, Range range)
    {
        // Width and height are derived from the stored ends. Example: low 5, high 25 gives width
        // 20.
        return new Rectangle(Range.getLow(range),
                             RangeMap.getTop(rangeMaps[rowIndex]),
                             Range.getHigh(range) - Range.getLow(range),
                             RangeMap.getBottom(rangeMaps[rowIndex]) - RangeMap.getTop(rangeMaps[rowIndex]));
    }

    /**
     * Gets the layout variant read from the resource.
     * 
     * @return The layout variant.
     */
    public final int getLayoutVariant()
    {
        return layoutVariant;
    }

    /**
     * Gets the defined region rectangles according to zones 0 to 4.
     * 
     * @param zone The zone.
     * 
     * @return The rectangle defining the zone on the screen.
     */
    public final Rectangle getRegion(int zone)
    {
        // Returns null for zones outside 0-4 or zones never defined.
        Rectangle rect = null;
        switch (zone) {
        case  0:       
            rect = regionA;
            break;
        case  1:       
            rect = regionB;
            break;
        case  2:       
            rect = regionC;
            break;
        case  3:       
            rect = regionD;
            break;
        case  4:       
            rect = regionE;
            break;
        }
        return rect;
    }

    /**
     * Finds the zone that the pixel defined by x,y belongs to and returns
     * its boundaries as a rectangle.
     * 
     * @param x The x coordinate of the pixel.
     * @param y The y coordinate of the pixel.
     * 
     * @return The rectangle representing the zone to which the pixel belongs.
     */
    public final Rectangle findRegion(int x, int y)
    {
        Rectangle region = null;
        // Null when no R line was read, in which case findRegion returns null.
        if (rangeMaps != null) {
            // The first row band containing y wins, so file order matters where bands share an
            // edge.
            for (int i = 0; i < rangeMaps.length; i++) {
                RangeMap row = rangeMaps[i];
                if (RangeMap.getTop(row) <= y && RangeMap.getBottom(row) >= y) {
                    region = row.getRangeBounds(x);
                    break;
                }
            }
        }
        return region;
    }

    /**
     * Finds the row containing y and returns the value stored for x in it,
     * or 0 if no row matches.
     */
    public final int findValue(int x, int y, boolean useSecondValue)
    {
        int value = 0;
        // Without any row band, or with no band containing y, the result is 0.
        if (rangeMaps != null) {
            for (int i = 0; i < rangeMaps.length; i++) {
                RangeMap row = rangeMaps[i];
                if (RangeMap.getTop(row) <= y && RangeMap.getBottom(row) >= y) {
                    value = row.getValueAt(x, useSecondValue);
                    break;
                }
            }
        }
        return value;
    }
}
