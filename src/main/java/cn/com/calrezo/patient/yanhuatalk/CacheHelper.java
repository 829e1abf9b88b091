package cn.com.calrezo.patient.yanhuatalk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Object cache by key, kept in the app's files dir (one file per key, Java serialization). A
 * value is serialized when saveObject is called, so later changes by the caller are not stored.
 * Reads and writes run in call order on one background thread; openObject hands the stored value
 * (null when there is none or it cannot be read) to its listener on the main thread.
 */
public class CacheHelper<T> {
    private static final String TAG = "CacheHelper";
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public interface CacheListener<T> {
        void onRead(T value);
    }

    private static File fileFor(String key) {
        File dir = new File(DocTalkApplication.getInstance().getFilesDir(), "cache");
        dir.mkdirs();
        return new File(dir, key);
    }

    public void openObject(final String key, final CacheListener<T> listener) {
        final File file = fileFor(key);
        IO.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                if (file.exists()) {
                    try {
                        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                        try {
                            @SuppressWarnings("unchecked")
                            T read = (T) in.readObject();
                            value = read;
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "cannot read " + key, e);
                    }
                }
                final T result = value;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRead(result);
                    }
                });
            }
        });
    }

    public void saveObject(final String key, T value) {
        final File file = fileFor(key);
        final byte[] bytes;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buffer);
            out.writeObject(value);
            out.close();
            bytes = buffer.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot serialize " + key, e);
            return;
        }
        IO.execute(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed");
                    }
                } catch (IOException e) {
                    Log.w(TAG, "cannot write " + key, e);
                }
            }
        });
    }
}
