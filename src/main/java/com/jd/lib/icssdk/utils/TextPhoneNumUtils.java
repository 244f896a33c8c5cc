package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Phone numbers in chat text: finding them, copying one, texting one.
 */
public class TextPhoneNumUtils {

    private static final String TAG = TextPhoneNumUtils.class.getSimpleName();

    /**
     * Mobile numbers (11 digits starting 13-19), landlines with area code (0xx[x]-xxxxxxx[x], dash
     * optional) and 400/800 service numbers (dashes optional). A number must not be part of a
     * longer run of digits, so order numbers and the like are left alone.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|[48]00-?\\d{3}-?\\d{4})(?!\\d)");

    /**
     * The numbers in the text, each once, in order of first appearance.
     */
    public static List<String> checkContent(String text) {
        List<String> numbers = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return numbers;
        }
        Matcher matcher = PHONE_PATTERN.matcher(text);
        while (matcher.find()) {
            String number = matcher.group(1);
            if (!numbers.contains(number)) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void CopyToClip(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Opens the messaging app with a new message to the number, prefilled with the text.
     */
    public static void doSendSMSTo(Context context, String phoneNumber, String message) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "doSendSMSTo: no messaging app, " + e.toString());
        }
    }
}
