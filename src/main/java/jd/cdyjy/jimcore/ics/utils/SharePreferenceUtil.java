/*
 * Stores and reads String, Integer, Boolean, Float and Long values in one private
 * SharedPreferences file. Both setValue and getValue pick the typed accessor by the value's simple
 * class name, so the type written under a key must match the type of the default used to read it.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对sharedpreference进行简单的读、写封装。
 * Note：目前只要求支持String,Integer,Boolean,Float,Long类型。
 */
public class SharePreferenceUtil {

	public static final String STATIC_PACKAGE_VERSION = "softPackageVersion";
	public static final String SOFTINPUT_HEIGHT = "softInputHeight";
	// 登录已获取到的Token
	public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
	
	
	private static final String SHARE_PREFERENCE_NAME = "__COM_JD_ICS_SDK__";

	public void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		preferences.edit().clear().commit();
	}

	/**
	 * 设置值。
	 * 
	 * @param context 上下文实例。
	 * @param key 标识。
	 * @param value 要被保存的目标值。
	 */
	public static void setValue(Context context, String key, Object value) {
		// A null value is skipped, so nothing is written and any existing entry under the key is
		// kept.
		if( value == null ){
			return;
		}

		// Only the exact boxed types match. A Double or any other type falls through every branch,
		// and the commit then writes nothing new.
		String typeName = value.getClass().getSimpleName();
		SharedPreferences preference = context.getSharedPreferences(
				SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		if ("String".equals(typeName)) {
			editor.putString(key, (String)value);
		} else if ("Integer".equals(typeName)) {
			editor.putInt(key, (Integer)value);
		} else if ("Boolean".equals(typeName)) {
			editor.putBoolean(key, (Boolean)value);
		} else if ("Float".equals(typeName)) {
			editor.putFloat(key, (Float)value);
		} else if ("Long".equals(typeName)) {
			editor.putLong(key, (Long)value);
		}
		
		editor.commit();
	}

	/**
	 * 获取值。
	 * 
	 * @param context 上下文实例。
	 * @param key 标识。
	 * @param defValue 同时也是值的类型标志。
	 * @return 如果指定的标识不存在，则返回defValue传入的值。
	 */
	public static Object getValue(Context context, String key, Object defValue) {
		// defValue must be non-null because its class decides which getter runs, and getClass on
		// null throws.
		String typeName = defValue.getClass().getSimpleName();
		SharedPreferences preference = context.getSharedPreferences(
				SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);

		if ("String".equals(typeName)) {
			return preference.getString(key, (String)defValue);
		} else if ("Integer".equals(typeName)) {
			return preference.getInt(key, (Integer)defValue);
		} else if ("Boolean".equals(typeName)) {
			return preference.getBoolean(key, (Boolean)defValue);
		} else if ("Float".equals(typeName)) {
			return preference.getFloat(key, (Float)defValue);
		} else if ("Long".equals(typeName)) {
			return preference.getLong(key, (Long)defValue);
		}
		
		// Reached for any unsupported default type, so callers get null instead of a stored value.
		return null;
	}

}
