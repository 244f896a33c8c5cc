/*
 * Response for a product lookup: a success flag, an Error with code and message, and a Body
 * holding the product's ids, names, prices, image paths, category ids and links.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;

public class IepGetProduct extends IepBaseMessage {

    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final String TAG = IepGetProduct.class.getSimpleName();
    /**
     * Starts as an empty Body rather than null.
     */
    public Body result = new Body();
    public boolean success;
    public Error error;
    @Override
    public String toString() {
        return "IepGetProductDownMsg [body=" + result + ", Error=" + error + "]";
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * price2 and price3 are kept as strings exactly as received.
         */
        public String pid, name, imgurl, imgLocalPath, category, price2, price3, shopName, supplierCode, brandName, venderName, url;
        public long venderId, brandId, shopId, class1, class2, class3;

        @Override
        public String toString() {
            // Prints only ids, names and image fields; prices, shop and category fields are left
            // out.
            return "Body [pid=" + pid + ", name=" + name + ", imgUrl=" + imgurl + ", imgLocalPath=" + imgLocalPath
                    + ", venderId=" + venderId + ", brandId=" + brandId + ", brandName=" + brandName + ", venderName="
                    + venderName + "]";
        }
    }

    public static class Error implements Serializable {

        private static final long serialVersionUID = 1L;
        public int code;
        public String msg;

        @Override
        public String toString() {
            return "Error [code=" + code + ", msg=" + msg + "]";
        }

    }
}
