/*
 * Captures HashMap<String, String> as a Gson TypeToken so the generic type survives erasure.
 */
package jd.cdyjy.jimcore.ics.protocoltool;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class ProtocolConvertBeanUtils$1 extends TypeToken<HashMap<String, String>> {
}
