/*
 * Takes the Facebook Graph user object returned after login and signs the user in through the host
 * page's view model, using the Graph id, the first and last names joined by a space, and an empty
 * third argument.
 */
package app.ui;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import watch.allanime.online.AnimeInfoPage;

public class FacebookLoginCallback implements GraphRequest.GraphJSONObjectCallback {

    public final AnimeInfoPage host;

    public FacebookLoginCallback(AnimeInfoPage host){
        this.host = host;
    }


    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        Log.v("LoginActivity", response.toString());
        if (object == null) return;

        // If any of the three fields is missing, getString throws, the exception is only printed,
        // and no login happens.
        try {
            String name = object.getString("first_name");
            String lastName = object.getString("last_name");

                name += " "+lastName;


            String id = object.getString("id");

            host.loginViewModel.login(id,name, "");


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
