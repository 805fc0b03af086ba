package com.sun.http;

class HttpManager$7 implements Runnable {
    final /* synthetic */ HttpManager this$0;
    final /* synthetic */ String val$data;
    final /* synthetic */ String val$name;
    final /* synthetic */ String val$url;

    HttpManager$7(HttpManager this$0, String str, String str2, String str3) {
        this.this$0 = this$0;
        this.val$url = str;
        this.val$data = str2;
        this.val$name = str3;
    }

    @Override
    public void run() {
        this.this$0.request(this.val$url, this.val$data, new HttpManager$7$1(this, this.val$name));
    }
}
