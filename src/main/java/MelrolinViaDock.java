/*
 * Entry point that passes its command-line arguments straight to Launcher.main.
 */
import com.melrolin.virtualdock.Launcher;

public abstract class MelrolinViaDock {
  
  public static final void main(String args[]){  
    Launcher.main(args);
  }
  
}
