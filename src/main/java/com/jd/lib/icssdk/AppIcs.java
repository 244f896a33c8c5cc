package com.jd.lib.icssdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import com.weltetia.sdk.dongdongsmilesdk.SmileManager;

import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.App;

/**
 * UI-side entry to the application context and the smiley tables. The context is the one the core
 * App holds, so it is null until App has been initialised.
 */
public class AppIcs {

    /**
     * Smiley tags in display order, e.g. "#E-s01". SmileyParser builds its pattern from this list
     * and SmileyPageAdapter pages through it.
     */
    public static CopyOnWriteArrayList<String> mListSmileyTag = new CopyOnWriteArrayList<String>();

    /**
     * Smiley tag to its image.
     */
    public static ArrayMap<String, Bitmap> mArraySmiley = new ArrayMap<String, Bitmap>();

    static {
        // Filled once, from the host smiley SDK's table: its tags in order, each picture as a Bitmap.
        SmileManager smileManager = SmileManager.getInstance();
        smileManager.checkSmileParseComplete(App.getAppContext());
        for (String tag : SmileManager.mSmileyMap.keySet()) {
            mListSmileyTag.add(tag);
            mArraySmiley.put(tag, smileManager.getSmileyBitmap(tag));
        }
    }

    private static volatile AppIcs sInstance;

    private AppIcs() {
    }

    public static AppIcs getInstance() {
        if (sInstance == null) {
            synchronized (AppIcs.class) {
                if (sInstance == null) {
                    sInstance = new AppIcs();
                }
            }
        }
        return sInstance;
    }

    /**
     * The application context.
     */
    public static Context getInst() {
        return App.getAppContext();
    }

    /**
     * Same context as getInst, used where resources are read.
     */
    public static Context getAppContext() {
        return App.getAppContext();
    }
}
