/*
 * Builds a GET query to a fixed log endpoint from customer, vendor, paging, time range and user
 * ids, and parses the reply into the given Type. The callback and clientType fields are not read:
 * the query always sends "callback" and "android" for them.
 */
package jd.cdyjy.jimcore.http.protocol;

import java.lang.reflect.Type;

import jd.cdyjy.jimcore.http.TDriveTaskRunner;

public class TBoSmartQuery extends TDriveTaskRunner {
    public String customer, venderId, callback, clientType;
    public int page, pageSize, start, end, mid;
    public String uuid, pin, appId, aid;


    public TBoSmartQuery(Type type) {
        super(type);
        mUrl = "https://log.example/log/sqsdk.do";
        this.mMethod = "GET";
    }

    @Override
    public void putUrlSubjoins() {

        putUrlSubjoin("customer", customer);
        putUrlSubjoin("venderId", venderId);
        putUrlSubjoin("page", page);
        putUrlSubjoin("pageSize", pageSize);
        putUrlSubjoin("callback", "callback");
        putUrlSubjoin("start", start);
        putUrlSubjoin("end", end);
        putUrlSubjoin("uuid", uuid);
        putUrlSubjoin("mid", mid);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("appId", appId);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("clientType", "android");
    }
}
