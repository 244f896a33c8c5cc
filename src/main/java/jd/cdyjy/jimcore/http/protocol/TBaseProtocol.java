/*
 * Base for HTTP GET request runners that talk to the default API host. putUrlSubjoins adds ptype,
 * uid and aid to the query. parse reads the reply into an IepBase envelope and passes its body,
 * turned back into JSON, to parseData; if there is no body or decoding fails, the raw text goes to
 * parseExceptVariablesData. A successful reply is then saved to a string cache when caching is on,
 * under a name from makeCacheFileName that leaves out the cert and aid parameters.
 */
package jd.cdyjy.jimcore.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.StringCacheUtils;
import jd.cdyjy.jimcore.http.entities.IepBase;

import org.json.JSONException;

/**
 * 功能: http 协议封装.
 */
public class TBaseProtocol extends HttpTaskRunner {

    public static final int ERROR_INTERNAL_NET_WORK = 112;
    public IepBase mBaseData;
    public String uid, ptype, aid;

    public TBaseProtocol() {
        this.mMethod = "GET";
    }

    public TBaseProtocol(boolean isSaveCache) {
        super(isSaveCache);
        this.mMethod = "GET";
    }

    protected void buildUrl() {
        mUrl = String.format(HttpType.HTTP_TYPE + "%s/api?", TcpConstant.HTTP_DEFAULT);
    }

    public boolean requestSuccess() {
        return mOpCode == 0;
    }

    public boolean responseSuccess() {
        // Success needs both a clean transport result (mOpCode 0) and an envelope whose code is 1.
        return mOpCode == 0 && mBaseData != null && 1 == mBaseData.code;
    }

    public void reset() {
        // Clears the envelope so a rerun cannot report success from the previous reply.
        super.reset();
        mBaseData = null;
    }

    @Override
    public void putUrlSubjoins() {
        if (!TextUtils.isEmpty(ptype)) {
            putUrlSubjoin("ptype", ptype);
        }
        // uid is added even when empty; ptype and aid are added only when they have text.
        putUrlSubjoin("uid", uid);
        if (!TextUtils.isEmpty(aid)) {
            putUrlSubjoin("aid", aid);
        }
    }

    public void parse(String data) throws JSONException {
        if (!TextUtils.isEmpty(data)) {
            try {
                // A null result here makes the next line throw, which sends the data to
                // parseExceptVariablesData through the catch.
                mBaseData = JsonUtils.getInstance().fromJson(data, IepBase.class);
                if (mBaseData.body != null) {
                    String dataJson = JsonUtils.getInstance().toJson(mBaseData.body);
                    parseData(dataJson);
                } else {
                    parseExceptVariablesData(data);
                }
            } catch (Exception e) {
                parseExceptVariablesData(data);
            }
            // The raw reply, not the body, is cached, and only when responseSuccess passes.
            if (mWhetherCache && responseSuccess()) {
                StringCacheUtils.putString(App.getAppContext(), makeCacheFileName(), data);
            }
        }
    }

    public void parseData(String data) throws JSONException {

    }

    public void parseExceptVariablesData(String data) {
    }

    protected String makeCacheFileName() {

        String name = ptype;
        // ctype, when set, takes the place of ptype in the cache name.
        if (ctype != null) {
            name = ctype;
        }

        String params = removeVariablyKey(urlSubjoin());

        // Gives null when there is no name or no stable parameters left. Example: name "t", params
        // "uid=7" and pin "p" give "p_t_uid=7"; without a pin, "t_uid=7".
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(params)) {

            if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {
                return String.format("%s_%s_%s", MyInfo.mMy.pin, name, params);
            }

            return String.format("%s_%s", name, params);
        }

        return null;
    }

    /**
     * 去掉 cert、aid 等易变参数
     */
    private String removeVariablyKey(String urlSubJoin) {

        if (!TextUtils.isEmpty(urlSubJoin)) {
            String[] sps = urlSubJoin.split("&");
            if (sps != null) {
                StringBuffer sb = new StringBuffer();
                for (String sp : sps) {
                    // Drops each cert= or aid= pair. Example: "uid=7&cert=abc&aid=9" gives
                    // "uid=7&", and the trailing "&" is removed below. If every pair is dropped
                    // the result is "".
                    if (sp.startsWith("cert=") || sp.startsWith("aid=")) {

                    } else {
                        sb.append(sp).append("&");
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        }

        return null;
    }
}
