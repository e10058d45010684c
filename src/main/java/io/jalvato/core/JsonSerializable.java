package io.jalvato.core;

import org.json.JSONObject;

/**
 * Anything JsonBuilder nests through putJson, putList or putJsonIfNotNull implements this.
 */
public interface JsonSerializable {

    /** Returns the JSONObject that represents this instance. */
    JSONObject toJson();
}
