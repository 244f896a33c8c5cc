package jd.cdyjy.jimcore.ics.utils;

/**
 * An item chosen in a bottom window: tag is its position, obj the order or product bean.
 */
public class TabObject {
    public int tag;
    public Object obj;
}
