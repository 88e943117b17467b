// Stand-in for the Facebook SDK's GraphRequest used by this app; answers "/me" requests locally
// from the profile the AccessToken was made for. A token without a user id fails as an expired or
// revoked one does: the callback gets a null object. Only the members the app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main thread. Without a "fields" parameter, id and name are returned. */
    public void executeAsync() {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) fields = "id,name";
        final JSONObject object;
        final GraphResponse response;
        if (token == null || token.getUserId() == null) {
            object = null;
            response = new GraphResponse(null, token == null ? "An active access token must be used" : "Error validating access token");
        } else {
            object = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                put(object, name, valueOf(name));
            }
            response = new GraphResponse(object, null);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(object, response);
        });
    }

    private String valueOf(String field) {
        switch (field) {
            case "id": return token.getUserId();
            case "first_name": return token.getFirstName();
            case "last_name": return token.getLastName();
            case "email": return token.getEmail();
            case "name":
                if (token.getFirstName() == null && token.getLastName() == null) return null;
                String first = token.getFirstName() == null ? "" : token.getFirstName();
                String last = token.getLastName() == null ? "" : token.getLastName();
                return (first + " " + last).trim();
            default: return null;
        }
    }

    private static void put(JSONObject object, String name, String value) {
        if (value == null) return;
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
