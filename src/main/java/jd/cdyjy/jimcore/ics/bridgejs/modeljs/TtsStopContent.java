package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

/**
 * nativeStopReadChatContent: stop reading aloud. Only the action is read.
 */
public class TtsStopContent extends ModelJsBase {
}
