/*
 * Wraps native methods from the Imp4VideoLib library, which the static initializer tries to load
 * once. isImp4VideoLibInstalled reports whether that load succeeded. Argument lists, given as an
 * array or a Vector, go to the native Imp4VideoMain together with a callback object.
 * mergeMarkerAndScriptFiles builds one such list from three paths.
 */
package com.melrolin;

import java.util.Vector;

public class Imp4Video {

  protected static final int CALLBACK_PROGRESS = 1;
  protected static final int CALLBACK_FILE = 2;
  protected static final int CALLBACK_ERROR = 3;
  protected static final int CALLBACK_MESSAGE = 4;
  protected static final int CALLBACK_NUMIMVS = 5;

  private static boolean m_imp4VideoLibInstalled = false;

  static {
    // Any Throwable, such as UnsatisfiedLinkError, is swallowed so the class still loads, and the
    // flag stays false.
    try {
      System.loadLibrary("Imp4VideoLib");
      m_imp4VideoLibInstalled = true;
    }
    catch (Throwable t) {
    }
  }

  public static native int Imp4VideoMain(String args[], Object callback);
  public static native String getProgramFiles();
  public static native String getApplicationDataFolder();
  public static native String getLocalApplicationDataFolder();
  public static native String getMyDocumentsFolder();
  public static native String getTempPath();

  /**
   * Ignores every argument and always returns true.
   */
  protected final boolean callback(int callbackType, String message,
      int intValue1, int intValue2) {
    return true;
  }

  public static final int Imp4VideoMain(Vector args, Object callback) {
    int numArgs = args.size();
    String strings[] = new String[numArgs];
    // Each element is cast to String, so a non-String entry throws ClassCastException.
    for (int i = 0; i < numArgs; i++) {
      strings[i] = (String) args.get(i);
    }
    return Imp4VideoMain(strings, callback);
  }

  public final static void main(String args[]) {
    int result = Imp4VideoMain(args, new Imp4Video());
    System.out.println("Result code: " + result);
  }

  public static final String getProgramFilesFolder() {
    return getProgramFiles();
  }

  public static final void mergeMarkerAndScriptFiles(String markerFileName,
      String scriptFileName, String videoFilePath, Object callback) {

    // Each flag comes before its value, for example -markers m.txt -video v.mov -script s.txt. The
    // native result code is discarded.
    Vector args = new Vector();
    args.add("-markers");
    args.add(markerFileName);
    args.add("-video");
    args.add(videoFilePath);
    args.add("-script");
    args.add(scriptFileName);

    Imp4VideoMain(args, callback);
  }

  public static final boolean isImp4VideoLibInstalled() {
    return m_imp4VideoLibInstalled;
  }

}
