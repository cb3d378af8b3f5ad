/*
 * Shared theme colors used by the panels, plus a loader that feeds the info.properties resource,
 * found relative to this class, to the inherited load.
 */
package com.melrolin.virtualdock.ui;

import com.melrolin.util.AppInfo;

import java.awt.Color;

public class ThemeColors extends AppInfo
{
    // My blue.
    public static final Color panelColor = new Color( 69, 90, 97 );
    public static final Color highlightColor = new Color( 161, 211, 226);
    public static final Color darkColor = new Color( 30, 41, 42 );

    public final static void loadInfoProperties()
    {
        load( ThemeColors.class.getResourceAsStream( "resource/info.properties" ) );
    }
    
}
