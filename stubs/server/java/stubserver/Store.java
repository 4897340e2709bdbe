// Part of the API stand-in for the app's server, which does not exist here:
// the in-memory state of the stand-in, seeded from stub-seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store {

    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> states = new ArrayList<>();
    public final List<JsonObject> cities = new ArrayList<>();
    public final List<JsonObject> products = new ArrayList<>();
    public final List<JsonObject> package_ranges = new ArrayList<>();
    public final List<JsonObject> dealers = new ArrayList<>();
    public final List<JsonObject> carpenters = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> leaves = new ArrayList<>();
    public final List<JsonObject> project_works = new ArrayList<>();
    public final List<JsonObject> worksheets = new ArrayList<>();

    private int lastId;

    public Store(JsonObject seed) {
        LocalDate today = LocalDate.now();
        copy(seed, "users", users);
        copy(seed, "states", states);
        copy(seed, "cities", cities);
        copy(seed, "products", products);
        copy(seed, "package_ranges", package_ranges);
        copy(seed, "worksheets", worksheets);
        for (JsonObject u : users) {
            int days = u.has("created_days_ago") ? u.remove("created_days_ago").getAsInt() : 0;
            u.addProperty("user_createdate", today.minusDays(days).toString());
        }
        for (JsonObject w : worksheets) {
            int days = w.has("days_ago") ? w.remove("days_ago").getAsInt() : 0;
            w.addProperty("trip_date", today.minusDays(days).toString());
        }
        for (String table : new String[] {"users", "states", "cities", "products", "package_ranges",
                "worksheets"}) {
            if (!seed.has(table)) {
                continue;
            }
            for (JsonElement e : seed.getAsJsonArray(table)) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    if (f.getKey().endsWith("_id") && f.getValue().isJsonPrimitive()
                            && f.getValue().getAsJsonPrimitive().isNumber()) {
                        lastId = Math.max(lastId, f.getValue().getAsInt());
                    }
                }
            }
        }
    }

    private static void copy(JsonObject seed, String table, List<JsonObject> into) {
        if (seed.has(table)) {
            JsonArray rows = seed.getAsJsonArray(table);
            for (JsonElement e : rows) {
                into.add(e.getAsJsonObject().deepCopy());
            }
        }
    }

    public synchronized int nextId() {
        return ++lastId;
    }
}
