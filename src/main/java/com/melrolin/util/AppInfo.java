/*
 * Holds one application-wide Properties table, filled through load, and exposes typed getters over
 * its keys for version parts, names, product code, update and help addresses and the build date.
 * Every getter reads the shared static table, so values mean something only after load has run;
 * before that, the numeric getters return 0 and most others return null. getVersionString,
 * getUpdateUrl, getHelpUrl and getBuildDate build their results from several keys at call time.
 */
package com.melrolin.util;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Properties;

public abstract class AppInfo {

    /**
     * Shared by all getters and replaced whole on each load, so a second load discards every
     * earlier key.
     */
    private static Properties properties = null;
    
    /**
     * Loads the application properties from the given stream.
     * @param propertiesStream the stream to load the properties file from.
     */
    protected static final void load(InputStream propertiesStream) {
        // Utils.loadProperties closes the stream and returns an empty table if reading fails, so
        // the getters then find missing keys rather than a null table.
        properties = Utils.loadProperties(propertiesStream);
    }
    
    public static final int getVersionMajor() {
        if (properties == null) {
            return 0;
        }
        // Integer.valueOf throws NumberFormatException when the key is absent or not a decimal
        // integer; the null check covers only the case where load has not run.
        return Integer.valueOf(properties.getProperty("version.major")).intValue();
    }
    
    public static final int getVersionMinor() {
        if (properties == null) {
            return 0;
        }
        return Integer.valueOf(properties.getProperty("version.minor")).intValue();
    }
    
    public static final int getVersionSubminor() {
        if (properties == null) {
            return 0;
        }
        return Integer.valueOf(properties.getProperty("version.subminor")).intValue();
    }
    
    public static final String getVersionLetter() {
        String letterVersion = null;
        if (properties != null) {
            letterVersion = properties.getProperty("version.letter");
        }
        return letterVersion;
    }
    
    public static final String getCompanyName() {
        String companyName = null;
        if (properties != null) {
            companyName = properties.getProperty("company.name");
        }
        return companyName;
    }
    
    public static final String getApplicationName() {
        String applicationName = null;
        if (properties != null) {
            applicationName = properties.getProperty("application.name");
        }
        return applicationName;
    }
    
    public static final String getAppShortName() {
        String shortName = null;
        if (properties != null) {
            shortName = properties.getProperty("app.short.name");
        }
        return shortName;
    }
    
    public static final String getProductName() {
        String productName = null;
        if (properties != null) {
            productName = properties.getProperty("product.name");
        }
        return productName;
    }
    
    public static final int getProductCode() {
        if (properties == null) {
            return 0;
        }
        return Integer.valueOf(properties.getProperty("product.code")).intValue();
    }
    
    public static final String getUpdateUrl() {
        String updateUrl = null;
        if (properties != null) {
            // Appends the major version and .txt, so with update.file set to changes and
            // version.major 3 the address ends in changes3.txt.
            updateUrl = properties.getProperty("update.url.domain")
                    + properties.getProperty("update.url.path")
                    + properties.getProperty("update.file")
                    + properties.getProperty("version.major")
                    + ".txt";
        }
        return updateUrl;
    }
    
    public static final String getHelpUrl() {
        String helpUrl = null;
        if (properties != null) {
            helpUrl = properties.getProperty("help.url.domain")
                    + properties.getProperty("help.url.path")
                    + properties.getProperty("help.file");
        }
        return helpUrl;
    }
    
    public static final String getVersionString() {
        // Joins the four parts with dots: major 2, minor 1, subminor 4 and letter b give 2.1.4.b.
        return getVersionMajor() + "."
                + getVersionMinor() + "."
                + getVersionSubminor() + "."
                + getVersionLetter();
    }
    
    public static final String getBuildDate() {
        if (properties == null) {
            return null;
        }
        int year = Integer.valueOf(properties.getProperty("build.year")).intValue();
        // GregorianCalendar months are zero-based, so build.month 3 becomes 2, which is March.
        int month = Integer.valueOf(properties.getProperty("build.month")).intValue() - 1;
        int day = Integer.valueOf(properties.getProperty("build.day")).intValue();
        GregorianCalendar buildDate = new GregorianCalendar(year, month, day);
        // DateFormat.getDateInstance uses the default style and locale, so the text varies between
        // machines.
        return DateFormat.getDateInstance().format(buildDate.getTime());
    }
}
