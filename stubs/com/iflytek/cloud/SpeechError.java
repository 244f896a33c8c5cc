/*
 * Stand-in for the speech SDK (a device/cloud speech service) class com.iflytek.cloud.SpeechError:
 * an error code with its description. This stand-in uses one error, ERROR_SERVICE_NOT_AVAILABLE:
 * the speech engine (its device component and cloud service) is not part of this build.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** Code reported when the speech engine is not here (the SDK's "component not installed"). */
    static final int ERROR_SERVICE_NOT_AVAILABLE = 21001;

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    static SpeechError serviceNotAvailable() {
        return new SpeechError(ERROR_SERVICE_NOT_AVAILABLE, "speech service is not available here");
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The description, followed by the code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + mErrorCode + ")" : getMessage();
    }
}
