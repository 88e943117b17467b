/*
 * Fetches the remote config lazily: the first getConfig call creates the LiveData and starts the
 * request, and AppConfigCallback is handed both the store and that LiveData.
 */
package app.account;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.AppConfig;
import app.network.AppConfigCallback;
import app.network.AppConfigStore;

/**
 * Fetches the remote config (ver1.php) once per view model.
 */
public class AppConfigViewModel extends ViewModel {
    public MutableLiveData<AppConfig> config;

    public MutableLiveData<AppConfig> getConfig() {
        // Later calls find config already set and return it without sending another request.
        if (config == null) {
            config = new MutableLiveData<>();
            AppConfigStore store = new AppConfigStore();
            store.api = new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
            store.api.getVersion().enqueue(new AppConfigCallback(store, config));
        }
        return config;
    }
}
