package app.ui;

import android.content.Intent;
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
    public void onCompleted(JSONObject objects, GraphResponse res) {
        Log.v("LoginActivity", res.toString());
        if (objects == null) return;

        try {
            String email = "";
            String name = objects.getString("first_name");
            String id = objects.getString("last_name");

                name += " "+id;


            id = objects.getString("id");

            Intent intent = new Intent();
            intent.putExtra("email",email);
            intent.putExtra("name",name);
            intent.putExtra("img","https://graph.facebook.com/" + id + "/picture?type=large");

            host.loginViewModel.login(id,name, "");


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
