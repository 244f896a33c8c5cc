/*
 * Stand-in for the host app's image-loading class com.weltetia.app.util.image.assist.JDFailReason:
 * why an image failed to load.
 */
package com.weltetia.app.util.image.assist;

public class JDFailReason {

    private final Throwable mCause;

    public JDFailReason(Throwable cause) {
        mCause = cause;
    }

    /** What went wrong; null when the loader gave no reason. */
    public Throwable getCause() {
        return mCause;
    }
}
