/*
 * Sends statistic reports as form POSTs and opens GET connections for package downloads. Each of
 * show, click, down and install builds a body from four ints and queues a matching task on one
 * cached thread pool; the task runs request on that pool thread with a callback that only logs the
 * outcome under the product name. request blocks while it runs and reports through the callback on
 * the same thread. requestRangResource returns a connection the caller still has to open and read.
 */
package com.sun.http;

import android.content.Context;

import com.sun.callback.RequestCallback;
import com.sun.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计上报和安装包下载
 */
public class HttpManager {
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase of a stalled
     * request gives up after 10 s.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Single shared instance, created lazily by createInstance under the class lock.
     */
    private static HttpManager httpManager;
    private final Context context;
    /**
     * A cached pool reuses idle threads and starts new ones on demand, so reports run concurrently
     * and in no guaranteed order.
     */
    private final ExecutorService mCachedThreadPool;

    public HttpManager(Context context) {
        this.context = context;
        mCachedThreadPool = Executors.newCachedThreadPool();
    }

    public static HttpManager createInstance(Context context) {
        // Checking and assigning under the class lock stops two threads from each creating an
        // instance; only the first call's context is kept, and later calls get the same instance
        // whatever context they pass.
        synchronized (HttpManager.class) {
            if (httpManager == null) {
                httpManager = new HttpManager(context);
            }
        }
        return httpManager;
    }

    private static String getData(int id, int action, int type, int model) {
        // All values are ints, so no URL encoding is needed; id 5, action 2, type 1, model 3 gives
        // id=5&action=2&type=1&model=3.
        return "id=" + id + "&action=" + action + "&type=" + type + "&model=" + model;
    }

    /**
     * 展示统计
     */
    public void show(String url, int id, int action, int type, int model, String name) {
        // Returns at once; the POST runs on a pool thread and its outcome only reaches the log.
        mCachedThreadPool.execute(new ShowTask(this, url, getData(id, action, type, model), name));
    }

    /**
     * 点击统计
     */
    public void click(String url, int id, int action, int type, int model, String name) {
        // Same flow as show, with the click task and its log label.
        mCachedThreadPool.execute(new ClickTask(this, url, getData(id, action, type, model), name));
    }

    /**
     * 下载统计
     */
    public void down(String url, int id, int action, int type, int model, String name) {
        // Same flow as show, with the download task and its log label.
        mCachedThreadPool.execute(new DownTask(this, url, getData(id, action, type, model), name));
    }

    /**
     * 安装统计
     */
    public void install(String url, int id, int action, int type, int model, String name) {
        // Same flow as show, with the install task and its log label.
        mCachedThreadPool.execute(new InstallTask(this, url, getData(id, action, type, model), name));
    }

    /**
     * POST data 到 url, 结果交给 callback
     */
    public void request(String url, String data, RequestCallback callback) {
        // Stays null if openConnection throws, so finally only disconnects a connection that
        // exists.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            // setDoOutput(true) is needed before getOutputStream can be used to send the POST
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data.getBytes(StandardCharsets.UTF_8));
            // Closing the stream ends the body before getResponseCode sends the request and waits
            // for the status.
            outputStream.close();
            int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as failure, and the
            // body is then not read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                callback.failed("responseCode = " + responseCode);
                return;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int length;
            byte[] buffer = new byte[1024 * 4];
            // The loop ends when read returns -1 at end of stream; the 4 KB buffer bounds each
            // copy, not the whole body, which is collected in memory.
            while ((length = inputStream.read(buffer)) > 0) {
                content.write(buffer, 0, length);
            }
            inputStream.close();
            // If onSucceed throws, the catch below also calls failed with that exception, so both
            // hooks can run for one request.
            callback.succeed(content.toString("UTF-8"));
        } catch (Exception e) {
            // Exceptions such as a malformed URL, a timeout or an I/O error reach failed as the
            // exception object, not as a message string; the callbacks' toString handles both
            // kinds.
            callback.failed(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 打开安装包的下载连接, 打不开时返回 null
     */
    public HttpURLConnection requestRangResource(String url) {
        try {
            // openConnection only prepares the connection and sends nothing, so the timeouts apply
            // once the caller connects or reads.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            return connection;
        } catch (Exception e) {
            // The exception is printed and swallowed; callers must check for null.
            e.printStackTrace();
            return null;
        }
    }

    void _lambda$_com_sun_http_HttpManager_2386() {
    }

    static void _lambda$_com_sun_http_HttpManager_7212(String str) {
    }

    /**
     * Carries a prepared body and the product name to a pool thread; the four task classes differ
     * only in the callback kind they create.
     */
    private static class ShowTask implements Runnable {
        private final HttpManager httpManager;
        private final String data;
        private final String name;
        private final String url;

        ShowTask(HttpManager httpManager, String url, String data, String name) {
            this.httpManager = httpManager;
            this.url = url;
            this.data = data;
            this.name = name;
        }

        @Override
        public void run() {
            this.httpManager.request(this.url, this.data, new ShowCallback(this.name));
        }
    }

    /**
     * Logs success with the response body and failure with the status text or the exception, each
     * prefixed by the product name and a fixed label for this report kind.
     */
    private static class ShowCallback extends RequestCallback {
        private final String name;

        ShowCallback(String name) {
            this.name = name;
        }

        @Override
        protected void onSucceed(String content) {
            Logger.i(this.name + "\u5c55\u793a\u7edf\u8ba1 onSucceed = " + content);
        }

        @Override
        protected void onFailed(Object args) {
            Logger.i(this.name + "\u5c55\u793a\u7edf\u8ba1 onFailed = " + args.toString());
        }
    }

    private static class ClickTask implements Runnable {
        private final HttpManager httpManager;
        private final String data;
        private final String name;
        private final String url;

        ClickTask(HttpManager httpManager, String url, String data, String name) {
            this.httpManager = httpManager;
            this.url = url;
            this.data = data;
            this.name = name;
        }

        @Override
        public void run() {
            this.httpManager.request(this.url, this.data, new ClickCallback(this.name));
        }
    }

    /**
     * Same logging as ShowCallback, with the click label.
     */
    private static class ClickCallback extends RequestCallback {
        private final String name;

        ClickCallback(String name) {
            this.name = name;
        }

        @Override
        protected void onSucceed(String content) {
            Logger.i(this.name + "\u70b9\u51fb\u7edf\u8ba1 onSucceed = " + content);
        }

        @Override
        protected void onFailed(Object args) {
            Logger.i(this.name + "\u70b9\u51fb\u7edf\u8ba1 onFailed = " + args.toString());
        }
    }

    private static class DownTask implements Runnable {
        private final HttpManager httpManager;
        private final String data;
        private final String name;
        private final String url;

        DownTask(HttpManager httpManager, String url, String data, String name) {
            this.httpManager = httpManager;
            this.url = url;
            this.data = data;
            this.name = name;
        }

        @Override
        public void run() {
            this.httpManager.request(this.url, this.data, new DownCallback(this.name));
        }
    }

    /**
     * Same logging as ShowCallback, with the download label.
     */
    private static class DownCallback extends RequestCallback {
        private final String name;

        DownCallback(String name) {
            this.name = name;
        }

        @Override
        protected void onSucceed(String content) {
            Logger.i(this.name + "\u4e0b\u8f7d\u7edf\u8ba1 onSucceed \u7edf\u8ba1 = " + content);
        }

        @Override
        protected void onFailed(Object args) {
            Logger.i(this.name + "\u4e0b\u8f7d\u7edf\u8ba1 onFailed = " + args.toString());
        }
    }

    private static class InstallTask implements Runnable {
        private final HttpManager httpManager;
        private final String data;
        private final String name;
        private final String url;

        InstallTask(HttpManager httpManager, String url, String data, String name) {
            this.httpManager = httpManager;
            this.url = url;
            this.data = data;
            this.name = name;
        }

        @Override
        public void run() {
            this.httpManager.request(this.url, this.data, new InstallCallback(this.name));
        }
    }

    /**
     * Same logging as ShowCallback, with the install label.
     */
    private static class InstallCallback extends RequestCallback {
        private final String name;

        InstallCallback(String name) {
            this.name = name;
        }

        @Override
        protected void onSucceed(String content) {
            Logger.i(this.name + "\u5b89\u88c5\u7edf\u8ba1 onSucceed = " + content);
        }

        @Override
        protected void onFailed(Object args) {
            Logger.i(this.name + "\u5b89\u88c5\u7edf\u8ba1 onFailed = " + args.toString());
        }
    }
}
