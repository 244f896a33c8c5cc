package jd.cdyjy.jimcore.ics.bridgejs.modeljs;

/**
 * deleteItem: an item of the page's chat list is to be deleted. Only the action is read.
 */
public class ChatListDelete extends ModelJsBase {
}
