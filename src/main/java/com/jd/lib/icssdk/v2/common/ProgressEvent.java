package com.jd.lib.icssdk.v2.common;

/**
 * Upload progress of a sent picture or video: rate in degrees (0 to 360) for the message whose
 * packet id is url.
 */
public class ProgressEvent {
    public int rate;
    public String url;

    public ProgressEvent(int rate, String url) {
        this.rate = rate;
        this.url = url;
    }
}
