/*
 * Panel that draws a signal meter of up to five rising bars for a percentage level, or the text
 * OFF when inactive. setLevel and setActive store state and repaint; paint clears the background
 * and picks the bar count from the level.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class SignalBarsPanel extends JPanel
{
    private int         level   = 0;
    private boolean     active  = false;

    //
    // Geometry information...
    //
    private static int barWidth = 4;
    private static int bar1Height = 4;
    private static int bar2Height = 6;
    private static int bar3Height = 8;
    private static int bar4Height = 10;
    private static int maxBarHeight = 12;
    /**
     * Bars are 4 wide with a 1-pixel gap; x advances before each bar, so the first bar starts at
     * 5, not at leftMargin.
     */
    private static int barSpacing = barWidth+1;
    private static int leftMargin = 0;
    
    private static String offText = "OFF";
    
    /**
     * Turn the signal display on or off. If off, it shows the text "OFF".
     * @param on True if signal visualizer is on.
     */
    public final void setActive( boolean on )
    {
        // The level is kept while inactive, so reactivating shows the last level without another
        // setLevel.
        active = on;
        repaint();
    }
    
    /**
     * Set the signal level to the specified percent.
     * 
     * @param level Percent of signal.
     */
    public final void setLevel( int level )
    {
        // No range check: zero or negative levels draw no bars and anything above 100 draws all
        // five.
        this.level = level;
        repaint();
    }
    
    @Override
    public final void paint( Graphics g )
    {
	    int w = 0;
	    int h = 0;
	    
	    Dimension size = getSize();
	    
	    if( size != null )
	    {
	    	w = size.width;
	    	h = size.height;
	    }

	    g.setColor( getBackground() );
	    g.fillRect( 0, 0, w, h );

	    	    
        if( active )
        {
            int x, barY;

	        //
	        // Center the bars vertically.
	        //
	        barY =  (h - maxBarHeight)/2;
	        // barY is the top of the tallest bar, centered vertically: a 20-pixel panel gives
	        // (20-12)/2 = 4.
	        x = leftMargin;
	        
            // Each 20-point step adds a bar: 65 draws four, and 80 or more draws all five.
            if( level >= 80 )
            {
            	g.setColor( ThemeColors.panelColor );
	            x += barSpacing;
	            // Bars are bottom-aligned at barY+maxBarHeight: with barY 4, the first bar spans y
	            // 12 to 16.
	            g.fillRect( x, barY+(maxBarHeight-bar1Height), barWidth, bar1Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar2Height), barWidth, bar2Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar3Height), barWidth, bar3Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar4Height), barWidth, bar4Height );
	            x += barSpacing;
	            g.fillRect( x, barY, barWidth, maxBarHeight );
            }
            else if( level >= 60 )
            {
            	g.setColor( ThemeColors.panelColor );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar1Height), barWidth, bar1Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar2Height), barWidth, bar2Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar3Height), barWidth, bar3Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar4Height), barWidth, bar4Height );
            }
            else if( level >= 40 )
            {
            	g.setColor( ThemeColors.panelColor );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar1Height), barWidth, bar1Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar2Height), barWidth, bar2Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar3Height), barWidth, bar3Height );
            }
            else if( level >= 20 )
            {
            	g.setColor( ThemeColors.panelColor );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar1Height), barWidth, bar1Height );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar2Height), barWidth, bar2Height );
            }
            else if( level > 0 )
            {
            	g.setColor( ThemeColors.panelColor );
	            x += barSpacing;
	            g.fillRect( x, barY+(maxBarHeight-bar1Height), barWidth, bar1Height );
            }
        }
        else
        {
            // Inactive hides the level entirely, drawing OFF in the foreground color at the left
            // edge.
            g.setColor( getForeground() );
            
	        Dimension dim = getSize();
	        Font font = getFont();
	        g.setFont( font );
            
            Graphics2D g2 = (Graphics2D) g;
            FontRenderContext frc = g2.getFontRenderContext();
            Rectangle2D bounds = font.getStringBounds( offText, frc );             
            int textHeight = (int) bounds.getHeight();
            
            //
            // Move to the center of the y-axis.
            //
	        int y = (dim.height + textHeight)/2 - 2;
	        
            // The baseline is about mid-height: a 20-pixel panel with 14-pixel text gives
            // (20+14)/2-2 = 15.
            g.drawString( offText, 0, y );
        }
    }
}
