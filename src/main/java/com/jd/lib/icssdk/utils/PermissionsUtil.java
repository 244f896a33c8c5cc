package com.jd.lib.icssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Runtime permissions (Android 6.0 and up).
 * <p>
 * A request made for a support Fragment is answered in that fragment's onRequestPermissionsResult.
 * A request made for anything else from a FragmentActivity goes through a small headless fragment
 * and is answered to the listener (onRequestPermissionsSuccess / onRequestPermissionsFailured).
 * When everything asked for is already granted no request is made and the listener hears
 * onRequestAvailable, onRequestPermissionsSuccess and onPermissionGranted(requestCode) at once.
 * Unless the listener takes that case (onRequestAvailable overridden, or an
 * onRequestPermissionsListener), a Fragment requester then gets the granted result as Android
 * gives it, in its onRequestPermissionsResult with PERMISSION_GRANTED for each permission.
 * There is one listener at a time; setting a listener replaces the previous one.
 */
public class PermissionsUtil {

    private static final String TAG = PermissionsUtil.class.getSimpleName();
    private static final String FRAGMENT_TAG = "jd_ics_sdk_permission_request";

    private static volatile PermissionsUtil sInstance;

    private OnRequestPermissionsListener mListener;
    private onRequestPermissionsListener mGrantedListener;

    /**
     * Callbacks of a request; override the ones needed.
     */
    public static abstract class OnRequestPermissionsListener {

        /**
         * Set by onRequestAvailable when not overridden: a Fragment requester gets the result.
         */
        private boolean mLeftToRequester;

        /**
         * A request is about to be shown to the user.
         */
        public void onStart() {
        }

        /**
         * Everything asked for was already granted, nothing was asked. Not overridden, a
         * Fragment requester hears it in its onRequestPermissionsResult.
         */
        public void onRequestAvailable() {
            mLeftToRequester = true;
        }

        /**
         * Everything asked for is granted.
         */
        public void onRequestPermissionsSuccess() {
        }

        /**
         * Something was refused, or the request could not be made.
         */
        public void onRequestPermissionsFailured() {
        }
    }

    /**
     * Told when everything asked for under a request code was already granted.
     */
    public interface onRequestPermissionsListener {
        void onPermissionGranted(int requestCode);
    }

    public static PermissionsUtil getInstance() {
        if (sInstance == null) {
            synchronized (PermissionsUtil.class) {
                if (sInstance == null) {
                    sInstance = new PermissionsUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * True from Android 6.0 (Marshmallow), where dangerous permissions are asked at run time.
     */
    public boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the system would explain any of the permissions before asking again, i.e. the
     * user refused it without choosing "don't ask again".
     */
    public static boolean shouldShowRationale(FragmentActivity activity, String[] permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public void setonRequestPermissionsListener(OnRequestPermissionsListener listener) {
        mListener = listener;
        mGrantedListener = null;
    }

    public void setonRequestPermissionsListener(onRequestPermissionsListener listener) {
        mGrantedListener = listener;
        mListener = null;
    }

    /**
     * @param requester the Fragment that gets the result, or any other object (the answer then
     *                  goes to the listener)
     */
    public void requestPermission(Activity activity, String permission, int requestCode, Object requester) {
        doRequest(activity, new String[]{permission}, requestCode, requester);
    }

    public void requestPermissions(FragmentActivity activity, String[] permissions, int requestCode, Fragment fragment) {
        doRequest(activity, permissions, requestCode, fragment);
    }

    private void doRequest(Activity activity, String[] permissions, int requestCode, Object requester) {
        if (activity == null || activity.isFinishing() || permissions == null || permissions.length == 0) {
            LogUtils.e(TAG, "requestPermissions: nothing to ask or no activity, code " + requestCode);
            notifyResult(false);
            return;
        }
        if (hasAll(activity, permissions)) {
            notifyAvailable(permissions, requestCode, requester);
            return;
        }
        if (mListener != null) {
            mListener.onStart();
        }
        if (requester instanceof Fragment && ((Fragment) requester).isAdded()) {
            ((Fragment) requester).requestPermissions(permissions, requestCode);
        } else if (activity instanceof FragmentActivity) {
            RequestFragment.request((FragmentActivity) activity, permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private void notifyAvailable(String[] permissions, int requestCode, Object requester) {
        OnRequestPermissionsListener listener = mListener;
        onRequestPermissionsListener grantedListener = mGrantedListener;
        if (listener != null) {
            listener.mLeftToRequester = false;
            listener.onRequestAvailable();
            listener.onRequestPermissionsSuccess();
        }
        if (grantedListener != null) {
            grantedListener.onPermissionGranted(requestCode);
        } else if ((listener == null || listener.mLeftToRequester)
                && requester instanceof Fragment && ((Fragment) requester).isAdded()) {
            // PERMISSION_GRANTED is 0, so a new array grants every permission.
            ((Fragment) requester).onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
        }
    }

    final void notifyResult(boolean granted) {
        OnRequestPermissionsListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onRequestPermissionsSuccess();
        } else {
            listener.onRequestPermissionsFailured();
        }
    }

    /**
     * Headless fragment that asks on behalf of a caller without a fragment of its own, receives
     * the answer and removes itself.
     */
    public static class RequestFragment extends Fragment {

        static void request(FragmentActivity activity, String[] permissions, int requestCode) {
            FragmentManager manager = activity.getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            fragment.requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            getInstance().notifyResult(granted);
        }
    }
}
