// Stand-in for the Facebook SDK's CallbackManager used by this app; only the members the app calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Nothing here is delivered through activity results; always returns false. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
