/*
 * Runs an HTTP request whose response has no "body" envelope and turns the whole text into an
 * object of the Type given at construction, kept in result.
 */
package jd.cdyjy.jimcore.http;

import android.text.TextUtils;

import java.lang.reflect.Type;

import jd.cdyjy.jimcore.http.protocol.TBaseProtocol;
import jd.cdyjy.jimcore.ics.utils.GsonFactory;

import org.json.JSONException;

/**
 * 自己返回的数据，无根节点body的，可以使用此类解析
 */
public class TDriveTaskRunner extends TBaseProtocol {

    public Object result;
    private Type type;

    public TDriveTaskRunner(Type type) {
        this.type = type;
    }

    public TDriveTaskRunner(Type type, boolean isPrivate) {
        this.type = type;
    }

    /**
     * Replaces the envelope parsing and cache write of TBaseProtocol.parse. Empty or null data, or
     * a Gson failure, leaves result as it was.
     */
    public void parse(String data) throws JSONException {
        if (!TextUtils.isEmpty(data)) {
            try {
                result = GsonFactory.getInstance().formJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
