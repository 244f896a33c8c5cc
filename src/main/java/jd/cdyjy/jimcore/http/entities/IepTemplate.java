/*
 * Response for a template request: a result code and a Template with its version, component code,
 * component name and the component's HTML markup.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

import jd.cdyjy.jimcore.http.protocol.IepBaseMessage;

/**
 * 获取模板信息实体
 */

public class IepTemplate extends IepBaseMessage {
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final String TAG = IepTemplate.class.getSimpleName();

    public int code;
    public Template template;

    @Override
    public String toString() {
        return "IepTemplate{" +
                "code=" + code +
                ", template=" + template +
                '}';
    }

    public static class Template implements Serializable {
        private static final long serialVersionUID = 1L;
        public String version;
        public String componentCode;
        public String componentHtml;
        public String componentName;

        @Override
        public String toString() {
            // Prints componentHtml in full, so the text can be as long as the template markup.
            return "Template{" +
                    "version='" + version + '\'' +
                    ", componentCode='" + componentCode + '\'' +
                    ", componentHtml='" + componentHtml + '\'' +
                    ", componentName='" + componentName + '\'' +
                    '}';
        }
    }
}
