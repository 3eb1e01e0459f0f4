package com.lorlevik.windchill.structconf.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.apache.log4j.Logger;

/** Utility method class for dealing with files.
*/

public class FileUtil
{

    private FileUtil() {}

    private static final Logger log = Logger.getLogger(FileUtil.class);

/*
** Backup a file.
*/

    /** Copy a file to an identical file next to it in the same directory. The copy has a
      * ".000" tacked on to the original file name, before the ".".  If a file with that
      * name already exists, the number is incremented until a unique name is found.
      *
      * @param	file_to_backup		The File to be backed-up.
      * @return	File to which the backup copy was made.
    **/

    public static FileInfo backup(File file_to_backup) throws IOException
    { int[] dummy = null; return backup(file_to_backup, null, -1, dummy); }

    /** Copy a file to an identical file in the assigned directory. The copy has a
      * ".000" tacked on to the original file name, before the ".".  If a file with that
      * name already exists, the number is incremented until a unique name is found.
      *
      * @param	file_to_backup		The File to be backed-up.
      * @param	backup_directory	The directory to store the backup file in.
      * @return	File to which the backup copy was made.
    **/

    public static FileInfo backup(File file_to_backup, File backup_directory) throws IOException
    { int[] dummy = null; return backup(file_to_backup, backup_directory, -1, dummy); }

    /** Copy a file to an identical file in the assigned directory. The backup
      * name has a ".000" number inserted before the original extension, where
      * the number is preferred_suffix if it is not negative. Otherwise the
      * first number whose file does not yet exist in the backup directory is used.
      *
      * @param	file_to_backup		The File to be backed-up.
      * @param	backup_directory	The directory to store the backup file in, or null for the file's own directory.
      * @param	preferred_suffix	A suffix number to use on the backup file, or a negative value to search for a free one.
      * @param	actual_suffix		If non-empty, receives the suffix number used on the backup file.
      * @return	File to which the backup copy was made.
    **/

    public static FileInfo backup(File file_to_backup, File backup_directory, int preferred_suffix, int[] actual_suffix) throws IOException
    {
        // Checked before any directory is created, so a missing source leaves no new directory
        // behind.
        if (!file_to_backup.exists())
            throw new FileNotFoundException(LocaleUtilities.localize(utilResource.class, utilResource.CANT_BACKUP_FILE_DNE, new Object[]{file_to_backup}));

        // Null means the backup goes next to the original file.
        if (backup_directory == null)
        {
            backup_directory = file_to_backup.getAbsoluteFile().getParentFile();
        }

        // Creates the whole missing chain of directories so the copy below can open its target.
        if (!backup_directory.exists()) {
        	backup_directory.mkdirs();
        }

        String original_name = file_to_backup.getName();
        String original_name_suffix = "";
        // idx > 0 keeps a leading-dot name such as ".profile" whole, giving ".profile.000".
        // "a.tar.gz" splits at the last dot into "a.tar.000.gz", and "notes" becomes "notes.000".
        int idx = original_name.lastIndexOf('.');
        if (idx > 0)
        {
            original_name_suffix = original_name.substring(idx);
            original_name = original_name.substring(0, idx);
        }

        int suffix;
        File backup_file;

        // Starts at -1 and pre-increments, so 000 is tried first. With a.000.txt and a.001.txt
        // present, a.002.txt is chosen.
        if (preferred_suffix < 0)
        {
            suffix = -1;
            do { backup_file = genFileFor(backup_directory, original_name, original_name_suffix, ++suffix); } while (backup_file.exists());
        }
        else
        {
            // A preferred suffix is used even if that file exists, and the copy then overwrites
            // it.
            suffix = preferred_suffix;
            backup_file = genFileFor(backup_directory, original_name, original_name_suffix, suffix);
        }

        // actual_suffix is optional. A null or zero-length array receives nothing.
        if (actual_suffix != null && actual_suffix.length > 0)
        {
            actual_suffix[0] = suffix;
        }

        long copied_file_crc = copy(file_to_backup, backup_file);

        return new FileInfo(backup_file, copied_file_crc);
    }

    /**
     * "000" pads to at least three digits: 7 gives "007", while 1234 stays "1234".
     */
    private static File genFileFor(File backup_directory, String original_name, String suffix, int index)
    { return new File(backup_directory, original_name + "." + format__.format(index) + suffix); }

    public static final class FileInfo
    {
         /**
          * The modification time is read once here. File.lastModified gives 0 for a file that does
          * not exist.
          */
         public FileInfo(File file, long crc)
         { this(file, crc, file.lastModified()); }
         public FileInfo(File file, long crc, long last_modified)
         {
             file_ = file;
             crc_ = crc;
             last_modified_ = last_modified;
         }

         public File getFile() { return file_; }
         public long getCrc() { return crc_; }
         public long getLastModified() { return last_modified_; }

         public String toString()
         { return getFile().toString() + ",crc=" + getCrc() + ",lastModified=" + getLastModified(); }

         private File file_;
         private long crc_;
         private long last_modified_;
    }

    private static DecimalFormat format__ = new DecimalFormat("000");

    /** Copies the contents of one file to another.
     *  @return the crc32 of the copied data.
    **/

    public static long copy(File inputFile, File outputFile) throws IOException
    {
        FileInputStream	fis = null;
        FileOutputStream fos = null;

        try
        {
            fis = new FileInputStream(inputFile);
            fos = new FileOutputStream(outputFile);

            // The checksum stream sits under the buffer, so every byte read from the source is
            // counted. Those are exactly the bytes written, and an empty file gives 0.
            CRC32 crc32 = new CRC32();
            CheckedInputStream cos = new CheckedInputStream(fis, crc32);
            BufferedInputStream bis = new BufferedInputStream(cos);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            byte[] buffer = new byte[8192];
            int n=0;
            while(-1 != (n = bis.read(buffer, 0, buffer.length)))
            { bos.write(buffer, 0, n); }
            // Closing the buffered stream flushes the last partial buffer. Nulling the references
            // stops the finally block from closing again; it only closes after a failure.
            bos.close();
            fos = null;
            bis.close();
            fis = null;

            return crc32.getValue();
        }
        finally
        {
            if (fis != null) try { fis.close(); } catch (IOException e) {}
            if (fos != null) try { fos.close(); } catch (IOException e) {}
        }
    }

    /** Check to see if a current file is the same as a backup and if so delete
      * the backup to prevent over accumulatiion of identical backup files.
      *
      * @param	current		The current version of the file.
      * @param	backup		The most recently created backup file, or null if there isn't one.
      * @return	true if the backup was deleted, false otherwise.
     **/

    public static boolean cleanupIdenticalBackup(FileInfo current, FileInfo backup)
    {
        // current must not be null. A null backup means there is nothing to compare.
        if (backup == null) return false;

        File   current_file = current.getFile();
        File   backup_file = backup.getFile();

        boolean identical_backup_deleted = false;

        if (backup_file != null)
        {
            // Sameness is judged by the current length on disk plus the stored CRCs, with no byte
            // comparison. current's CRC must describe its present content.
            if (current_file.length() == backup_file.length() &&
                current.getCrc() == backup.getCrc())
            {
                backup_file.delete();
                identical_backup_deleted = true;
            }
        }

        if (identical_backup_deleted && log.isDebugEnabled())
        {
            log.debug(LocaleUtilities.localize(utilResource.class, utilResource.REMOVED_BACKUP_FILE, null));
            log.debug(MessageFormat.format("  {0}", backup.getFile()));
            log.debug(LocaleUtilities.localize(utilResource.class, utilResource.IS_IDENTICAL, null));
            log.debug(MessageFormat.format("  {0}", current.getFile()));
        }

        return identical_backup_deleted;
    }

/*
** Compute the CRC32 of a file.
*/

    public static long crc32(File file) throws IOException
    {
        if (!file.exists())
            throw new FileNotFoundException(LocaleUtilities.localize(utilResource.class, utilResource.CANT_COMPUTE_CRC_DNE, new Object[]{file}));

        // The existence check gives a localized message for the common case. Only the file stream
        // is closed, because the wrappers hold no other resource.
        FileInputStream fis = new FileInputStream(file);

        try
        {
            BufferedInputStream bis = new BufferedInputStream(fis, 32768);
            CRC32 crc32 = new CRC32();
            CheckedInputStream cs = new CheckedInputStream(bis, crc32);

            byte[] buffer = new byte[32768];
            while(true)
            {
                if(-1 == cs.read(buffer, 0, buffer.length)) break;
            }

            return crc32.getValue();
        }
        finally
        {
            fis.close();
        }
    }

/*
** Standardize a file path to what the platform thinks is canonical form.
*/

    public static File canonicalize(File file)
    {
        // Never throws. On failure it logs a warning and returns the path as given.
        File canonical = file;
        try
        {
            canonical = canonical.getCanonicalFile();
        }
        catch (IOException e)
        {
            log.warn(LocaleUtilities.localize(utilResource.class, utilResource.ERR_CANONICALIZING_PATH, new Object[]{file}), e);
        }
        return canonical;
    }

/*
** Produce the truncated file path between two file paths, if possible.
*/

    /** Relativize file paths. If the base path is a prefix of the target
      * path, the part of the target path below the base path is returned.
      * That is to say, paths of the form "c:\pop\mesh" and
      * "c:\pop\mesh\cnn\foo\bar\foobar.txt" would produce a return value of
      * "cnn\foo\bar\foobar.txt"
      *
      * @param	base_path	The known portion of the full path.
      * @param	target_path	The path to be truncated if possible.
      * @return	the truncated file string if a truncation was possible, otherwise the target path.
    **/

    public static String relativize(File base_path, File target_path)
    { return relativize(base_path, target_path, false); }

    public static String relativize(File base_path, File target_path, boolean fail_if_unrelated)
    {
        // Literal paths are tried first. Canonical forms are tried next so that differently
        // spelled paths to the same place can still match.
        String result = relativize(toParts(base_path), toParts(target_path));
        if (result != null) return result;

        result = relativize(toParts(canonicalize(base_path)), toParts(canonicalize(target_path)));
        if (result != null) return result;

        // Callers that need to detect unrelated paths get null instead of the target's text.
        if (fail_if_unrelated) return null;

        return target_path.toString();
    }

    private static String relativize(ArrayList base, ArrayList target)
    {
        String result = null;

        // The base must be no deeper than the target. Elements are compared from the deepest base
        // element upward, case-sensitively, stopping at the first mismatch.
        if (base.size() <= target.size())
        {
            boolean match = true;
            for (int idx = base.size() - 1; match && idx >= 0; --idx)
            {
                String a = (String)base.get(idx);
                String b = (String)target.get(idx);
                match = a.equals(b);
            }

            if (match)
            {
                StringBuffer b = new StringBuffer();
                for (int idx = base.size(); idx < target.size(); ++idx)
                {
                    if (b.length() > 0) b.append(File.separator);
                    b.append(target.get(idx));
                }

                // Equal paths give "." rather than an empty string.
                if (b.length() == 0)
                {
                    b.append(".");
                }
                return b.toString();
            }
        }
        return result;
    }

    private static ArrayList toParts(File file)
    {
        ArrayList result = new ArrayList(10);

        while(file != null)
        {
            String name = file.getName();
            // An empty name (a root such as "/") or a missing parent marks the top element. For a
            // relative path like "a/b" that is just "a".
            if (name.length() == 0 || file.getParentFile() == null)
            {
                result.add(0, file.toString()); 	// root fragments keep their full path text
            }
            else
            {
                result.add(0, name);
            }

            file = file.getParentFile();
        }

        // Remove "." and resolve ".."
        //
        for (int idx=0; idx < result.size(); ++idx)
        {
            String s = (String)result.get(idx);
            if (s.equals("."))
            {
                result.remove(idx--);
            }
            else if (s.equals("..") && idx > 0)
            {
                // Drops ".." and the element before it. idx steps back twice so the loop resumes
                // after the pair. [/, a, b, .., c] becomes [/, a, c], and "a/../../b" leaves [..,
                // b] because a ".." at index 0 is kept.
                result.remove(idx--);
                result.remove(idx--);
            }
        }

        return result;
    }

    /** Given a path string, returns a File object that points to
      * a directory that already exists. If it completes successfully
      * the directory is a canonical path.
      *
      * @param	path		The path to the directory.
      * @return	Descriptor existing directory.
      * @exception	IOException a descriptor for the directory could not be produced.
    **/

    public static File directoryFromPath(String path) throws IOException
    {
        // A missing path and a non-directory both fail with IOException before canonicalizing.
        File dir = new File(path);
        if (!dir.exists()) throw new IOException(LocaleUtilities.localize(utilResource.class, utilResource.DIR_DNE, new Object[]{dir}));
        if (!dir.isDirectory()) throw new IOException(LocaleUtilities.localize(utilResource.class, utilResource.PATH_ISNT_DIR, new Object[]{dir}));
        return FileUtil.canonicalize(dir);
    }
}
