package jd.cdyjy.jimcore.db.bean;

/**
 * 消息模板: the html of a template message, cached by DaoTemplate under its id and version.
 */
public class Template {

    public String tid;
    public String tversion;
    public String componentHtml;

    public Template() {
    }
}
