/*
 * Stores CacheEntry values on disk through DiskLruCache, three values per entry. Index 0 holds the
 * timestamp as UTF-8 decimal text, index 1 the raw data, and index 2 the Java-serialized header
 * map. Every key is first turned into a hex digest by hashKey, so get, put and invalidate all
 * address the same file for a given key string. put opens an editor, writeEntry fills all three
 * values and commits, and read errors are logged and reported as a miss.
 */
package app.cache;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import app.core2.CoreApp;
import app.crypto.Hashing;
import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.jakewharton.disklrucache.DiskLruCache;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DiskCache extends AbstractCache<String, CacheEntry<byte[]>> {

    private static final String TAG = "DiskCache";

    public DiskLruCache lruCache;

    public DiskCache(String path, long maxSize) throws IOException, PackageManager.NameNotFoundException {
        CoreApp app = CoreApp.getInstance();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        File dataDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDirectory.getPath());
        // Free space is free blocks times block size: 1000 blocks of 4096 bytes gives 4,096,000
        // bytes, which caps maxSize at 1,024,000.
        long availableBytes = ((long) stat.getFreeBlocks()) * stat.getBlockSize();
        maxSize = Math.min(maxSize, availableBytes / 4);
        File cacheLocation = new File(app.getCacheDir().getPath() + File.separator + path);

        cacheLocation.getAbsolutePath();

        // The app's versionCode is the DiskLruCache app version, so entries written under another
        // version are not reused. The value count 3 matches the indexes used by readEntry and
        // writeEntry.
        lruCache = DiskLruCache.open(cacheLocation, info.versionCode,
                3, maxSize);
    }

    /**
     * Each hashed byte becomes two hex characters, so 16 bytes give a 32-character key that is
     * usable as a file name. The key text is encoded with the default charset, so the same key can
     * hash differently under another charset.
     */
    public static String hashKey(String key) {
        byte[] hash = Hashing.hash(key.getBytes(Charset.defaultCharset()));
        StringBuilder hex = new StringBuilder();

        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public CacheEntry<byte[]> getIfPresent(Object ukey) {
        // Keys of any type are hashed through toString.
        final String hash = hashKey(ukey.toString());
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = lruCache.get(hash);
            return readEntry(snapshot);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read the resource with key " + hash, e);
            return null;
        } finally {
            // Closing the snapshot releases its open value streams on both success and failure.
            if (snapshot != null)
                snapshot.close();
        }
    }

    @Override
    public void invalidate(Object o) {
        // A failed removal is silently dropped.
        String oh = hashKey(o.toString());
        try {
            lruCache.remove(oh);
        } catch (IOException e) {
            //ignore
        }
    }

    public CacheEntry<byte[]> readEntry(DiskLruCache.Snapshot snapshot) throws IOException {
        if (snapshot == null)
            return null;

        long timestamp;
        byte[] data;
        Map<String, String> headers;

        InputStreamReader reader = new InputStreamReader(snapshot.getInputStream(0), StandardCharsets.UTF_8);
        try {
            StringWriter writer = new StringWriter();
            int read;
            char[] buffer = new char[1024];
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
            String x = writer.toString();
            // The text is parsed as a decimal long, matching the String.valueOf written by
            // writeEntry.
            timestamp = Long.parseLong(x);
        } finally {
            reader.close();
        }

        data = IOUtils.toByteArray(snapshot.getInputStream(1));

        // ClassNotFoundException is wrapped in IOException, so getIfPresent logs it and returns
        // null.
        ObjectInputStream ois = new ObjectInputStream(snapshot.getInputStream(2));
        try {
            headers = (Map<String, String>) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }

        return new CacheEntry<>(data, timestamp, headers);
    }

    public void writeEntry(DiskLruCache.Editor edit, CacheEntry<byte[]> entry) throws IOException {
        String age = String.valueOf(entry.timestamp);

        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(edit.newOutputStream(0), StandardCharsets.UTF_8);
            writer.write(age);
        } finally {
            IOUtils.closeQuietly(writer);
        }

        byte[] data = entry.data;
        OutputStream dataStream = edit.newOutputStream(1);
        // Null data leaves value 1 empty, and it reads back as an empty array.
        if (data != null) {
            dataStream.write(data);
        }
        dataStream.close();

        // Headers are copied into a HashMap before serialization, so readEntry reads a HashMap
        // back.
        Map<String, String> headers;
        if (entry.headers != null)
            headers = new HashMap<>(entry.headers);
        else
            headers = null;
        if (headers != null) {
            OutputStream headersStream = edit.newOutputStream(2);
            // The map is serialized into memory first and then copied to the entry stream in one
            // write.
            ByteArrayOutputStream bros = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bros);
            oos.writeObject(headers);
            oos.close();
            bros.writeTo(headersStream);
            bros.close();
            headersStream.close();
        }

        // Commit the edit, discarding the entry when writing failed
        edit.commit();

        try {
            DiskLruCache self = this.lruCache;
            self.flush();
        } catch (IOException e) {
            Log.w(TAG, "Cannot writte to disk cache", e);
        }
    }

    @Override
    public void put(String ukey, CacheEntry<byte[]> xcontent) {
        String hash = hashKey(ukey);
        try {
            DiskLruCache.Editor edit = lruCache.edit(hash);
            try {
                writeEntry(edit, xcontent);
            } finally {
                // If writeEntry threw before its commit, the half-written edit is discarded.
                edit.abortUnlessCommitted();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot write the resource", e);
        }
    }
}
