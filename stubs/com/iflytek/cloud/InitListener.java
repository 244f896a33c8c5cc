/*
 * Stand-in for the speech SDK (a device/cloud speech service) interface
 * com.iflytek.cloud.InitListener: told once after an engine is created, with the init result code
 * (0 = ready). In this stand-in the service is never ready; see SpeechError.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
