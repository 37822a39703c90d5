/*
 * Reads and writes files by paths under external storage, such as the "/qmsl3/quickgame.dat"
 * marker. Both methods log I/O failures instead of throwing: a failed read gives null and a failed
 * write leaves nothing behind.
 */
package org.cocos2dx.javascript;

import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolUtils {
    private static final String TAG = "ToolUtils";

    // Paths such as "/qmsl3/quickgame.dat" lie under external storage.
    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    // The file's content, or null where there is none.
    public static String readFile(String path) {
        File file = file(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The array is sized from length(), so readFully either fills it or throws, and the
            // catch turns that into null.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return new String(data);
        } catch (IOException e) {
            Log.e(TAG, "readFile " + path, e);
            return null;
        }
    }

    public static void saveFile(String path, byte[] data) {
        File file = file(path);
        // Any missing folders such as "/qmsl3" are made first. If that fails, the FileOutputStream
        // below throws and saveFile only logs it.
        file.getParentFile().mkdirs();
        try {
            // Opening without append replaces any earlier content.
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "saveFile " + path, e);
        }
    }
}
