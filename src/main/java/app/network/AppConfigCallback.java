/*
 * Turns the app-config HTTP response into an AppConfig posted to the LiveData given at
 * construction, keeping the raw body on the shared AppConfigStore. The body must be a JSON array
 * whose element 0 is an object holding the version and j-prefixed fields, element 1 an array of
 * server names, and element 2 a string. Success posts status 0. Any exception, including a null
 * body or a missing key, posts status 1 with every other field zero or null.
 */
package app.network;

import android.util.Log;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

import app.download.episodes.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigCallback implements retrofit2.Callback<ResponseBody> {
    public final AppConfigStore config;
    public final androidx.lifecycle.MutableLiveData result;

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        try{
            this.config.response = response.body().string();
            if(config.response != null) {
                JSONArray array = new JSONArray(config.response);
                // From here on the name config means this JSON object, shadowing the store field.
                JSONObject config = array.getJSONObject(0);
                int version = config.getInt("version");
                String version_code = config.getString("version_code");
                String version_url = config.getString("version_url");
                JSONArray names = array.getJSONArray(1);
                String jcode = config.getString("jcode");
                String jdata = config.getString("jdata");
                String jserver = config.getString("jserverdata");
                ArrayList<String> dead_servers = new ArrayList<>();
               for (int i =0;i<names.length();i++){
                  dead_servers.add(names.getString(i));
               }
               Set<String> serverSet = new HashSet<>();
               // The set drops repeated server names.
               serverSet.addAll(dead_servers);

                String admin = array.getString(2);
                AppConfig item = new AppConfig(0, version, version_code, version_url, jcode, jdata, jserver, serverSet, admin);
                result.postValue(item);
            }
        }catch (Exception e){
            AppConfig  item= new AppConfig(1, 0, null, null, null, null, null, null, null);
            result.postValue(item);
        }
        Log.e("fetching", String.valueOf(this.config.response));
    }

    /**
     * A transport failure posts nothing to result.
     */
    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

    }

    public AppConfigCallback(AppConfigStore config, androidx.lifecycle.MutableLiveData result) {
        this.config = config;
        this.result = result;
    }
}
