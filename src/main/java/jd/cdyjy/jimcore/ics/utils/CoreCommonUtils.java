/*
 * Gathers helpers that both core and UI code use: formatting byte sizes and lists as strings,
 * turning @-mention tags into visible "@uid " text, splitting chat HTML into ordered text and
 * picture pieces, and building file and URL paths. The mention and picture work relies on regular
 * expressions compiled into static fields when the class loads. paresMessageChatWithPictureAndText
 * drives the picture helpers and isHasValidChar, recursing on the unparsed tail and appending to
 * one shared list.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

/**
 * 此类封装了一些 core 层和 ui 层都需要的工具方法.
 */
@SuppressLint("HandlerLeak")
public class CoreCommonUtils {
    private static final String TAG = CoreCommonUtils.class.getName();

    public static String REGEX_CHAT_MSG_LABLE = "<@ uid=\"%s\"></@>";
    static String REGEX_SHOW_LABLE = "@%s ";
    /**
     * These strings are not final, so they are set in textual order during class initialization.
     * Each must stay declared above the Pattern compiled from it, or Pattern.compile would receive
     * null and class loading would fail.
     */
    static String REGEX_LABLE = "<@ uid=.*?></@>";

    public static final Pattern REGEX = Pattern.compile(REGEX_LABLE);

    /**
     * Lazily matches the first double-quoted run, quotes included; inside a mention tag that run
     * is the quoted uid.
     */
    static String REGEX_CONTENT = "\".*?\"";

    public static final Pattern REGEXUID = Pattern.compile(REGEX_CONTENT);


    /**
     * Picks the unit by integer division and prints at most two decimals. For example, 500 gives
     * "500 B", 1536 gives "1.5 K" and 3145728 gives "3 M". Negative sizes fall into the byte
     * branch.
     */
    public static String formatSizeShow(long sizeInTotal) {
        String sizeString = "";
        DecimalFormat df = new DecimalFormat("#.##");

        if (sizeInTotal / 1024 < 1) {
            sizeString = String.valueOf(sizeInTotal) + " B";
        } else if (sizeInTotal / (1024 * 1024) < 1) {
            sizeString = df.format((double) sizeInTotal / 1024) + " K";
        } else {
            sizeString = df.format((double) sizeInTotal / (1024 * 1024)) + " M";
        }

        return sizeString;
    }


    /**
     * Writes first, then each value followed by divide, then last; for example [1, 2] with ",",
     * "[", "]" gives "[1,2]". A null list gives "", and an empty list gives first+last. A null
     * element throws inside the try and is skipped.
     */
    public static String makeToArrayLong(List<Long> list, String divide, String first, String last) {
        StringBuffer buffer = new StringBuffer();
        if (list != null) {
            buffer.append(first);
            int length = list.size();
            for (int i = 0; i < length; i++) {
                try {
                    buffer.append(list.get(i).longValue()).append(divide);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
            // Removes exactly one character, the trailing divide when it is one character long,
            // and only if a value was appended after first.
            if (buffer.length() > String.valueOf(first).length()) buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(last);
        }

        return buffer.toString();
    }

    /**
     * Wraps each element in double quotes with no escaping, so ["a", null] with ",", "[", "]"
     * gives ["a","null"].
     */
    public static String makeToArrayString(List<String> list, String divide, String first, String last) {
        StringBuffer buffer = new StringBuffer();
        if (list != null) {
            buffer.append(first);
            for (String bizJson : list) {
                buffer.append("\"").append(bizJson).append("\"").append(divide);
            }
            if (!list.isEmpty()) buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(last);
        }

        return buffer.toString();
    }

    // ---------------chat message related------------------.

    /**
     * 标识全局提示信息类型
     */
    public static final int MSG_TYPE_TIP_GLOBAL = 0;
    /**
     * 标识右侧名片类型
     */
    public static final int MSG_TYPE_RIGHT_CARD = 1;
    /**
     * 标识右侧文字消息类型
     */
    public static final int MSG_TYPE_RIGHT_TEXT = 2;
    /**
     * 标识右侧图片类型
     */
    public static final int MSG_TYPE_RIGHT_IMAGE = 3;
    /**
     * 标识右侧语音类型
     */
    public static final int MSG_TYPE_RIGHT_VOICE = 4;
    /**
     * 标识右侧文件类型
     */
    public static final int MSG_TYPE_RIGHT_FILE = 5;
    /**
     * 标识左侧名片类型
     */
    public static final int MSG_TYPE_LEFT_CARD = 6;
    /**
     * 标识左侧文字类型
     */
    public static final int MSG_TYPE_LEFT_TEXT = 7;
    /**
     * 标识左侧图片类型
     */
    public static final int MSG_TYPE_LEFT_IMAGE = 8;
    /**
     * 标识左侧语音类型
     */
    public static final int MSG_TYPE_LEFT_VOICE = 9;
    /**
     * 标识左侧文件类型
     */
    public static final int MSG_TYPE_LEFT_FILE = 10;
    /**
     * 标识分割线类型
     */
    public static final int MSG_TYPE_TIP_DIVIDE = 11;
    /**
     * 标识右侧红包类型
     */
    public static final int MSG_TYPE_RIGHT_RED_PACKET = 12;
    /**
     * 标识左侧红包类型
     */
    public static final int MSG_TYPE_LEFT_RED_PACKET = 13;
    /**
     * 标识红包回执提示类型
     */
    public static final int MSG_TYPE_TIP_RED_PACKET = 14;

    /**
     * 标识非法类型(出错- 不明类型消息)
     */
    public static final int MSG_TYPE_INVALID = -2;
    /**
     * 标识尚未初始化, 尚无类型的类型
     */
    public static final int MSG_TYPE_DEFAULT = -1;

    public static boolean isMySendMsg(TbChatMessages tb) {
        return false;
    }

    public static boolean isRightMsg(TbChatMessages tb) {
        return false;
    }


    public static boolean isChatMsg(TbChatMessages messages) {
        return false;
    }

    public static boolean isFileMsg(TbChatMessages messages) {
        return false;
    }

    public static boolean isVoiceMsg(TbChatMessages tb) {
        return false;
    }

    public static boolean isTextChatMsg(TbChatMessages tb) {
        return false;
    }

    public static boolean isIncludePictureLinkLabel(TbChatMessages tb) {
        return false;
    }

    public static boolean isImgMsg(TbChatMessages tb) {
        return false;
    }

    public static boolean isGlobalTip(TbChatMessages tb) {
        return true;
    }

    public static boolean isCardMsg(TbChatMessages item) {
        return false;
    }


    public static boolean isRedPacketMsg(TbChatMessages tbChatMessages) {
        return false;
    }

    public static boolean isTipsMsg(int msgType) {
        return false;
    }

    public static boolean isDivideTip(int msgType) {
        return false;
    }

    public static boolean isRedPacketTip(int msgType) {
        return false;
    }

    public static boolean isValidMsg(TbChatMessages message) {
        return message != null;
    }

    public static int getMsgType(TbChatMessages message) {
        return MSG_TYPE_INVALID;
    }


    public static String formatFileMsgContent(TbChatMessages tb) {
        return "";
    }

    public static String formatFileMsg(TbChatMessages tb) {
        return String.format("[文件]");
    }

    public static String formatVoiceMsgContent(TbChatMessages tb) {
        return String.format("[语音]");
    }

    public static String formatImageMsgContent(TbChatMessages tb) {
        return String.format("[图片]");
    }

    public static String formatBussinesCardMsgContent(TbChatMessages tb) {
        return String.format("[名片]");
    }

    /**
     * 将包含@+uid标签的文本替换成"@uid "形式, 以便在聊天界面显示
     *
     * @param content .
     * @return .
     */

    public static String replaceATUidToName(String content) {

        // Each tag becomes "@uid ", so hi <@ uid="abc"></@> gives "hi @abc ". The matcher keeps
        // scanning the original string while the replacements go into tempContent, and replace
        // swaps every identical copy of a tag at once. Null or empty content, or any exception,
        // returns content unchanged.
        try {
            if (!TextUtils.isEmpty(content)) {
                String tempContent = content;
                Matcher matcher = REGEX.matcher(tempContent);
                while (matcher.find()) {
                    String group = matcher.group();
                    if (!TextUtils.isEmpty(group)) {
                        Matcher uIDMatcher = REGEXUID.matcher(group);
                        if (uIDMatcher.find()) {
                            String g_match = uIDMatcher.group();
                            if (!TextUtils.isEmpty(g_match)) {
                                String g_uid = g_match.substring(1, g_match.length() - 1);
                                String g_uidAt = String.format(REGEX_SHOW_LABLE, g_uid);
                                tempContent = tempContent.replace(group, g_uidAt);
                            }
                        }
                    }

                }
                return tempContent;
            }
        } catch (Exception e) {

            LogUtils.d("TAG2", "escATWho original:" + content);
            LogUtils.d("TAG2", "escATWho Exception:" + e.toString());
        }
        return content;
    }

    public static TbChatMessages formatMessageType(TbChatMessages tb) {
        return tb;
    }


    public static void initFileStatus(TbChatMessages item) {


    }


    public static void formatDownloadThumbnailUrl(TbChatMessages message) {

    }

    public static List<TbChatMessages> parseMixedImageAndTextMsg(TbChatMessages tb) {

        return null;
    }

    public static boolean checkRedPacketTipFromMe(TbChatMessages tb) {
        return true;
    }

    /**
     * The name depends only on String.hashCode, so equal URLs map to the same file name; a null
     * url throws.
     */
    public static String getFilenameForUrl(String url) {
        return url.hashCode() + ".urlimage";
    }

    public static String getFullFilePathForUrl(Context ctx, String url) {
        return ctx.getFileStreamPath(CoreCommonUtils.getFilenameForUrl(url)).getAbsolutePath();
    }

    public static boolean isFileExist(String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;


        File file = new File(fileName);

        return file.exists();

    }


    /**
     * Returns the text after the last slash only when that slash lies past index 0. "/a/b.png"
     * gives "b.png", while "b.png" and "/b.png" give null; null input stays null.
     */
    public static final String getFileName(String pathandname) {
        if (pathandname != null) {
            int start = pathandname.lastIndexOf("/");
            pathandname = start > 0 ? pathandname.substring(start + 1) : null;
        }
        return pathandname;
    }


    /**
     * Peels one leading piece off content per call and recurses on the rest, adding every piece to
     * the same list; the results of the recursive calls are discarded. total counts the depth, and
     * at 100 a call returns null and adds nothing. Empty content returns list as given, which is
     * null if the caller passed null.
     */
    public static List<PictureAndTextMessage> paresMessageChatWithPictureAndText(List<PictureAndTextMessage> list, String content, int total) {

        if (total >= 100) return null;

        if (TextUtils.isEmpty(content)) return list;

        if (list == null) {
            list = new ArrayList<PictureAndTextMessage>();
        }

        // For example, "hi " followed by a full picture tag gives TEXT "hi " on the first call and
        // PICTURE holding the tag on the next one.
        if (CoreCommonUtils.isIncludePictureLinkLable(content)) {
            // Takes the first full tag match and cuts that many characters from the front of
            // content.
            if (CoreCommonUtils.isStartWithPictureLinkLable(content)) {
                //以影像标签开头
                String pictureLable = CoreCommonUtils.paresPictureLable(content);
                if (!TextUtils.isEmpty(pictureLable)) {
                    PictureAndTextMessage pictureAndTextMessage = new PictureAndTextMessage();
                    pictureAndTextMessage.type = "PICTURE";
                    pictureAndTextMessage.content = pictureLable;
                    list.add(pictureAndTextMessage);
                    content = content.substring(pictureLable.length());
                } else {
                    PictureAndTextMessage pictureAndTextMessage = new PictureAndTextMessage();
                    pictureAndTextMessage.type = "TEXT";
                    pictureAndTextMessage.content = PICTURE_LINK_LABLE;
                    list.add(pictureAndTextMessage);
                    content = content.substring(PICTURE_LINK_LABLE.length());
                }
                paresMessageChatWithPictureAndText(list, content, total + 1);
            } else {
                //影像标签前有文字
                int pictureLinkIndex = content.indexOf(PICTURE_LINK_LABLE);
                // If no label is found, the whole remainder counts as leading text and the next
                // call receives "", which ends the recursion.
                if (pictureLinkIndex < 0) pictureLinkIndex = content.length();
                String begingStringLable = content.substring(0, pictureLinkIndex);
                // Whitespace-only text in front of a tag is dropped rather than stored as a piece.
                if (CoreCommonUtils.isHasValidChar(begingStringLable)) {
                    PictureAndTextMessage pictureAndTextMessage = new PictureAndTextMessage();
                    pictureAndTextMessage.type = "TEXT";
                    pictureAndTextMessage.content = begingStringLable;
                    list.add(pictureAndTextMessage);
                }
                paresMessageChatWithPictureAndText(list, content.substring(pictureLinkIndex), total + 1);
            }

        } else {
            //不包含影像标签, 纯文字
            if (CoreCommonUtils.isHasValidChar(content)) {
                PictureAndTextMessage pictureAndTextMessage = new PictureAndTextMessage();
                pictureAndTextMessage.type = "TEXT";
                pictureAndTextMessage.content = content;
                list.add(pictureAndTextMessage);
            }
            paresMessageChatWithPictureAndText(list, content.replace(content, ""), total + 1);
        }

        return list;
    }


    /**
     * One piece of a split message: type is "TEXT" or "PICTURE" and content is the raw substring.
     * The constructor is package-private, so only this package creates pieces.
     */
    public static class PictureAndTextMessage {
        public String content;
        public String type;

        PictureAndTextMessage() {
        }

        @Override
        public String toString() {
            return "PictureAndTextMessage [type=" + type + ", content="
                    + content + "]";
        }
    }

    /**
     * Opening text of a gallery picture tag; the splitter finds it with startsWith and indexOf to
     * locate where a picture piece may begin.
     */
    private final static String PICTURE_LINK_LABLE = "<a rel=\"gallery\" title=\"\"";
    /**
     * Milliseconds per unit; a week is 86400000 * 7 = 604800000, which still fits in an int.
     */
    public static final int INTERVAL_UNIT_MILLISSECOND = 1;
    public static final int INTERVAL_UNIT_SECOND = 1000;
    public static final int INTERVAL_UNIT_MINUTE = 60000;
    public static final int INTERVAL_UNIT_HOUR = 3600000;
    public static final int INTERVAL_UNIT_DAY = 86400000;
    public static final int INTERVAL_UNIT_WEEK = 86400000 * 7;
    public static final int INTERVAL_UNIT_3MONTH = -813934592;


    /**
     * The Pattern below is compiled from its own copy of this text, so any edit must be made in
     * both places.
     */
    public static final String MESSAGE_CHAT_PICTURE_REGEX = "<a.*?href=.*?><img class=\"message-img\".*?src=.*?/></a>";
    public static final Pattern MESSAGE_CHAT_PICTURE_PATTERN = Pattern.compile("<a.*?href=.*?><img class=\"message-img\".*?src=.*?/></a>");


    /**
     * True when a complete anchor wrapping an img of class message-img appears anywhere in the
     * string; null or empty input gives false.
     */
    public static boolean isIncludePictureLinkLable(String targetStr) {
        if (TextUtils.isEmpty(targetStr)) return false;
        Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(targetStr);
        if (matcher.find()) {
            matcher.group(0);
            return true;
        }

        return false;
    }


    private static boolean isStartWithPictureLinkLable(String targetStr) {
        if (!TextUtils.isEmpty(targetStr)) {
            return targetStr.startsWith(PICTURE_LINK_LABLE);
        }
        return false;
    }

    /**
     * Returns the first full picture tag found anywhere in the string, or null when there is none
     * or the input is empty.
     */
    private static String paresPictureLable(String targetStr) {
        String strDestin = null;
        if (!TextUtils.isEmpty(targetStr)) {
            Matcher matcher = MESSAGE_CHAT_PICTURE_PATTERN.matcher(targetStr);
            if (matcher.find()) {
                matcher.group(0);
                strDestin = matcher.group(0);
            }
        }
        return strDestin;
    }


    public static String getUrlFromHtml(Context context, String originalStr) {
        return null;
    }


    /**
     * True when at least one non-whitespace character exists: a string of only spaces and line
     * breaks gives false, and " a" gives true. The pattern is compiled again on each call.
     */
    public static boolean isHasValidChar(String strContent) throws PatternSyntaxException {
        String regEx = "[^\\s]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(strContent);
        return m.find();
    }

}
