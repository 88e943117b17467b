/*
 * Fills the main screen's profile views from the Facebook Graph user object: the joined first and
 * last name, an empty email and the large profile picture. It then logs the user in through the
 * host's view model.
 */
package app.ui;

import android.util.Log;

import com.bumptech.glide.Glide;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import watch.allanime.online.MainActivity;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    public final MainActivity host;

    public FacebookProfileCallback(MainActivity host){
        this.host = host;
    }


    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        Log.v("LoginActivity", response.toString());
        if (object == null) return;

        try {
            // The email text is always set to this empty string, because no email field is read
            // from the object.
            String email = "";
            String name = object.getString("first_name");
            String lastName = object.getString("last_name");

                name += " "+lastName;


            String id = object.getString("id");

            host.nameText.setText(name);
            host.emailText.setText(email);

                // The picture URL is built from the Graph id, and Glide loads it into the host's
                // profile image view.
                Glide.with(host.mContext)
                        .load("https://graph.facebook.com/" + id + "/picture?type=large")
                        .into(host.profileImage);

            host.loginViewModel.login(id,name, "");


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
