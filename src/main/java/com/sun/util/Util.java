package com.sun.util;

import com.sun.entity.b.BannerProduct;
import com.sun.entity.s.ScreenProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static void updateStatus(String pck, boolean isDownloading) {
        Constant.loadList.put(pck, isDownloading);
    }

    public static String getBannerProductJson(BannerProduct.Product product) {
        return toJson(product.getId(), product.getName(), product.getPck(), product.getRexc(), product.getUvbzx()).toString();
    }

    public static String getScreenProductJson(ScreenProduct.Product product) {
        JSONObject json = toJson(product.getId(), product.getName(), product.getPck(), product.getRexc(), product.getUvbzx());
        try {
            json.put("model", product.getModel());
            json.put("type", product.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONObject toJson(int id, String name, String pck, String rexc, String uvbzx) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("pck", pck);
            json.put("rexc", rexc);
            json.put("uvbzx", uvbzx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
