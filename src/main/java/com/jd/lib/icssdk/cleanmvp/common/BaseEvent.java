package com.jd.lib.icssdk.cleanmvp.common;

/**
 * Base of the events that interactors and views post on EventBus for the presenters. Presenters
 * receive every subclass through onEvent(BaseEvent) and onEventMainThread(BaseEvent) and pick
 * theirs by type.
 */
public abstract class BaseEvent {
}
