/*
 * Stand-in for the host app's helper com.weltetia.jdsdk.utils.FontsUtil, which puts the host's
 * own number font on a TextView. That font is not part of this build, so the view keeps its font.
 */
package com.weltetia.jdsdk.utils;

import android.widget.TextView;

public class FontsUtil {

    public static void changeTextFont(TextView textView) {
    }
}
