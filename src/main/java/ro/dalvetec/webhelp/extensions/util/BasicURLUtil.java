package ro.dalvetec.webhelp.extensions.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Basic URL utility class for extensions package.
 *
 */
public class BasicURLUtil {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LogManager.getLogger(BasicURLUtil.class.getName());
  
  /**
   * Returns this java.io.File object converted to a completely normalized 
   * pathname.
   * <br><br>
   * On Windows, the method firstly tries to use the native canonicalization. If this 
   * is not used or fails, conversion to canonical form is done by removing the
   * "." and ".." segments only. Works for both files and folders, also on files that do 
   * not actually exist.
   * <br><br>
   * Example:<br><br>
   * <code>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file1"));</b> ->
   *      /tmp/foo/file1 <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file?@asdfasdf"));</b> ->
   *      /tmp/foo/file <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/../file"));</b> ->
   *      /file <br>
   * </code>
   * 
   * @param fileUrl The file url.
   * 
   * @return The corresponding canonical <code>java.io.File</code> or 
   * <code>null</code> if the given URL is not a file one.
   */
  public static File getCanonicalFileFromFileUrl(URL fileUrl) {
    // Native canonicalization is skipped on Mac/Linux but still tried on Windows, since the last
    // flag is false.
    return getFileFromFileUrl(fileUrl, true, true, false);
  }
  
  /**
   * Returns this java.io.File object converted to a completely normalized 
   * pathname.
   * <br><br>
   * The method firstly tries to use the native canonicalization if the 
   * <code>avoidNativeCanonicalizationOnMacLinux</code> parameter is <code>false</code>
   * or the system is Windows. If this is not used or
   * fails, conversion to canonical form is done by removing the "." and ".."
   * segments only. Works for both files and folders, also on files that do 
   * not actually exist.
   * <br><br>
   * Example:<br><br>
   * <code>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file1"), true);</b> ->
   *      /tmp/foo/file1 <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file?@asdfasdf"), true);</b> ->
   *      /tmp/foo/file <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/../file"), true);</b> ->
   *      /file <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file1"), false);</b> ->
   *      /tmp/foo/file1 <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/foo/file?@asdfasdf"), false);</b> ->
   *      /tmp/foo/file <br>
   *    <b>getCanonicalFileFromFileUrl(new URL("file:///tmp/../file"), false);</b> ->
   *      /file <br>
   * </code>
   * 
   * @param fileUrl The file URL.
   * @param avoidNativeCanonicalizationOnMacLinux If <code>true</code>, then avoid the native
   * canonicalization on Mac/Linux systems.
   * 
   * @return The corresponding canonical <code>java.io.File</code> or 
   * <code>null</code> if the given URL is not a file one.
   */
  public static File getCanonicalFileFromFileUrl(
      URL fileUrl, boolean avoidNativeCanonicalizationOnMacLinux) {
    return getFileFromFileUrl(fileUrl, true, avoidNativeCanonicalizationOnMacLinux, false);
  }
  
  /**
   * Returns the absolute java.io.File object. The file does not have to
   * actually exist.
   * 
   * @param fileUrl The file URL.
   * 
   * @return The corresponding absolute <code>java.io.File</code> or 
   * <code>null</code> if the given URL is not a file one.
   */
  public static File getAbsoluteFileFromFileUrl(URL fileUrl) {
    // The canonical flag is false, so the two avoid-native flags have no effect; the result is
    // only made absolute.
    return getFileFromFileUrl(fileUrl, false, true, false);
  }
  
  /**
   * Create a file object from a file URL. This method supports some
   * malformed file URL like: file:/C:/Documents%20and%20Settings.
   * <br>
   * The decoding of the file URL is the one done by {@link #uncorrect(String)}.
   * 
   * @return The new java.io.File obtained from the given URL converted
   * to a completely normalized pathname or <code>null</code> if the
   * given URL is not a file one.
   *
   * @param fileUrl The file URL.
   * @param canonical <code>true</code> if the file is to be converted
   * to a completely normalized pathname.
   * @param avoidNativeCanonicalizationOnMacLinux If <code>true</code>, then avoid the native
   * canonicalization on Mac/Linux systems.
   * @param avoidNativeCanonicalizationOnWindows If <code>true</code>, then avoid the native
   * canonicalization on Windows systems.
   */
  public static File getFileFromFileUrl(
      URL fileUrl, boolean canonical, boolean avoidNativeCanonicalizationOnMacLinux, boolean avoidNativeCanonicalizationOnWindows) {
    // Stays null for any protocol other than "file", which is the documented null return.
    File f = null;
    if (fileUrl == null) {
      throw new NullPointerException("The URL cannot be null.");
    }
    String protocol = fileUrl.getProtocol();
    if ("file".equals(protocol)) {
      String fileHost = fileUrl.getHost();
      String urlFile = fileUrl.getFile();
      // UNC file protocol form (file://host/path).
      boolean hasHost = fileHost != null && fileHost.length() > 0;

      if (PlatformDetector.isWin32() && hasHost) {
        urlFile = "//" + fileHost + urlFile;
      }
      // Do the decoding.
      String decodedUrlFile = uncorrect(urlFile);
      f = new File(decodedUrlFile);
      // Don't use the canonical functionality for UNC file since this resolves 
      // to mapped paths
      if (decodedUrlFile.startsWith("\\\\")
          || decodedUrlFile.startsWith("//")) {
        if (canonical) {
          f = new File(simpleCanonicalization(f.getAbsolutePath()));
        }
      } else if (canonical) {
        boolean useAutoCanonicalization = false;
        if(PlatformDetector.isWin32()) {
          useAutoCanonicalization = !avoidNativeCanonicalizationOnWindows;
        } else {
          useAutoCanonicalization = !avoidNativeCanonicalizationOnMacLinux;
        }
        if(useAutoCanonicalization) {
          // On IOException the code falls back to the textual canonicalization below rather than
          // failing.
          try {
            f = f.getCanonicalFile();
          } catch (IOException e) {
            useAutoCanonicalization = false;
          }
        }
        String absPath = f.getAbsolutePath();
        if(!useAutoCanonicalization) {
          absPath = simpleCanonicalization(absPath);
          f = new File(absPath);
        }
        // Only a '?' past the first character counts; a path that starts with '?' is kept whole.
        int pos = absPath.indexOf('?');
        
        // If the path contains a query string we will try to trim it.
        if (pos > 0 && !f.exists()) {
          try {
            File tempFile = new File(absPath.substring(0, pos));
            if (useAutoCanonicalization) {
              tempFile = tempFile.getCanonicalFile();
            }
            // On Windows the trimmed path is used even if it does not exist, since '?' cannot
            // appear in a Windows file name. Elsewhere it must exist.
            if (PlatformDetector.isWin32() || tempFile.exists()) {
              f = tempFile;
            }
          } catch (IOException e) {
          }
        } 
      } else {
        // Create the absolute path.
        f = f.getAbsoluteFile();
      }
    }

    return f;
  }

  /**
   * Resolves the canonical path by removing
   * the "./" and "../" segments from the path if possible.
   * If case of a malformed path like "../xy.css" the method will
   * return it unchanged.
   *
   * @param absolutePath - The absolute path.
   *
   * @return Return the simple canonical path for the given path.
   */
  private static String simpleCanonicalization(String absolutePath) {
    // Works only on File.separatorChar, so on Windows a path that still holds '/' is not reduced.
    // Example: /a/b/../c becomes /a/c and /a/./b becomes /a/b.
    try {
      StringBuilder buffer = new StringBuilder(absolutePath.length());
      int len = absolutePath.length();
      for (int i = 0; i < len; i++) {
        char ci = absolutePath.charAt(i);
        // A '.' is dropped when it is the last character, because nothing is appended when
        // nextChar is -1. A trailing "/.." therefore becomes "/." minus its dot.
        if ('.' == ci) {
          int prevChar = -1;
          int nextChar = -1;
          int nextNextChar = -1;
          if (i > 0) {
            // The char widens to int, so it can be compared with -1 as a "no character" marker.
            prevChar = absolutePath.charAt(i - 1);
          }
          if (i + 1 < len) {
            nextChar = absolutePath.charAt(i + 1);
          }
          if (i + 2 < len) {
            nextNextChar = absolutePath.charAt(i + 2);
          }
          if(nextChar != -1) {
            // This is a "/./" segment. The dot and the following separator are skipped, and the
            // separator already in the buffer is reused.
            if (File.separatorChar == nextChar && File.separatorChar == prevChar) {
              // Skip one char.
              i++;
            } else if(nextChar == '.' && File.separatorChar == prevChar) {
              if(nextNextChar != -1) {
                // The -1 test can never hold here; only the separator test decides.
                if (nextNextChar == File.separatorChar || nextNextChar == -1) {
                  // Jump two characters
                  i += 2;
                  // Point to the last / so that we can remove the previous written
                  // segment ending with /
                  int lastSlashPos = buffer.lastIndexOf(File.separator, buffer.length() - 2);
                  if (lastSlashPos != -1) {
                    buffer.delete(lastSlashPos + 1, (buffer.length()));
                  }
                } else {
                  buffer.append(ci);
                }
              } else {
                // Just append current char
                buffer.append(ci);
              }
            } else if(nextChar != -1){
              // Just keep the rest of the path. we don't deal with it here
              buffer.append(ci); 
            }
          }
        } else {
          buffer.append(ci);
        }
      }
      return buffer.toString();
    } catch (Exception ex) {
      // Any failure returns the input path unchanged, after logging.
      logger.error(ex, ex);
    }
    return absolutePath;
  }
  
  /**
   * Decodes a <code>x-www-form-urlencoded</code> string. This method fixes
   * some malformed URLs like: "ó=C3%B3".
   * 
   * @param s The string to decode.
   */
  public static String uncorrect(String s) {
    // Return null where the argument is null.
    if (s == null) {
      return null;
    }
    // Do nothing if there is nothing to decode.
    if (s.indexOf('%') == -1) {
      return s;
    }
    // Decodes %XX escapes as UTF-8 and keeps every other character as it is, including '+'.
    StringBuilder sbuf = new StringBuilder();
    int b = 0;
    int sumb = 0;
    boolean decodeChars = false;
    for (int i = 0, more = -1, length = s.length(); i < length; i++) {
      char charAt = s.charAt(i);
      /* Get next byte b from URL segment s */
      switch (charAt) {
      case '%':
        // A '%' with fewer than two characters after it is dropped and b keeps its old value.
        // decodeChars also keeps its old value, so the previous byte may be processed again.
        if(i + 2 < s.length()) {
          decodeChars = true;
          b = s.charAt(++i);
          // Non-hex digits are not rejected; the value is masked to 4 bits, so any character
          // yields some nibble.
          int d1 = Character.isDigit((char) b)
                  ? b - '0'
                  : 10 + Character.toLowerCase((char) b) - 'a';
          d1 &= 0xf;
          b = s.charAt(++i);
          int d2 = Character.isDigit((char) b)
                  ? b - '0'
                  : 10 + Character.toLowerCase((char) b) - 'a';
          d2 &= 0xf;
          // Example: "%C3%B3" gives 0xC3, which starts a 2-byte sequence, then 0xB3, which yields
          // (0x03<<6)|0x33 = 0xF3, the character 'ó'.
          b = (d1 << 4) | d2;
        }
        break;
      default:
        decodeChars = false;
        b = charAt;
        break;
      }
      /* Decode byte b as UTF-8, sumb collects incomplete chars */
      if(decodeChars) {
        if ((b & 0xc0) == 0x80) { // 10xxxxxx (continuation byte)
          sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
          if (--more == 0) {
            // The code point is cast to char, so values above 0xFFFF are truncated rather than
            // written as a surrogate pair.
            sbuf.append((char) sumb); // Add char to sbuf
          }
        } else if ((b & 0x80) == 0x00) { // 0xxxxxxx (yields 7 bits)
          sbuf.append((char) b); // Store in sbuf
        } else if ((b & 0xe0) == 0xc0) { // 110xxxxx (yields 5 bits)
          sumb = b & 0x1f;
          more = 1; // Expect 1 more byte
        } else if ((b & 0xf0) == 0xe0) { // 1110xxxx (yields 4 bits)
          sumb = b & 0x0f;
          more = 2; // Expect 2 more bytes
        } else if ((b & 0xf8) == 0xf0) { // 11110xxx (yields 3 bits)
          sumb = b & 0x07;
          more = 3; // Expect 3 more bytes
        } else if ((b & 0xfc) == 0xf8) { // 111110xx (yields 2 bits)
          sumb = b & 0x03;
          more = 4; // Expect 4 more bytes
        } else { // 1111110x (yields 1 bit)
          sumb = b & 0x01;
          more = 5; // Expect 5 more bytes
        }
      } else {
        // A plain character resets the pending multibyte count, so an incomplete sequence is
        // silently dropped.
        sbuf.append(charAt);
        more = -1;
      }
    }
    return sbuf.toString();
  }

  /**
   * Splits the given string that may contain a username with or without a domain
   * into an array with the pure username as first element and the domain part
   * as second element if available, an empty string otherwise.
   * <p>
   * The method handles the following string formats: [domain1.domain2[\/]]username
   *
   * @param userWithDomain A string that may contain a username with a domain.
   * @return The pure username and the domain if found (even an empty string).
   */
  public static String[] splitUserAndDomain(String userWithDomain) {
    String[] userDomain = new String[2];
    // Set the user name and an empty domain
    userDomain[0] = userWithDomain;
    userDomain[1] = "";
    // Try to find the domain
    int slashIndex = userWithDomain.indexOf('\\');
    if (slashIndex == -1) {
      slashIndex = userWithDomain.indexOf('/');
    }
    // Split the username and for the domain if any
    if (slashIndex != -1) {
      userDomain[1] = userWithDomain.substring(0, slashIndex);
      if (slashIndex < userWithDomain.length() - 1) {
        userDomain[0] = userWithDomain.substring(slashIndex + 1);
      } else {
        // A trailing separator, as in "dom/", leaves an empty username.
        userDomain[0] = "";
      }
    }
    // Return the user name first and the domain part second
    return userDomain;
  }

  /**
   * Hides the password values from the URLs contained in the given message.
   * 
   * @param message A string that may contain confidential password values. 
   * @return message Initial message or the same input without password value.
   */
  public static String filterPasswords(String message){
      if(message == null){
          return null;
      }
      // Cheap pre-check: the pattern needs an '@', so the regex is skipped otherwise.
      if(message.indexOf("@") != -1) {
          return message.replaceAll("://([^\\:\\/\\@]*?):([^\\:\\/]*?)@", "://$1:******@");
      } else {
          return message;
      }
  }
  
  /**
   * Checks if a given value has an URIs scheme from the special (not file) format.
   * @param uriValue The URI value that may contain a scheme.
   * @return True if the given URI uses one of the known special URI schemes.
   */
  public static boolean hasSpecialURIScheme(String uriValue) {
    if (uriValue != null) {
      for (int i = 0; i < URI_SCHEMES.length; i++) {
        // The prefix match is case-sensitive, so "MAILTO:" does not match.
        if (uriValue.startsWith(URI_SCHEMES[i])) {
          return true;
        }
      }
    }
    return false;
  }
  
  private static final String[] URI_SCHEMES = {
    "aaa://", 
    "aaas://", 
    "acap://",
    "cap://", 
    "cid:", 
    "crid://", 
    "data:",
    "dav:",
    "dict://", 
    "dns://",
    "fax:", 
    "go://", 
    "gopher://", 
    "h323:", 
    "icap://",
    "im:", 
    "imap://", 
    "info:", 
    "ipp://", 
    "iris:", 
    "iris.beep:",
    "iris.xpc:", 
    "iris.xpcs:", 
    "iris.lwz:",
    "javascript:", 
    "ldap://", 
    "mailto:",
    "mid:", 
    "modem:", 
    "msrp://", 
    "msrps://",
    "mtqp://"
    };
  /**
   * Converts a File to a completely normalized pathname.<br>
   * 
   * @param file process the file; must not be <code>null</code>.
   * @return The canonicalized version of the provided file; not <code>null</code>.
   * @throws NullPointerException If the parameter is null.
   */
  public static File getCanonicalFile(File file) {
    // Unlike the URL variant, native canonicalization is tried only on Windows. Mac and Linux
    // always use the textual "." and ".." removal.
    boolean useAutoCanonicalization = PlatformDetector.isWin32();
    if(useAutoCanonicalization) {
      // The native canonicalization is used only on Windows.
      try {
        file = file.getCanonicalFile();
      } catch (IOException e) {
        useAutoCanonicalization = false;
      }
    }
    if(!useAutoCanonicalization) {
      String absPath = file.getAbsolutePath();
      absPath = simpleCanonicalization(absPath);
      file = new File(absPath);
    }
    return file;
  }
}
