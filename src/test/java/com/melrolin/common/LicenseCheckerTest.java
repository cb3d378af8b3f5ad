/*
 * Captures what LicenseChecker.main prints by swapping System.out, and checks that the output
 * names the licensee and its registration type.
 */
package com.melrolin.common;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The sample check printed by main. */
public class LicenseCheckerTest {

	@Test
	public void mainPrintsItsSampleCheck() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			LicenseChecker.main(new String[0]);
		} finally {
			// Restored in finally so later output is printed normally even when main throws.
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed.contains("Name: Developer") && printed.contains("Type: Registered"));
	}
}
