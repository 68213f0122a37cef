package org.welnovel.ui.oauth.model;

import org.json.JSONObject;

/**
 * The envelope of the OAuth server's answers: {"success": ..., "code": ..., "message": ...,
 * "data": {...}}. Subclasses read their fields from getData() once parse leaves success true.
 */
public class BaseResponse {

    public boolean success;
    public int code;
    public String message = "";
    private JSONObject data;

    /** Anything that is not such an envelope leaves success false and code -1. */
    public BaseResponse parse(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            success = jsonObject.optBoolean("success");
            code = jsonObject.optInt("code");
            message = jsonObject.optString("message");
            data = jsonObject.optJSONObject("data");
        } catch (Exception e) {
            success = false;
            code = -1;
        }
        return this;
    }

    public JSONObject getData() {
        return data;
    }
}
