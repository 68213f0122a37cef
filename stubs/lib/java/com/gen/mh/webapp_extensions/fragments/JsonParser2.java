// Stand-in for the private mini-program SDK's JSON helper (com.gen.mh.webapp_extensions): not served.
package com.gen.mh.webapp_extensions.fragments;

import com.google.gson.Gson;

public final class JsonParser2 {

    private static final Gson GSON = new Gson();

    private JsonParser2() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
