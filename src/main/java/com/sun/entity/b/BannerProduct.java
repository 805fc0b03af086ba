/*
 * The outer class only groups Product, a plain bean that Util turns into JSON with keys named
 * after its fields and that ScreenProduct.Product extends. SdkExample fills rexc with the server's
 * report address and uvbzx with the address of an APK file.
 */
package com.sun.entity.b;

public class BannerProduct {

    public static class Product {
        private int id;
        private String name;
        // 应用包名
        private String pck;
        // 统计上报地址
        private String rexc;
        // 安装包下载地址
        private String uvbzx;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPck() {
            return pck;
        }

        public void setPck(String pck) {
            this.pck = pck;
        }

        public String getRexc() {
            return rexc;
        }

        public void setRexc(String rexc) {
            this.rexc = rexc;
        }

        public String getUvbzx() {
            return uvbzx;
        }

        public void setUvbzx(String uvbzx) {
            this.uvbzx = uvbzx;
        }
    }
}
