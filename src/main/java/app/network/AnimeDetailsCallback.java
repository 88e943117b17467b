/*
 * Turns one anime details response into an AnimeDetails with its episodes and posts it on the
 * static ResponseHolder.animeLiveData. The body is kept in holder.body and logged, then only the
 * first array element is read. Its "details" object fills the fields, and its "episodes" array
 * becomes one EpisodeList per episode. Any exception, such as a missing key or an episode name
 * that is not a number, drops the whole response silently and posts nothing. animeLiveData is
 * static and must be assigned before a response arrives, or the post throws and the catch swallows
 * it.
 */
package app.network;

import android.util.Log;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.episodes.AnimeDetails;
import app.download.episodes.EpisodeList;

public class AnimeDetailsCallback implements retrofit2.Callback<ResponseBody> {

        /**
         * Receives the raw body text. Any other reader sees the last response this callback read.
         */
        public final ResponseHolder holder;

        public AnimeDetailsCallback(ResponseHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                this.holder.body = response.body().string();

                if (this.holder.body != null) {
                    Log.e("data", this.holder.body);
                    JSONArray jsonArray = new JSONArray(this.holder.body);
                    // An empty array posts nothing, so observers keep the previous value.
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Every getString here throws if its key is absent, which drops the response
                    // before anything is posted.
                    JSONObject detailsObject = jsonObject.getJSONObject("details");
                    AnimeDetails details = new AnimeDetails();
                    // the id is not stored, but a missing one aborts parsing
                    detailsObject.getString("anime_id");
                    details.name = detailsObject.getString("anime_name");
                    details.type = detailsObject.getString("type");
                    details.dateAired = detailsObject.getString("date_aired");
                    details.status = detailsObject.getString("status");
                    details.quality = detailsObject.getString("quality");
                    details.duration = detailsObject.getString("duration");
                    details.url = detailsObject.getString("url");
                    // Each of these four fields turns an empty string into null. The other fields
                    // keep empty strings as they are.
                    if (detailsObject.getString("studios").length() == 0)
                        details.studios = null;
                    else
                        details.studios = detailsObject.getString("studios");
                    if (detailsObject.getString("description").length() == 0)
                        details.description = null;
                    else
                        details.description = detailsObject.getString("description");
                    if (detailsObject.getString("alias").length() == 0)
                        details.alias = null;
                    else
                        details.alias = detailsObject.getString("alias");
                    if (detailsObject.getString("genre").length() == 0)
                        details.genre = null;
                    else
                        details.genre = detailsObject.getString("genre");
                    details.img = detailsObject.getString("img");

                    // One EpisodeList is built per element, and the order of "episodes" is kept.
                    JSONArray episodeArray = jsonObject.getJSONArray("episodes");
                    ArrayList<EpisodeList> episodeLists = new ArrayList<>();
                    for (int i = 0; i < episodeArray.length(); i++) {
                        JSONObject singleEp = episodeArray.getJSONObject(i);
                        JSONArray urlArray = singleEp.getJSONArray("ep_url");
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> links = new ArrayList<>();
                        ArrayList<Integer> ids = new ArrayList<>();
                        // Each URL in ep_url adds one entry to all three lists, so the name and
                        // number repeat once per link. For example, "Episode 5" with two URLs
                        // gives names [Episode 5, Episode 5] and ids [5, 5].
                        for (int j = 0; j < urlArray.length(); j++) {
                            names.add(singleEp.getString("ep_name"));
                            links.add(urlArray.getString(j));
                            // Only the "Episode " prefix is removed. A name such as "Episode 5.5"
                            // or "Special" makes parseInt throw, and the whole response is
                            // dropped.
                            ids.add(Integer.parseInt(singleEp.getString("ep_name").replace("Episode ", "")));
                        }
                        EpisodeList episodeList = new EpisodeList(names, links, ids);
                        episodeLists.add(episodeList);
                    }

                    details.episodes = episodeLists;

                    // Posted only after every episode has parsed, so observers never see partial
                    // details.
                    ResponseHolder.animeLiveData.postValue(details);
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            // Do nothing
        }
    }
