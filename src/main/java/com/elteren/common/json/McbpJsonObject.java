/*
 * Adapts an org.json JSONObject to the KeyValueStore interface, so store lookups read straight
 * from a parsed JSON tree. Each instance holds one JSONObject, created empty, parsed from text or
 * taken as given, and nested sections come back as new wrappers around the child node. Read
 * failures are logged under the class tag and turned into StoreException, while failed writes are
 * only logged.
 */
package com.elteren.common.json;

import com.elteren.mobile_api.c.KeyValueStore;
import com.elteren.mobile_api.c.StoreException;
import com.elteren.sdk.hce.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class McbpJsonObject implements KeyValueStore {
    private static final String TAG = "AndroidMCBPJSONObject";
    private static final String ERROR_PREFIX = "JSONException: ";
    private JSONObject json;

    public McbpJsonObject() {
       json = new JSONObject();
    }

    public McbpJsonObject(String jsonString)
            throws JSONException {
       json = new JSONObject(jsonString);
    }

    /**
     * Keeps the given object itself, so writes through this wrapper are seen by every other holder
     * of the same JSONObject.
     */
    public McbpJsonObject(JSONObject jsonObject) {
       json = jsonObject;
    }

    @Override
    public KeyValueStore getSection(String name) throws StoreException {
        KeyValueStore subStore;
        try {
            // getJSONObject fails when the key is absent or its value isn't a JSON object; both
            // cases surface as StoreException.
            subStore = new McbpJsonObject(json.getJSONObject(name));
        } catch (JSONException e) {
            ByteUtils.logDebug( TAG, ERROR_PREFIX + e);
            throw new StoreException();
        }
        return subStore;
    }

    @Override
    public void putSection(String name, KeyValueStore value) {
    }

    @Override
    public String getName() {
        // Returns the whole object serialized as JSON text, not a stored name value.
        return json.toString();
    }

    @Override
    public boolean contains(String key) {
        return json.has(key);
    }

    @Override
    public boolean getBoolean(String key) throws StoreException {
        try {
            // org.json accepts a stored boolean or the strings "true" and "false" in any case;
            // anything else throws and becomes StoreException.
            return json.getBoolean(key);
        } catch (JSONException e) {
          ByteUtils.logDebug( TAG, ERROR_PREFIX + e);
            throw new StoreException();
        }
    }

    @Override
    public int getInt(String key) {
        return 0;
    }

    @Override
    public String get(String key) throws StoreException {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            ByteUtils.logDebug( TAG, ERROR_PREFIX + e);
            throw new StoreException();
        }
    }

    @Override
    public void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ByteUtils.logDebug( TAG, ERROR_PREFIX + e);
        }
    }

    @Override
    public void putInt(String key, int value) {
    }
}
