/*
 * Collects name/value pairs in a map and turns them into a JSONObject, with chained setters that
 * return the builder itself. Nested JsonSerializable values and lists are converted to JSON at the
 * moment they are added, so later changes to those objects do not appear in the output.
 */
package io.jalvato.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBuilder implements JsonSerializable {

    /**
     * A repeated name overwrites the earlier value, so the last put for a name wins.
     */
    private HashMap<String, Object> map;

    public JsonBuilder() {
        map = new HashMap<>();
    }

    public JsonBuilder put(String name, Object value) {
        map.put(name, value);
        return this;
    }

    public JsonBuilder putJson(String name, JsonSerializable value) {
        map.put(name, value.toJson());
        return this;
    }

    public JsonBuilder putList(String name, Collection<? extends JsonSerializable> value) {
        List<JSONObject> list = new ArrayList<>(value.size());
        // Elements keep the collection's iteration order in the resulting array.
        for (JsonSerializable serializable : value) {
            list.add(serializable.toJson());
        }
        map.put(name, new JSONArray(list));
        return this;
    }

    public JsonBuilder putIfNotNull(String name, Object value) {
        if (value != null) {
            map.put(name, value);
        }
        return this;
    }

    public JsonBuilder putJsonIfNotNull(String name, JsonSerializable value) {
        if (value != null) {
            map.put(name, value.toJson());
        }
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject(map);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
