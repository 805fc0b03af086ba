/*
 * Runnable that holds one value and, when run, casts it to String and passes it to the static
 * HttpManager method it calls.
 */
package com.sun.http;

final /* synthetic */ class _$Lambda$GdwVnQgFtSPOQ1DKfVhk6dE_hhk$1 implements Runnable {
    private final /* synthetic */ Object arg$1;

    public /* synthetic */ _$Lambda$GdwVnQgFtSPOQ1DKfVhk6dE_hhk$1(Object arg$1) {
        this.arg$1 = arg$1;
    }

    @Override
    public final void run() {
        HttpManager._lambda$_com_sun_http_HttpManager_7212((String) this.arg$1);
    }
}
