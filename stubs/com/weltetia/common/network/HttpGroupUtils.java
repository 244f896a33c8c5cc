/*
 * Stand-in for the host app's network helper com.weltetia.common.network.HttpGroupUtils: each
 * call gives a new asynchronous HttpGroup (so HttpGroup.onDestroy() on it stops only the
 * requests added to that group).
 */
package com.weltetia.common.network;

import com.weltetia.jdsdk.network.toolbox.HttpGroup;

public class HttpGroupUtils {

    public static HttpGroup getHttpGroupaAsynPool() {
        return new HttpGroup();
    }
}
