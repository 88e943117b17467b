/*
 * Ignores every response and failure. The ResponseHolder given to the constructor is not kept.
 */
package app.network;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EmptyCallback implements retrofit2.Callback<ResponseBody> {

    public EmptyCallback(ResponseHolder holder) {
    }

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        // Do nothing
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        // Do nothing
    }
}
