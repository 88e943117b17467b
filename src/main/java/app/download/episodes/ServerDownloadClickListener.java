/*
 * Handles the server dialog's second download button, and does nothing when the latest fetch found
 * no videos1 links. Otherwise, a user id stored in the udata preferences starts CheckQuotaTask,
 * which opens the download page if the daily quota allows. If the preferences file is missing but
 * a Facebook access token exists, it signs the user in through a Graph API me request and
 * SignInTask, so the user must tap again. In every other case it clicks the dialog's login button.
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

public class ServerDownloadClickListener implements View.OnClickListener{
    public final EpisodeAdapter.FetchLinksTask task;
    public final View rootView;
    public ServerDownloadClickListener(EpisodeAdapter.FetchLinksTask task, View rootView) {
        this.task = task;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {
        // Read at tap time from the adapter, so a later fetch on the same adapter changes what
        // this button sees.
        if(task.episodeAdapter().videoUrls1.size() != 0) {
            // The test is whether the XML file exists; an existing file without a user value falls
            // through to the login button.
            File userSharedPref = new File(task.episodeAdapter().context.getApplicationInfo().dataDir + "/shared_prefs/udata.xml");
            if(userSharedPref.exists()){
                SharedPreferences sharedPref = task.episodeAdapter().context.getSharedPreferences("udata", Context.MODE_PRIVATE);
                String uId = sharedPref.getString("user", null);
                if (uId != null) {
                    task.episodeAdapter().new CheckQuotaTask().execute(new String[]{uId});
                    return;
                }
            }else {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    // Runs after the request completes. A null object ends quietly, and missing
                    // name or id fields only print a JSONException. optString leaves email empty
                    // when absent.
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
                    // Returns so the login button isn't also clicked while the request runs.
                    return;
                }

            }

            // Reached when there is neither a stored user id nor a Facebook token.
            LoginButton loginButton = rootView.findViewById(R.id.login_button);
            loginButton.performClick();


        }
    }
}
