/*
 * Builds the paths of downloaded APKs and saved product JSON, both named after the package name
 * inside one folder under external storage. Only createAppFile and saveData create that folder, so
 * getFile and isFileExist work on paths that may not exist yet.
 */
package com.sun.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 下载的安装包和产品数据都放在外部存储的同一个目录下
 */
public class FileUtil {
    private static final String DIR = "sun";

    private static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), DIR);
    }

    public static File createAppFile(String pck) {
        // mkdirs runs before the file object is returned so that a later write does not fail on a
        // missing folder; its result is ignored because it is also false when the folder already
        // exists.
        getDir().mkdirs();
        return getFile(pck);
    }

    public static File getFile(String pck) {
        return new File(getDir(), pck + ".apk");
    }

    public static boolean isFileExist(String pck) {
        return getFile(pck).exists();
    }

    public static void saveData(String pck, String content) {
        getDir().mkdirs();
        // Replaces any earlier pck.json; an IOException is printed and not passed on, so callers
        // cannot tell that the save failed.
        try (FileOutputStream out = new FileOutputStream(new File(getDir(), pck + ".json"))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统读不出安装包信息即为损坏
     */
    public static boolean isDamaged(Context context, String path) {
        // A path that does not exist also fails to parse, so it counts as damaged too.
        return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES) == null;
    }
}
