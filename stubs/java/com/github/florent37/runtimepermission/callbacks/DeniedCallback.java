// Stand-in for the florent37 runtime-permission library (not served here).
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface DeniedCallback {
    void onDenied(PermissionResult result);
}
