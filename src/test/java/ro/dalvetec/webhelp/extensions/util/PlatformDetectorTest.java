package ro.dalvetec.webhelp.extensions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlatformDetectorTest {
  private final String osName = System.getProperty("os.name");
  private final String osVersion = System.getProperty("os.version");

  private static void platform(int type, String name, String version) {
    System.setProperty("os.name", name);
    System.setProperty("os.version", version);
    PlatformDetector.setType(type);
  }

  @After
  public void restore() {
    platform(PlatformDetector.SHOULD_DETECT, osName, osVersion);
  }

  @Test
  public void osFamilyAndVersion() {
    assertEquals(PlatformDetector.WIN_32, PlatformDetector.detect("Windows 10"));
    assertEquals(PlatformDetector.MACOS, PlatformDetector.detect("Mac OS X"));
    assertEquals(PlatformDetector.LINUX, PlatformDetector.detect("Linux"));
    platform(PlatformDetector.SHOULD_DETECT, "Mac OS X", "10.9.5");
    assertTrue(PlatformDetector.isMacOS());
    assertEquals(PlatformDetector.MACOS, PlatformDetector.getType());
    assertEquals("10.9.5", PlatformDetector.getVersion());
    PlatformDetector.setType(PlatformDetector.WIN_32);
    assertTrue(PlatformDetector.isWin32());
    assertFalse(PlatformDetector.isLinux());
  }

  @Test
  public void unknownTypeFallsBackToDetection() {
    platform(42, "Windows 7", "6.1");
    assertEquals(PlatformDetector.WIN_32, PlatformDetector.getType());
  }

  @Test
  public void windowsVersionFromOsVersion() {
    platform(PlatformDetector.WIN_32, "Windows NT", "6.1");
    assertTrue(PlatformDetector.isWin7());
    assertTrue(PlatformDetector.isWinXPOrLater());
    assertTrue(PlatformDetector.isWinVistaOrLater());
    assertFalse(PlatformDetector.isWin8OrLater());
    assertFalse(PlatformDetector.isWinXP());
    assertFalse(PlatformDetector.isWinVista());
    assertFalse(PlatformDetector.isWin8());
    assertFalse(PlatformDetector.isWin10());
    platform(PlatformDetector.WIN_32, "Windows NT", "10.0");
    assertTrue(PlatformDetector.isWin10());
  }

  @Test
  public void windowsVersionFromOsNameWhenVersionIsNotANumber() {
    platform(PlatformDetector.WIN_32, "Windows Vista", "n/a");
    assertTrue(PlatformDetector.isWinVista());
    assertTrue(PlatformDetector.isWinVistaOrLater());
    assertFalse(PlatformDetector.isWin8OrLater());
  }

  @Test
  public void macOSVersion() {
    platform(PlatformDetector.MACOS, "Mac OS X", "10.9.5");
    assertTrue(PlatformDetector.isMacOS_10_5_orGreater());
    assertTrue(PlatformDetector.isMacOS_10_7_orGreater());
    assertFalse(PlatformDetector.isMacOS_10_10_orGreater());
    assertFalse(PlatformDetector.isMacOS_10_11_orGreater());
  }

  @Test
  public void macOSVersionThatDoesNotParseKeepsIsMacOS() {
    platform(PlatformDetector.MACOS, "Mac OS X", "x");
    assertTrue(PlatformDetector.isMacOS_10_11_orGreater());
    platform(PlatformDetector.LINUX, "Linux", "10.11");
    assertFalse(PlatformDetector.isMacOS_10_5_orGreater());
  }
}
