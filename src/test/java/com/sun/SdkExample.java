/*
 * Robolectric tests that drive the SDK as a host app would and print what happens instead of
 * asserting. downloadsAndReports points three products at a local StubAdServer, two at a served
 * APK and one at a file it lacks, prepares their load managers, runs the main looper until no
 * download is flagged in Constant.loadList, and then prints the activity starts, the saved JSON
 * and the reports the server received. views builds a SwitcherView over three solid bitmaps plus a
 * MyCheckBox, then replays a swipe, a tap, four seconds of time and three close clicks, with the
 * listener printing each callback.
 */
package com.sun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sun.entity.b.BannerProduct;
import com.sun.entity.s.ScreenProduct;
import com.sun.http.BannerLoadManager;
import com.sun.http.ScreenLoadManager;
import com.sun.listener.SwitchViewListener;
import com.sun.util.Constant;
import com.sun.util.FileUtil;
import com.sun.view.CloseView;
import com.sun.view.MyCheckBox;
import com.sun.view.SwitcherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.StubAdServer;

/**
 * The host app's part, run by: mvn -B test -Dtest=SdkExample
 */
@RunWith(SdkTestRunner.class)
public class SdkExample {
    /**
     * Number of toasts already printed, so printNewToasts only reports toasts shown since its last
     * call.
     */
    private int toasts;

    private void printNewToasts() {
        // If several toasts appeared since the last call, only the latest text is printed, though
        // the count catches up with all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Generic so the same setup fills either product kind and returns the caller's subtype; every
     * product gets the same report address, and the download address names a file in the served
     * folder.
     */
    private static <T extends BannerProduct.Product> T product(T product, int id, String name, String pck, StubAdServer server, String file) {
        product.setId(id);
        product.setName(name);
        product.setPck(pck);
        product.setRexc(server.url("report"));
        product.setUvbzx(server.url(file));
        return product;
    }

    @Test
    public void downloadsAndReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = Files.createTempDirectory("ads").toFile();
        // Only app.apk is put in the served folder; missing.apk is never created, so the third
        // product points at a file that is not there.
        try (InputStream in = getClass().getResourceAsStream("/ad.apk")) {
            Files.copy(in, new File(folder, "app.apk").toPath());
        }
        StubAdServer server = StubAdServer.start(0, folder);

        BannerProduct.Product banner = product(new BannerProduct.Product(), 1, "Banner app", "com.example.banner", server, "app.apk");
        BannerLoadManager.createInstance(activity).setType(1).setProduct(banner).prepare();
        printNewToasts();

        ScreenProduct.Product screen = product(new ScreenProduct.Product(), 2, "Screen app", "com.example.screen", server, "app.apk");
        ScreenLoadManager.createInstance(activity).setType(2).setModel(3).setProduct(screen).prepare();
        printNewToasts();

        BannerProduct.Product missing = product(new BannerProduct.Product(), 3, "Missing app", "com.example.missing", server, "missing.apk");
        BannerLoadManager.createInstance(activity).setType(1).setProduct(missing).prepare();
        printNewToasts();

        // Work posted to the main looper runs only when this thread runs it, so the loop runs one
        // task at a time and sleeps 20 ms when idle to let download threads move on. It stops once
        // no package is flagged as downloading, or after 15 s.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && Constant.loadList.containsValue(true)) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
                printNewToasts();
            }
        }
        // Drains every activity start recorded on the activity and prints its action, MIME type
        // and file path.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("install: " + intent.getAction() + " " + intent.getType() + " " + intent.getData().getPath());
        }
        for (String pck : new String[] {banner.getPck(), screen.getPck(), missing.getPck()}) {
            // The JSON sits next to the APK files in the shared folder; nothing is printed when
            // the file is absent.
            File data = new File(FileUtil.getFile(pck).getParentFile(), pck + ".json");
            System.out.println("saved " + pck + ": " + (data.exists() ? new String(Files.readAllBytes(data.toPath()), "UTF-8") : "nothing"));
        }
        // Each poll waits up to 2 s, so the loop ends once 2 s pass with no new report.
        for (String report; (report = server.reports.poll(2, TimeUnit.SECONDS)) != null; ) {
            System.out.println("ad server received: " + report);
        }
        server.stop();
    }

    private static void touch(View view, int action, float x) {
        // A single-pointer event at x and a fixed y of 50, inside the 200 px height; every event
        // shares down time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 50, 0));
    }

    @Test
    public void views() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.GREEN, Color.BLUE}) {
            // Each bitmap matches the 300 by 200 size given to the switcher below.
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmaps.add(bitmap);
        }
        SwitcherView switcher = new SwitcherView(activity);
        switcher.setBitmaps(bitmaps);
        switcher.setWidth(300);
        switcher.setHeight(200);
        switcher.setListener(new SwitchViewListener() {
            public void show(int index) {
                System.out.println("listener: show " + index + ", picture " + index + " shown");
            }

            public void onClick(int index) {
                System.out.println("listener: onClick " + index);
            }

            public void onClose() {
                System.out.println("listener: onClose");
            }

            public void remove(int index) {
                System.out.println("listener: remove " + index + ", " + bitmaps.size() + " pictures left");
            }
        });
        switcher.init();
        switcher.addDotsLayout();
        switcher.addCloseButton(40, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, Color.WHITE);
        switcher.startTimedTask();
        MyCheckBox checkBox = new MyCheckBox(activity);
        checkBox.setSize(60);
        checkBox.setSelected(true);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(switcher);
        layout.addView(checkBox, new LinearLayout.LayoutParams(60, 60));
        activity.setContentView(layout);

        View pictures = switcher.getChildAt(0);
        System.out.println("swipe left:");
        // Down at x 250 and up at x 100 move the finger 150 px to the left across the 300 px
        // picture.
        touch(pictures, MotionEvent.ACTION_DOWN, 250);
        touch(pictures, MotionEvent.ACTION_UP, 100);
        System.out.println("tap:");
        // Down and up at the same x make a tap with no movement.
        touch(pictures, MotionEvent.ACTION_DOWN, 150);
        touch(pictures, MotionEvent.ACTION_UP, 150);
        System.out.println("4 s later:");
        // Advances the main looper's clock by 4 s and runs everything posted with a delay inside
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View close = null;
        // Picks the CloseView among the switcher's children, keeping the last match; the clicks
        // below rely on one being present.
        for (int i = 0; i < switcher.getChildCount(); i++) {
            if (switcher.getChildAt(i) instanceof CloseView) {
                close = switcher.getChildAt(i);
            }
        }
        for (int i = 0; i < 3; i++) {
            System.out.println("close:");
            close.performClick();
        }
        // Pairs with startTimedTask above.
        switcher.cancelTimedTask();
    }
}
