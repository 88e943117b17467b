package app.download.episodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in reply: status is its "error" value (1 is a failure), user the backend's u_id, and
 * the anime list the ids of the user's favourites.
 */
public class ApiResponse {
    public int status;
    public String user;
    public String id;
    public String name;
    public JSONArray animeList;

    public ApiResponse(JSONObject reply) throws JSONException {
        status = reply.getInt("error");
        user = reply.optString("u_id", null);
        id = reply.optString("fb_id", null);
        name = reply.optString("name", null);
        animeList = reply.optJSONArray("anime_ids");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONArray getAnimeList() {
        return animeList;
    }
}
