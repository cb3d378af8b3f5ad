package com.melrolin.common;

public class PlatformUtil {

  // check the system property mrj.version. if set it's a mac.
  public static final boolean isMacOs() {
    return System.getProperty("mrj.version") != null;
  }

  public static final void setScreenMenuBar(boolean b) {
    System.setProperty("apple.laf.useScreenMenuBar", String.valueOf(b));
    System.setProperty("com.apple.macos.useScreenMenuBar", String.valueOf(b));
  }

  private static int cachedVersionCode = -1;

  public static final int getJavaVersionCode() {
    if (cachedVersionCode == -1) {
      String javaVersion = System.getProperty("java.version");
      if (javaVersion.startsWith("1.4")) {
        cachedVersionCode = 29;
      }
      else {
        cachedVersionCode = 25;
      }
    }
    return cachedVersionCode;
  }
}
