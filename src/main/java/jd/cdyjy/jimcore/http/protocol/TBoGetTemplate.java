/*
 * Fetches a product recommendation template from a fixed endpoint with GET, sending componentCode,
 * version and source, and parses the reply into the given Type.
 */
package jd.cdyjy.jimcore.http.protocol;

import java.lang.reflect.Type;

import jd.cdyjy.jimcore.http.TDriveTaskRunner;

/**
 * 功能: 商品推荐模板获取
 */
public class TBoGetTemplate extends TDriveTaskRunner {
    public String componentCode, version, source;

    public TBoGetTemplate(Type type) {
        super(type);
        mUrl = "https://templates.example/proxy/jimiTemplate/template/getTemplate.action";
        this.mMethod = "GET";
    }

    @Override
    public void putUrlSubjoins() {

        putUrlSubjoin("componentCode", componentCode);
        putUrlSubjoin("version", version);
        putUrlSubjoin("source", source);
    }
}
