/*
 * Stand-in for the Android Market licensing library's obfuscator, which no package registry
 * serves. LicenseChecker refuses every check, so nothing is ever stored or obfuscated.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
