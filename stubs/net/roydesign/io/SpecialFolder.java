/*
 * Stand-in for MRJ Adapter's net.roydesign.io.SpecialFolder, which no package registry serves.
 * It holds only the member the program calls on Mac OS: the user's preferences folder,
 * ~/Library/Preferences.
 */
package net.roydesign.io;

import java.io.File;
import java.io.FileNotFoundException;

public class SpecialFolder {

	public static File getPreferencesFolder() throws FileNotFoundException {
		File folder = new File(System.getProperty("user.home"), "Library" + File.separator + "Preferences");
		if (!folder.isDirectory()) {
			throw new FileNotFoundException(folder.getPath());
		}
		return folder;
	}
}
