/*
 * Groups LiveData holders for anime lists and search results, page offsets, and the last raw
 * response text. Every holder except dubSearchResults, and all three offsets, are static, so all
 * instances share them; api, dubSearchResults and lastResponse belong to each instance.
 */
package app.network;

import app.api.AnimeApi;
import app.download.episodes.AnimeListResponse;

/**
 * The static holders are shared by every instance. The list callbacks publish into subAnimes
 * and userList.
 */
public class AnimeRepository {
    public AnimeApi api;
    public androidx.lifecycle.MutableLiveData<AnimeListResponse> dubSearchResults;
    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> subSearchResults;


    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> topAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> recentAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> popularAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> allAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> dubAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> subAnimes;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> userList;

    public static androidx.lifecycle.MutableLiveData<AnimeListResponse> searchResults;

    public static  int subOffset;

    public static int allOffset;

    public static int dubOffset;

    /**
     * Starts null; SubAnimesCallback and UserListCallback overwrite it with each raw body before
     * parsing.
     */
    public String lastResponse = null;


}
