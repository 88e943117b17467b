package app.ui;

import android.content.Intent;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import watch.allanime.online.MainActivity$LoginCallback;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    public final MainActivity$LoginCallback host;

    public FacebookProfileCallback(MainActivity$LoginCallback host){
        this.host = host;
    }


    @Override
    public void onCompleted(JSONObject objects, GraphResponse res) {
        Log.v("LoginActivity", res.toString());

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

            host.this$0.nameText.setText(name);
            host.this$0.emailText.setText(email);

                c.b.a.b_2.c(host.this$0.context)
                        .a("https://graph.facebook.com/" + id + "/picture?type=large")
                        .a(host.this$0.profileImage);

            host.this$0.userSession.signIn(id,name, "");


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
