/*
 * Collects string key/value pairs in a map and serializes them as one flat JSON object. setMethod
 * and setTarget store their values under the keys "m" and "t". A put with either key therefore
 * overwrites them, and the reverse is also true: the last write wins.
 */
package com.b.a.instant.params;

import com.b.a.instant.InstantSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsBuilderImpl extends InstantSdk.ParamsBuilder {

    private Map params = new HashMap();

    @Override
    public final InstantSdk.ParamsBuilder setMethod(String method) {
        params.put("m", method);
        return this;
    }

    @Override
    public final InstantSdk.ParamsBuilder setTarget(String target) {
        params.put("t", target);
        return this;
    }

    @Override
    public final InstantSdk.ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public final String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Object key : params.keySet()) {
                // A null value leaves that key out of the JSON. Key order follows HashMap
                // iteration, not insertion order.
                jsonObject.put((String) key, params.get(key));
            }
        } catch (JSONException e) {
            // If a JSONException occurs, the loop stops and the keys added so far are still
            // returned as JSON.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
