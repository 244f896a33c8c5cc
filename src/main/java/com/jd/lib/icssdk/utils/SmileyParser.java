/*
 * Turns smiley tags inside chat text into inline images. The constructor takes the tag list and
 * the tag-to-bitmap map from AppIcs and compiles one alternation regex over every tag.
 * addSmileySpans and createGroupSimleSpans both run that regex over the text and put a centred
 * CustomImageSpan on each match, sized from the map's bitmap. getSmileyLastMacher reuses the same
 * regex to find a tag that closes the text. The instance is a lazily created singleton, so the tag
 * list must already be filled when getInstance is first called.
 */
package com.jd.lib.icssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.jd.lib.icssdk.AppIcs;
import com.jd.lib.icssdk.v2.ui.view.selectabletext.CustomImageSpan;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析处理，Image ImageSpan
 * 
 */
 
public class SmileyParser {
	
	private final static String TAG = SmileyParser.class.getName();

	private static SmileyParser sInstance = null;

	public static final String SMILEY_PATH_PREFIX = "file:///android_asset/smiley/";

	private List<Map<String, ?>> mData;

    private final Context mContext = AppIcs.getInst();
	/**
	 * Taken from AppIcs.mListSmileyTag; its order is the order of the regex alternatives.
	 */
	private final CopyOnWriteArrayList<String> mSmileyTexts;

    /**
     * Maps each tag text to its bitmap; a match is looked up here by its exact text.
     */
    private final ArrayMap<String, Bitmap> mSmileyToRes;

	private final Pattern mPattern;

	public static SmileyParser getInstance() {
		if (sInstance == null) {
			synchronized (SmileyParser.class) {
				if (sInstance == null) {
					sInstance = new SmileyParser();
				}
			}
		}
		return sInstance;
	}

	private SmileyParser() {
        mSmileyTexts = AppIcs.mListSmileyTag;
        mSmileyToRes = AppIcs.mArraySmiley;
        // Must run after mSmileyTexts is set, because buildPattern reads it.
        mPattern = buildPattern();

	}

	private String parseNumber(String text){
		// Removes every non-digit, so "a1b23" yields "123".
		String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
		String number = m.replaceAll("").trim();
		return number;
	}

	public List<Map<String, ?>> getData(){
		return mData.subList(0, 72);
	}
	

	private Pattern buildPattern() {
		// Set the StringBuilder capacity with the assumption that the average
        // smiley is 3 characters long.
        StringBuilder patternString = new StringBuilder(mSmileyTexts.size() * 3);

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        for (String s : mSmileyTexts) {
            // Pattern.quote wraps each tag in \Q...\E, so tags ":)" and ":(" give (\Q:)\E|\Q:(\E).
            // At one position the first listed alternative that matches wins, so a tag that is a
            // prefix of a later tag shadows it.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
	}

	/**
	 * 使用默认尺寸 30 创建文本中的表情ImageSpan
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		return addSmileySpans(text, 30);
	}

	/**
	 * 创建文本中的表情ImageSpan
	 * 
	 * @param text
	 * @param size
	 *            表情尺寸的大小
	 */
	public CharSequence addSmileySpans(CharSequence text, int size) {
		// Null input gives an empty builder rather than null.
		if (text == null) {
			return new SpannableStringBuilder();
		}

		CharSequence newCharSequence = text;
		// Spans go on this copy; the caller's text is left unchanged.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);

		while (matcher.find()) {
			Bitmap resId = mSmileyToRes.get(matcher.group());
			Drawable drawable = (Drawable)new BitmapDrawable(mContext.getResources(), resId);
			// If the whole text contains "#E-j" or "#E-b", every image in it gets fixed 120x120
			// pixel bounds and size is ignored.
			if(newCharSequence.toString().contains("#E-j") ||newCharSequence.toString().contains("#E-b")){
				drawable.setBounds(0, 0, 120,120);
			}else{
				drawable.setBounds(0, 0, DisplayUtils.dip2px(size),DisplayUtils.dip2px(size));
			}
			// Exclusive-exclusive means text typed at either edge of the tag does not join the
			// image span.
			builder.setSpan(new CustomImageSpan(drawable,CustomImageSpan.ALIGN_CENTER), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	/**
	 * Same as addSmileySpans with size 30, but builds an immutable SpannableString and does not
	 * accept null.
	 */
	public SpannableString createGroupSimleSpans(String text){
		Matcher matcher = mPattern.matcher(text.toString());
		SpannableString ss =  new SpannableString(text);
		while (matcher.find()) {
			Bitmap resId = mSmileyToRes.get(matcher.group());
			Drawable d = (Drawable)new BitmapDrawable(mContext.getResources(),resId);
			if(text.toString().contains("#E-j") ||text.toString().contains("#E-b")){
				d.setBounds(0, 0, 120,120);
			}else{
				d.setBounds(0, 0, DisplayUtils.dip2px(30.0F),DisplayUtils.dip2px(30.0F));
			}
			ss.setSpan(new CustomImageSpan(d,CustomImageSpan.ALIGN_CENTER), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return ss;
	}


    /**
     * Returns the last tag only if it ends exactly at the end of text, else null. With a tag ":)",
     * "hi:)" returns ":)" and ":)hi" returns null; empty text leaves end 0 equal to length 0 and
     * returns the still-null mG.
     */
    public CharSequence getSmileyLastMacher(CharSequence text){
		CharSequence mG = null;
		Matcher matcher = mPattern.matcher(text);
		int end = 0;
		while (matcher.find()) {
			mG = matcher.group();
			end = matcher.end();
		}
		if(end==text.length()){
			return mG;
		}
		return null;
	}

}
