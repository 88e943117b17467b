/*
 * Stores the response body text in holder.body and logs it at error level under the tag "resDDD".
 * If reading fails, the exception message is logged instead and holder.body keeps its earlier
 * value. Network failures are ignored.
 */
package app.network;

import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class LoggingCallback implements retrofit2.Callback<ResponseBody> {

    public final ResponseHolder holder;

    public LoggingCallback(ResponseHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        try{
            // body() is null for an unsuccessful response, so this throws and the catch logs it.
            holder.body = response.body().string();
            Log.e("resDDD", holder.body);
        } catch (Exception e) {
            Log.e("resDDD", e.getMessage());
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        // Do nothing
    }
}
