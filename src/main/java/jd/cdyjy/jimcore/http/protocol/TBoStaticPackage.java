package jd.cdyjy.jimcore.http.protocol;

import java.lang.reflect.Type;

import jd.cdyjy.jimcore.http.HttpTaskRunner;

/**
 * 功能: H5 静态包信息获取. GETs the package description from PACKAGE_INFO_URL; the reply is parsed
 * into the given type (IepStaticPackage) and handed to the listener's onSuccess(response).
 */
public class TBoStaticPackage extends HttpTaskRunner {

    /**
     * Where the description lives, next to the package builds; it may be changed at run time,
     * e.g. to point at a test server.
     */
    public static String PACKAGE_INFO_URL = "https://static.cdn.example/smart-sdk/build/static-package.json";

    public TBoStaticPackage(Type entityType) {
        super(entityType);
        mUrl = PACKAGE_INFO_URL;
        this.mMethod = "GET";
    }
}
