/*
 * Gson model of the page's nativeReadChatContent text; data holds the text to speak and is null
 * when absent.
 */
package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * nativeReadChatContent: read data aloud.
 */
public class TtsContent extends ModelJsBase {
    @Expose
    @SerializedName("data")
    public String data;
}
