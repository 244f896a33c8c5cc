package jd.cdyjy.jimcore.ics.utils;

import de.greenrobot.event.EventBus;
import jd.cdyjy.jimcore.ics.IcsEventBusEntity;

/**
 * 进程内事件总线 (the default EventBus). Core service and screens must share one process.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unRegister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegister(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public static void postEvent(IcsEventBusEntity entity) {
        EventBus.getDefault().post(entity);
    }

    /**
     * Posts the item chosen in a bottom window as a TabObject whose tag is the list position
     * (0 and 1 orders, 2 and 3 cart products).
     */
    public static void postOrderAndProductEvent(Object item, int position) {
        TabObject tabObject = new TabObject();
        tabObject.tag = position;
        tabObject.obj = item;
        EventBus.getDefault().post(tabObject);
    }
}
