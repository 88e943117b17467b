/*
 * Holds one response body per instance, plus two static values shared by all instances, including
 * the LiveData that AnimeDetailsCallback posts to.
 */
package app.network;

import app.api.AnimeApi;
import app.download.episodes.AnimeDetails;

public class ResponseHolder {
    public static androidx.lifecycle.MutableLiveData<AnimeDetails> animeLiveData;
    public AnimeApi source;
    public static String cachedJson;

    public String body = null;
}
