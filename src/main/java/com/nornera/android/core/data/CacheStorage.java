/*
 * Each entry file is named by Md5Utils.md5 of its key, and its temp file by the same name plus
 * ".tmp" in the same folder. commitTempFile swaps a finished temp file in.
 */
package com.nornera.android.core.data;

import com.nornera.android.core.util.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cached responses, one file per key in a folder. An entry is served for maxAge milliseconds
 * after it was written, and counts as missing afterwards.
 */
public class CacheStorage
{
    private final File folder;
    private final long maxAge;

    public CacheStorage(File folder, long maxAge)
    {
        this.folder = folder;
        this.maxAge = maxAge;
    }

    public void put(String key)
    {
        folder.mkdirs();
    }

    public File getFile(String key)
    {
        return new File(folder, Md5Utils.md5(key));
    }

    public File getTempFile(String key)
    {
        folder.mkdirs();
        return new File(folder, Md5Utils.md5(key) + ".tmp");
    }

    public void commitTempFile(String key)
    {
        File file = getFile(key);
        // Deleting the old entry first keeps the rename from meeting an existing file; the temp
        // file shares the folder, so the rename stays on one file system.
        file.delete();
        getTempFile(key).renameTo(file);
    }

    /**
     * Starts the entry's lifetime now.
     */
    public void trackFile(File file)
    {
        file.setLastModified(System.currentTimeMillis());
    }

    public boolean contains(String key)
    {
        File file = getFile(key);
        // Age runs from the file's modification time, which writing or trackFile sets. With maxAge
        // 60000, a file 90000 ms old is deleted and reported missing, while one exactly 60000 ms
        // old still counts.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge)
        {
            file.delete();
        }
        return file.exists();
    }

    public String getFilePath(String key)
    {
        return getFile(key).getAbsolutePath();
    }

    public byte[] read(String key) throws IOException
    {
        File file = getFile(key);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try
        {
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops; if the file shrank
            // meanwhile, the tail of the array stays zero.
            while (read < data.length)
            {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                {
                    break;
                }
                read += n;
            }
        }
        finally
        {
            in.close();
        }
        return data;
    }

    public void write(String key, byte[] data)
    {
        folder.mkdirs();
        try
        {
            FileOutputStream out = new FileOutputStream(getFile(key));
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // A failed write leaves no partial entry for contains and read to serve.
            getFile(key).delete();
        }
    }
}
