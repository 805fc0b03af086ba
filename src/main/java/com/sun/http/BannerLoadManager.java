/*
 * Decides how a banner product's app reaches the device. prepare returns early when
 * Constant.loadList flags the package as downloading. Otherwise it marks the package busy through
 * Util.updateStatus, then either installs an intact local file or starts a BannerLoadTask to fetch
 * it. Callers must call setProduct and setType on the shared instance before prepare, because
 * prepare reads product, packageName and type from fields. Click and download reports go through
 * HttpManager at most once per package, guarded by the shared maps Constant.clickFlgs and
 * Constant.loadFlgs.
 */
package com.sun.http;

import android.content.Context;
import android.widget.Toast;

import com.sun.entity.b.BannerProduct;
import com.sun.util.Constant;
import com.sun.util.FileUtil;
import com.sun.util.Logger;
import com.sun.util.Tool;
import com.sun.util.Util;

import java.io.File;

/**
 *
 * Banner下载管理类
 */
public class BannerLoadManager {
    /**
     * Shared instance, built lazily by createInstance; it keeps the context from the first call.
     */
    private static BannerLoadManager bannerLoadManager;
    private final Context context;
    private int type;
    private BannerProduct.Product product;
    private String packageName;

    public BannerLoadManager(Context context) {
        this.context = context;
    }

    /**
     * Locking on the class lets only one concurrent first call build the instance; later calls
     * ignore their context argument.
     */
    public static BannerLoadManager createInstance(Context context) {
        synchronized (BannerLoadManager.class) {
            if (bannerLoadManager == null) {
                bannerLoadManager = new BannerLoadManager(context);
            }
        }
        return bannerLoadManager;
    }

    /**
     * 开始下载
     */
    private void restartLoad() {
        // A missing entry counts as not yet clicked, so the click report goes out at most once per
        // package; nothing in this class clears the flag.
        Boolean isClick = Constant.clickFlgs.get(packageName);
        if (isClick == null || !isClick) {
            HttpManager.createInstance(context).click(product.getRexc(), product.getId(), 2, type, 2, product.getName());
            Constant.clickFlgs.put(packageName, true);
        }
        Toast.makeText(context, product.getName() + " 开始下载", Toast.LENGTH_SHORT).show();
        // A fresh task is built for each download. The busy status set in prepare is cleared later
        // by the task's handler, on both success and failure, not here.
        BannerLoadTask task = new BannerLoadTask(context);
        task.setType(type);
        task.setProduct(product);
        task.start();
    }

    /**
     * 准备下载
     */
    public void prepare() {
        // Throws if setProduct was not called first, because product is still null.
        Logger.i("mproduct = " + product.toString());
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
                // The damaged file is removed, so it is never installed; the flow then continues
                // exactly as for a missing file.
                restartLoad();
            } else {
                // 未损坏 直接安装
                {
                    // 4-1 是否点击统计
                    Boolean isClick = Constant.clickFlgs.get(packageName);
                    Logger.i("isClick = " + isClick);
                    if (isClick == null || !isClick) {
                        HttpManager.createInstance(context).click(product.getRexc(), product.getId(), 2, type, 2, product.getName());
                        Constant.clickFlgs.put(packageName, true);
                    }
                    // 4-2 延迟后下载统计
                    try {
                        // Blocks the calling thread for 1500 ms between the click report and the
                        // download report.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Uses the same key as the task's Success case, so a package reported here is
                    // not reported again after a later download.
                    Boolean isLoadStatistics = Constant.loadFlgs.get(product.getPck());
                    Logger.i("isLoadStatistics = " + isLoadStatistics);
                    if (isLoadStatistics == null || !isLoadStatistics) {
                        HttpManager.createInstance(context).down(product.getRexc(), product.getId(), 3, type, 2, product.getName());
                        Constant.loadFlgs.put(product.getPck(), true);
                    }
                    String content = Util.getBannerProductJson(product);
                    Logger.i("content = " + content);
                    // 4-3 保存到本地包
                    FileUtil.saveData(product.getPck(), content);
                    // 4-4 安装
                    Tool.install(context, appFile);
                }
                // Only this install branch clears the busy status itself; the download branches
                // leave that to the task.
                Util.updateStatus(packageName, false);
            }
        } else {
            // 5.不存在 下载
            restartLoad();
        }
    }

    /**
     * Also caches the package name, which is the key into the status and flag maps. Returns the
     * shared instance from createInstance so calls can be chained.
     */
    public BannerLoadManager setProduct(BannerProduct.Product product) {
        this.product = product;
        this.packageName = product.getPck();
        return bannerLoadManager;
    }

    public BannerLoadManager setType(int type) {
        this.type = type;
        return bannerLoadManager;
    }
}
