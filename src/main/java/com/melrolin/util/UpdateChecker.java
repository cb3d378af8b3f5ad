/*
 * Downloads a properties document from an update address once, at construction, and compares the
 * version it advertises with the running version passed in. isUpdateAvailable compares the major,
 * minor and patch numbers in order and then the build letter, stopping at the first part that
 * differs. The other getters return raw values from the same document.
 */
package com.melrolin.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

public class UpdateChecker {

    private Properties properties = null;
    private int majorVersion = 0;
    private int minorVersion = 0;
    private int patchVersion = 0;
    private char buildLetter = 'a';
    
    public UpdateChecker(URL updateURL, int majorVersion, int minorVersion, int patchVersion, char buildLetter) throws IOException {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.buildLetter  = buildLetter;
        properties  = new Properties();
        // An unreachable address or a read failure propagates as IOException; the finally block
        // closes the stream either way.
        InputStream is = updateURL.openStream();
        try {
            properties.load(is);
        } finally {
            is.close();
        }
    }
    
    public final boolean isUpdateAvailable() {
        boolean updateAvailable = false;
        String currentVersionString = properties.getProperty("currentversion");
        String buildLetterString = properties.getProperty("buildletter");
        if (currentVersionString != null) {
            StringTokenizer st = new StringTokenizer(currentVersionString, ".");
            int count = st.countTokens();
            int[] versionNumbers = new int[count];
            Arrays.fill(versionNumbers, 0);
            for (int i = 0; i < count; i++) {
                // Each dot-separated part must be a decimal integer, or parseInt throws
                // NumberFormatException.
                versionNumbers[i] = Integer.parseInt(st.nextToken());
            }
            if (versionNumbers[0] > this.majorVersion) {
                updateAvailable = true;
            } else
            if (versionNumbers[0] == this.majorVersion) {
                if (versionNumbers[1] > this.minorVersion) {
                    updateAvailable = true;
                } else
                if (versionNumbers[1] == this.minorVersion) {
                    // This is read as soon as major and minor match, before the patch comparison,
                    // so buildletter must then be present and non-empty.
                    char buildLetterChar = buildLetterString.charAt(0);
                    if (versionNumbers[2] > this.patchVersion) {
                        updateAvailable = true;
                    } else
                    if (versionNumbers[2] == this.patchVersion) {
                        // Letters compare by char code: remote 3.2.1 with c against local 3.2.1
                        // with b reports an update, while a reports none.
                        if (buildLetterChar > this.buildLetter) {
                            updateAvailable = true;
                        }
                    }
                }
            }
        }
        return updateAvailable;
    }
    
    public final String getUpdateUrl() {
        return properties.getProperty("update_url");
    }
    
    public final String getCurrentVersion() {
        return properties.getProperty("currentversion");
    }
}
