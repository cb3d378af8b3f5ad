package com.melrolin.common;

/**
 * Result of checkLicense. Type codes are the ones LicenseChecker assigns.
 */
public class LicenseInfo {

  private int m_type = 666568;

  // Days Left
  private double m_daysLeft = -1;

  // Dated License
  private boolean m_dated = true;

  // Registered Name
  private String m_name = null;

  // Organization
  private String m_organization = null;

  // Version
  private String m_version = null;

  // Constructor
  public LicenseInfo(int type, boolean dated, double daysLeft, String name,
      String org, String version) {
    // checkLicense passes the product id as the version.
    m_type = type;

    // Dated
    m_dated = dated;

    // Days Left
    m_daysLeft = daysLeft;

    // Registered Name
    m_name = name;

    // Organization
    m_organization = org;

    // Version
    m_version = version;
  }

  // Get Name
  public final String getName() {
    return m_name;
  }

  // Get Organization
  public final String getOrganization() {
    return m_organization;
  }

  // Get Type
  public final int getType() {
    return m_type;
  }

  // Get Days Left
  public final double getDaysLeft() {
    return m_daysLeft;
  }

  // Check for Dated
  public final boolean isDated() {
    return m_dated;
  }

  // Check for Expired
  public final boolean isExpired() {
    // Undated licenses never expire. daysLeft <= 0 counts as expired, including the -1 left by a
    // failed check.
    if (isDated() && getDaysLeft() <= 0)
      return true;

    return false;
  }

  // Check for Registered
  public final boolean isRegistered() {
    // Evaluation and BlackBerry types are neither registered nor invalid.
    return (m_type == 826971);
  }

  // Check for Invalid
  public final boolean isInvalid() {
    return (m_type == 666568);
  }

  // Used for debugging information
  public final String toString() {
    String strType = "";

    switch (m_type) {
      case 69866576:
        strType = "Evaluation";
        break;
      case 826971:
        strType = "Registered";
        break;
      case 666568:
        strType = "Invalid";
        break;
      case 667665:
        strType = "BlackBerry";
        break;
      default:
        strType = "Unknown";
        break;
    }

    return "User is type: " + strType;
  }

}
