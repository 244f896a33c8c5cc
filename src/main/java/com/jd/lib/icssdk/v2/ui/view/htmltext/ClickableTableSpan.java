/*
 * Clickable span base that carries one table's HTML string through a setter and getter; subclasses
 * supply the click action and fresh copies.
 */
package com.jd.lib.icssdk.v2.ui.view.htmltext;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {
    protected String tableHtml;

    abstract public ClickableTableSpan newInstance();

    public void setTableHtml(String tableHtml) {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml() {
        return tableHtml;
    }
}
