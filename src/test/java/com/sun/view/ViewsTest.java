/*
 * Checks SwitcherView, MyCheckBox, DotView and ViewModule under Robolectric. setUp gives a
 * SwitcherView three blank bitmaps, a 300 by 200 size and a listener that records each callback as
 * a string in heard, so tests can assert the order of show, onClick, remove and onClose. Touches
 * go straight to the first child, the ImageSwitcher. Drawing is checked through RecordingCanvas,
 * which keeps only paint colours.
 */
package com.sun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sun.SdkTestRunner;
import com.sun.listener.SwitchViewListener;
import com.sun.util.MyColor;
import com.sun.view.a.DotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(SdkTestRunner.class)
public class ViewsTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * This is the same list given to setBitmaps, and the close-button test shows the view removes
     * pictures from it in place.
     */
    private List<Bitmap> bitmaps;
    private SwitcherView view;

    /** Keeps the colour of each circle and line drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final List<Integer> circles = new ArrayList<>();
        final List<Integer> lines = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // There is no super call, so nothing is painted; only the colour at the time of the
            // call is kept.
            circles.add(paint.getColor());
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(paint.getColor());
        }
    }

    @Before
    public void setUp() {
        bitmaps = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // holds compares bitmaps by identity, so each one must be a separate object.
            bitmaps.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        view = new SwitcherView(RuntimeEnvironment.getApplication());
        view.setBitmaps(bitmaps);
        view.setWidth(300);
        view.setHeight(200);
        view.setListener(new SwitchViewListener() {
            public void show(int index) {
                heard.add("show " + index);
            }

            public void onClick(int index) {
                heard.add("onClick " + index);
            }

            public void onClose() {
                heard.add("onClose");
            }

            public void remove(int index) {
                heard.add("remove " + index);
            }
        });
        // By the time setUp ends, the listener has heard show 0, which is why every expected list
        // starts with it.
        view.init();
    }

    private void touch(int action, float x) {
        // Dispatching to child 0 directly skips the parent's interception, so only the switcher's
        // own touch handling runs.
        view.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    private void swipe(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        touch(MotionEvent.ACTION_UP, toX);
    }

    /**
     * Whether either image of the switcher holds bitmap index: Robolectric's ViewAnimator shadow
     * counts the shown child apart from the one that ImageSwitcher fills.
     */
    private boolean holds(int index) {
        ImageSwitcher switcher = (ImageSwitcher) view.getChildAt(0);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) switcher.getChildAt(i)).getDrawable();
            if (drawable != null && drawable.getBitmap() == bitmaps.get(index)) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> dotColors() {
        RecordingCanvas canvas = new RecordingCanvas();
        // Once addDotsLayout has run, the dots layout is the last child. Each dot draws one
        // circle: white for the current picture and gray for the rest.
        LinearLayout dots = (LinearLayout) view.getChildAt(view.getChildCount() - 1);
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).draw(canvas);
        }
        return canvas.circles;
    }

    @Test
    public void swipesMoveThePicturesAndTheDotsAndShortMovesClick() {
        assertTrue(holds(0));
        view.addDotsLayout();
        assertEquals(Arrays.asList(Color.WHITE, Color.GRAY, Color.GRAY), dotColors());
        swipe(250, 100);
        assertTrue(holds(1));
        assertEquals(Arrays.asList(Color.GRAY, Color.WHITE, Color.GRAY), dotColors());
        // Traces the gestures: a 150-pixel move left showed picture 1, a 100-pixel move counts as
        // a click on it, and moving right goes from 1 to 0 and then wraps from 0 to 2.
        swipe(200, 100);
        swipe(100, 250);
        swipe(100, 250);
        assertTrue(holds(2));
        assertEquals(Arrays.asList("show 0", "show 1", "onClick 1", "show 0", "show 2"), heard);
    }

    @Test
    public void timerAdvancesEveryFourSecondsUntilATouch() {
        view.startTimedTask();
        // After four seconds of looper time the timer has moved to picture 1. The touch then stops
        // it, so eight more seconds bring no further show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(holds(1));
        touch(MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(Arrays.asList("show 0", "show 1"), heard);
    }

    @Test
    public void closeButtonRemovesTheCurrentPictureThenCloses() {
        view.addCloseButton(40, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT, Color.RED);
        View close = view.getChildAt(view.getChildCount() - 1);
        RecordingCanvas canvas = new RecordingCanvas();
        close.draw(canvas);
        // The close mark is two lines drawn in the colour given.
        assertEquals(Arrays.asList(Color.RED, Color.RED), canvas.lines);
        Bitmap last = bitmaps.get(2);
        swipe(250, 100);
        // After the swipe, clicks remove picture 1 and then picture 0, leaving only the third
        // bitmap. With one picture left, the next click calls onClose instead of remove.
        close.performClick();
        close.performClick();
        assertEquals(Arrays.asList(last), bitmaps);
        close.performClick();
        assertEquals(Arrays.asList("show 0", "show 1", "remove 1", "remove 0", "onClose"), heard);
    }

    @Test
    public void checkBoxCircleFollowsTheSelectedStateUnderAWhiteTick() {
        MyCheckBox box = new MyCheckBox(RuntimeEnvironment.getApplication());
        box.setSize(100);
        RecordingCanvas canvas = new RecordingCanvas();
        box.onDraw(canvas);
        box.setSelected(true);
        box.onDraw(canvas);
        // An unselected box draws a light_gray circle and a selected one a light_green circle,
        // each under two white lines, so four lines are recorded in all.
        assertEquals(Arrays.asList(MyColor.light_gray, MyColor.light_green), canvas.circles);
        assertEquals(Arrays.asList(MyColor.white, MyColor.white, MyColor.white, MyColor.white), canvas.lines);
    }

    @Test
    public void dotDrawsBeforeAColourIsSetAndThenInTheColourSet() {
        DotView dot = new DotView(RuntimeEnvironment.getApplication());
        RecordingCanvas canvas = new RecordingCanvas();
        dot.draw(canvas);
        dot.setColor(Color.BLUE);
        dot.draw(canvas);
        // Before setColor is called, the dot draws with the colour of a default Paint.
        assertEquals(Arrays.asList(new Paint().getColor(), Color.BLUE), canvas.circles);
    }

    @Test
    public void viewModuleRunsItsStepsInOrder() {
        List<String> steps = new ArrayList<>();
        // onCreate must call initData, initView, initWindow and initEnd in that order. The
        // overrides call super so that the base steps still run.
        new ViewModule() {
            public void initData() {
                steps.add("initData");
                super.initData();
            }

            public void initView() {
                steps.add("initView");
                super.initView();
            }

            public void initWindow() {
                steps.add("initWindow");
                super.initWindow();
            }

            public void initEnd() {
                steps.add("initEnd");
            }
        }.onCreate();
        assertEquals(Arrays.asList("initData", "initView", "initWindow", "initEnd"), steps);
    }
}
