package com.melrolin.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens web pages in the user's default browser.
 */
public final class BrowserLauncher {

	/**
	 * Opens the URL through java.awt.Desktop.
	 * 
	 * @throws IOException when no browser can be started on this desktop, the URL is malformed or
	 *         the browser fails to open it.
	 */
	public static final void openURL(String url) throws IOException {
		// getDesktop() and browse() throw an unchecked exception when these checks fail, so they
		// are tested here and reported as an IOException.
		if (!Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser available to open " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException e) {
			// Wrapped so that callers only have to handle IOException.
			throw new IOException("Malformed URL " + url, e);
		}
	}
}
