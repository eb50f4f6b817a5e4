/*
 * Reports and clears Glide's on-disk image cache; the size is the recursive sum of file lengths
 * under the photo cache directory.
 */
package com.calnelor.fashionstore.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

/**
 * Glide图片磁盘缓存的大小与清理
 */
public class ImageCatchUtil {
    private static ImageCatchUtil instance;

    public static ImageCatchUtil getInstance() {
        if (instance == null) {
            instance = new ImageCatchUtil();
        }
        return instance;
    }

    /**
     * 缓存大小，以MB显示，例如"1.25MB"、"0MB"
     */
    public String getCacheSize(Context context) {
        long size = getFolderSize(Glide.getPhotoCacheDir(context));
        // Bytes become MB rounded half-up to 2 places with trailing zeros stripped: 1310720 bytes
        // gives "1.25MB" and 1048576 gives "1MB".
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "MB";
    }

    private long getFolderSize(File file) {
        // A null or missing path counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * 清除磁盘缓存，须在子线程调用
     */
    public void clearImageDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
