/*
 * Stand-in for the host app's gateway client class com.weltetia.jdsdk.network.toolbox.HttpResponse:
 * the body of a finished request, as text and, when the request asked for the fast JSON parser,
 * as a JDJSONObject.
 */
package com.weltetia.jdsdk.network.toolbox;

import com.jd.framework.json.JDJSON;
import com.jd.framework.json.JDJSONObject;

public class HttpResponse {

    private final String mString;
    private final boolean mUseFastJsonParser;
    private JDJSONObject mFastJsonObject;
    private boolean mParsed;

    /**
     * @param body              the response body as text
     * @param useFastJsonParser whether getFastJsonObject() parses the body
     */
    public HttpResponse(String body, boolean useFastJsonParser) {
        mString = body;
        mUseFastJsonParser = useFastJsonParser;
    }

    /** The response body as text. */
    public String getString() {
        return mString;
    }

    /**
     * The body parsed as a JSON object, or null when the request did not ask for the fast JSON
     * parser or the body is not a JSON object. Parsed once, on first use.
     */
    public synchronized JDJSONObject getFastJsonObject() {
        if (!mParsed) {
            mParsed = true;
            if (mUseFastJsonParser && mString != null) {
                try {
                    mFastJsonObject = JDJSON.parseObject(mString);
                } catch (RuntimeException e) {
                    mFastJsonObject = null;
                }
            }
        }
        return mFastJsonObject;
    }
}
