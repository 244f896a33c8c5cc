/*
 * Stand-in for the host's smiley SDK class com.weltetia.sdk.dongdongsmilesdk.SmileManager: the
 * smiley tables. The host's smiley pictures are not here; this stand-in has a small table of its
 * own, made in code:
 *  - 20 small smileys, tags "#E-s01" ... "#E-s20", each a plain coloured disc (COLORS).
 *    mSmileyMap maps each tag to that disc as an SVG data: URL, for the web chat page;
 *    getSmileyBitmap draws it as a Bitmap, for the native smiley panels.
 *  - 20 big emoticons in mJoyBigSmile, maps with key "path" =
 *    "file:///android_asset/smiley/ics_sdk_jd_joy_big_<n>.png" (n = 1..20), the names the SDK's
 *    code reads (JoyRecycleAdapter, UploadImageUtils). Those pictures are asset files the host's
 *    SDK ships; this build's src/main/assets/smiley has plain placeholders (one coloured disc each).
 * The tables are filled when the class loads; checkSmileParseComplete fills them again if a
 * caller emptied them.
 */
package com.weltetia.sdk.dongdongsmilesdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmileManager {

    /** Small smiley tags, in picker order. */
    static final String[] TAGS = new String[20];

    /** Colour of each small smiley's disc (ARGB), same order as TAGS. */
    static final int[] COLORS = {
            0xFFF5A623, 0xFFE94B3C, 0xFF7ED321, 0xFF4A90E2, 0xFFBD10E0,
            0xFF50E3C2, 0xFFF8E71C, 0xFF8B572A, 0xFF417505, 0xFF9013FE,
            0xFFD0021B, 0xFF4A4A4A, 0xFFFF7F50, 0xFF2E8B57, 0xFF1E90FF,
            0xFFDA70D6, 0xFFFFC0CB, 0xFF20B2AA, 0xFFB8860B, 0xFF708090
    };

    static {
        for (int i = 0; i < TAGS.length; i++) {
            TAGS[i] = String.format("#E-s%02d", i + 1);
        }
    }

    /** Tag of each small smiley -> its picture as a URL (SVG data: URL). */
    public static Map<String, String> mSmileyMap = new LinkedHashMap<String, String>();

    /** Big emoticons: one map per emoticon, its picture's URL under "path". */
    public static List<Map<String, ?>> mJoyBigSmile = new ArrayList<Map<String, ?>>();

    private static final int JOY_BIG_COUNT = 20;

    private static SmileManager sInstance;

    static {
        fill();
    }

    private SmileManager() {
    }

    public static synchronized SmileManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmileManager();
        }
        return sInstance;
    }

    /** Makes sure both tables are filled. */
    public void checkSmileParseComplete(Context context) {
        synchronized (SmileManager.class) {
            if (mSmileyMap == null || mSmileyMap.isEmpty() || mJoyBigSmile == null || mJoyBigSmile.isEmpty()) {
                fill();
            }
        }
    }

    /** The picture of a small smiley, a disc 24 dp across; null for a tag not in the table. */
    public Bitmap getSmileyBitmap(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                int size = Math.round(24 * Resources.getSystem().getDisplayMetrics().density);
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(COLORS[i]);
                new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
                return bitmap;
            }
        }
        return null;
    }

    private static void fill() {
        Map<String, String> smileyMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < TAGS.length; i++) {
            String rgb = String.format("%06X", COLORS[i] & 0xFFFFFF);
            smileyMap.put(TAGS[i], "data:image/svg+xml;utf8,<svg xmlns='http://www.w3.org/2000/svg' width='24' height='24'>"
                    + "<circle cx='12' cy='12' r='11' fill='%23" + rgb + "'/></svg>");
        }
        List<Map<String, ?>> joyBig = new ArrayList<Map<String, ?>>();
        for (int n = 1; n <= JOY_BIG_COUNT; n++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("path", "file:///android_asset/smiley/ics_sdk_jd_joy_big_" + n + ".png");
            joyBig.add(item);
        }
        mSmileyMap = smileyMap;
        mJoyBigSmile = joyBig;
    }
}
