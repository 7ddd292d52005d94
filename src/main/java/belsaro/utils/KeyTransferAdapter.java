/*
 * Reads one value from a JSONObject under a source key and returns it as text, for the caller to
 * store under the paired target key. If the key is missing, the configured default value is
 * returned instead.
 */
package belsaro.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyTransferAdapter<T> {

    private String sourceKey;
    private String targetKey;
    private String defaultValue;

    /**
     * The two-argument form falls back to an empty string.
     */
    public KeyTransferAdapter(String sourceKey, String targetKey) {
        this.defaultValue = "";
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    public KeyTransferAdapter(String sourceKey, String targetKey, String defaultValue) {
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
        this.defaultValue = defaultValue;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getValue(JSONObject jsonObject) {
        try {
            // The cast to T is unchecked and erased, so it cannot fail here, and String.valueOf
            // turns any stored value into text. get throws JSONException for a missing key, which
            // leads to the default.
            final T value = (T) jsonObject.get(sourceKey);
            return value != null ? String.valueOf(value) : defaultValue;
        } catch(JSONException e) {
            return defaultValue;
        }
    }

}
