/*
 * A Handler on the given looper, through which BottomWindowPagerAdapter posts Runnables;
 * handleMessage is empty, so any Message sent to it is dropped.
 */
package com.jd.lib.icssdk.v2.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler {

    MainThreadHandler(BottomWindowPagerAdapter adapter, Looper mainLooper) {
        super(mainLooper);
        this.adapter = adapter;
    }

    final BottomWindowPagerAdapter adapter;

    @Override
    public void handleMessage(Message msg) {

    }
}
