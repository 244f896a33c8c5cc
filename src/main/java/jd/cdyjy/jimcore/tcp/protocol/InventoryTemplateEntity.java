/*
 * Maps the result of the group material detail request: a code string plus a data object with the
 * material's title, image, label and materialType, each read by Gson from the json key of the same
 * name.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 群聊清单(素材)详情接口的结果.
 */
public class InventoryTemplateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("code")
    public String code;

    /**
     * Null when the response has no data key, so check it before reading any brief field.
     */
    @Expose
    @SerializedName("data")
    public MaterialBriefInfo data;

    public InventoryTemplateEntity() {
    }

    /**
     * 素材简介
     */
    public static class MaterialBriefInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * title, image and label are plain strings that stay null when their keys are missing.
         */
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("image")
        public String image;
        /**
         * 咨询 / 搭配 / 上新 / 买家秀
         */
        @Expose
        @SerializedName("label")
        public String label;
        /**
         * "1" when sent as a hot point
         */
        @Expose
        @SerializedName("materialType")
        public String materialType;

        public MaterialBriefInfo() {
        }
    }
}
