/*
 * Stores cached responses as one file per cache key under a root directory, each file named by the
 * MD5 hex digest of its key. A file holds the expiry time as a long, the charset as modified
 * UTF-8, the body length as an int, then the body bytes; put writes them and get reads them back
 * in that order. The public methods are synchronized on the instance, so threads never read and
 * write a file at once.
 */
package bririvel.cache;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Response cache kept as one file per key in a directory.
 */
public class DiskCache {

    private static final String TAG = "DiskCache";

    private final File mRootDirectory;

    public DiskCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    /** Returns the entry stored for the key, or null when there is none or it cannot be read. */
    public synchronized Entry get(String key) {
        File file = getFileForKey(key);
        // A missing file is a plain miss, with nothing logged.
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            long expiresAt = in.readLong();
            String charset = in.readUTF();
            // The stored length sizes the buffer. readFully throws EOFException on a truncated
            // file, which lands in the catch.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            Entry entry = new Entry(data, charset);
            entry.expiresAt = expiresAt;
            return entry;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            // The unreadable file is deleted, so the next get for this key is a plain miss.
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void put(String key, Entry entry) {
        // Created on the first write. If creation fails, opening the file throws and the catch
        // logs it.
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
        }
        File file = getFileForKey(key);
        DataOutputStream out = null;
        // Set only after flush succeeds; otherwise finally deletes the partial file so get never
        // sees half an entry.
        boolean written = false;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeLong(entry.expiresAt);
            out.writeUTF(entry.charset);
            out.writeInt(entry.data.length);
            out.write(entry.data);
            out.flush();
            written = true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            close(out);
            if (!written) {
                file.delete();
            }
        }
    }

    public synchronized void remove(String key) {
        getFileForKey(key).delete();
    }

    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        // listFiles returns null when the directory does not exist, for example before any put.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getFileForKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 yields 16 bytes, so every name is 32 hex characters, whatever the key's length
            // or characters.
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                // The mask turns a negative byte such as -1 into 255, printed as ff.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mRootDirectory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            // getBytes("UTF-8") declares UnsupportedEncodingException, which is an IOException.
            throw new RuntimeException(e);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** Body and charset of a cached response, with the time it stops being valid. */
    public static class Entry {

        public final byte[] data;

        public final String charset;

        /** Time in ms (System.currentTimeMillis) after which the entry is stale. */
        public long expiresAt;

        public Entry(byte[] data, String charset) {
            this.data = data;
            this.charset = charset;
        }

        public boolean isExpired() {
            // Strictly greater: an entry with expiresAt 1000 is still valid at time 1000 and
            // expired at 1001.
            return System.currentTimeMillis() > expiresAt;
        }
    }
}
