/*
 * Loads one anime's details as soon as the view model is built, then serves two later posts for
 * the same page. The constructor builds the AnimeApi once and keeps it in holder.source, which
 * uploadList and addAnimeToList reuse. Every request sends a JSON object through body(). If
 * building that object throws, the empty string is sent instead.
 */
package app.account;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.AnimeDetails;
import app.download.episodes.EpisodeList;
import app.network.AnimeDetailsCallback;
import app.network.EmptyCallback;
import app.network.LoggingCallback;
import app.network.ResponseHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One anime's details page: fetches its details (single_details.php), uploads episodes scraped
 * from its page (store_episode.php) and toggles a user's favourite (add_to_fav.php).
 */
public class AnimeDetailsViewModel extends ViewModel {
    public ResponseHolder holder = new ResponseHolder();
    public MutableLiveData<AnimeDetails> animeDetails;

    public AnimeDetailsViewModel(String aId) {
        // No converter factory is added, so requests are raw RequestBody objects made by body().
        holder.source = new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        // A new LiveData per page, so a page never shows the details of the page opened before.
        animeDetails = ResponseHolder.animeLiveData = new MutableLiveData<>();
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("a_id", aId);
            json = object.toString();
        } catch (Exception e) {}
        // The request is only enqueued here, so the answer arrives later; getAnimeDetails returns
        // the LiveData at once, before any value is set.
        holder.source.getDetails(body(json)).enqueue(new AnimeDetailsCallback(holder));
    }

    public MutableLiveData<AnimeDetails> getAnimeDetails() {
        return animeDetails;
    }

    /**
     * Sends each episode as its label and its links, the form single_details.php returns.
     */
    public void uploadList(ArrayList<EpisodeList> episodes, String aId) {
        String json = "";
        try {
            JSONArray list = new JSONArray();
            for (EpisodeList episode : episodes) {
                JSONObject object = new JSONObject();
                // Only the first label is sent. An episode with no labels throws here, the catch
                // swallows it, and the whole list goes out as an empty body.
                object.put("ep_name", episode.labels.get(0));
                // For labels ["Ep 1"] and links ["u1","u2"] this yields {"ep_name":"Ep
                // 1","ep_url":["u1","u2"]}.
                object.put("ep_url", new JSONArray(episode.links));
                list.put(object);
            }
            JSONObject object = new JSONObject();
            object.put("a_id", aId);
            object.put("episodes", list);
            json = object.toString();
        } catch (Exception e) {}
        holder.source.storeEpisode(body(json)).enqueue(new LoggingCallback(holder));
    }

    public void addAnimeToList(String uId, String animeId) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("u_id", uId);
            object.put("anime_id", animeId);
            json = object.toString();
        } catch (Exception e) {}
        holder.source.addToFavorites(body(json)).enqueue(new EmptyCallback(holder));
    }

    public RequestBody body(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
