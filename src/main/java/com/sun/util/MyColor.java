package com.sun.util;

/**
 * Opaque ARGB color constants, each with alpha 0xFF in the top byte.
 */
public class MyColor {
    public static final int white = 0xFFFFFFFF;
    public static final int light_green = 0xFF8BC34A;
    public static final int light_gray = 0xFFD3D3D3;
}
