package stubs.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mini-program platform's console (the URL config's {@code webapp_url}): the
 * mini-program center's list of programs, those its state holds (none unless an operator adds
 * them to state.json: {@code "miniPrograms": {"programs": [{"appId": "weather", "name": "Weather",
 * "appUrl": "https://example.org/weather", "description": "..."}]}}), all on the first page.
 */
public final class MiniProgramHandlers {

    /** The table of this part in {@link Store}: the programs on offer, as the app reads them. */
    public static class Data {
        public List<Map<String, Object>> programs = new ArrayList<>();
    }

    private MiniProgramHandlers() {
    }

    static void register(StandInServer server) {
        HttpApi http = server.http();
        http.url("webapp_url", http.baseUrl());
        http.route("/console/applet/findAppletRecommendList", (store, path, params) -> {
            if (store.miniPrograms == null) {
                store.miniPrograms = new Data();
            }
            boolean first = "1".equals(params.getOrDefault("page", "1"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 0);
            reply.put("data", first ? store.miniPrograms.programs : new ArrayList<>());
            return new Gson().toJson(reply);
        });
    }
}
