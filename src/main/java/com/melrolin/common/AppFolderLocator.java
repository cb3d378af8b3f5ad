package com.melrolin.common;

/**
 * Used to lookup an applications data folder depending on platform (mac/win)
 * and whether imp4video.dll exists.
 * 
 * @see com.melrolin.Imp4Video
 * 
 * @see com.melrolin.common.PlatformUtil#isMacOs()
 */
public class AppFolderLocator {
  /**
   * Whether the native Imp4Video library can be used
   */
  private static boolean useImp4 = false;

  // check if mac or win
  static {
    // Referencing Imp4Video runs its library load, so that happens only off macOS.
    if (!com.melrolin.common.PlatformUtil.isMacOs()) {
      useImp4 = com.melrolin.Imp4Video.isImp4VideoLibInstalled();
    }
  }

  /**
   * Get the application data folder for this platform
   */
  public static final String getAppDataFolder() {
    // user.home is the fallback when the Mac preferences folder is missing or the native library
    // is absent.
    String appFolder = System.getProperty("user.home");
    if (PlatformUtil.isMacOs()) {
      try {
        appFolder = net.roydesign.io.SpecialFolder.getPreferencesFolder()
            .getPath();
      }
      catch (java.io.FileNotFoundException e) {
        // not found, will use default
      }
    }
    else if (useImp4) {
      appFolder = com.melrolin.Imp4Video.getLocalApplicationDataFolder();
    }
    return appFolder;
  }

}
