/*
 * Converts one JSON object into a flat map of string values.
 */
package belsaro.http.handler.orders.formatadapters;

import java.util.Map;

import org.json.JSONObject;

public interface JsonFormatAdapter {
    public Map<String, String> convert(JSONObject jsonObject);
}
