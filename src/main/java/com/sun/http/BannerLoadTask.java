/*
 * Downloads one banner product's app file on a background thread and finishes the work on the main
 * thread. start submits a runnable to the task's own cached pool. The runnable opens a connection
 * from HttpManager.requestRangResource, streams the body into the file from
 * FileUtil.createAppFile, and posts Failed or Success to mHandler. The handler shows toasts,
 * clears the busy status, reports the download once per package, saves the product JSON and calls
 * Tool.install. setProduct and setType must run before start, because both the runnable and the
 * handler read those fields.
 */
package com.sun.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.sun.entity.b.BannerProduct;
import com.sun.util.Constant;
import com.sun.util.FileUtil;
import com.sun.util.Logger;
import com.sun.util.Tool;
import com.sun.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BannerLoadTask {
    private final Context context;
    /**
     * Message codes the worker posts to mHandler; any other code falls through the switch and does
     * nothing.
     */
    public static final int Failed = 100;
    public static final int Success = 200;
    /**
     * Set on the worker thread just before writing. The Success case reads it only after the file
     * has been fully written.
     */
    private File appFile;
    private final ExecutorService mCachedThreadPool;
    private int type;
    private BannerProduct.Product product;
    /**
     * Bound to the main looper, so toasts and the install call run on the main thread whichever
     * thread posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Failed:
                    Toast.makeText(context, product.getName() + "下载失败,网络异常", Toast.LENGTH_SHORT).show();
                    // Clears the busy status set by the manager, so a later prepare can try again.
                    Util.updateStatus(product.getPck(), false);
                    break;
                case Success:
                    // 1.下载统计
                    Boolean isLoadStatistics = Constant.loadFlgs.get(product.getPck());
                    Logger.i("isLoadStatistics = " + isLoadStatistics);
                    // A missing entry means the download has not been reported yet; after the put,
                    // later successes for the same package skip the report.
                    if (isLoadStatistics == null || !isLoadStatistics) {
                        HttpManager.createInstance(context).down(product.getRexc(), product.getId(), 3, type, 2, product.getName());
                        Constant.loadFlgs.put(product.getPck(), true);
                    }
                    // 设置标记
                    Toast.makeText(context, product.getName() + " 下载完成", Toast.LENGTH_SHORT).show();
                    Util.updateStatus(product.getPck(), false);
                    // 2.保存到本地包
                    String content = Util.getBannerProductJson(product);
                    Logger.i("content = " + content);
                    FileUtil.saveData(product.getPck(), content);
                    // 3.完成标记
                    Boolean isLoad = Constant.loadFlgs.get(product.getPck());
                    Logger.i("isLoad = " + isLoad);
                    if (isLoad == null || !isLoad) {
                        Constant.loadFlgs.put(product.getPck(), true);
                    }
                    // 4.安装
                    Tool.install(context, appFile);
                    break;
            }
        }
    };

    public BannerLoadTask(Context context) {
        super();
        this.context = context;
        // Each task owns its own pool, and start submits a single runnable to it.
        mCachedThreadPool = Executors.newCachedThreadPool();
    }

    public void setProduct(BannerProduct.Product product) {
        this.product = product;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void start() {
        mCachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpURLConnection connection = HttpManager.createInstance(context).requestRangResource(product.getUvbzx());
                    // A null connection is treated the same as a network failure.
                    if (connection == null) {
                        mHandler.obtainMessage(Failed).sendToTarget();
                    } else {
                        Logger.i("getResponseCode = " + connection.getResponseCode());
                        int responseCode = connection.getResponseCode();
                        // Only 200 counts as success; any other code disconnects and posts Failed.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            appFile = FileUtil.createAppFile(product.getPck());
                            try (InputStream inputStream = connection.getInputStream();
                                    FileOutputStream fileOutputStream = new FileOutputStream(appFile)) {
                                int length = -1;
                                byte[] buffer = new byte[1024 * 4];
                                // read blocks until data arrives and returns -1 at end of stream,
                                // so the loop copies up to 4096 bytes at a time. A 10000-byte
                                // body, for example, is written as 4096, 4096 and 1808 bytes.
                                while ((length = inputStream.read(buffer)) > 0) {
                                    fileOutputStream.write(buffer, 0, length);
                                }
                                fileOutputStream.flush();
                            } finally {
                                // Disconnects even if reading or writing throws; that exception
                                // then reaches the outer catch, which posts Failed.
                                connection.disconnect();
                            }
                            // Posted only after the streams are closed, so the handler gets a
                            // complete file.
                            mHandler.obtainMessage(Success).sendToTarget();
                        } else {
                            connection.disconnect();
                            mHandler.obtainMessage(Failed).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including one from getResponseCode or createAppFile, ends as
                    // a Failed message.
                    mHandler.obtainMessage(Failed).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }
}
