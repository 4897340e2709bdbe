// Part of the API stand-in for the app's server, which does not exist here:
// the account, master-data, dealer, carpenter, order, leave, project-work, worksheet and
// pending-day requests, each answered from what the Store holds.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static JsonObject handle(String request, Map<String, String> params, JsonObject body, Store store) {
        if (request == null) {
            return null;
        }
        switch (request) {
            case "login":
                return login(params, store);
            case "forgotpassword":
                return forgotPassword(params, store);
            case "changepassword":
                return changePassword(params, store);
            case "request_userdate":
                return userDate(store);
            case "users":
                return users(params, store);
            case "get_state_list":
                return stateList(store);
            case "get_city_list":
                return cityList(params, store);
            case "adddealerdata":
                return addRecord(store.dealers, "dealer", DEALER_FIELDS, params, store);
            case "updatedealerdata":
                return updateRecord(store.dealers, "dealer", DEALER_FIELDS, params);
            case "request_dealers":
                return listRecords(store.dealers, "dealer", DEALER_FIELDS, params, store);
            case "addcarpenterdata":
                return addRecord(store.carpenters, "carpenter", CARPENTER_FIELDS, params, store);
            case "updatecarpenterdata":
                return updateRecord(store.carpenters, "carpenter", CARPENTER_FIELDS, params);
            case "request_carpenters":
                return listRecords(store.carpenters, "carpenter", CARPENTER_FIELDS, params, store);
            case "addcontractor_orderdata":
                return addProjectWork(params, store);
            case "addorderdata":
                return addOrder(params, body, store);
            case "addleavedata":
                return addLeave(params, store);
            case "addworksheetdata":
                return addWorksheet(params, store);
            case "getpendingorder":
                return pendingOrder(params, store);
            case "get_rsm_list_by_email":
                return rsmListByEmail(params, store);
            case "rsm_login":
                return rsmLogin(params, store);
            default:
                return null;
        }
    }

    // ---- accounts

    private static JsonObject login(Map<String, String> params, Store store) {
        for (JsonObject u : store.users) {
            if (str(u, "user_name").equals(params.get("user_name"))
                    && str(u, "user_pass").equals(params.get("pwd"))) {
                return answer("1", loginInfo(u));
            }
        }
        return answer("0", "Invalid user name or password");
    }

    private static JsonObject loginInfo(JsonObject u) {
        JsonObject msg = new JsonObject();
        for (String key : new String[] {"user_id", "user_type_id", "profile_id", "first_name", "last_name",
                "user_email", "mobile", "address", "user_createdate", "user_type", "user_subtype", "flag"}) {
            msg.add(key, u.get(key));
        }
        return msg;
    }

    private static JsonObject forgotPassword(Map<String, String> params, Store store) {
        String typed = params.getOrDefault("user_email", "").trim();
        for (JsonObject u : store.users) {
            if (!typed.isEmpty() && (str(u, "user_name").equals(typed)
                    || str(u, "user_email").equalsIgnoreCase(typed))) {
                return answer("1", "Your password has been sent to your e-mail");
            }
        }
        return answer("0", "No account found with this user name or e-mail");
    }

    private static JsonObject changePassword(Map<String, String> params, Store store) {
        JsonObject u = user(store, params.get("user_id"));
        if (u == null) {
            return answer("0", "User not found");
        }
        if (!str(u, "user_pass").equals(params.get("oldpass"))) {
            return answer("0", "Old password is incorrect");
        }
        u.addProperty("user_pass", params.getOrDefault("pwd", ""));
        u.addProperty("flag", "false");
        return answer("1", "Password changed successfully");
    }

    private static JsonObject rsmListByEmail(Map<String, String> params, Store store) {
        String email = params.getOrDefault("email", "").trim();
        JsonArray list = new JsonArray();
        for (JsonObject u : store.users) {
            if (u.get("user_type_id").getAsInt() == 2 && str(u, "user_email").equalsIgnoreCase(email)) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", str(u, "user_id"));
                o.add("user_name", u.get("user_name"));
                o.add("user_pass", u.get("user_pass"));
                o.add("first_name", u.get("first_name"));
                o.add("last_name", u.get("last_name"));
                o.add("email", u.get("user_email"));
                o.add("state_name", u.get("state_name"));
                o.add("mobile", u.get("mobile"));
                o.addProperty("user_type_id", str(u, "user_type_id"));
                o.add("user_type", u.get("user_type"));
                list.add(o);
            }
        }
        if (list.size() == 0) {
            return answer("0", "No accounts found for this e-mail");
        }
        return answer("1", list);
    }

    private static JsonObject rsmLogin(Map<String, String> params, Store store) {
        JsonObject u = user(store, params.get("user_id"));
        if (u == null) {
            return answer("0", "User not found");
        }
        return answer("1", loginInfo(u));
    }

    // ---- master data and users

    private static JsonObject userDate(Store store) {
        JsonObject msg = new JsonObject();
        msg.add("products", array(store.products));
        msg.add("states", array(store.states));
        msg.add("package_ranges", array(store.package_ranges));
        JsonObject answer = answer("1", msg);
        answer.addProperty("current_date", LocalDateTime.now().format(DATE_TIME));
        return answer;
    }

    private static JsonObject users(Map<String, String> params, Store store) {
        JsonObject u = user(store, params.get("user_id"));
        if (u == null) {
            return answer("0", "User not found");
        }
        JsonArray asm = new JsonArray();
        JsonArray se = new JsonArray();
        boolean rsm = u.get("user_type_id").getAsInt() == 2;
        for (JsonObject child : children(store, u.get("user_id").getAsInt())) {
            if (rsm) {
                asm.add(userRow(child));
                for (JsonObject grandChild : children(store, child.get("user_id").getAsInt())) {
                    se.add(userRow(grandChild));
                }
            } else {
                se.add(userRow(child));
            }
        }
        if ((rsm ? asm : se).size() == 0) {
            return answer("0", "No users found");
        }
        JsonObject msg = new JsonObject();
        msg.add("asm", asm);
        msg.add("se", se);
        return answer("1", msg);
    }

    private static JsonObject userRow(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"user_id", "user_type_id", "user_name", "profile_id", "first_name",
                "last_name", "mobile", "address", "city_name", "state_name", "user_email", "user_type",
                "user_subtype", "parent_id"}) {
            o.add(key, u.get(key));
        }
        return o;
    }

    private static JsonObject stateList(Store store) {
        if (store.states.isEmpty()) {
            return answer("0", "No states found");
        }
        return answer("1", array(store.states));
    }

    private static JsonObject cityList(Map<String, String> params, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.cities) {
            if (str(c, "state_id").equals(params.getOrDefault("state_id", "").trim())) {
                list.add(c.deepCopy());
            }
        }
        if (list.size() == 0) {
            return answer("0", "No cities found");
        }
        return answer("1", list);
    }

    // ---- dealers and carpenters: the same kind of record under two names

    /** Form field, stored field. */
    private static final String[][] DEALER_FIELDS = {{"dealername", "dealer_name"}, {"owner_name", "owner_name"},
            {"dealer_email", "dealer_email"}, {"dealer_phone", "dealer_phone"}, {"dealer_address", "dealer_address"},
            {"dealer_city", "dealer_city"}, {"dealer_state", "dealer_state"}};
    private static final String[][] CARPENTER_FIELDS = {{"carpentername", "carpenter_name"},
            {"carpenter_lname", "carpenter_lname"}, {"carpenter_phone", "carpenter_phone"},
            {"carpenter_address", "carpenter_address"}, {"carpenter_city", "carpenter_city"},
            {"carpenter_state", "carpenter_state"}};

    private static JsonObject addRecord(List<JsonObject> records, String kind, String[][] fields,
            Map<String, String> params, Store store) {
        JsonObject r = new JsonObject();
        int id = store.nextId();
        r.addProperty(kind + "_id", id);
        r.addProperty("user_id", toInt(params.get("user_id")));
        setFields(r, fields, params);
        r.addProperty("created_date", now());
        records.add(r);
        JsonObject answer = answer("1", title(kind) + " added successfully");
        answer.addProperty("web_id", String.valueOf(id));
        return answer;
    }

    private static JsonObject updateRecord(List<JsonObject> records, String kind, String[][] fields,
            Map<String, String> params) {
        JsonObject r = byId(records, kind + "_id", params.get(kind + "_editid"));
        if (r == null) {
            return answer("0", title(kind) + " not found");
        }
        setFields(r, fields, params);
        return answer("1", title(kind) + " updated successfully");
    }

    private static void setFields(JsonObject r, String[][] fields, Map<String, String> params) {
        for (String[] field : fields) {
            r.addProperty(field[1], params.getOrDefault(field[0], ""));
        }
    }

    /** The records that the user or anyone under the user added. */
    private static JsonObject listRecords(List<JsonObject> records, String kind, String[][] fields,
            Map<String, String> params, Store store) {
        Set<Integer> team = team(store, toInt(params.get("user_id")));
        JsonArray list = new JsonArray();
        for (JsonObject r : records) {
            if (team.contains(r.get("user_id").getAsInt())) {
                JsonObject o = new JsonObject();
                o.addProperty(kind + "_id", str(r, kind + "_id"));
                for (String[] field : fields) {
                    o.add(field[1], r.get(field[1]));
                }
                o.addProperty("created_by", str(r, "user_id"));
                o.addProperty("user_id", str(r, "user_id"));
                list.add(o);
            }
        }
        if (list.size() == 0) {
            return answer("0", "No " + kind + "s found");
        }
        return answer("1", list);
    }

    private static String title(String kind) {
        return Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
    }

    // ---- what the user reports for a day

    private static JsonObject addProjectWork(Map<String, String> params, Store store) {
        LocalDate date = parseDate(params.get("order_date"));
        if (date == null) {
            return answer("0", "Please select a valid date");
        }
        JsonObject p = new JsonObject();
        p.addProperty("project_id", store.nextId());
        p.addProperty("user_id", toInt(params.get("user_id")));
        p.addProperty("order_date", date.toString());
        p.addProperty("dealer", params.getOrDefault("dealer", ""));
        p.addProperty("carpenter", params.getOrDefault("carpenter", ""));
        p.addProperty("remark", params.getOrDefault("remark", ""));
        JsonArray products = new JsonArray();
        for (int i = 0; params.containsKey("product[" + i + "][product]"); i++) {
            String prefix = "product[" + i + "]";
            String kg = params.getOrDefault(prefix + "[product-kg]", "").trim();
            String qty = params.getOrDefault(prefix + "[pro_qty]", "").trim();
            JsonObject line = new JsonObject();
            line.addProperty("product", params.get(prefix + "[product]"));
            line.addProperty("product_kg", kg);
            line.addProperty("pro_qty", qty);
            try {
                line.addProperty("total", String.valueOf(Integer.parseInt(kg) * Integer.parseInt(qty)));
            } catch (NumberFormatException e) {
                line.addProperty("total", params.getOrDefault(prefix + "[total]", ""));
            }
            products.add(line);
        }
        p.add("products", products);
        p.addProperty("created_date", now());
        store.project_works.add(p);
        return answer("1", "Project work added successfully");
    }

    private static JsonObject addOrder(Map<String, String> params, JsonObject body, Store store) {
        int userId = toInt(params.get("user_id"));
        LocalDate date = body == null ? null : parseDate(str(body, "order_date"));
        if (date == null) {
            JsonObject answer = answer("0", "Please select a valid order date");
            answer.add("pending_dates", toArray(pendingDates(store, userId, null)));
            return answer;
        }
        JsonObject o = new JsonObject();
        o.addProperty("order_id", store.nextId());
        o.addProperty("user_id", userId);
        o.addProperty("created_date", now());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        o.addProperty("order_date", date.toString());
        store.orders.add(o);
        return answer("1", "Order added successfully");
    }

    private static JsonObject addLeave(Map<String, String> params, Store store) {
        LocalDate from = yearFirst(params.get("leave_from_date"));
        LocalDate to = yearFirst(params.get("leave_to_date"));
        if (from == null || to == null) {
            return answer("0", "Please select the leave dates");
        }
        JsonObject l = new JsonObject();
        l.addProperty("leave_id", store.nextId());
        l.addProperty("user_id", toInt(params.get("user_id")));
        l.addProperty("leave_from_date", from.toString());
        l.addProperty("leave_to_date", to.toString());
        l.addProperty("leave_remark", params.getOrDefault("leave_remark", ""));
        l.addProperty("created_date", now());
        store.leaves.add(l);
        return answer("1", "Leave added successfully");
    }

    private static JsonObject addWorksheet(Map<String, String> params, Store store) {
        LocalDate date = parseDate(params.get("tripdate"));
        if (date == null) {
            return answer("0", "Please select the trip date");
        }
        JsonObject w = new JsonObject();
        w.addProperty("worksheet_id", store.nextId());
        w.addProperty("user_id", toInt(params.get("user_id")));
        w.addProperty("trip_date", date.toString());
        w.addProperty("from_location", params.getOrDefault("fromlocation", ""));
        w.addProperty("to_location", params.getOrDefault("tolocation", ""));
        w.addProperty("from_area", params.getOrDefault("location_from_area", ""));
        w.addProperty("to_area", params.getOrDefault("to_area", ""));
        for (String key : new String[] {"travel_mode", "da", "fare", "hotel", "food_out_station",
                "out_local_transport", "mix_expanse_remark", "other_expanse_remark", "other_expanse_amount",
                "total_expanse"}) {
            w.addProperty(key, params.getOrDefault(key, ""));
        }
        w.addProperty("created_date", now());
        store.worksheets.add(w);
        return answer("1", "Worksheet added successfully");
    }

    private static JsonObject pendingOrder(Map<String, String> params, Store store) {
        List<String> dates = pendingDates(store, toInt(params.get("user_id")),
                parseDate(params.get("re_submit_date")));
        JsonObject answer = dates.isEmpty()
                ? answer("0", "No pending orders")
                : answer("1", "You have " + dates.size() + " pending day(s) without an order, leave, holiday"
                        + " or project work. Please fill them.");
        answer.add("pending_dates", toArray(dates));
        return answer;
    }

    // Days from the user's create date up to yesterday with no order (holidays included), leave or
    // project work; keep stays in the list even when it is covered.
    private static List<String> pendingDates(Store store, int userId, LocalDate keep) {
        List<String> dates = new ArrayList<>();
        JsonObject u = user(store, String.valueOf(userId));
        if (u == null) {
            return dates;
        }
        Set<String> covered = new HashSet<>();
        for (JsonObject o : store.orders) {
            if (o.get("user_id").getAsInt() == userId) {
                covered.add(str(o, "order_date"));
            }
        }
        for (JsonObject p : store.project_works) {
            if (p.get("user_id").getAsInt() == userId) {
                covered.add(str(p, "order_date"));
            }
        }
        for (JsonObject l : store.leaves) {
            if (l.get("user_id").getAsInt() == userId) {
                LocalDate to = LocalDate.parse(str(l, "leave_to_date"));
                for (LocalDate d = LocalDate.parse(str(l, "leave_from_date")); !d.isAfter(to); d = d.plusDays(1)) {
                    covered.add(d.toString());
                }
            }
        }
        LocalDate yesterday = LocalDate.now().minusDays(1);
        for (LocalDate d = LocalDate.parse(str(u, "user_createdate")); !d.isAfter(yesterday); d = d.plusDays(1)) {
            if (!covered.contains(d.toString()) || d.equals(keep)) {
                dates.add(d.toString());
            }
        }
        return dates;
    }

    // ---- helpers

    // Dates as yyyy-M-d or d-M-yyyy (with or without leading zeros); null if neither.
    static LocalDate parseDate(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(" ")[0].split("[-/]");
        if (parts.length != 3) {
            return null;
        }
        try {
            if (parts[0].length() == 4) {
                return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
            return LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // The leave dates come year first (yyyy-M-d, or yyyy-MM-dd for a pending day), never as the d-M-yyyy
    // the leave screen shows; null otherwise.
    private static LocalDate yearFirst(String text) {
        return text != null && text.trim().matches("\\d{4}-.*") ? parseDate(text) : null;
    }

    private static JsonObject answer(String data, Object msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("data", data);
        if (msg instanceof JsonElement) {
            answer.add("msg", (JsonElement) msg);
        } else {
            answer.addProperty("msg", String.valueOf(msg));
        }
        return answer;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row.deepCopy());
        }
        return list;
    }

    private static JsonArray toArray(List<String> values) {
        JsonArray list = new JsonArray();
        for (String v : values) {
            list.add(v);
        }
        return list;
    }

    private static JsonObject user(Store store, String id) {
        return byId(store.users, "user_id", id);
    }

    private static JsonObject byId(List<JsonObject> rows, String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject row : rows) {
            if (str(row, key).equals(id.trim())) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> children(Store store, int parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : store.users) {
            if (u.get("parent_id").getAsInt() == parentId && u.get("user_id").getAsInt() != parentId) {
                list.add(u);
            }
        }
        return list;
    }

    // The user and everyone under it.
    private static Set<Integer> team(Store store, int userId) {
        Set<Integer> team = new HashSet<>();
        if (user(store, String.valueOf(userId)) == null) {
            return team;
        }
        List<Integer> todo = new ArrayList<>();
        todo.add(userId);
        while (!todo.isEmpty()) {
            int id = todo.remove(todo.size() - 1);
            if (team.add(id)) {
                for (JsonObject child : children(store, id)) {
                    todo.add(child.get("user_id").getAsInt());
                }
            }
        }
        return team;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
