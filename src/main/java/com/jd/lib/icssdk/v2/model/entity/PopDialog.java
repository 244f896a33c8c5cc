/*
 * Groups the models of the bottom pop-up windows as nested classes; the outer class itself holds
 * no state and is never needed as an instance. TabEntity supplies the tab title interface with a
 * fixed text, while the two Serializable data classes mirror the lists shown in the windows. Every
 * product and order value is kept as a String, so no number or price parsing happens here.
 */
package com.jd.lib.icssdk.v2.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the bottom pop-up windows (orders, browsed and followed products, cart) and their tabs.
 */
public class PopDialog {

    /**
     * A tab of CommonTabLayout.
     */
    public interface CustomTabEntity {
        String getTabTitle();
    }

    public static class TabEntity implements CustomTabEntity {
        /**
         * Final and set only in the constructor, so a tab's title never changes after creation; a
         * null title is handed back unchanged by getTabTitle.
         */
        private final String title;

        public TabEntity(String title) {
            this.title = title;
        }

        @Override
        public String getTabTitle() {
            return title;
        }
    }

    /**
     * Cart, browsed and followed products.
     */
    public static class GetCartInfoData implements Serializable {
        public String code;
        /**
         * Left null unless filled, so callers must check it before listing products.
         */
        public List<ProductInfos> productInfos;

        public static class ProductInfos implements Serializable {
            public String skuId;
            public String skuName;
            public String skuPrice;
            public String skuUrl;
            public String skuLink;
            /** local: the product the user tapped */
            public boolean click;
        }
    }

    /**
     * Orders of the user.
     */
    public static class GetOrderListData implements Serializable {
        public List<Result> result;

        public static class Result implements Serializable {
            public String orderId;
            public String orderStatus2;
            public String orderTypeCode;
            public String orderTypeName;
            public String orderPrice;
            public String status;
            public String time;
            public String name;
            public String price;
            public String imgurl;
            public String url;
            public String pid;
            public String pin;
            public String paytype;
            public String customer;
            public String venderId;
            public String class3;
            public String browseDate;
            public String price3;
            /**
             * Items of one order; the order row also carries its own pid, name and imgurl, so a
             * single-item view does not need this list.
             */
            public List<Products> products;
        }

        public static class Products implements Serializable {
            public String pid;
            public String name;
            public String num;
            public String imageUrl;
            public String url;
        }
    }
}
