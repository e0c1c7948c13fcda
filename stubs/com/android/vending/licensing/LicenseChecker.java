/*
 * Stand-in for the Android Market licensing library's checker, which no package registry serves.
 * There is no licence server here, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    /**
     * Always answers that the application is not licensed.
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    public synchronized void onDestroy() {
    }
}
