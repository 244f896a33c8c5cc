/*
 * Serializable base class for HTTP response entities, with no fields.
 */
package jd.cdyjy.jimcore.http.protocol;

import java.io.Serializable;

/**
 * 功能:　网络消息.
 */
public class IepBaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;

}
