/*
 * Stand-in for the Android Market licensing library's policy, which no package registry serves.
 * LicenseChecker refuses every check, so the policy holds nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
