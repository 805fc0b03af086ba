package com.sun.http;

import com.sun.callback.RequestCallback;
import com.sun.util.Logger;

class HttpManager$6$1 extends RequestCallback {
    final /* synthetic */ HttpManager$6 this$1;
    final /* synthetic */ String val$name;

    HttpManager$6$1(HttpManager$6 this$1, String str) {
        this.this$1 = this$1;
        this.val$name = str;
    }

    @Override
    protected void onSucceed(String content) {
        Logger.i(this.val$name + "\u4e0b\u8f7d\u7edf\u8ba1 onSucceed \u7edf\u8ba1 = " + content);
    }

    @Override
    protected void onFailed(Object args) {
        Logger.i(this.val$name + "\u4e0b\u8f7d\u7edf\u8ba1 onFailed = " + args.toString());
    }
}
