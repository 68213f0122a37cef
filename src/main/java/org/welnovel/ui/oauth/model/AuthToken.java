/*
 * Holds the result of an OAuth token response and fills itself from a JSON string through parse.
 * parse returns the same instance, so a caller can chain it straight after construction. toString
 * prints every field.
 */
package org.welnovel.ui.oauth.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AuthToken implements Serializable{

    public String access_token;
    public String expires_in;
    public String token_type;
    public String scope;
    public boolean success;
    public int  code;
    public boolean nonce;
    public String state;

    public String message = "";

    /**
     * Malformed JSON lands in the catch, and so does a successful response whose "data" key is
     * missing or not an object, because getJSONObject throws there. Either way, success ends false
     * and code ends -1.
     */
    public AuthToken parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            success = jsonObject.optBoolean("success");
            code = jsonObject.optInt("code");
            message = jsonObject.optString("message");
            // The token fields are read from the nested "data" object, but nonce and state are
            // read from the top-level object. Missing string keys give "" rather than null, and a
            // missing "success" reads as false, so that case skips this block.
            if(success){
                JSONObject data = jsonObject.getJSONObject("data");

                access_token = data.optString("access_token");
                expires_in = data.optString("expires_in");
                token_type = data.optString("token_type");
                scope = data.optString("scope");

                nonce = jsonObject.optBoolean("nonce");
                state = jsonObject.optString("state");
            }
        } catch (Exception e) {
            success = false;
            code = -1;
            message = "解析AuthToken错误";
        }
        return this;
    }

    @Override
    public String toString() {
        return "AuthToken{" +
                "accessToken='" + access_token + '\'' +
                ", expiresIn='" + expires_in + '\'' +
                ", tokenType='" + token_type + '\'' +
                ", scope='" + scope + '\'' +
                ", success=" + success +
                ", code=" + code +
                ", nonce=" + nonce +
                ", state=" + state +
                ", message='" + message + '\'' +
                '}';
    }
}
