/*
 * Describes a downstream TCP message whose body carries a page count, status fields and a list of
 * product entries, mapped from JSON by Gson through the annotated field names. Body.toString
 * renders the payload for this message's toString, which prefixes a fixed tag.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class TcpDownFollowProductList extends BaseMessage {
    /**
     * body中包含的具体信息
     */
    @Expose
    @SerializedName("body")
    public Body                 body;

    @Override
    public String toString() {
        // Delegates to Body.toString, so a null body prints as the tag followed by "null".
        return "down_follow_product_list: " + this.body;
    }

    public class Body {
        /**
         * 商品总页数
         */
        @Expose
        @SerializedName("totalPage")
        public String totalPage;
        /**
         * 状态编码
         */
        @Expose
        @SerializedName("code")
        public String code;
        /**
         * 状态子编码
         */
        @Expose
        @SerializedName("subCode")
        public String subCode;
        /**
         * 状态描述
         */
        @Expose
        @SerializedName("msg")
        public String msg;
        /**
         * 商品信息
         */
        @Expose
        @SerializedName("productInfos")
        public List<ProductInfos> productInfos;

        @Override
        public String toString() {
            // Fields are joined by newlines with no labels, so lines are read by position: page
            // count, code, sub-code, message, then the list. Null fields print as "null".
            return "body: " + totalPage + "\n" + code + "\n" + subCode + "\n" + msg + "\n" + productInfos;
        }
    }

    /**
     * No toString is defined here, so each entry in Body.toString prints through the default
     * Object form of class name and hash.
     */
    public class ProductInfos implements Serializable {
        /**
         * 商品ID
         */
        @Expose
        @SerializedName("skuId")
        public String        skuId;
        /**
         * 商品名称
         */
        @Expose
        @SerializedName("skuName")
        public String        skuName;
        /**
         * 商品价格
         */
        @Expose
        @SerializedName("skuPrice")
        public String        skuPrice;
        /**
         * 商品地址
         */
        @Expose
        @SerializedName("skuUrl")
        public String        skuUrl;
    }
}
