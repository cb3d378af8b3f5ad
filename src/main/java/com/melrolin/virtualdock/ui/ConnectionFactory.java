/*
 * Builds a connection from host, port and password strings, answering its LicenseInfo.
 */
package com.melrolin.virtualdock.ui;

import com.melrolin.common.LicenseInfo;

public interface ConnectionFactory
{
    LicenseInfo createConnection( String host, String port, String password );
}
