package com.sun.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按包名记录的标记
 */
public class Constant {
    // 点击统计已上报
    public static Map<String, Boolean> clickFlgs = new HashMap<>();
    // 下载统计已上报
    public static Map<String, Boolean> loadFlgs = new HashMap<>();
    // 正在下载
    public static Map<String, Boolean> loadList = new HashMap<>();
}
