package ro.dalvetec.webhelp.extensions.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicURLUtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private URL url(String path) throws Exception {
    return new URL("file:" + tmp.getRoot().getAbsolutePath() + "/" + path);
  }

  @Test
  public void canonicalFileFromFileUrl() throws Exception {
    File expected = new File(tmp.newFolder("a b", "d"), "f.txt");
    URL url = url("a%20b/c/../d/./f.txt");
    assertEquals(expected, BasicURLUtil.getCanonicalFileFromFileUrl(url));
    assertEquals(expected, BasicURLUtil.getFileFromFileUrl(url, true, true, true));
    assertEquals(expected.getCanonicalFile(), BasicURLUtil.getCanonicalFileFromFileUrl(url, false));
  }

  @Test
  public void notFileUrlGivesNullAndNullUrlThrows() throws Exception {
    assertNull(BasicURLUtil.getCanonicalFileFromFileUrl(new URL("http://host/a")));
    assertThrows(NullPointerException.class, () -> BasicURLUtil.getCanonicalFileFromFileUrl(null));
  }

  @Test
  public void queryTrimmedOnlyWhenTrimmedFileExists() throws Exception {
    File existing = tmp.newFile("f.txt");
    assertEquals(existing, BasicURLUtil.getCanonicalFileFromFileUrl(url("f.txt?x=1")));
    assertEquals(new File(tmp.getRoot(), "g.txt?x=1"),
        BasicURLUtil.getCanonicalFileFromFileUrl(url("g.txt?x=1")));
  }

  @Test
  public void absoluteFileFromFileUrl() throws Exception {
    URL url = new URL("file:a/../b%20c");
    File expected = new File("a/../b c").getAbsoluteFile();
    assertEquals(expected, BasicURLUtil.getAbsoluteFileFromFileUrl(url));
    assertEquals(expected, BasicURLUtil.getFileFromFileUrl(url, false, true, true));
  }

  @Test
  public void canonicalFileRemovesDotSegments() {
    assertEquals(new File("/a/c/d"), BasicURLUtil.getCanonicalFile(new File("/a/b/../c/./d")));
    assertEquals(new File("/x"), BasicURLUtil.getCanonicalFile(new File("/../x")));
  }

  @Test
  public void uncorrect() {
    assertEquals("a b+c", BasicURLUtil.uncorrect("a%20b+c"));
    assertEquals("\u00f3", BasicURLUtil.uncorrect("%C3%B3"));
    assertEquals("x\u20ac", BasicURLUtil.uncorrect("x%e2%82%ac"));
    String plain = "no escapes+";
    assertSame(plain, BasicURLUtil.uncorrect(plain));
  }

  @Test
  public void splitUserAndDomain() {
    assertArrayEquals(new String[] {"user", "dom"}, BasicURLUtil.splitUserAndDomain("dom\\user"));
    assertArrayEquals(new String[] {"user", "dom"}, BasicURLUtil.splitUserAndDomain("dom/user"));
    assertArrayEquals(new String[] {"", "dom"}, BasicURLUtil.splitUserAndDomain("dom/"));
    assertArrayEquals(new String[] {"user", ""}, BasicURLUtil.splitUserAndDomain("user"));
  }

  @Test
  public void filterPasswords() {
    assertEquals("Failed http://bob:******@host/a",
        BasicURLUtil.filterPasswords("Failed http://bob:secret@host/a"));
    assertEquals("no at sign", BasicURLUtil.filterPasswords("no at sign"));
  }

  @Test
  public void hasSpecialURIScheme() {
    assertTrue(BasicURLUtil.hasSpecialURIScheme("mailto:a@b.c"));
    assertTrue(BasicURLUtil.hasSpecialURIScheme("ldap://host"));
    assertFalse(BasicURLUtil.hasSpecialURIScheme("file:/a"));
    assertFalse(BasicURLUtil.hasSpecialURIScheme(null));
  }
}
