/*
 * Static helpers that detect the Mac platform, toggle the screen menu bar properties and pick a
 * control height.
 */
package com.melrolin.common;

public class PlatformUtil {

  // check the system property mrj.version. if set it's a mac.
  public static final boolean isMacOs() {
    return System.getProperty("mrj.version") != null;
  }

  public static final void setScreenMenuBar(boolean enabled) {
    System.setProperty("apple.laf.useScreenMenuBar", String.valueOf(enabled));
    System.setProperty("com.apple.macos.useScreenMenuBar", String.valueOf(enabled));
  }

  private static int cachedControlHeight = -1;

  public static final int getMacControlHeight() {
    // -1 means not yet computed, and the first call caches the result: 29 on a 1.4 runtime,
    // otherwise 25.
    if (cachedControlHeight == -1) {
      String javaVersion = System.getProperty("java.version");
      if (javaVersion.startsWith("1.4")) {
        cachedControlHeight = 29;
      }
      else {
        cachedControlHeight = 25;
      }
    }
    return cachedControlHeight;
  }
}
