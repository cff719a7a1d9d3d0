/*
 * Stand-in for the Play licensing library's LicenseChecker and the licence server behind it, which
 * can't be had here. The server always refuses: every check answers NOT_LICENSED.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The licence server's answer for an application that is not licensed. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Answers synchronously, unlike the library's asynchronous server check.
        callback.dontAllow(NOT_LICENSED);
    }
}
