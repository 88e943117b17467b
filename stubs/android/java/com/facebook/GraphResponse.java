// Stand-in for the Facebook SDK's GraphResponse used by this app; carries the JSON answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + json + ", error: " + error + "}";
    }
}
