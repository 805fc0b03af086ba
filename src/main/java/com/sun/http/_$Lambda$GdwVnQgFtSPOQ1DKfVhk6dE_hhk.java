/*
 * Runnable that holds one object and, when run, casts it to HttpManager and calls that instance's
 * method.
 */
package com.sun.http;

final /* synthetic */ class _$Lambda$GdwVnQgFtSPOQ1DKfVhk6dE_hhk implements Runnable {
    private final /* synthetic */ Object arg$1;

    public /* synthetic */ _$Lambda$GdwVnQgFtSPOQ1DKfVhk6dE_hhk(Object arg$1) {
        this.arg$1 = arg$1;
    }

    @Override
    public final void run() {
        ((HttpManager) this.arg$1)._lambda$_com_sun_http_HttpManager_2386();
    }
}
