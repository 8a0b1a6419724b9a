package com.zalravan.hssb.student.sbpremium.util;

import android.os.Environment;

import java.io.File;

/** The storages of the device and their free space. */
public class StorageUtil {

    /** Root path of storage 0 (internal data) or 1 (external, which holds the content); null otherwise. */
    public static String getStorageDirectoryPath(int index) {
        if (index == 0) return Environment.getDataDirectory().getPath();
        if (index == 1) return Environment.getExternalStorageDirectory().getPath();
        return null;
    }

    /** Free bytes on the storage at path, -1 when there is no such storage. */
    public static long getStorageFreeSpace(String path) {
        if (path == null) return -1;
        File dir = new File(path);
        return dir.exists() ? dir.getUsableSpace() : -1;
    }
}
