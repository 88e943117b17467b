/*
 * Builds a JSON body from the Facebook id, name and email and posts it with signIn. The reply is
 * turned into an ApiResponse that is posted to loginResult; any failure to read or parse it is
 * only logged.
 */
package app.account;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.api.AnimeApi;
import app.download.episodes.ApiResponse;

import org.json.JSONObject;

/**
 * Signs a Facebook user in to the backend (signin.php) and posts the reply to getLoginResult.
 */
public class LoginViewModel extends ViewModel {
    public MutableLiveData<ApiResponse> loginResult = new MutableLiveData<>();

    public MutableLiveData<ApiResponse> getLoginResult() {
        return loginResult;
    }

    public void login(String id, String name, String email) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("fb_id", id);
            object.put("name", name);
            object.put("email", email);
            json = object.toString();
        } catch (Exception e) {}
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        AnimeApi api = new Retrofit.Builder().baseUrl(AnimeApi.baseUrl).build().create(AnimeApi.class);
        api.signIn(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for an unsuccessful HTTP status, and ApiResponse throws when
                    // "error" is missing. Both cases land in the catch, so no value is posted.
                    loginResult.postValue(new ApiResponse(new JSONObject(response.body().string())));
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null".
                    Log.e("login", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Nothing is posted, so observers keep their previous value.
            }
        });
    }
}
