/*
 * Wraps one parsed org.json value behind accessors that never return null. parse builds it from
 * text, get steps into object members, and getStringValue renders the result, so a chain like
 * get("a").get("b") on missing keys ends in "" rather than throwing.
 */
package com.aldelia.plugin;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A read-only configuration value from the plug-in host, parsed from JSON text. A missing key or
 * a JSON null gives an empty value rather than null.
 */
public final class JSON {
    // A JSONObject, JSONArray, String, Number or Boolean; null when empty.
    private final Object mValue;

    private JSON(Object value) {
        // Folding JSONObject.NULL into null is what makes getStringValue give "" for a JSON null
        // instead of the text null.
        mValue = (JSONObject.NULL.equals(value)) ? null : value;
    }

    /**
     * Parses one JSON value (object, array, string, number or literal).
     *
     * @throws IllegalArgumentException when text is not JSON
     */
    public static JSON parse(String text) {
        try {
            return new JSON(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON: " + text, e);
        }
    }

    /**
     * The member named key of an object; empty when this is not an object or has no such key.
     */
    public JSON get(String key) {
        return new JSON(mValue instanceof JSONObject ? ((JSONObject) mValue).opt(key) : null);
    }

    /**
     * The value as text: a string as is, anything else as its JSON text, and "" when empty.
     */
    public String getStringValue() {
        // Example: in {"n":5,"o":{"a":1}}, get("n") gives "5" and get("o") gives {"a":1}.
        return null == mValue ? "" : mValue.toString();
    }
}
