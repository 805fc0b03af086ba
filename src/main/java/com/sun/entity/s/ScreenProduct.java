/*
 * Adds two int fields, model and type, to the banner product; Util.getScreenProductJson writes
 * them as extra JSON keys.
 */
package com.sun.entity.s;

import com.sun.entity.b.BannerProduct;

public class ScreenProduct {

    public static class Product extends BannerProduct.Product {
        private int model;
        private int type;

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
