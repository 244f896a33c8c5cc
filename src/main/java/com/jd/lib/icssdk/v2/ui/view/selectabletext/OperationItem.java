/*
 * Holds one entry of an operation menu: its label, an action code from the constants below and a
 * delete flag.
 */
package com.jd.lib.icssdk.v2.ui.view.selectabletext;

public class OperationItem
{
    public String name;
    public int action;
    public boolean isDelete;

    /**
     * Action codes are distinct values from 1 to 8.
     */
    public final static int ACTION_COPY = 1;
    public final static int ACTION_SELECT_ALL = 2;
    public final static int ACTION_CANCEL = 3;
    public final static int ACTION_HOT_POINT = 4;
    public final static int ACTION_HOT_POINT_CHOICE = 5;
    public final static int ACTION_REVOKE = 6;
    public final static int ACTION_DELETE = 7;
    public final static int PRE_ACTION_DELETE = 8;

    /**
     * The text shows the name and action but leaves out isDelete.
     */
    @Override
    public String toString()
    {
        return "OperationItem{" +
                "name='" + name + '\'' +
                ", action=" + action +
                '}';
    }
}
