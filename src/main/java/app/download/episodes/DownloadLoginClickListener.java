/*
 * Handles the server dialog's first download button. If the udata preferences file exists and
 * holds a user id, it runs the adapter's quota check, which opens the quality dialog if the check
 * passes. If the file is missing but a Facebook access token exists, it signs the user in through
 * a Graph API me request and SignInTask, so nothing downloads until a later tap. In every other
 * case it clicks the dialog's login button.
 */
package app.download.episodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import watch.allanime.online.R;

public class DownloadLoginClickListener implements View.OnClickListener{
    public final EpisodeAdapter.FetchLinksTask task;
    public final View rootView;

    public DownloadLoginClickListener(EpisodeAdapter.FetchLinksTask task, View rootView) {
        this.task = task;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {

        // The second interstitial starts loading on every tap, before any branch is chosen.
        task.episodeAdapter().secondAd.loadAd();
        // The test is whether the XML file behind the udata preferences exists, not whether it has
        // a value.
        File userSharedPref = new File(task.episodeAdapter().context.getApplicationInfo().dataDir + "/shared_prefs/udata.xml");
        if(userSharedPref.exists()){
            SharedPreferences sharedPref = task.episodeAdapter().context.getSharedPreferences("udata", Context.MODE_PRIVATE);
            String uId = sharedPref.getString("user", null);
            if (uId != null) {
                // Hands the quota check over to CheckQuotaForQualityTask, whose success step is
                // showQualityDialog.
                task.episodeAdapter().new CheckQuotaForQualityTask().execute(new String[]{uId});

                return;
            }
        }else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // Runs after the request completes. A null object ends quietly, and a missing
                // first_name, last_name or id throws JSONException, which is only printed.
                // optString leaves email empty when absent.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    //OnCompleted is invoked once the GraphRequest is successful
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        if (object == null) return;
                        try {
                            String email = object.optString("email");
                            String name = object.getString("first_name") + " " + object.getString("last_name");
                            String id = object.getString("id");
                            Log.e("Email", id + "--" + email);
                            task.episodeAdapter().new SignInTask().execute(new String[]{id, name, email});


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                //Here we put the requested fields to be returned from the JSONObject

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
                // Returns so the login button isn't also clicked while the request is in flight.
                return;
            }
        }
        // Reached when the file exists but has no user id, or when there is neither a file nor a
        // token.
        LoginButton loginButton = rootView.findViewById(R.id.login_button);
        loginButton.performClick();


    }
}
