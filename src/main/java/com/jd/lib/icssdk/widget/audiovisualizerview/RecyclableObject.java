/*
 * Base for pooled items: recycle() sets a volatile recycled flag before subclass cleanup runs, and
 * onObtain() clears it on reuse.
 */
package com.jd.lib.icssdk.widget.audiovisualizerview;

public abstract class RecyclableObject {

    private volatile boolean mIsRecycled;

    void recycle() {
        mIsRecycled = true;
        //等待回收
        doRecycle();
    }

    boolean isRecycled() {
        return mIsRecycled;
    }

    void onObtain() {
        mIsRecycled = false;
    }

    public abstract void doRecycle();
}
