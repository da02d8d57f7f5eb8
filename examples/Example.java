import java.io.File;
import java.net.URL;
import java.util.Arrays;

import ro.dalvetec.webhelp.extensions.util.BasicURLUtil;
import ro.dalvetec.webhelp.extensions.util.FileSystemUtil;
import ro.dalvetec.webhelp.extensions.util.PlatformDetector;

/**
 * Usage example. Arguments: a file URL, a source folder and a destination folder.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    System.out.println("Canonical file: " + BasicURLUtil.getCanonicalFileFromFileUrl(new URL(args[0])));
    File destination = new File(args[2]);
    FileSystemUtil.copyDir(new File(args[1]), destination, true, false);
    System.out.println("Copied folder: " + destination.getAbsolutePath() + " " + Arrays.toString(destination.list()));
    String os = PlatformDetector.isWin32() ? "Windows" : PlatformDetector.isMacOS() ? "Mac OS" : "Linux";
    System.out.println("Platform: " + os + " " + PlatformDetector.getVersion());
  }
}
