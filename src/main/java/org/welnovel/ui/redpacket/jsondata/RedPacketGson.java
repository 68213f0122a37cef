package org.welnovel.ui.redpacket.jsondata;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * The red-packet JSON travels in a CaptchaAnswer's data field; its keys are the fields' names in
 * snake case (totalCount is "total_count").
 */
final class RedPacketGson {

    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private RedPacketGson() {
    }

    /** Returns null for empty or malformed JSON, as the callers test the parsed result for null. */
    static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    static String toJson(Object data) {
        return gson.toJson(data);
    }
}
