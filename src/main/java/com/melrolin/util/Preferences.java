/*
 * Keeps user preferences as a Properties table that is filled on construction from
 * preferences.properties in a per-version application data folder, or from a legacy folder when
 * that file is absent, and written back by savePreferences. A static table of built-in defaults,
 * or an empty second table, can be chained underneath so that unset keys fall back to it. Loading
 * always targets the current folder's file, so saving after a legacy load writes the values into
 * the current folder.
 */
package com.melrolin.util;

import com.melrolin.common.AppFolderLocator;
import com.melrolin.virtualdock.ui.ThemeColors;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

public class Preferences extends Properties {
	
	private File file = null;
	private static Properties defaults = null;
    /**
     * Index 0 of defaultChain is the built-in defaults and index 1 the empty extras table; these
     * are the only valid group values.
     */
    private static Properties extras = null, defaultChain[] = null;
    
    static {
    	defaults = new Properties();
    	defaults.setProperty("show.applications.panel", "false");
        defaults.setProperty("show.keyboard", "false");
        defaults.setProperty("show.phone.controls", "true");
        defaults.setProperty("show.small.controls", "false");
        defaults.setProperty("share.clipboard", "false");
        defaults.setProperty("ActiveSync", "false");
        defaults.setProperty("view.full.screen", "false");
        defaults.setProperty("show.status.bar", "true");
        defaults.setProperty("initial.width", String.valueOf(360));
        defaults.setProperty("initial.height", String.valueOf(308));
        defaults.setProperty("large.view.windowbounds", "0|0|360|308");
        defaults.setProperty("mini.view.windowbounds", "0|0|300|120");
        defaults.setProperty("scale.option", String.valueOf(6));
        extras = new Properties();
        defaultChain = new Properties[] {
            defaults, extras
        };
    }	
    
	/**
	 * Chains no defaults, so keys missing from the file return null.
	 */
	public Preferences() {
		loadPreferences();
	}
	
	public Preferences(int group) {
		super(defaultChain[group]);
		loadPreferences();
	}
	
	public final String getDirectory() {
		return AppFolderLocator.getAppDataFolder() + File.separator
				+ ThemeColors.getCompanyName() + File.separator
				+ ThemeColors.getApplicationName() + File.separator
				+ ThemeColors.getVersionMajor() + File.separator;
	}

	public final String getLegacyDirectory() {
		return AppFolderLocator.getAppDataFolder() + File.separator
				+ ThemeColors.getCompanyName() + File.separator
				+ "Example Companion" + File.separator
				+ "1" + File.separator;
	}
	
	private void loadPreferences() {
		Properties tempProperties = null;
        file = new File(getDirectory(), "preferences.properties");
		if (!file.exists()) { // try legacy directory
			File legacyFile = new File(getLegacyDirectory(), "preferences.properties");
			if (legacyFile.exists()) {
				tempProperties = Utils.loadProperties(legacyFile);
			}
		}
		else {
			tempProperties = Utils.loadProperties(file);
		}
		// Stays null when neither file exists, and then only the chained defaults apply.
		if (tempProperties != null) {
			applyProperties(tempProperties);
		}
	}
	
	private void applyProperties(Properties properties) {
		if (properties != null) {
			Enumeration propertyNames = properties.propertyNames();
			if (propertyNames != null) {
				while (propertyNames.hasMoreElements()) {
					String key = (String) propertyNames.nextElement();
					if (key != null) {
						String value = properties.getProperty(key);
						if (value != null) {
							// Copying into this table makes loaded values override the chained
							// defaults without changing them.
							setProperty(key, value);
						}
					}
				}
			}
		}
	}
	
	public final void savePreferences() {
		if (file != null) {
			String comments = ThemeColors.getApplicationName()
					+ " preferences. Please do not modify.";
			// Properties.store writes only this table's own entries, so chained defaults are not
			// saved.
			Utils.saveProperties(this, file, comments);
		}
	}
}
