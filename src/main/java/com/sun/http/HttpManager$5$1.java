package com.sun.http;

import com.sun.callback.RequestCallback;
import com.sun.util.Logger;

class HttpManager$5$1 extends RequestCallback {
    final /* synthetic */ HttpManager$5 this$1;
    final /* synthetic */ String val$name;

    HttpManager$5$1(HttpManager$5 this$1, String str) {
        this.this$1 = this$1;
        this.val$name = str;
    }

    @Override
    protected void onSucceed(String content) {
        Logger.i(this.val$name + "\u70b9\u51fb\u7edf\u8ba1 onSucceed = " + content);
    }

    @Override
    protected void onFailed(Object args) {
        Logger.i(this.val$name + "\u70b9\u51fb\u7edf\u8ba1 onFailed = " + args.toString());
    }
}
