// Stand-in for the Facebook SDK 4's GraphResponse (see AccessToken): the answer's JSON object, or
// null when the request failed or the Graph answered with an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
