/*
 * Callback for permission outcomes, each keyed by the caller's request code.
 */
package com.fenretro.connect.helper;

public interface setPermissionListener {
    void onPermissionGranted(int req_code);

    void onPermissionDenied(int req_code);

    void onPermissionNeverAsk(int req_code);
}
