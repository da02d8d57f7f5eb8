package ro.dalvetec.webhelp.extensions.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base stream utilities for the file system utility class.
 *
 */
public class FileSystemUtilBase {

  /**
   * Copies every byte of the input stream to the output stream.
   * @param is - The input stream.
   * @param os - The output stream.
   * @param close - pass <code>true</code> to close both streams afterwards, also when the copy
   * fails.
   * @throws IOException Exception thrown if some I/O operation fails.
   */
  public static void copyInputStreamToOutputStream(InputStream is, OutputStream os, boolean close)
      throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = is.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
    } finally {
      if (close) {
        try {
          is.close();
        } finally {
          os.close();
        }
      }
    }
  }
}
