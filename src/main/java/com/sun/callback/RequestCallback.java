/*
 * Public succeed and failed forward to the hooks subclasses implement; HttpManager.request calls
 * them.
 */
package com.sun.callback;

/**
 * 请求结果回调, 在请求所在的线程上调用
 */
public abstract class RequestCallback {

    protected abstract void onSucceed(String content);

    protected abstract void onFailed(Object args);

    public void succeed(String content) {
        onSucceed(content);
    }

    public void failed(Object args) {
        onFailed(args);
    }
}
