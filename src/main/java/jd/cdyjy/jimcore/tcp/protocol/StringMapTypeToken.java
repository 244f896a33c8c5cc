package jd.cdyjy.jimcore.tcp.protocol;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson type token for HashMap<String, String>.
 */
final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {

}
