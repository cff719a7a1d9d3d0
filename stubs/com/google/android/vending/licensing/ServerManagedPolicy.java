/*
 * Stand-in for the Play licensing library's ServerManagedPolicy, which no package registry serves.
 * The game only constructs it to hand to LicenseChecker.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Ignores both; the library keeps responses in SharedPreferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
