package ro.dalvetec.webhelp.extensions.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileSystemUtil extends FileSystemUtilBase {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LogManager.getLogger(FileSystemUtil.class.getName());
	  
  /**
	 * Copy one file to another.
	 * @param srcFile - The source file.
	 * @param dstFile - The destination file.
	 * @param ignoreFileFlags - pass <code>true</code> if you want to ignore the 
   * read-only flag etc. for the new copy file (the destination file will 
   * have the defaults). If <code>false</code> then will copy all file flags from
   * source file.
	 * @throws IOException Exception thrown if some I/O operation fails.
	 * @throws IOException If the destination folder can't be created.
   *  
	 */
	public static void copyFile(File srcFile, File dstFile, boolean ignoreFileFlags)
			throws IOException {
    File parent = dstFile.getParentFile();
    if (parent != null && !parent.exists() && !parent.mkdirs()) {
      throw new IOException("Could not create folder: " + parent);
    }

    // The input stream is closed when the output can't be opened; otherwise
    // copyInputStreamToOutputStream closes both. Flags are set only after the content is written.
    FileInputStream fis = new FileInputStream(srcFile);
    FileOutputStream fos;
    try {
      fos = new FileOutputStream(dstFile);
    } catch (IOException e) {
      fis.close();
      throw e;
    }
		copyInputStreamToOutputStream(fis, fos, true);
		try {
      // The timestamp is set first, so it is preserved even when ignoreFileFlags is true.
      dstFile.setLastModified(srcFile.lastModified());
      if(!ignoreFileFlags) {
        if(!srcFile.canWrite()) {
          // Read-only is set before the permission setters below. setWritable then applies the
          // source's writable state again.
          dstFile.setReadOnly();
        }
        dstFile.setExecutable(srcFile.canExecute());
        dstFile.setReadable(srcFile.canRead());
        dstFile.setWritable(srcFile.canWrite());
      }
    } catch (SecurityException e) {
      logger.error(e, e);
    }
  }
  
  /**
   * Will copy folder content from the source folder to the destination folder.
   * @param source - The source folder.
   * @param destination - The destination folder.
   * @param recursive - <code>true</code> if sub-folders should be recursive copied.
   * @param ignoreReadOnlyFlag <code>true</code> to ignore the read-only flag for the copied files
   * set on the new object.
   * @throws IOException If the destination folder can't be created.
   */
  public static void copyDir(File source, File destination, boolean recursive, boolean ignoreReadOnlyFlag) 
    throws IOException{
    copyDir(source, destination, recursive, ignoreReadOnlyFlag, null);
  }

  /**
   * Will copy folder content from the source folder to the destination folder.
   *
   * @param source - The source folder.
   * @param destination - The destination folder.
   * @param recursive - <code>true</code> if sub-folders should be recursive copied.
   * @param ignoreReadOnlyFlag <code>true</code> to ignore the read-only flag for the copied files
   *                                             set on the new object.
   * @param filter - The file filter (see {@link File#listFiles(java.io.FileFilter)}).
   *                 If can be <code>null</code>.
   * @throws IOException If the destination folder can't be created.
   */
  public static void copyDir(File source, File destination, boolean recursive, boolean ignoreReadOnlyFlag,
          FileFilter filter)
          throws IOException {
    if (source == null) return;
    if (!source.isDirectory()) return;
    // A newly created destination copies the source's read-only state unless told not to, once
    // its content is copied. An existing destination must already be writable.
    boolean readOnly = false;
    if (!destination.exists()) {
      if (!destination.mkdirs()) {
        throw new IOException("The destination folder \""
                + destination.getAbsolutePath()
                + "\" cannot be created.");
      } else if (!ignoreReadOnlyFlag && !source.canWrite()) {
        readOnly = true;
      }
    } else if (!destination.canWrite()) {
      throw new IOException("The destination folder \""
              + destination.getAbsolutePath()
              + "\" is not accessible.");
    }
    // The filter applies to subfolders as well, so a folder it rejects is neither copied nor
    // recursed into.
    File[] content = filter == null ? source.listFiles(): source.listFiles(filter);
    // listFiles returns null on an I/O error, and in that case nothing is copied.
    if (content != null) {
      for (int i = 0; i < content.length; i++) {
        if (content[i].isDirectory()) {
          if (recursive) {
            // Recursion always passes true, and the filter is carried down to every level.
            copyDir(content[i], new File(destination, content[i].getName()), true, ignoreReadOnlyFlag, filter);
          }
        } else {
          copyFile(content[i], new File(destination, content[i].getName()), ignoreReadOnlyFlag);
        }
      }
    }
    if (readOnly) {
      destination.setReadOnly();
    }
  }
  
  
  /**
   * Delete file or directory recursively. If a file cannot be deleted
   * just continue to delete others files and log a warning.
   * 
   * @param file The directory/file to delete.
   */
  public static void deleteRecursivelly(File file) {
    if (!file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          // Children are deleted first, because File.delete fails on a non-empty directory.
          // Failures are only logged, so the walk carries on.
          deleteRecursivelly(files[i]);
        }
      }
      boolean del = file.delete();
      if (!del) {
        logger.warn("Cannot delete directory: " + file);
      }
    } else {
      boolean del = file.delete();
      if (!del) {
        logger.warn("Cannot delete file: " + file);
      }
    }
  }
}
