/*
 * Declares a Retrofit service in which each method maps one endpoint path, relative to a base URL,
 * to a call whose raw response body is left for the caller to parse. The GET endpoints take no
 * input, while each POST endpoint sends a request body the caller builds. Calls are only declared
 * here, and executing or enqueuing them is up to the caller.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

import app.crypto.StringDecryptor;

public interface AnimeApi {
    /**
     * Interface fields are implicitly static and final, so decrypt() runs once, when the interface
     * is first initialized, and all users share the resulting string.
     */
    String baseUrl = StringDecryptor.getInstance().decrypt();

    @GET("recent_added.php")
    Call<ResponseBody> getRecentlyAdded();

    @GET("popular.php")
    Call<ResponseBody> getPopular();

    @GET("ongoing.php")
    Call<ResponseBody> getOngoing();

    @GET("ver1.php")
    Call<ResponseBody> getVersion();

    @POST("store_episode.php")
    Call<ResponseBody> storeEpisode(@retrofit2.http.Body RequestBody body);

    @POST("signin.php")
    Call<ResponseBody> signIn(@retrofit2.http.Body RequestBody body);

    @POST("single_details.php")
    Call<ResponseBody> getDetails(@retrofit2.http.Body RequestBody body);

    @POST("grid_page.php")
    Call<ResponseBody> getGrid(@retrofit2.http.Body RequestBody body);

    @POST("search_page.php")
    Call<ResponseBody> search(@retrofit2.http.Body RequestBody body);

    @POST("dub_search_page.php")
    Call<ResponseBody> searchDub(@retrofit2.http.Body RequestBody body);

    @POST("sub_search_page.php")
    Call<ResponseBody> searchSub(@retrofit2.http.Body RequestBody body);

    @POST("dub_grid_page.php")
    Call<ResponseBody> getDubGrid(@retrofit2.http.Body RequestBody body);

    @POST("sub_grid_page.php")
    Call<ResponseBody> getSubGrid(@retrofit2.http.Body RequestBody body);

    @POST("add_to_fav.php")
    Call<ResponseBody> addToFavorites(@retrofit2.http.Body RequestBody body);

    @POST("myanimes.php")
    Call<ResponseBody> getMyAnimes(@retrofit2.http.Body RequestBody body);
}
