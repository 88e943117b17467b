/*
 * Handles one user-list response. The raw body is stored on the repository, and every array
 * element adds its anime_name, img, a_id and anime_id strings to the caller's four lists. An
 * AnimeListResponse over those lists is posted to the static userList holder, which must be
 * assigned first. Existing contents of the lists are kept, and new entries follow them.
 */
package app.network;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.episodes.AnimeListResponse;

/**
 * Parses a JSON array of anime entries into the four lists the caller passes in, then publishes
 * them through AnimeRepository.userList.
 */
public class UserListCallback implements retrofit2.Callback<ResponseBody> {
    public final AnimeRepository repository;
    public final ArrayList names;
    public final ArrayList images;
    public final ArrayList aIds;

    public final ArrayList animeIds;

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        try {

            repository.lastResponse = response.body().string();
            if (repository.lastResponse != null) {
                JSONArray arr = new JSONArray(repository.lastResponse);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // The four adds are separate, so a missing key leaves the earlier lists one
                    // longer; an element without img gives names one extra entry over the other
                    // three.
                    this.names.add(obj.getString("anime_name"));
                    this.images.add(obj.getString("img"));
                    this.aIds.add(obj.getString("a_id"));
                    this.animeIds.add(obj.getString("anime_id"));
                }
                AnimeListResponse animeListResponse = new AnimeListResponse(names, images, aIds, animeIds);
                AnimeRepository.userList.postValue(animeListResponse);
            }
        }catch (Exception e){
            // Entries parsed before the error are still posted.
            AnimeListResponse animeListResponse = new AnimeListResponse(names, images, aIds, animeIds);
            AnimeRepository.userList.postValue(animeListResponse);
        }

    }

    /**
     * A transport failure posts no value to userList.
     */
    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
    }

    public UserListCallback(AnimeRepository repository, ArrayList names, ArrayList images, ArrayList aIds, ArrayList animeIds) {
        this.repository = repository;
        this.names = names;
        this.images = images;
        this.aIds = aIds;
        this.animeIds = animeIds;

    }
}
