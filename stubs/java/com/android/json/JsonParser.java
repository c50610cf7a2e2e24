// Stand-in for the outside Android toolkit's JSON helper (not served by any registry), on org.json:
// flattens one level of an object into text values; text that is not such JSON gives an empty
// result.
package com.android.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonParser {

    private JsonParser() {
    }

    /**
     * Each value as text: nested objects and arrays as their JSON text, JSON null as "null".
     */
    public static Map<String, String> parseJSONObject(String json) {
        if (json == null) {
            return new HashMap<>();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    /** The object elements of a JSON array, each flattened like parseJSONObject. */
    public static List<Map<String, String>> parseJSONArray(String json) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (json == null) {
            return rows;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    rows.add(toMap(item));
                }
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return rows;
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(object.opt(key)));
        }
        return map;
    }
}
