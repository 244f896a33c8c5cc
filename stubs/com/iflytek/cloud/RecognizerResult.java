/*
 * Stand-in for the speech SDK (a device/cloud speech service) class
 * com.iflytek.cloud.RecognizerResult: one piece of recognised text, as the JSON text the service
 * sends. This stand-in's SpeechRecognizer makes one only for what a test had it hear.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
