// Stand-in for the platform's authoring layer (com.lanvebex.authoring): a JSON answer being built.
// A later value under the same key replaces the earlier one; the answer is OK while it holds no "error".
package com.lanvebex.authoring.utils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;

public class DMUResult
{
    private final Map<String, JsonValue> _entries = new LinkedHashMap<>();

    public DMUResult() {}

    public void append(String key, String value)
    {
        _entries.put(key, value == null ? JsonValue.NULL : Json.createValue(value));
    }

    public void append(String key, JsonObject value)
    {
        _entries.put(key, value);
    }

    public void append(JsonObject entries)
    {
        _entries.putAll(entries);
    }

    public boolean isOK()
    {
        return !_entries.containsKey("error");
    }

    public String getErrorMessage()
    {
        JsonValue error = _entries.get("error");
        return error instanceof JsonString ? ((JsonString) error).getString() : null;
    }

    public JsonObject getResponse()
    {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        _entries.forEach(builder::add);
        return builder.build();
    }

    @Override
    public String toString()
    {
        return getResponse().toString();
    }
}
