package ro.dalvetec.webhelp.extensions.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemUtilTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File file(File dir, String path) throws Exception {
    File f = new File(dir, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), path.getBytes("UTF-8"));
    return f;
  }

  private static int openFiles() {
    String[] fds = new File("/proc/self/fd").list();
    return fds == null ? 0 : fds.length;
  }

  @Test
  public void copyFile() throws Exception {
    File src = tmp.newFile("big.bin");
    byte[] data = new byte[100000];
    new Random(1).nextBytes(data);
    Files.write(src.toPath(), data);
    src.setLastModified(1500000000000L);
    src.setExecutable(true);
    File dst = new File(tmp.getRoot(), "new/dir/big.bin");
    FileSystemUtil.copyFile(src, dst, false);
    assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
    assertEquals(1500000000000L, dst.lastModified());
    assertTrue(dst.canExecute());

    File ignored = new File(tmp.getRoot(), "ignored.bin");
    FileSystemUtil.copyFile(src, ignored, true);
    assertFalse(ignored.canExecute());

    int before = openFiles();
    for (int i = 0; i < 300; i++) {
      FileSystemUtil.copyFile(src, dst, true);
    }
    assertEquals(before, openFiles());
  }

  @Test
  public void copyDirRecursive() throws Exception {
    File src = tmp.newFolder("src");
    file(src, "a.txt");
    file(src, "sub/deeper/c.txt");
    File dst = new File(tmp.getRoot(), "dst");
    FileSystemUtil.copyDir(src, dst, true, false);
    assertEquals("a.txt", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), "UTF-8"));
    assertTrue(new File(dst, "sub/deeper/c.txt").isFile());
  }

  @Test
  public void copyDirFilterLevelsAndNonFolderSource() throws Exception {
    File src = tmp.newFolder("src");
    file(src, "a.txt");
    file(src, "skip.txt");
    file(src, "skipdir/b.txt");
    file(src, "sub/skip.txt");
    file(src, "sub/b.txt");
    File dst = new File(tmp.getRoot(), "dst");
    FileSystemUtil.copyDir(src, dst, true, true, f -> !f.getName().startsWith("skip"));
    assertTrue(new File(dst, "a.txt").exists());
    assertTrue(new File(dst, "sub/b.txt").exists());
    assertFalse(new File(dst, "skip.txt").exists());
    assertFalse(new File(dst, "skipdir").exists());
    assertFalse(new File(dst, "sub/skip.txt").exists());

    File flat = new File(tmp.getRoot(), "flat");
    FileSystemUtil.copyDir(src, flat, false, true);
    assertTrue(new File(flat, "skip.txt").exists());
    assertFalse(new File(flat, "sub").exists());

    File none = new File(tmp.getRoot(), "none");
    FileSystemUtil.copyDir(new File(src, "a.txt"), none, true, true);
    assertFalse(none.exists());
  }

  @Test
  public void deleteRecursivelly() throws Exception {
    File root = tmp.newFolder("tree");
    file(root, "a.txt");
    file(root, "sub/deeper/b.txt");
    FileSystemUtil.deleteRecursivelly(root);
    assertFalse(root.exists());
    FileSystemUtil.deleteRecursivelly(new File(tmp.getRoot(), "missing"));
  }
}
