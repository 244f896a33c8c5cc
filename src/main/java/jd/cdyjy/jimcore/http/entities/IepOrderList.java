/*
 * Response listing orders: code and msg report the outcome, and result holds one Body per order.
 * Each Body carries customer, payment, price, type and status, plus a list of Products with id,
 * name, image and link. The m-prefixed fields in Body hold an image, a local image path, a
 * formatted order time and a nested list of further Body entries.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;

public class IepOrderList extends IepBaseMessage {
    private static final long serialVersionUID = 1L;
    public String msg;
    public int code;
    public ArrayList<IepOrderList.Body> result;

    @Override
    public String toString() {
        return "IepOrderList{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Products implements Serializable {
        private static final long serialVersionUID = -2361985104127154805L;

        public String pid;
        public String name;
        public String imageUrl;
        public String url;

        @Override
        public String toString() {
            return "Products{" +
                    "pid='" + pid + '\'' +
                    ", name='" + name + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        public String customer;
        public String paytype;
        public String orderId;
        public String orderPrice;
        /**
         * orderTypeCode is numeric while orderTypeName carries its display text.
         */
        public int orderTypeCode;
        public String orderTypeName;
        public String status;
        public long time;
        public ArrayList<Products> products;
        public String mImg, mImgLocalPath, mOrderTime;
        /**
         * Lets one order entry contain further order entries of the same shape.
         */
        public ArrayList<Body> mBodies;

        @Override
        public String toString() {

            StringBuffer sb = new StringBuffer();
            // Prints the order's header fields only; products, images and mBodies are left out of
            // the text.
            sb.append("Body [orderid=" + orderId + ", status=" + status + ", time=" +
                    time + ", customer=" + customer + ", paytype=" + paytype
                    + ", orderprice=" + orderPrice
                    + ", orderTypeCode=" + orderTypeCode
                    + ", orderTypeName=" + orderTypeName + "]");

            return sb.toString();
        }
    }
}
