/*
 * Declares a static getCacheMsgData hook that takes an event string and does nothing.
 */
package jd.cdyjy.jimcore.ics.bridgejs;

/**
 * Hybird接口适配
 *
 */

public class HandlerJsEvent {
    public HandlerJsEvent() {

    }

    //获取消息数据
    public static void getCacheMsgData(String JsTaskPageEvent) {
    }


}
