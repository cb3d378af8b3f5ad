/*
 * Runs an update check for the given version against the URL using the util UpdateChecker, and
 * reports the result in dialogs owned by the parent frame. If a newer version is found, the user
 * is asked whether to go to the download page, which BrowserLauncher opens on OK; otherwise an
 * information message appears. An IOException raised anywhere in run shows a generic error dialog
 * instead.
 */
package com.melrolin.virtualdock.ui;

import com.melrolin.util.BrowserLauncher;

import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class UpdateChecker implements Runnable {

	UpdateChecker(MainWindow mainwindow, URL url, int majorVersion,
			int minorVersion, int patchVersion, char buildLetter, JFrame parent) {
		this.owner = mainwindow;
		this.url = url;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.patchVersion = patchVersion;
		this.buildLetter = buildLetter;
		this.parentFrame = parent;
	}
	
	final URL url;
	final int majorVersion;
	final int minorVersion;
	final int patchVersion;
	final char buildLetter;
	final JFrame parentFrame;
	
	final MainWindow owner;

	public final void run() {
		try {
			com.melrolin.util.UpdateChecker  checker =
			    new com.melrolin.util.UpdateChecker(url, majorVersion, minorVersion, patchVersion, buildLetter);
            if(checker.isUpdateAvailable()) {
                // The message names the newer version reported by the checker, not the version
                // this object was built with.
                int result = JOptionPane.showConfirmDialog(parentFrame,
                         "A newer version of " +
                         ThemeColors.getApplicationName() +
                         " (version " +
                         checker.getCurrentVersion() +
                         ") is available for download.\n" + "Do you wish to proceed to the download " +
                         "web page now?",
                         "Update Available",
                         JOptionPane.OK_CANCEL_OPTION);
                // With OK_CANCEL_OPTION the OK button returns the same value as YES_OPTION, so the
                // page opens on OK, while Cancel or closing the dialog does nothing.
                if(result == JOptionPane.YES_OPTION) {
                    BrowserLauncher.openURL(checker.getUpdateUrl());
                }
            } else {
                JOptionPane.showMessageDialog(parentFrame, "No update is available at this time.", "No Update Available",
                    JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException _ex) {
            JOptionPane.showMessageDialog(parentFrame, "Error during check for updates", "Error", JOptionPane.ERROR_MESSAGE);
        }
	}

}
