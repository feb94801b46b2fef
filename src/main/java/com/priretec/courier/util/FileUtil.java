/*
 * Byte-level file helpers that read a file or stream fully into memory, write a stream or byte
 * array to a file, and test whether a file can be opened for writing and locked. They also copy
 * file contents through channels, and copy a file into a per-user temporary folder with its
 * read-only attribute removed. The methods are independent and keep no state.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.util.CFile;
import com.priretec.util.StreamPump;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import ru.priretec.core.Log;

public class FileUtil
{

    /**
     * Возвращает содержимое файла
     * @param file      файл
     */
    public static byte[] getFileContent(File file) throws Exception
    {
        // This overload closes the stream it opens, while the InputStream overload below leaves
        // closing to its caller.
        InputStream stream = new FileInputStream(file);
       try
          {
          return getFileContent(stream);
          }
       finally
          {
          stream.close();
          }
    }

    /**
     * Возвращает содержимое файла
     * @param is        инпут стрим файла
     */
    public static byte[] getFileContent(InputStream is) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamPump.pumpStreams(is, baos);
        byte[] value = baos.toByteArray();
        return value;
    }

    /**
     * Writes through a buffer and deletes the target when pumping, flushing or closing throws
     * IOException, so a failed save leaves no partial file. The input stream is not closed here.
     */
    public static void saveFile(File file, InputStream input) throws IOException
      {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      try
         {
         try
            {
            StreamPump.pumpStreams(input, bos);
            }
         finally
            {
            bos.flush();
            bos.close();
            }
         }
      catch(IOException ex)
         {
         file.delete();
         throw ex;
         }
      }

    public static void saveFile(File file, byte[] content) throws IOException
    {
       ByteArrayInputStream bais = new ByteArrayInputStream(content);
       saveFile(file, bais);
    }

    /**
     * @description Проверка прав доступа к файлу
     */
    public static boolean checkAccessRights(File file)
    {
        // True only when the file exists, opens in rwd mode, accepts an exclusive lock at once and
        // is not hidden. tryLock returns null when another process holds a lock, and any
        // exception, such as a lock already held in this JVM, also yields false.
        if(!file.exists())
            return false;
        RandomAccessFile raf = null;
        FileLock lock = null;
        try
            {
            raf = new RandomAccessFile(file, "rwd");
            FileChannel fch = raf.getChannel();
            lock = fch.tryLock();
            if(lock == null)
                return false;
        } catch (Exception ex)
            {
            return false;
        } finally
            {
            try
                {
                if(raf != null)
                    raf.close();
                if(lock != null)
                    lock.release();
            } catch (IOException ex)
                {
            }
        }
        return !file.isHidden();
    }

    /**
     * Перенос файла
     */
    public static void transferFile(File src, File dst) throws IOException
    {
        Log.warn("Перенос файла: " + src);
        Log.warn("В файл: " + dst);
        FileChannel in = new FileInputStream(src).getChannel();
        FileChannel out = null;
        try
        {
            out = new FileOutputStream(dst).getChannel();
            // Copies the whole content in one transferTo call, and the source file is left in
            // place.
            in.transferTo(0, in.size(), out);
        }
        finally
        {
            in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Копирует файл в TMP и снимает с копии признак "только чтение"
     *
     * @param file исходный файл
     * @return файл в TMP
     */

    public static File unSetReadOnlyFile(File file) throws IOException
    {
       // The path is relative to the working directory, with one folder per current user. An older
       // copy with the same name is deleted first so the new copy replaces it.
       File tmpPath = new File("TMP/Import/" + Session.getSession().getCurrentUser().getSystemName()).getAbsoluteFile();

       if (!tmpPath.exists())
          tmpPath.mkdirs();
       
       File toFile = new File(tmpPath, file.getName());
       if (toFile.exists())
          toFile.delete();

       CFile.copyFile(file, toFile);

       //Убираем признак "только чтение"
       CFile.unsetReadOnlyAttribute(toFile);

       return toFile;
   }

}
