/*
 * Same flow as the banner manager, for screen products. prepare returns early if Constant.loadList
 * flags the package as downloading; otherwise it marks the package busy, then installs an intact
 * existing file or starts a ScreenLoadTask. Besides type, this manager holds a model value set by
 * setModel, which it passes as the fifth argument of its click and down reports. setProduct,
 * setType and setModel must be called before prepare; the task receives only type and product.
 */
package com.sun.http;

import android.content.Context;
import android.widget.Toast;

import com.sun.entity.s.ScreenProduct;
import com.sun.util.Constant;
import com.sun.util.FileUtil;
import com.sun.util.Logger;
import com.sun.util.Tool;
import com.sun.util.Util;

import java.io.File;

public class ScreenLoadManager {
    /**
     * Shared instance, built lazily under a class lock; later createInstance calls ignore their
     * context.
     */
    private static ScreenLoadManager screenLoadManager;
    private final Context context;
    private int type;
    private int model;
    private ScreenProduct.Product product;
    private String packageName;

    public ScreenLoadManager(Context context) {
        this.context = context;
    }

    public static ScreenLoadManager createInstance(Context context) {
        synchronized (ScreenLoadManager.class) {
            if (screenLoadManager == null) {
                screenLoadManager = new ScreenLoadManager(context);
            }
        }
        return screenLoadManager;
    }

    /**
     * 开始下载
     */
    private void restartLoad() {
        Toast.makeText(context, product.getName() + " 开始下载", Toast.LENGTH_SHORT).show();
        // Sent at most once per package; the missing-entry check treats an unknown package as not
        // yet clicked.
        Boolean isClick = Constant.clickFlgs.get(packageName);
        if (isClick == null || !isClick) {
            HttpManager.createInstance(context).click(product.getRexc(), product.getId(), 2, type, model, product.getName());
            Constant.clickFlgs.put(packageName, true);
        }
        // model is not handed to the task; its own download report passes the fixed value 1
        // instead.
        ScreenLoadTask task = new ScreenLoadTask(context);
        task.setType(type);
        task.setProduct(product);
        task.start();
    }

    /**
     * 准备下载
     */
    public void prepare() {
        // 1.是否在下载
        Boolean isDownloading = Constant.loadList.get(packageName);
        if (isDownloading != null && isDownloading) {
            Logger.i(product.getName() + " 下载中");
            return;
        }
        // 2.标记在下载
        Util.updateStatus(packageName, true);
        // 3.是否存在
        if (FileUtil.isFileExist(packageName)) {
            File appFile = FileUtil.getFile(packageName);
            // 4.判断是否完整 即检测是否损坏
            if (FileUtil.isDamaged(context, appFile.getAbsolutePath())) {
                // 损坏的 删除 重新下载
                appFile.delete();
                // The damaged file is removed, then downloaded again exactly as if it had never
                // existed.
                restartLoad();
            } else {
                // 未损坏 直接安装
                {
                    // 4-1 是否点击统计
                    Boolean isClick = Constant.clickFlgs.get(packageName);
                    if (isClick == null || !isClick) {
                        HttpManager.createInstance(context).click(product.getRexc(), product.getId(), 2, type, model, product.getName());
                        Constant.clickFlgs.put(packageName, true);
                    }
                    // 4-2 延迟后下载统计
                    try {
                        // Blocks the calling thread for 1500 ms between the click and download
                        // reports.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Boolean isLoadStatistics = Constant.loadFlgs.get(product.getPck());
                    if (isLoadStatistics == null || !isLoadStatistics) {
                        HttpManager.createInstance(context).down(product.getRexc(), product.getId(), 3, type, model, product.getName());
                        Constant.loadFlgs.put(product.getPck(), true);
                    }
                    // 4-3 安装
                    Tool.install(context, appFile);
                }
                // Only this install branch clears the busy status; the download paths leave it to
                // the task's handler.
                Util.updateStatus(packageName, false);
            }
        } else {
            // 5.不存在 下载
            restartLoad();
        }
    }

    /**
     * Caches the package name used as the key into the status and flag maps, and returns the
     * shared instance for chaining.
     */
    public ScreenLoadManager setProduct(ScreenProduct.Product product) {
        this.product = product;
        this.packageName = product.getPck();
        return screenLoadManager;
    }

    public ScreenLoadManager setType(int type) {
        this.type = type;
        return screenLoadManager;
    }

    public ScreenLoadManager setModel(int model) {
        this.model = model;
        return screenLoadManager;
    }
}
