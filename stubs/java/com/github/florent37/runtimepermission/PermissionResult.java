// Stand-in for the florent37 runtime-permission library (not served here): the answer to a
// request, which can ask again.
package com.github.florent37.runtimepermission;

public class PermissionResult {
    private final RuntimePermission request;

    PermissionResult(RuntimePermission request) {
        this.request = request;
    }

    public void askAgain() {
        request.ask();
    }
}
