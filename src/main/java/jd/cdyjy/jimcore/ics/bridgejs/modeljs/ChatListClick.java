package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

/**
 * toChat: an item of the page's chat list was tapped. Only the action is read.
 */
public class ChatListClick extends ModelJsBase {
}
