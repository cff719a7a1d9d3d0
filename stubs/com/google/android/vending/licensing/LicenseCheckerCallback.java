/*
 * Stand-in for the Play licensing library's LicenseCheckerCallback, which no package registry
 * serves: what LicenseChecker answers through.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
