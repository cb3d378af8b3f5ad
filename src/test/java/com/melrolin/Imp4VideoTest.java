/*
 * Runs Imp4Video.main and Imp4VideoMain on real temporary files and checks the printed result
 * code, the order of callbacks and the error codes. A last test compares AppFolderLocator's folder
 * with the XDG data folder rule. Recorder turns each callback into one string, so a whole run can
 * be compared with a list.
 */
package com.melrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrolin.common.AppFolderLocator;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imp4Video.main and AppFolderLocator through the native Imp4VideoLib stand-in (run with
 * java.library.path=target/native, as the build's imp4video-test execution does).
 */
public class Imp4VideoTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Records each callback(type, message, value1, value2) the library makes. */
  public static class Recorder {
    final List<String> calls = new ArrayList<String>();

    /**
     * Each call is stored as "type message value1 value2", the same form the assertions build.
     */
    public boolean callback(int type, String message, int value1, int value2) {
      calls.add(type + " " + message + " " + value1 + " " + value2);
      return true;
    }
  }

  /**
   * The flags always come in the order markers, video, script, and the callbacks report the files
   * in that order.
   */
  private static Vector<String> args(String markers, String video, String script) {
    return new Vector<String>(
        Arrays.asList("-markers", markers, "-video", video, "-script", script));
  }

  @Test
  public void mainChecksAndReportsEachInputFile() throws Exception {
    String m = tmp.newFile("a.markers").getPath(), v = tmp.newFile("a.mp4").getPath(),
        s = tmp.newFile("a.script").getPath();
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped so the line main prints can be captured, and the finally block
    // restores it even if main throws.
    System.setOut(new PrintStream(printed, true));
    try {
      Imp4Video.main(args(m, v, s).toArray(new String[0]));
    }
    finally {
      System.setOut(out);
    }
    // trim drops the line separator, so only the text is compared.
    assertEquals("Result code: 0", printed.toString().trim());

    Recorder recorder = new Recorder();
    assertEquals(0, Imp4Video.Imp4VideoMain(args(m, v, s), recorder));
    int file = Imp4Video.CALLBACK_FILE, progress = Imp4Video.CALLBACK_PROGRESS;
    // Each file gives a FILE callback with its index out of 3, then a PROGRESS callback with its
    // share of 100: file 1 gives 33, file 2 gives 66 and file 3 gives 100, as in 100 * 2 / 3 = 66
    // in integer division.
    assertEquals(Arrays.asList(file + " " + m + " 1 3", progress + " " + m + " 33 100",
        file + " " + v + " 2 3", progress + " " + v + " 66 100",
        file + " " + s + " 3 3", progress + " " + s + " 100 100"), recorder.calls);
  }

  @Test
  public void missingFileAndMissingArgumentGiveTheirCodes() throws Exception {
    String m = tmp.newFile("b.markers").getPath(), s = tmp.newFile("b.script").getPath();
    String missing = new File(tmp.getRoot(), "none.mp4").getPath();
    Recorder recorder = new Recorder();
    // The video path names a file that was never created, so the run returns 3 and an error
    // callback carries that path with the values 3 and 0.
    assertEquals(3, Imp4Video.Imp4VideoMain(args(m, missing, s), recorder));
    assertTrue(recorder.calls.contains(
        Imp4Video.CALLBACK_ERROR + " file not found: " + missing + " 3 0"));
    // With no -script argument the run returns 2; a null recorder is passed here.
    assertEquals(2, Imp4Video.Imp4VideoMain(new String[] {"-markers", m, "-video", s}, null));
  }

  @Test
  public void appFolderLocatorUsesTheLibrarysLocalApplicationDataFolder() {
    // Expected folder: XDG_DATA_HOME when it is set, otherwise .local/share under HOME.
    String data = System.getenv("XDG_DATA_HOME");
    assertEquals(data != null ? data : System.getenv("HOME") + "/.local/share",
        AppFolderLocator.getAppDataFolder());
  }
}
