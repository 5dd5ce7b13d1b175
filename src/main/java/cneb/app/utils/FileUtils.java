/*
 * Holds small I/O helpers tied to a Context. They read an asset as text, copy a stream into a
 * file, and save or load one Java-serialized object per file in the app's private files directory,
 * using the key as the file name. Every method prints its exceptions and swallows them, and the
 * readers report failure by returning null. writeToFile and readFromFile work as a pair: an object
 * written under a key is read back with the same key.
 */
package cneb.app.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * readLine strips line endings and the lines are joined directly, so "a\nb" becomes "ab"; any
     * failure returns null.
     */
    public static String getFromAssets(Context context, String fileName) {
        String result = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                sb.append(line);
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    // 将inputstream中的内容输出到指定文件中
    public static void inputstreamtofile(InputStream ins, File file) {
        // Copies in 8 KB blocks until read returns -1. The finally block closes both streams,
        // including the caller's input stream, so ins can't be reused afterwards.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 存储数据
     *
     * @param ctx
     * @param key
     * @param object
     */
    public static void writeToFile(Context ctx, String key, Object object) {
        // The key is used as a bare file name under getFilesDir, and writing replaces any existing
        // file of that name.
        File file = new File(ctx.getFilesDir(), key);

        LogTools.d(TAG, "存储数据路径...", file.getAbsolutePath());
        ObjectOutputStream outputStream = null;
        try {
            // The whole object graph must be Serializable; a write failure is printed and the
            // method still returns normally.
            outputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            outputStream.writeObject(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final void delToFlie(File file) {
        // Only regular files are deleted; directories and missing paths are ignored, and the
        // delete result is not reported.
        if (file.isFile() && file.exists()) {
            file.delete();
        }

    }

    /**
     * 获取数据
     *
     * @param ctx
     * @param key
     * @return
     */

    public static Object readFromFile(Context ctx, String key) {
        //原始对象
        Object obj = null;
        File file = new File(ctx.getFilesDir(), key);
        LogTools.d(TAG, "获取存储数据路径...", file.getAbsolutePath());
        // A missing file returns null without opening a stream.
        if (file.isFile() && file.exists()) {
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                // Returns the stored object untyped; the caller casts it to the type that was
                // written.
                obj = inputStream.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // null means the file was missing or reading or deserializing failed.
        return obj;
    }



}
