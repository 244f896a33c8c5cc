/*
 * Stand-in for the host app's in-app message pop-up com.weltetia.common.messagepop.JDMessagePopManager.
 * The host's pop-up is not part of this build, so it is never showing.
 */
package com.weltetia.common.messagepop;

public class JDMessagePopManager {

    private static JDMessagePopManager sInstance;

    private JDMessagePopManager() {
    }

    public static synchronized JDMessagePopManager getInstance() {
        if (sInstance == null) {
            sInstance = new JDMessagePopManager();
        }
        return sInstance;
    }

    /** Whether the host's own message pop-up is showing: never, here. */
    public boolean checkMessagePopShow() {
        return false;
    }
}
