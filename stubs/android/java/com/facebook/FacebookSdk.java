// Stand-in for the Facebook SDK's FacebookSdk used by this app; no-ops that only record flags.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean autoInitEnabled;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        initialized = true;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
