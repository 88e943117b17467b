// Stand-in for Facebook Audience Network's InterstitialAd used by this app: never fills, so
// loadAd() reports "No fill" synchronously and show() does nothing. Only the members the app calls.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) listener.onError(this, new AdError("No fill"));
    }

    public boolean show() {
        return false;
    }

    /** Drops the listener, so the ad no longer holds the activity that set it. */
    public void destroy() {
        listener = null;
    }
}
