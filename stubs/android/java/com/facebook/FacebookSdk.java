// Stand-in for the Facebook SDK's FacebookSdk used by this app; nothing to set up, so no-ops.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }

    public static void sdkInitialize(Context context) {
    }
}
