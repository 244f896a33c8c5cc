package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

/**
 * toShop: open the vender's shop. Only the action is read.
 */
public class JumpShop extends ModelJsBase {
}
