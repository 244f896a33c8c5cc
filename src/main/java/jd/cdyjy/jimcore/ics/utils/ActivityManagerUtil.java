/*
 * Keeps open activities on a shared static stack so the most recently added one can be fetched,
 * one removed and finished, or all finished, and holds a foreground flag. The single instance is
 * built lazily; finishAllActivity drops both stack and instance, so the next getInstance call
 * starts fresh.
 */
package jd.cdyjy.jimcore.ics.utils;

import android.app.Activity;

import java.util.Stack;

import jd.cdyjy.jimcore.core.utils.LogUtils;

public class ActivityManagerUtil {
    private static Stack<Activity> sActivityStack = null;
    private static ActivityManagerUtil sInstance = null;

    private boolean isForeground;

    private ActivityManagerUtil() {
        sActivityStack = new Stack<Activity>();
    }

    public static ActivityManagerUtil getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManagerUtil.class) {
                // Checked again under the lock so only one of two racing threads constructs the
                // instance.
                if(sInstance == null) {
                    sInstance = new ActivityManagerUtil();
                }
            }
        }
        return sInstance;
    }

    public void addActivity(Activity aActivity) {
        sActivityStack.add(aActivity);
    }

    public Activity currentActivity(){
        Activity aActivity = null;
        try {
            // An empty stack throws here; the catch turns that into a null result.
            aActivity = sActivityStack.lastElement();
        } catch (Exception e) {
        }
        return aActivity;
    }

    public void finishActivity(Activity aActivity){
        if(aActivity != null && sActivityStack != null) {
            // Removes only the first matching entry, then finishes the activity.
            sActivityStack.remove(aActivity);
            aActivity.finish();
        }
    }

    public void finishAllActivity(){
        if(sActivityStack != null) {
            for (int i = 0, size = sActivityStack.size(); i < size; i++){
                if (null != sActivityStack.get(i)){
                    sActivityStack.get(i).finish();
                }
            }
            sActivityStack.clear();

            // The next getInstance call then creates a new manager with an empty stack.
            sActivityStack = null;
            sInstance = null;
        }
    }

    public boolean isForeground(){
        return isForeground;
    }

    public void setForeground(boolean isOrNotForeground){
        LogUtils.d("ActivityManagerUtil" , "isOrNotForeground \uff1a" + isOrNotForeground);
        this.isForeground = isOrNotForeground;
    }

}
