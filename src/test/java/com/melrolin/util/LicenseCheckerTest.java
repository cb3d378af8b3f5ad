/*
 * Checks that LicenseChecker's lock on a directory admits one instance at a time, and that
 * checkLicense refuses a licence code saved in a preferences file.
 */
package com.melrolin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import com.melrolin.virtualdock.ui.ThemeColors;

/** One instance at a time, and the stored-licence rule for tablet mode. */
public class LicenseCheckerTest {

	@Test
	public void secondInstanceIsRefusedUntilTheFirstShutsDown() throws Exception {
		// The a/b subdirectory does not exist yet, so the first isValid has to create it, which
		// the next assertion checks.
		String dir = new File(Files.createTempDirectory("lock").toFile(), "a/b").getPath();
		LicenseChecker first = new LicenseChecker();
		LicenseChecker second = new LicenseChecker();
		assertTrue(first.isValid(dir));
		assertTrue(new File(dir).isDirectory());
		// While the first checker holds the directory the second is refused; after the first shuts
		// down the second gets it.
		assertFalse(second.isValid(dir));
		first.shutdown();
		assertTrue(second.isValid(dir));
		second.shutdown();
	}

	@Test
	public void tabletModeRefusesAWrongStoredLicense() throws Exception {
		ThemeColors.loadInfoProperties();
		File dir = Files.createTempDirectory("tablet").toFile();
		LicenseChecker checker = new LicenseChecker();
		Properties p = new Properties();
		p.setProperty("license.name", "Test User");
		p.setProperty("license.org", "Test Org");
		// The code is stored rot13-encoded with the marker appended, and it is written into
		// preferences.properties in the directory the checker reads.
		p.setProperty("license.code", Utils.rot13("ABCD EFGH IJKL MNPQ") + Utils.getMarker());
		Utils.saveProperties(p, new File(dir, "preferences.properties"), null);
		// The stored code is refused, so checkLicense returns false.
		assertFalse(checker.checkLicense(dir.getPath()));
		checker.shutdown();
	}
}
