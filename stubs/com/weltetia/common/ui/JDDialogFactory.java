/*
 * Stand-in for the host app's dialog factory com.weltetia.common.ui.JDDialogFactory. Its styles
 * differ only in what they show: style 2 a message with two buttons, style 6 a title, a message
 * and two buttons (see JDDialog).
 */
package com.weltetia.common.ui;

import android.content.Context;

public class JDDialogFactory {

    private static JDDialogFactory sInstance;

    private JDDialogFactory() {
    }

    public static synchronized JDDialogFactory getInstance() {
        if (sInstance == null) {
            sInstance = new JDDialogFactory();
        }
        return sInstance;
    }

    public JDDialog createJdDialogWithStyle2(Context context, String message, String leftText, String rightText) {
        return new JDDialog(context, null, message, leftText, rightText);
    }

    public JDDialog createJdDialogWithStyle6(Context context, String title, String message, String leftText,
                                             String rightText) {
        return new JDDialog(context, title, message, leftText, rightText);
    }
}
