package jd.cdyjy.jimcore.tcp.protocol;

/**
 * Lower-case name of Chatinfo used by the older converter (jimcore.ics.protocoltool); same fields.
 */
public class chatinfo extends Chatinfo {

    private static final long serialVersionUID = 1L;

    public chatinfo() {
    }
}
