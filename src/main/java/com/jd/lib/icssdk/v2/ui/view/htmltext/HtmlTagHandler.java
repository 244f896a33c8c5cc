package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;

/**
 * The tags the platform Html leaves out or handles differently between versions: ul, ol and li
 * become bullet or numbered lines, nested lists indented; a table becomes one line of link text
 * (DrawTableLinkSpan) whose tap hands the table's HTML to the ClickableTableSpan. Without those
 * two spans a table's cells stay in the text, a row per line.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final String UNORDERED_LIST = "ics_html_ul";
    private static final String ORDERED_LIST = "ics_html_ol";
    private static final String LIST_ITEM = "ics_html_li";
    private static final String BULLET = "\u2022 ";

    private final Paint mPaint;
    private ClickableTableSpan mClickableTableSpan;
    private DrawTableLinkSpan mDrawTableLinkSpan;

    /**
     * Open lists, innermost first; the number is the next item number of an ordered list, or -1.
     */
    private final Deque<int[]> mLists = new ArrayDeque<>();
    /**
     * Where the open list items start in the output, innermost first.
     */
    private final Deque<Integer> mItemStarts = new ArrayDeque<>();

    private int mTableLevel;
    private int mTableStart;
    private int mTableTextFrom;
    private StringBuilder mTableHtml;

    /**
     * paint is that of the text view; the indentation of nested lists is measured with it.
     */
    public HtmlTagHandler(Paint paint) {
        mPaint = paint;
    }

    public void setClickableTableSpan(ClickableTableSpan clickableTableSpan) {
        mClickableTableSpan = clickableTableSpan;
    }

    public void setDrawTableLinkSpan(DrawTableLinkSpan drawTableLinkSpan) {
        mDrawTableLinkSpan = drawTableLinkSpan;
    }

    /**
     * Renames the list tags so that the platform parser hands them to this handler on every
     * version.
     */
    public String overrideTags(String html) {
        if (html == null) {
            return null;
        }
        html = html.replace("<ul", "<" + UNORDERED_LIST);
        html = html.replace("</ul>", "</" + UNORDERED_LIST + ">");
        html = html.replace("<ol", "<" + ORDERED_LIST);
        html = html.replace("</ol>", "</" + ORDERED_LIST + ">");
        html = html.replace("<li", "<" + LIST_ITEM);
        html = html.replace("</li>", "</" + LIST_ITEM + ">");
        return html;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (UNORDERED_LIST.equalsIgnoreCase(tag) || ORDERED_LIST.equalsIgnoreCase(tag)) {
            endLine(output);
            if (opening) {
                mLists.push(new int[]{ORDERED_LIST.equalsIgnoreCase(tag) ? 1 : -1});
            } else if (!mLists.isEmpty()) {
                mLists.pop();
            }
        } else if (LIST_ITEM.equalsIgnoreCase(tag)) {
            if (opening) {
                endLine(output);
                mItemStarts.push(output.length());
                int[] list = mLists.peek();
                if (list != null && list[0] > 0) {
                    output.append(String.valueOf(list[0]++)).append(". ");
                } else {
                    output.append(BULLET);
                }
            } else {
                endLine(output);
                if (!mItemStarts.isEmpty()) {
                    indentItem(output, mItemStarts.pop());
                }
            }
        } else if ("table".equalsIgnoreCase(tag)) {
            if (opening) {
                if (mTableLevel++ == 0) {
                    endLine(output);
                    mTableStart = output.length();
                    mTableTextFrom = output.length();
                    mTableHtml = new StringBuilder();
                }
                appendTableTag(output, "<table>");
            } else {
                appendTableTag(output, "</table>");
                if (--mTableLevel == 0) {
                    endTable(output);
                }
            }
        } else if (mTableLevel > 0 && ("tr".equalsIgnoreCase(tag) || "th".equalsIgnoreCase(tag) || "td".equalsIgnoreCase(tag))) {
            appendTableTag(output, opening ? "<" + tag + ">" : "</" + tag + ">");
            if (!opening) {
                output.append("tr".equalsIgnoreCase(tag) ? "\n" : " ");
                mTableTextFrom = output.length();
            }
        }
    }

    /**
     * Adds the text written since the last table tag, then the tag, to the table's HTML.
     */
    private void appendTableTag(Editable output, String tag) {
        if (mTableHtml == null) {
            return;
        }
        if (output.length() > mTableTextFrom) {
            mTableHtml.append(output.subSequence(mTableTextFrom, output.length()));
        }
        mTableHtml.append(tag);
        mTableTextFrom = output.length();
    }

    private void endTable(Editable output) {
        if (mDrawTableLinkSpan == null && mClickableTableSpan == null) {
            mTableHtml = null;
            return;
        }
        output.delete(mTableStart, output.length());
        String linkText = mDrawTableLinkSpan != null ? mDrawTableLinkSpan.getTableLinkText() : "";
        if (linkText.length() == 0) {
            linkText = " ";
        }
        output.append(linkText);
        int end = mTableStart + linkText.length();
        if (mDrawTableLinkSpan != null) {
            output.setSpan(mDrawTableLinkSpan.newInstance(), mTableStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mClickableTableSpan != null) {
            ClickableTableSpan clickable = mClickableTableSpan.newInstance();
            clickable.setTableHtml(mTableHtml.toString());
            output.setSpan(clickable, mTableStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        output.append("\n");
        mTableHtml = null;
    }

    /**
     * Indents an item of a nested list by twice the bullet's width per level below the first.
     */
    private void indentItem(final Editable output, int start) {
        int level = mLists.size() - 1;
        if (level <= 0 || mPaint == null || start >= output.length()) {
            return;
        }
        int margin = level * Math.round(2 * mPaint.measureText(BULLET));
        int end = output.length();
        LeadingMarginSpan.Standard[] inner = output.getSpans(start, end, LeadingMarginSpan.Standard.class);
        Arrays.sort(inner, new Comparator<LeadingMarginSpan.Standard>() {
            @Override
            public int compare(LeadingMarginSpan.Standard a, LeadingMarginSpan.Standard b) {
                return output.getSpanStart(a) - output.getSpanStart(b);
            }
        });
        int from = start;
        for (LeadingMarginSpan.Standard span : inner) {
            int spanStart = output.getSpanStart(span);
            if (spanStart < start) {
                continue;
            }
            if (spanStart > from) {
                output.setSpan(new LeadingMarginSpan.Standard(margin), from, spanStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = Math.max(from, output.getSpanEnd(span));
        }
        if (from < end) {
            output.setSpan(new LeadingMarginSpan.Standard(margin), from, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void endLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
