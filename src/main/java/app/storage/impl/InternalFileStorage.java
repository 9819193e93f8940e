/*
 * Reads, writes and checks files in the application's private files directory, reached through the
 * App singleton. open and readBytes read through openFileInput. writeBytes first creates missing
 * parent directories when the file does not yet exist, then writes through openFileOutput with
 * mode 0 (Context.MODE_PRIVATE), which replaces existing content. exists and writeBytes convert
 * runtime exceptions into IOException, so callers deal with one checked type.
 */
package app.storage.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ch.dravitor.mobile.android.App;
import org.apache.commons.io.IOUtils;

public class InternalFileStorage implements FileSource {
    public InternalFileStorage() {
    }

    @Override
    public InputStream open(String source) throws IOException {
        try {
            return App.getInstance().openFileInput(source);
        } catch (IOException e) {
            throw e;
        }
    }

    public void ensureParentDirectory(String fileName) throws IOException {
        try {
            File file = new File(App.getInstance().getFilesDir(), fileName);
            File parentFile = null;
            // The parent is only looked up when the file itself is missing. An existing file needs
            // no directory work.
            if (!file.exists()) {
                parentFile = file.getParentFile();
            }
            // Throws when the parent is missing and mkdirs reports failure, unless another caller
            // created it meanwhile.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Directory was not created.");
            }
        } catch (IOException e) {
            throw e;
        }
    }

    public boolean exists(String fileName) throws IOException {
        try {
            return new File(App.getInstance().getFilesDir(), fileName).exists();
        } catch (RuntimeException e2) {
            throw new IOException(e2);
        }
    }

    public byte[] readBytes(String fileName) throws IOException {
        byte[] bArr;
        FileInputStream fileInputStream = null;
        try {
            try {
                fileInputStream = App.getInstance().openFileInput(fileName);
                // Reads the whole file into memory. closeQuietly in the finally block closes the
                // stream even when reading fails, and it also accepts the null stream left when
                // opening fails.
                bArr = IOUtils.toByteArray(fileInputStream);
            } catch (IOException e) {
                throw e;
            }
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        return bArr;
    }

    public void writeBytes(String fileName, byte[] bytes) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            try {
                // Directory creation is skipped when the file already exists.
                if (!exists(fileName)) {
                    ensureParentDirectory(fileName);
                }
                fileOutputStream = App.getInstance().openFileOutput(fileName, 0);
                fileOutputStream.write(bytes);
            } catch (IOException e) {
                throw e;
            } catch (RuntimeException e2) {
                throw new IOException(e2);
            }
        } finally {
            // The stream is closed quietly, so an error on close after a successful write is not
            // reported.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }
}
