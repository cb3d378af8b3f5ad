/*
 * Builds a LicenseInfo from stored properties: loadLicense reads the name, organization and code,
 * trims the code and passes it through Utils.rot13, and createConnection checks the three against
 * the product name and code from ThemeColors.
 */
package com.melrolin.virtualdock;

import com.melrolin.common.LicenseChecker;
import com.melrolin.common.LicenseInfo;
import com.melrolin.common.PlatformUtil;
import com.melrolin.util.Utils;
import com.melrolin.virtualdock.ui.ConnectionFactory;
import com.melrolin.virtualdock.ui.ThemeColors;

import java.util.Properties;

public class LicenseLoader implements ConnectionFactory {

    public LicenseLoader() {
	super();
    }

    public final LicenseInfo loadLicense(Properties properties) {
	if (properties != null) {
	    final String name = properties.getProperty("license.name");
	    final String org = properties.getProperty("license.org");
	    String code = properties.getProperty("license.code");

	    // the stored code carries one trailing character that is not part of it
	    if (code != null) {
		code = Utils.rot13(code.substring(0, code.length() - 1));
	    }

	    return createConnection(name, org, code);

	} else {
	    return createConnection(null, null, null);
	}
    }

    public final LicenseInfo createConnection(final String name,
	    final String org, final String code) {

	LicenseInfo licenseInfo = new LicenseInfo(666568, false, 0.0, "", "", "");
	// Unless all three values are present, the default built above is returned without calling
	// LicenseChecker; null properties therefore always yield that default.
	if (name != null && org != null && code != null) {
	    licenseInfo = LicenseChecker.checkLicense(name, org, ThemeColors.getProductName(),
		    ThemeColors.getProductCode(), code, false,
		    PlatformUtil.isMacOs());
	}
	return licenseInfo;
    }
}
