/*
 * Wraps runtime permission checks for one FragmentActivity, built through with().
 * requestLocationPermission either answers the listener at once or parks it in the static waiting
 * table under a request code and asks the system. The activity must then pass its result to the
 * static onRequestPermissionsResult, which takes the listener out of the table and calls its
 * granted or refused method. All helpers share the table, so each request code holds at most one
 * pending listener at a time.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks and requests runtime permissions for an activity; the activity hands its onRequestPermissionsResult to
 * onRequestPermissionsResult, which answers the waiting listener.
 */
public class PermissionHelper {

    public enum PermissionCode { LOCATION }

    public abstract static class RequestPermissionListener {
        private final PermissionCode code;

        public RequestPermissionListener(PermissionCode code) {
            this.code = code;
        }

        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults);

        public abstract void moreExplanationsNeeded(String permission, int requestCode);

        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults);
    }

    private static final SparseArray<RequestPermissionListener> waiting = new SparseArray<>();

    private final FragmentActivity activity;

    private PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once when the permission is granted, or when explain is set and the system asks for a rationale;
     * else asks the user.
     */
    public void requestLocationPermission(String permission, boolean explain, RequestPermissionListener listener) {
        // LOCATION has ordinal 0, so its request code is 1.
        int requestCode = listener.code.ordinal() + 1;
        String[] permissions = {permission};
        if (isPermissionGranted(permission)) {
            listener.onRequestPermissionsGranted(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        } else if (explain && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.moreExplanationsNeeded(permission, requestCode);
        } else {
            // A second request with the same code before the answer replaces the earlier listener,
            // which is then never called.
            waiting.put(requestCode, listener);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionListener listener = waiting.get(requestCode);
        // Results for codes with no waiting listener, such as ones already answered, are ignored.
        if (listener == null) return;
        // The entry is removed before the callback, so a listener that asks again from inside its
        // callback gets a fresh entry that is not wiped.
        waiting.remove(requestCode);
        // Only the first result counts, because requestLocationPermission asks for a single
        // permission. An empty result array counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
        } else {
            listener.onRequestPermissionsRefused(requestCode, permissions, grantResults);
        }
    }
}
