/*
 * Builds horizontal slides that move a view by one width in pixels over 300 ms: each in-animation
 * ends at the view's own position and each out-animation starts there. No fill-after is set, so
 * once an animation ends the view is drawn back at its layout position.
 */
package com.sun.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 左右滑动一个宽度的动画
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    public static Animation Slide_Right_In(int width) {
        return translate(width, 0);
    }

    public static Animation Slide_Left_Out(int width) {
        return translate(0, -width);
    }

    public static Animation Slide_Left_In(int width) {
        return translate(-width, 0);
    }

    public static Animation Slide_Right_Out(int width) {
        return translate(0, width);
    }

    private static Animation translate(float fromX, float toX) {
        // Example: Slide_Left_Out(300) moves the drawing from offset 0 to -300 while y stays 0.
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(DURATION);
        return animation;
    }
}
