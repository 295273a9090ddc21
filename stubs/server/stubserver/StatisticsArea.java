package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics (the interfaces of com.dalvono.cma.ServerConstants, on stat.launcher.example): each
 * submit is a GET whose query carries the report; the server files it and answers
 * {"code":"100","count":n} (n = reports of that kind filed so far), or HTTP 400 when the report
 * lacks what its kind needs.
 * <ul>
 * <li>/stat/userinfo.do: device and install report; needs a numeric appVersion.</li>
 * <li>/stat/upgrade.do: version report; needs a numeric appVersion.</li>
 * <li>/stat/behavior.do: content = one day's JSON ({"date":..,"statistics":[{"item":count},..]});
 * the counts are added up per date and item.</li>
 * <li>/stat/crash.do: content = a crash report; needs it non-empty.</li>
 * <li>/stat/recommend.do: a recommendation event; needs a numeric versionId.</li>
 * </ul>
 */
public final class StatisticsArea implements Area {
    static final String HOST = "stat.launcher.example";
    private final List<Map<String, String>> userInformation = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> upgrades = new ArrayList<Map<String, String>>();
    private final List<JsonObject> behaviors = new ArrayList<JsonObject>();
    private final Map<String, Map<String, Integer>> behaviorTotals = new LinkedHashMap<String, Map<String, Integer>>();
    private final List<String> crashes = new ArrayList<String>();
    private final List<Map<String, String>> recommendations = new ArrayList<Map<String, String>>();

    @Override
    public void register(Routes routes) {
        routes.add(HOST, "/stat/userinfo.do", r -> file(r, userInformation, "appVersion"));
        routes.add(HOST, "/stat/upgrade.do", r -> file(r, upgrades, "appVersion"));
        routes.add(HOST, "/stat/recommend.do", r -> file(r, recommendations, "versionId"));
        routes.add(HOST, "/stat/behavior.do", this::behavior);
        routes.add(HOST, "/stat/crash.do", this::crash);
    }

    public synchronized List<Map<String, String>> userInformation() {
        return copy(userInformation);
    }

    public synchronized List<Map<String, String>> upgrades() {
        return copy(upgrades);
    }

    public synchronized List<Map<String, String>> recommendations() {
        return copy(recommendations);
    }

    public synchronized List<String> crashes() {
        return Collections.unmodifiableList(new ArrayList<String>(crashes));
    }

    /** The behaviour reports as received (JSON text), oldest first. */
    public synchronized List<String> behaviors() {
        List<String> texts = new ArrayList<String>();
        for (JsonObject o : behaviors) {
            texts.add(o.toString());
        }
        return texts;
    }

    /** The counts of a date (yyyy-MM-dd) added up over all its reports, by item id. */
    public synchronized Map<String, Integer> behaviorTotals(String date) {
        Map<String, Integer> totals = behaviorTotals.get(date);
        return totals == null ? Collections.<String, Integer>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, Integer>(totals));
    }

    private synchronized Reply file(Request request, List<Map<String, String>> list, String numeric) {
        Map<String, String> params = request.params();
        if (!isNumber(params.get(numeric))) {
            return Reply.json(400, UpdateArea.error(numeric + " must be a number"));
        }
        list.add(Collections.unmodifiableMap(params));
        return filed(list.size());
    }

    private synchronized Reply behavior(Request request) {
        JsonObject report;
        try {
            JsonElement parsed = JsonParser.parseString(String.valueOf(request.param("content")));
            report = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(400, UpdateArea.error("content must be a JSON object"));
        }
        if (!report.has("date") || !report.has("statistics") || !report.get("statistics").isJsonArray()) {
            return Reply.json(400, UpdateArea.error("content needs date and statistics"));
        }
        String date = report.get("date").getAsString();
        Map<String, Integer> totals = behaviorTotals.containsKey(date)
                ? new LinkedHashMap<String, Integer>(behaviorTotals.get(date))
                : new LinkedHashMap<String, Integer>();
        JsonArray statistics = report.getAsJsonArray("statistics");
        try {
            for (JsonElement element : statistics) {
                for (Map.Entry<String, JsonElement> item : element.getAsJsonObject().entrySet()) {
                    Integer old = totals.get(item.getKey());
                    totals.put(item.getKey(), (old == null ? 0 : old) + item.getValue().getAsInt());
                }
            }
        } catch (RuntimeException e) {
            return Reply.json(400, UpdateArea.error("statistics must be {item: count} objects"));
        }
        behaviorTotals.put(date, totals);
        behaviors.add(report);
        return filed(behaviors.size());
    }

    private synchronized Reply crash(Request request) {
        String content = request.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.json(400, UpdateArea.error("empty crash report"));
        }
        crashes.add(content);
        return filed(crashes.size());
    }

    private static Reply filed(int count) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", "100");
        reply.put("count", count);
        return Reply.json(200, reply);
    }

    private static boolean isNumber(String value) {
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(list));
    }
}
