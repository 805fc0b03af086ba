/*
 * Runs the banner and screen download managers and HttpManager against a local StubAdServer under
 * Robolectric. It checks that a package is fetched, reported, saved as a JSON record beside the
 * file and handed to the installer. setUp serves the ad.apk resource from a fresh temporary
 * folder, clears the managers' self-typed static fields and empties the shared Constant maps, so
 * no test sees state from another. Helpers pump the main looper until a condition holds and gather
 * report bodies from the server's queue.
 */
package com.sun.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.sun.entity.b.BannerProduct;
import com.sun.entity.s.ScreenProduct;
import com.sun.util.Constant;
import com.sun.util.FileUtil;
import com.sun.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sun.SdkTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(SdkTestRunner.class)
public class AdDownloadTest {
    private static final String PCK = "com.example.ad";
    private Application app;
    private StubAdServer server;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("ads").toFile();
        try (InputStream in = getClass().getResourceAsStream("/ad.apk")) {
            apk = in.readAllBytes();
        }
        Files.write(new File(folder, "ad.apk").toPath(), apk);
        // Port 0 lets the system pick a free port, and url() reads that port back. Only ad.apk is
        // served, so missing.apk gets a 404.
        server = StubAdServer.start(0, folder);
        // The managers keep the first context they are given; each test has a new application.
        for (Class<?> type : new Class<?>[] {BannerLoadManager.class, ScreenLoadManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields typed as the manager itself are cleared. Set with a null target
                // works only on static fields, so each such field must be static.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These static maps outlive a test. loadList holds the per-package downloading flag, and
        // prepare does nothing while that flag is set.
        Constant.clickFlgs.clear();
        Constant.loadFlgs.clear();
        Constant.loadList.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * rexc receives the report address and uvbzx the download address. The bound also admits
     * ScreenProduct.Product, which must therefore extend BannerProduct.Product.
     */
    private <T extends BannerProduct.Product> T product(T product, int id, String file) {
        product.setId(id);
        product.setName("Ad");
        product.setPck(PCK);
        product.setRexc(server.url("report"));
        product.setUvbzx(server.url(file));
        return product;
    }

    /**
     * Runs due main-looper tasks every 20 ms for up to ten seconds, so callbacks posted from
     * background threads get to run. On timeout it simply returns, and the caller's own assertions
     * fail.
     */
    private static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitInstall() throws InterruptedException {
        runMainUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(FileUtil.getFile(PCK).getAbsolutePath(), intent.getData().getPath());
    }

    /**
     * Polls one report per expected string, waiting up to five seconds each, and compares them as
     * sets because their order may vary. A timed-out poll adds null, so the check fails.
     */
    private void assertReports(String... expected) throws InterruptedException {
        HashSet<String> received = new HashSet<>();
        for (int i = 0; i < expected.length; i++) {
            received.add(server.reports.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<>(Arrays.asList(expected)), received);
    }

    private JSONObject savedJson() throws Exception {
        File data = new File(FileUtil.getFile(PCK).getParentFile(), PCK + ".json");
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
    }

    @Test
    public void bannerAppIsDownloadedReportedSavedAndInstalled() throws Exception {
        // Report bodies read id, action, type, model. A banner sends action 2 and action 3, both
        // with type 4 and model 2, and its downloading flag is false at the end.
        BannerLoadManager.createInstance(app).setType(4).setProduct(product(new BannerProduct.Product(), 7, "ad.apk")).prepare();
        awaitInstall();
        assertArrayEquals(apk, Files.readAllBytes(FileUtil.getFile(PCK).toPath()));
        assertReports("id=7&action=2&type=4&model=2", "id=7&action=3&type=4&model=2");
        assertEquals(server.url("ad.apk"), savedJson().getString("uvbzx"));
        assertEquals(7, savedJson().getInt("id"));
        assertFalse(Constant.loadList.get(PCK));
    }

    @Test
    public void screenAppIsDownloadedReportedSavedAndInstalled() throws Exception {
        ScreenProduct.Product product = product(new ScreenProduct.Product(), 8, "ad.apk");
        ScreenLoadManager.createInstance(app).setType(3).setModel(5).setProduct(product).prepare();
        awaitInstall();
        // The action 3 report carries model 1 rather than the 5 that was set. The record stores 3
        // under model and 1 under type.
        assertReports("id=8&action=2&type=3&model=5", "id=8&action=3&type=3&model=1");
        JSONObject json = savedJson();
        assertEquals(8, json.getInt("id"));
        assertEquals(3, json.getInt("model"));
        assertEquals(1, json.getInt("type"));
    }

    @Test
    public void statisticsReachTheServerAndFailuresReachOnFailed() throws Exception {
        HttpManager manager = HttpManager.createInstance(app);
        // After the address come id, action, type and model, as the report body shows. show sends
        // action 1 and install sends action 4.
        manager.show(server.url("report"), 9, 1, 2, 3, "Ad");
        assertReports("id=9&action=1&type=2&model=3");
        manager.install(server.url("report"), 9, 4, 2, 3, "Ad");
        assertReports("id=9&action=4&type=2&model=3");
        int port;
        // The socket is closed at once, so nothing listens on that port and the request fails. The
        // failure is logged under the tag sun at INFO level, starting with the name passed in.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        manager.show("http://127.0.0.1:" + port + "/report", 9, 1, 2, 3, "Closed");
        runMainUntil(() -> ShadowLog.getLogsForTag("sun").stream().anyMatch(log -> log.msg.startsWith("Closed\u5c55\u793a\u7edf\u8ba1 onFailed")));
        assertTrue(ShadowLog.getLogsForTag("sun").stream().anyMatch(log -> log.type == Log.INFO && log.msg.startsWith("Closed\u5c55\u793a\u7edf\u8ba1 onFailed")));
    }

    @Test
    public void intactPackageIsInstalledWithoutDownload() throws Exception {
        // The product points at missing.apk, which would give a 404, so the install can pass only
        // by reusing the valid file already in place.
        Files.write(FileUtil.createAppFile(PCK).toPath(), apk);
        BannerLoadManager.createInstance(app).setType(4).setProduct(product(new BannerProduct.Product(), 7, "missing.apk")).prepare();
        awaitInstall();
        assertEquals(0, ShadowToast.shownToastCount());
        assertReports("id=7&action=2&type=4&model=2", "id=7&action=3&type=4&model=2");
        assertEquals(7, savedJson().getInt("id"));
    }

    @Test
    public void damagedPackageIsDeletedAndDownloadedAgain() throws Exception {
        Files.write(FileUtil.createAppFile(PCK).toPath(), new byte[] {1, 2, 3});
        BannerLoadManager.createInstance(app).setType(4).setProduct(product(new BannerProduct.Product(), 7, "ad.apk")).prepare();
        awaitInstall();
        assertArrayEquals(apk, Files.readAllBytes(FileUtil.getFile(PCK).toPath()));
    }

    @Test
    public void packageAlreadyDownloadingIsLeftAlone() throws Exception {
        // With the package already flagged as downloading, prepare must do nothing: no toast, no
        // report within half a second and no install request.
        Util.updateStatus(PCK, true);
        BannerLoadManager.createInstance(app).setType(4).setProduct(product(new BannerProduct.Product(), 7, "ad.apk")).prepare();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(server.reports.poll(500, TimeUnit.MILLISECONDS));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadShowsToastAndClearsFlag() throws Exception {
        BannerLoadManager.createInstance(app).setType(4).setProduct(product(new BannerProduct.Product(), 7, "missing.apk")).prepare();
        // missing.apk draws a 404. Once the flag drops, the failure toast naming the product must
        // have been shown, and no install must have started.
        runMainUntil(() -> !Constant.loadList.get(PCK));
        assertEquals("Ad\u4e0b\u8f7d\u5931\u8d25,\u7f51\u7edc\u5f02\u5e38", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
