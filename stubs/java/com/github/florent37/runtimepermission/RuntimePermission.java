// Stand-in for the florent37 runtime-permission library (not served here): asks Android for the
// permissions not yet granted and reports the answer to the accepted or the denied callback.
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermission {
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private AcceptedCallback accepted;
    private DeniedCallback denied;

    private RuntimePermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RuntimePermission askPermission(FragmentActivity activity) {
        return new RuntimePermission(activity);
    }

    public RuntimePermission request(String... permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) this.permissions.add(permission);
        }
        return this;
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        accepted = callback;
        return this;
    }

    public RuntimePermission onDenied(DeniedCallback callback) {
        denied = callback;
        return this;
    }

    public void ask() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            onResult(new String[0], new int[0]);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        fragment.permissions = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "runtime_permission").commitNowAllowingStateLoss();
    }

    /**
     * Every refusal goes to the denied callback, including one the user has told the system not to
     * ask again. The library instead has a separate forever-denied callback, and its result lists
     * the denied permissions; this stub's PermissionResult carries no such lists.
     */
    void onResult(String[] asked, int[] grants) {
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grants.length || grants[i] != PackageManager.PERMISSION_GRANTED) refused.add(asked[i]);
        }
        PermissionResult result = new PermissionResult(this);
        if (refused.isEmpty()) {
            if (accepted != null) accepted.onAccepted(result);
        } else if (denied != null) {
            denied.onDenied(result);
        }
    }

    /** Asks the system, and hands its answer back. */
    public static class PermissionFragment extends androidx.fragment.app.Fragment {
        RuntimePermission request;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grants) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(asked.length == 0 ? permissions : asked, grants);
        }
    }
}
