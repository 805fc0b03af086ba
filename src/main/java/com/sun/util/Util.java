/*
 * Serializes products to JSON strings whose keys match the field names, and records per-package
 * download state in Constant.loadList. Screen JSON starts from the banner fields and adds model
 * and type. A JSONException is printed, and the object built so far is still returned.
 */
package com.sun.util;

import com.sun.entity.b.BannerProduct;
import com.sun.entity.s.ScreenProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static void updateStatus(String pck, boolean isDownloading) {
        // put overwrites, so the latest call for a package wins; SdkExample keeps waiting while
        // any value is true.
        Constant.loadList.put(pck, isDownloading);
    }

    public static String getBannerProductJson(BannerProduct.Product product) {
        return toJson(product).toString();
    }

    public static String getScreenProductJson(ScreenProduct.Product product) {
        JSONObject json = toJson(product);
        try {
            json.put("model", product.getModel());
            json.put("type", product.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static JSONObject toJson(BannerProduct.Product product) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", product.getId());
            // org.json drops a key whose value is null, so an unset name, pck or address is left
            // out.
            json.put("name", product.getName());
            json.put("pck", product.getPck());
            json.put("rexc", product.getRexc());
            json.put("uvbzx", product.getUvbzx());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
