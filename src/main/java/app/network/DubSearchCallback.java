/*
 * Reads a JSON array of dubbed search hits from a Retrofit response and publishes them on the
 * repository's dubSearchResults LiveData. The body text goes into owner.lastResponse, which the
 * other list callbacks also write. Each element adds one entry to each of the four lists in turn,
 * and the same lists are wrapped in a new AnimeListResponse and posted. Any read or parse error
 * posts the lists as they stand. A network failure posts nothing, so observers keep their old
 * value.
 */
package app.network;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.episodes.AnimeListResponse;

/**
 * Appends one row per element to the caller's lists and posts them to owner.dubSearchResults. The lists
 * are never cleared, so reuse accumulates results.
 */
public class DubSearchCallback implements retrofit2.Callback<ResponseBody> {

    public final AnimeRepository owner;
    public final ArrayList titles;
    public final ArrayList images;
    public final ArrayList ids;
    public final ArrayList animeIds;

    public DubSearchCallback(AnimeRepository animeRepository, ArrayList titles, ArrayList images, ArrayList ids, ArrayList animeIds) {
        this.owner = animeRepository;
        this.titles = titles;
        this.images = images;
        this.ids = ids;
        this.animeIds = animeIds;
    }

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        try{
            // body() is null when the response is unsuccessful, which throws here and goes to the
            // catch.
            owner.lastResponse = response.body().string();
            if (owner.lastResponse != null) {
                JSONArray jsonArray = new JSONArray(owner.lastResponse);
                // Keys are read in order per element, so a missing "a_id" leaves titles and images
                // one entry longer than ids and animeIds.
                for (int i = 0; i< jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    this.titles.add(jsonObject.getString("anime_name"));
                    this.images.add(jsonObject.getString("img"));
                    this.ids.add(jsonObject.getString("a_id"));
                    this.animeIds.add(jsonObject.getString("anime_id"));
                }
                AnimeListResponse animeListResponse = new AnimeListResponse(this.titles, this.images, this.ids, this.animeIds);
                // The posted object wraps the caller's lists, so later changes to them show
                // through it.
                owner.dubSearchResults.postValue(animeListResponse);
            }
        } catch (Exception e) {
            AnimeListResponse animeListResponse = new AnimeListResponse(this.titles, this.images, this.ids, this.animeIds);
            owner.dubSearchResults.postValue(animeListResponse);
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        // Do nothing
    }
}
