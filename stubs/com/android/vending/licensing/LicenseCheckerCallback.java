/*
 * Stand-in for the Android Market licensing library, which no package registry serves. Only the
 * members that LoadActivity uses are here. See LicenseChecker.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    public enum ApplicationErrorCode {
    }

    public void allow();

    public void dontAllow();

    public void applicationError(ApplicationErrorCode errorCode);
}
