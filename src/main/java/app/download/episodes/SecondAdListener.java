/*
 * Logs each interstitial ad event under the adapter's adLabel tag and calls show on the adapter's
 * secondAd once it reports loaded. Errors, clicks and impressions are only logged and change no
 * state. Nothing here retries a failed load or reloads after dismissal.
 */
package app.download.episodes;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class SecondAdListener implements InterstitialAdListener {
    /**
     * Gives the callbacks their log tag through adLabel and the ad to show through secondAd.
     */
    public final EpisodeAdapter adapter;

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.e(adapter.adLabel, "Interstitial ad displayed.");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.e(adapter.adLabel, "Interstitial ad dismissed.");
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e(adapter.adLabel, "Interstitial ad failed to load: " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
        Log.d(adapter.adLabel, "Interstitial ad is loaded and ready to be displayed!");
        // Show the ad

        adapter.secondAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
        Log.d(adapter.adLabel, "Interstitial ad clicked!");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
        Log.d(adapter.adLabel, "Interstitial ad impression logged!");
    }

    public SecondAdListener(EpisodeAdapter adapter) {
        this.adapter=adapter;
    }
}
