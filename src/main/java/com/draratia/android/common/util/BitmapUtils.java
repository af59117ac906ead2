/*
 * Static helpers that decode bitmaps from bytes or files and read or write raw image files on
 * storage.
 */
package com.draratia.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** 按目标宽高取样解码, 宽高不大于 0 时按原图 */
    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. The sample
        // size is then chosen from them.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample is doubled while the halved image still covers the target. For example,
            // 4000x3000 with a target of 800x600 gives 2, then 4; at 8, 500 < 800, so decoding
            // uses 4 and yields 1000x750.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Decodes at full size with no sampling. Large images can use a lot of memory.
     */
    public static Bitmap decodeOriginBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap getBitmapFromSD(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] getByteArray(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length at this moment. read may return fewer bytes
        // than asked, so the loop keeps going until the buffer is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // If the stream ends early, the remaining tail of the array stays zero and is
                // still returned.
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveImageData(byte[] data, String dir, String name) {
        File folder = new File(dir);
        // Missing parent folders are created, and an existing file with the same name is
        // overwritten.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
