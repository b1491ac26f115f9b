/*
 * Writes text lines to a file that is deleted and recreated on construction, logging rather than
 * throwing on any failure.
 */
package ru.pelraro.contentapps.engine.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileLogger {
    private BufferedOutputStream out;

    public FileLogger(String fileName) {
        File f = new File(fileName);
        f.delete();
        try {
            f.createNewFile();
            out = new BufferedOutputStream(new FileOutputStream(f), 8192);
        } catch (Throwable t) {
            Log.e("FILELOGGER", t.getMessage(), t);
        }
    }

    /**
     * Returns false if the stream could not be opened or was already closed; each message gets a
     * trailing newline and is encoded with the platform default charset.
     */
    public boolean write(final String msg) {
        boolean ret = false;
        if (out != null) {
            try {
                out.write(msg.getBytes());
                out.write('\n');
                ret = true;
            } catch (Throwable t) {
                Log.e("FILELOGGER", t.getMessage(), t);
            }
        }
        return ret;
    }

    /**
     * Nulling the stream makes later writes return false and makes repeated closes do nothing.
     */
    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (Throwable t) {
                Log.e("FILELOGGER", t.getMessage(), t);
            }
            out = null;
        }
    }
}
