/*
 * Stand-in for the Play licensing library's AESObfuscator, which no package registry serves.
 * The game only constructs it to hand to ServerManagedPolicy.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores its arguments; the library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
