package ro.dalvetec.webhelp.extensions.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main purpose of this class is to detect the platforms by OS type.
 *
 */
public class PlatformDetector {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LogManager.getLogger(PlatformDetector.class.getName());
  
  private static final String UNKNOWN_VERSION = "Unknown";
	
  /* Seeks to detect the current platform. */
  public static final int SHOULD_DETECT = -1;
  /* The Windows family. */
  public static final int WIN_32 = 0;
  /* Mac OS. */
  public static final int MACOS = 1;
  /* The Linux family. */
  public static final int LINUX = 2;

  private enum WindowsVersion {
    UNKNOWN,
    WINDOWS_XP,
    WINDOWS_VISTA,
    WINDOWS_7,
    WINDOWS_8,
    WINDOWS_10
  }

  /**
   * type is detected lazily; every accessor must be synchronized because this shared state is read
   * and written without other guards.
   */
  private static int type = SHOULD_DETECT;
  private static String version = UNKNOWN_VERSION;
  private static WindowsVersion windowsVersion = null;

  /**
   * Default constructor.
   */
  private PlatformDetector() {
  }
  
  /**
   * Returns true if current OS is Windows.
   *
   * @return The current state.
   */
  public static synchronized boolean isWin32() {
    if (type == SHOULD_DETECT) {
      type = detect();
    }
    return type == WIN_32;
  }
  
  /**
   * Returns true if current OS is MacOS.
   *
   * @return The current state.
   */
  public static synchronized boolean isMacOS() {
    if (type == SHOULD_DETECT) {
      type = detect();
    }
    return type == MACOS;
  }
  
  /**
   * Returns true if current OS is a Linux system.
   *
   * @return The current state.
   */
  public static synchronized boolean isLinux() {
    if (type == SHOULD_DETECT) {
      type = detect();
    }
    return type == LINUX;
  }
  
	/**
	 * Returns the current OS version. The value is fetched from System properties,
	 * key "os.version".
	 */
	public static synchronized String getVersion() {
		// Identity comparison with the constant: once a real value is read, it is kept until
		// setType resets it. If the property is null, version becomes null and is read again each
		// time.
		if(version == UNKNOWN_VERSION) {
		  version = System.getProperty("os.version");
		}
		return version;
	}
  
  /**
   * Detects the current OS type. Hard OSes detect flags are
   * available on the class.
   *
   * @return The detected type.
   */
  private static synchronized int detect() {
    return detect(System.getProperty("os.name"));
  }
  
  /**
   * Detects the OS type. Hard OSes detect flags are
   * available on the class.
   *
   * @param osName OS name.
   * @return The detected type.
   */
  public static synchronized int detect(String osName) {
		// A null osName throws NullPointerException here. Any name that is not Windows or Mac,
		// including an empty one, is treated as LINUX.
		osName = osName.toUpperCase();
    if(osName.startsWith("WIN")) {
      // Windows prefix.
    	return WIN_32;
    } else if(osName.startsWith("MAC OS") || osName.equals("MAC")) {
      // Mac OS.
    	return MACOS;
    } else {
      return LINUX;
    }
  }

  private static synchronized void detectWindowsVersion() {
    // windowsVersion stays null on non-Windows systems, so the callers run this detection again on
    // every query.
    if (isWin32()) {
      windowsVersion = WindowsVersion.UNKNOWN;
      HashMap<WindowsVersion, List<Float>> windowsVersionsMap = new HashMap<>();
      windowsVersionsMap.put(WindowsVersion.WINDOWS_XP, Arrays.asList(5.1f, 5.2f));
      windowsVersionsMap.put(WindowsVersion.WINDOWS_VISTA, Arrays.asList(6.0f));
      windowsVersionsMap.put(WindowsVersion.WINDOWS_7, Arrays.asList(6.1f));
      windowsVersionsMap.put(WindowsVersion.WINDOWS_8, Arrays.asList(6.2f, 6.3f));
      windowsVersionsMap.put(WindowsVersion.WINDOWS_10, Arrays.asList(10f));

      HashMap<WindowsVersion, List<String>> windowsNamesMap = new HashMap<>();
      windowsNamesMap.put(WindowsVersion.WINDOWS_XP, Arrays.asList(" XP", " XP PROFESSIONAL X64", " 2003", " 2003 R2"));
      windowsNamesMap.put(WindowsVersion.WINDOWS_VISTA, Arrays.asList(" VISTA", " 2008"));
      windowsNamesMap.put(WindowsVersion.WINDOWS_7, Arrays.asList(" 7", " 2008 R2"));
      windowsNamesMap.put(WindowsVersion.WINDOWS_8, Arrays.asList(" 8", " 2012", " 8.1", " 2012 R2"));
      windowsNamesMap.put(WindowsVersion.WINDOWS_10, Arrays.asList(" 10", " 2016"));

      float detectedVersion = -1;
      String detectedName = null;
      try {
        // The name is consulted only when parsing the version fails. When the version parses but
        // matches no table entry, detectedName is still null and the result stays UNKNOWN.
        detectedVersion = NumberParserUtil.parseFloat(getVersion());
      } catch (Exception e1) {
        detectedName = System.getProperty("os.name").trim().toUpperCase();
      }

      if (detectedVersion > 0) {
        versions:
        for (WindowsVersion winVersion : windowsVersionsMap.keySet()) {
          for (Float version : windowsVersionsMap.get(winVersion)) {
            // This is an exact float comparison. It matches only when the parsed value equals the
            // literal, for example "6.1" and 6.1f.
            if (detectedVersion == version) {
              windowsVersion = winVersion;
              break versions;
            }
          }
        }
      }
      if (windowsVersion == WindowsVersion.UNKNOWN && detectedName != null && detectedName.length() > 0) {
        names:
        for (WindowsVersion winVersion : windowsNamesMap.keySet()) {
          for (String name : windowsNamesMap.get(winVersion)) {
            // Names are matched by suffix, with a leading space, against the upper-cased os.name.
            // Example: "WINDOWS 7" matches " 7".
            if (detectedName.endsWith(name)) {
              windowsVersion = winVersion;
              break names;
            }
          }
        }
      }
      if (windowsVersion == WindowsVersion.UNKNOWN) {
        logger.warn("Unknown Windows version: " + detectedVersion + " / " + detectedName);
      }
    }
  }

  /**
   * Returns <code>true</code> if the OS is XP.
   * @return <code>true</code> if the OS is XP.
   */
  public static synchronized boolean isWinXP() {
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    return windowsVersion == WindowsVersion.WINDOWS_XP;
  }

  /**
   * Returns <code>true</code> if the OS is XP or newer.
   * Both the OS name and version are considered.
   * @return <code>true</code> if the OS is XP or newer.
   */
  public static synchronized boolean isWinXPOrLater() {
    boolean winXPLater = false;
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    if (type == WIN_32) {
      if (windowsVersion != WindowsVersion.UNKNOWN) {
        // This relies on the enum declaration order running from oldest to newest; reordering the
        // constants breaks every *OrLater check.
        winXPLater = WindowsVersion.WINDOWS_XP.compareTo(windowsVersion) <= 0;
      } else {
        // When the version is UNKNOWN the raw version is compared directly. A parse failure leaves
        // the result false.
        try {
          winXPLater = NumberParserUtil.parseFloat(getVersion()) >= 5.1f;
        } catch (Exception e) {
          // Ignore
        }
      }
    }
    return winXPLater;
  }

  /**
   * Returns <code>true</code> if the OS is Vista.
   * @return <code>true</code> if the OS is Vista.
   */
  public static synchronized boolean isWinVista() {
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    return windowsVersion == WindowsVersion.WINDOWS_VISTA;
  }

  /**
   * Returns <code>true</code> if the OS is Vista or newer.
   * Both the OS name and version are considered.
   * @return <code>true</code> if the OS is Vista or newer.
   */
  public static synchronized boolean isWinVistaOrLater() {
    boolean winVistaLater = false;
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    if (type == WIN_32) {
      if (windowsVersion != WindowsVersion.UNKNOWN) {
        winVistaLater = WindowsVersion.WINDOWS_VISTA.compareTo(windowsVersion) <= 0;
      } else {
        try {
          winVistaLater = NumberParserUtil.parseFloat(getVersion()) >= 6.0f;
        } catch (Exception e) {
          // Ignore
        }
      }
    }
    return winVistaLater;
  }

  /**
   * @return <code>true</code> if the OS is Win7.
   */
  public static synchronized boolean isWin7() {
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    return windowsVersion == WindowsVersion.WINDOWS_7;
  }

  /**
   * @return <code>true</code> if the OS is Win8.
   */
  public static synchronized boolean isWin8() {
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    return windowsVersion == WindowsVersion.WINDOWS_8;
  }

  /**
   * Returns <code>true</code> if the OS is Windows 8 or newer.
   * @return <code>true</code> if the OS is Windows 8 or newer.
   */
  public static synchronized boolean isWin8OrLater() {
    boolean win8Later = false;
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    if (type == WIN_32) {
      if (windowsVersion != WindowsVersion.UNKNOWN) {
        win8Later = WindowsVersion.WINDOWS_8.compareTo(windowsVersion) <= 0;
      } else {
        try {
          win8Later = NumberParserUtil.parseFloat(getVersion()) >= 6.2f;
        } catch (Exception e) {
          // Ignore
        }
      }
    }
    return win8Later;
  }

  /**
   * @return <code>true</code> if the OS is Windows 10.
   */
  public static synchronized boolean isWin10() {
    if (windowsVersion == null) {
      detectWindowsVersion();
    }
    return windowsVersion == WindowsVersion.WINDOWS_10;
  }

  /**
   * Check if the operating system is OSX and the version is greater or equal with
   * 10.5
   * @return true if OS is 10.5 or greater
   */
  public static synchronized boolean isMacOS_10_5_orGreater() {
    boolean toReturn = isMacOS();
    if(toReturn){
      String version = System.getProperty("os.version");
      if(version != null){
        // The split limit of 3 keeps any further parts, such as a patch number, in the third
        // token, and that token is ignored. Example: "10.15.7" gives major 10 and minor 15.
        String[] versionTokens = version.split("\\.", 3);
        try {
          int major = NumberParserUtil.parseInt(versionTokens[0]);
          int minor = versionTokens.length > 1 ? NumberParserUtil.parseInt(versionTokens[1]) : 0;
          // If parsing fails, the result stays true, the isMacOS value, and is not reset to false.
          toReturn = major > 10 || (major == 10 && minor >= 5);
        } catch (Exception e) {
          logger.error(e, e);
        }
      }  
    }
    return toReturn;
  }
  
  /**
   * Check if the OS is Mac OS X and the version is greater or equal with 10.7
   * @return True if operating system is Mac OS X and its version is greater or equal with 10.7.
   */
  public static synchronized boolean isMacOS_10_7_orGreater() {
    boolean toReturn = isMacOS();
    if(toReturn){
      String version = System.getProperty("os.version");
      if(version != null) {
        String[] versionTokens = version.split("\\.", 3);
        try {
          int major = NumberParserUtil.parseInt(versionTokens[0]);
          int minor = versionTokens.length > 1 ? NumberParserUtil.parseInt(versionTokens[1]) : 0;
          toReturn = major > 10 || (major == 10 && minor >= 7);
        } catch (Exception e) {
          logger.warn(e,e);
        }
      }
    }
    return toReturn;
  }
  
  /**
   * Check if the OS is Mac OS X and the version is greater or equal with 10.10
   * @return True if operating system is Mac OS X and its version is greater or equal with 10.10.
   */
  public static synchronized boolean isMacOS_10_10_orGreater() {
    boolean toReturn = isMacOS();
    if(toReturn){
      String version = System.getProperty("os.version");
      if(version != null) {
        String[] versionTokens = version.split("\\.", 3);
        try {
          int major = NumberParserUtil.parseInt(versionTokens[0]);
          int minor = versionTokens.length > 1 ? NumberParserUtil.parseInt(versionTokens[1]) : 0;
          toReturn = major > 10 || (major == 10 && minor >= 10);
        } catch (Exception e) {
          logger.warn(e,e);
        }
      }
    }
    return toReturn;
  }
  
  /**
   * Check if the OS is Mac OS X and the version is greater or equal with 10.11
   * @return True if operating system is Mac OS X and its version is greater or equal with 10.11.
   */
  public static synchronized boolean isMacOS_10_11_orGreater() {
    boolean toReturn = PlatformDetector.isMacOS();
    if(toReturn){
      String version = System.getProperty("os.version");
      if(version != null) {
        String[] versionTokens = version.split("\\.", 3);
        try {
          int major = NumberParserUtil.parseInt(versionTokens[0]);
          int minor = versionTokens.length > 1 ? NumberParserUtil.parseInt(versionTokens[1]) : 0;
          toReturn = major > 10 || (major == 10 && minor >= 11);
        } catch (Exception e) {
          logger.warn(e,e);
        }
      }
    }
    return toReturn;
  }
  
  /**
   * Sets the OS type.
   * <p>
   * See constants
   * <ul>
   * <li>SHOULD_DETECT</li>
   * <li>WIN_32</li>
   * <li>MACOS</li>
   * <li>LINUX</li>
   * </ul>
   *
   * @param newType The type to set.
   */
  public static synchronized void setType(int newType) {
    if (
            newType != SHOULD_DETECT &&
            newType != WIN_32 &&
            newType != MACOS &&
            newType != LINUX
    ) {
      // An unknown value falls back to auto-detection instead of being stored.
      logger.warn("Invalid OS type, switched to AUTO-DETECT mode!");
      newType = SHOULD_DETECT;
    }
    type = newType;
    // The cached version and Windows version are cleared, so they are detected again for the new
    // type.
    version = UNKNOWN_VERSION;
    windowsVersion = null;
  }

  /**
   * @return The current OS type.
   */
  public static synchronized int getType() {
		if(type == SHOULD_DETECT) {
			type = detect();
		}
  	return type;
  }
}
