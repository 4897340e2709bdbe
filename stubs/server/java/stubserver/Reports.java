// Part of the API stand-in for the app's server, which does not exist here: the report requests
// (NewDashboard, getdashboardorderreport, the order / project-work / worksheet reports and
// summaries, request_leaves). Every answer is computed from what the Store holds.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Reports {

    static JsonObject handle(String request, Map<String, String> params, JsonObject body, Store store) {
        if (request == null) {
            return null;
        }
        Query q = new Query(params, body);
        switch (request) {
            case "NewDashboard":
                return newDashboard(q, store);
            case "getdashboardorderreport":
                return dashboardOrderReport(q, store);
            case "getorderreport_postmethod":
                return orderReport(q, store);
            case "getprojectworkreport_postmethod":
                return projectWorkReport(q, store);
            case "getsummaryorderreport_postmethod":
                return summaryOrderReport(q, store);
            case "getprojectworksummaryreport_postmethod":
                return projectWorkSummaryReport(q, store);
            case "getworksheetreport":
                return worksheetReport(q, store);
            case "request_leaves":
                return leaves(q, store);
            default:
                return null;
        }
    }

    /** One row per user directly below user_id; each row counts that user and everyone below it. */
    private static JsonObject newDashboard(Query q, Store store) {
        int userId = toInt(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        JsonArray rows = new JsonArray();
        for (JsonObject u : sorted(store.users, "user_id")) {
            if (toInt(str(u, "parent_id")) != userId || toInt(str(u, "user_id")) == userId) {
                continue;
            }
            Set<Integer> team = team(store, toInt(str(u, "user_id")));
            double amount = 0, kg = 0;
            int visits = 0;
            Set<String> work = new LinkedHashSet<>();
            for (JsonObject o : store.orders) {
                if (!team.contains(toInt(str(o, "user_id"))) || !inRange(day(str(o, "order_date")), from, to)) {
                    continue;
                }
                if (isHoliday(o)) {
                    work.add("Holiday");
                    continue;
                }
                work.add("Order");
                amount += orderAmount(o);
                kg += orderKg(o);
                visits++;
            }
            for (JsonObject p : store.project_works) {
                if (team.contains(toInt(str(p, "user_id"))) && inRange(day(str(p, "order_date")), from, to)) {
                    work.add("Project Work");
                    kg += projectKg(p);
                    visits++;
                }
            }
            for (JsonObject l : store.leaves) {
                if (team.contains(toInt(str(l, "user_id"))) && !leaveDays(l, from, to).isEmpty()) {
                    work.add("Leave");
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", toInt(str(u, "user_id")));
            row.addProperty("WorkType", work.isEmpty() ? "No Work" : String.join(", ", work));
            row.addProperty("user_name", str(u, "user_name"));
            row.addProperty("user_email", str(u, "user_email"));
            row.addProperty("user_type", toInt(str(u, "user_type_id")));
            row.addProperty("Name", fullName(u));
            row.addProperty("TotalAmt", fmt(amount));
            row.addProperty("TotalQty", fmt(kg));
            row.addProperty("TotalVisit", String.valueOf(visits));
            rows.add(row);
        }
        return answer(rows);
    }

    /** Today's work of an RSM/ASM and its team, or yesterday's of an SE/BDE; a BDE sees project work only. */
    private static JsonObject dashboardOrderReport(Query q, Store store) {
        int userId = toInt(q.get("user_id"));
        JsonObject user = find(store.users, "user_id", String.valueOf(userId));
        boolean bde = user != null && "1".equals(str(user, "user_subtype")) && toInt(str(user, "user_type_id")) == 4;
        boolean se = user != null && toInt(str(user, "user_type_id")) == 4;
        Set<Integer> users = se ? Set.of(userId) : team(store, userId);
        LocalDate date = se ? LocalDate.now().minusDays(1) : LocalDate.now();
        List<Row> rows = new ArrayList<>();
        Totals totals = new Totals();
        if (!bde) {
            for (JsonObject o : store.orders) {
                if (users.contains(toInt(str(o, "user_id"))) && date.equals(day(str(o, "order_date")))
                        && !isHoliday(o)) {
                    rows.add(orderRow(o, store, totals));
                }
            }
        }
        for (JsonObject p : store.project_works) {
            if (users.contains(toInt(str(p, "user_id"))) && date.equals(day(str(p, "order_date")))) {
                rows.add(projectRow(p, store, totals));
            }
        }
        JsonObject result = answer(totals.toMsg(rows));
        result.addProperty("subtype", bde ? "bde" : user == null ? "" : str(user, "user_type").toLowerCase());
        return result;
    }

    /** Orders (optionally of one dealer), holidays and leave days of the given users in the range. */
    private static JsonObject orderReport(Query q, Store store) {
        Set<Integer> users = ids(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        String dealerId = q.get("dealer_id");
        List<Row> rows = new ArrayList<>();
        Totals totals = new Totals();
        for (JsonObject o : store.orders) {
            if (!users.contains(toInt(str(o, "user_id"))) || !inRange(day(str(o, "order_date")), from, to)) {
                continue;
            }
            if (isHoliday(o)) {
                if (dealerId.isEmpty()) {
                    Row row = baseRow(store, o, day(str(o, "order_date")), str(o, "created_date"), "Holiday");
                    row.json.addProperty("holiday", "true");
                    row.json.addProperty("remark", str(o, "nc_remark"));
                    rows.add(row);
                }
            } else if (dealerId.isEmpty() || dealerId.equals(str(o, "dealer"))) {
                rows.add(orderRow(o, store, totals));
            }
        }
        if (dealerId.isEmpty()) {
            for (JsonObject l : store.leaves) {
                if (!users.contains(toInt(str(l, "user_id")))) {
                    continue;
                }
                for (LocalDate d : leaveDays(l, from, to)) {
                    Row row = baseRow(store, l, d, str(l, "created_date"), "Leave");
                    row.json.addProperty("leave", "true");
                    row.json.addProperty("remark", str(l, "leave_remark"));
                    rows.add(row);
                }
            }
        }
        return answer(totals.toMsg(rows));
    }

    /** Project work of the given users in the range. */
    private static JsonObject projectWorkReport(Query q, Store store) {
        Set<Integer> users = ids(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        List<Row> rows = new ArrayList<>();
        Totals totals = new Totals();
        for (JsonObject p : store.project_works) {
            if (users.contains(toInt(str(p, "user_id"))) && inRange(day(str(p, "order_date")), from, to)) {
                rows.add(projectRow(p, store, totals));
            }
        }
        return answer(totals.toMsg(rows));
    }

    /** Orders of the given users in the range, grouped per user and dealer. */
    private static JsonObject summaryOrderReport(Query q, Store store) {
        Set<Integer> users = ids(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        Map<String, Group> groups = new LinkedHashMap<>();
        double allKg = 0, allAmount = 0;
        for (JsonObject o : sortedByDate(store.orders)) {
            int userId = toInt(str(o, "user_id"));
            if (!users.contains(userId) || isHoliday(o) || !inRange(day(str(o, "order_date")), from, to)) {
                continue;
            }
            String dealerId = str(o, "dealer");
            Group g = groups.computeIfAbsent(userId + "|" + dealerId, k -> new Group(store, userId, dealerId));
            double kg = orderKg(o), amount = orderAmount(o);
            JsonObject detail = new JsonObject();
            detail.addProperty("collection_date", String.valueOf(day(str(o, "order_date"))));
            detail.addProperty("created_date", str(o, "created_date"));
            detail.addProperty("product_qty", fmt(kg));
            detail.addProperty("collectiontype", str(o, "collectiontype"));
            detail.addProperty("amount", fmt(amount));
            detail.addProperty("numberofproducts", String.valueOf(array(o, "product").size()));
            g.details.add(detail);
            g.kg += kg;
            g.amount += amount;
            allKg += kg;
            allAmount += amount;
        }
        JsonArray list = new JsonArray();
        for (Group g : sortedGroups(groups)) {
            g.json.addProperty("total_collection", fmt(g.amount));
            g.json.addProperty("total_kgs", fmt(g.kg));
            g.json.add("order_details", g.details);
            list.add(g.json);
        }
        JsonObject msg = new JsonObject();
        msg.add("order_details", list);
        msg.addProperty("total_user_kgs", fmt(allKg));
        msg.addProperty("total_user_collection", fmt(allAmount));
        return answer(msg);
    }

    /** Project work of the given users in the range, grouped per user, dealer and carpenter. */
    private static JsonObject projectWorkSummaryReport(Query q, Store store) {
        Set<Integer> users = ids(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        Map<String, Group> groups = new LinkedHashMap<>();
        double allKg = 0;
        for (JsonObject p : sortedByDate(store.project_works)) {
            int userId = toInt(str(p, "user_id"));
            if (!users.contains(userId) || !inRange(day(str(p, "order_date")), from, to)) {
                continue;
            }
            String dealerId = str(p, "dealer");
            String carpenterId = str(p, "carpenter");
            Group g = groups.computeIfAbsent(userId + "|" + dealerId + "|" + carpenterId, k -> {
                Group n = new Group(store, userId, dealerId);
                n.json.addProperty("carpenter_name", carpenterName(store, carpenterId));
                n.json.addProperty("carpenter_id", carpenterId);
                return n;
            });
            double kg = projectKg(p);
            JsonObject detail = new JsonObject();
            detail.addProperty("contractor_order_date", String.valueOf(day(str(p, "order_date"))));
            detail.addProperty("created_date", str(p, "created_date"));
            detail.addProperty("product_quantity", fmt(kg));
            detail.addProperty("numberofproducts", String.valueOf(array(p, "products").size()));
            g.details.add(detail);
            g.kg += kg;
            allKg += kg;
        }
        JsonArray list = new JsonArray();
        for (Group g : sortedGroups(groups)) {
            g.json.addProperty("total_kgs", fmt(g.kg));
            g.json.add("order_details", g.details);
            list.add(g.json);
        }
        JsonObject msg = new JsonObject();
        msg.add("order_details", list);
        msg.addProperty("total_user_kgs", fmt(allKg));
        return answer(msg);
    }

    /** Worksheets of the given users whose trip date is in the range. */
    private static JsonObject worksheetReport(Query q, Store store) {
        Set<Integer> users = ids(q.get("user_id"));
        LocalDate from = day(q.get("fromdate"));
        LocalDate to = day(q.get("todate"));
        JsonArray list = new JsonArray();
        double total = 0;
        List<JsonObject> sheets = new ArrayList<>(store.worksheets);
        sheets.sort(Comparator.comparing((JsonObject w) -> str(w, "trip_date"))
                .thenComparing(w -> toInt(str(w, "worksheet_id"))));
        for (JsonObject w : sheets) {
            if (!users.contains(toInt(str(w, "user_id"))) || !inRange(day(str(w, "trip_date")), from, to)) {
                continue;
            }
            JsonObject user = find(store.users, "user_id", str(w, "user_id"));
            JsonObject row = new JsonObject();
            row.addProperty("User_Type", typeName(user));
            row.addProperty("User_Name", fullName(user));
            row.addProperty("Trip_Date", String.valueOf(day(str(w, "trip_date"))));
            row.addProperty("from_lacation", str(w, "from_location"));
            row.addProperty("to_location", str(w, "to_location"));
            row.addProperty("from_area", str(w, "from_area"));
            row.addProperty("to_area", str(w, "to_area"));
            row.addProperty("travel_mode", str(w, "travel_mode"));
            row.addProperty("work_DA", str(w, "da"));
            row.addProperty("work_fare", str(w, "fare"));
            row.addProperty("hotel_expanse", str(w, "hotel"));
            row.addProperty("fooding_outstation", str(w, "food_out_station"));
            row.addProperty("local_transportation", str(w, "out_local_transport"));
            row.addProperty("mix_expanse_remark", str(w, "mix_expanse_remark"));
            row.addProperty("other_remark", str(w, "other_expanse_remark"));
            row.addProperty("other_expanse", str(w, "other_expanse_amount"));
            row.addProperty("expanse", str(w, "total_expanse"));
            total += num(str(w, "total_expanse"));
            list.add(row);
        }
        JsonObject msg = new JsonObject();
        msg.add("worksheet_details", list);
        msg.addProperty("total_expanse", fmt(total));
        return answer(msg);
    }

    /** The user's own leaves. */
    private static JsonObject leaves(Query q, Store store) {
        int userId = toInt(q.get("user_id"));
        JsonArray list = new JsonArray();
        List<JsonObject> leaves = new ArrayList<>(store.leaves);
        leaves.sort(Comparator.comparing((JsonObject l) -> String.valueOf(day(str(l, "leave_from_date"))))
                .thenComparing(l -> toInt(str(l, "leave_id"))));
        for (JsonObject l : leaves) {
            if (toInt(str(l, "user_id")) != userId) {
                continue;
            }
            LocalDate fromDay = day(str(l, "leave_from_date"));
            LocalDate toDay = day(str(l, "leave_to_date"));
            JsonObject row = new JsonObject();
            row.addProperty("leave_id", str(l, "leave_id"));
            row.addProperty("leave_from", String.valueOf(fromDay));
            row.addProperty("leave_to", String.valueOf(toDay == null ? fromDay : toDay));
            row.addProperty("leave_remark", str(l, "leave_remark"));
            list.add(row);
        }
        return answer(list);
    }

    // ---- rows shared by the order and project-work reports ----

    /** A report row: the JSON the app reads, with the date and creation time it is sorted by. */
    private static class Row {
        final LocalDate date;
        final String created;
        final JsonObject json = new JsonObject();

        Row(LocalDate date, String created) {
            this.date = date;
            this.created = created;
        }
    }

    /** Every key the report screens read, with the values of an empty row. */
    private static Row baseRow(Store store, JsonObject record, LocalDate date, String created, String type) {
        JsonObject user = find(store.users, "user_id", str(record, "user_id"));
        Row row = new Row(date, created);
        JsonObject j = row.json;
        j.addProperty("leave", "false");
        j.addProperty("holiday", "false");
        j.addProperty("User_Type", typeName(user));
        j.addProperty("User_name", fullName(user));
        j.addProperty("dealer_name", "");
        j.addProperty("order_date", String.valueOf(date));
        j.addProperty("total_kgs", "0");
        j.addProperty("remark", "");
        j.addProperty("order_create_date", created);
        j.addProperty("collection_type", "");
        j.addProperty("amount", "0");
        j.addProperty("address", "");
        j.addProperty("order_type", type);
        j.addProperty("receipt_no", "");
        j.addProperty("data_type", "order");
        j.add("productdetail", new JsonArray());
        j.add("cheque_details", new JsonArray());
        return row;
    }

    private static Row orderRow(JsonObject o, Store store, Totals totals) {
        Row row = baseRow(store, o, day(str(o, "order_date")), str(o, "created_date"), "order");
        JsonObject j = row.json;
        String dealerName = dealerName(store, str(o, "dealer"));
        double kg = orderKg(o), amount = orderAmount(o);
        j.addProperty("dealer_name", dealerName);
        j.addProperty("total_kgs", fmt(kg));
        j.addProperty("remark", str(o, "nc_remark"));
        j.addProperty("collection_type", str(o, "collectiontype"));
        j.addProperty("amount", fmt(amount));
        j.addProperty("address", location(o));
        if ("cash".equalsIgnoreCase(str(o, "collectiontype"))) {
            j.addProperty("receipt_no", str(o, "receipt_no"));
        }
        JsonArray products = new JsonArray();
        for (JsonElement e : array(o, "product")) {
            JsonObject line = e.getAsJsonObject();
            String name = productName(store, str(line, "product"));
            double lineKg = num(str(line, "pro_qty"));
            products.add(productLine(name, lineKg, 1, lineKg));
            totals.addProduct(name, 1, lineKg, lineKg);
        }
        j.add("productdetail", products);
        JsonArray cheques = new JsonArray();
        if ("cheque".equalsIgnoreCase(str(o, "collectiontype"))) {
            for (JsonElement e : array(o, "cheque")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject cheque = new JsonObject();
                cheque.addProperty("cheque_date", String.valueOf(day(str(c, "date"))));
                cheque.addProperty("bankname", str(c, "bankname"));
                cheque.addProperty("chequenumber", str(c, "chequeNo"));
                cheque.addProperty("cheque_amount", fmt(num(str(c, "amount"))));
                cheques.add(cheque);
            }
        }
        j.add("cheque_details", cheques);
        totals.kg += kg;
        totals.amount += amount;
        totals.dealers.merge(dealerName, amount, Double::sum);
        return row;
    }

    private static Row projectRow(JsonObject p, Store store, Totals totals) {
        Row row = baseRow(store, p, day(str(p, "order_date")), str(p, "created_date"), "Project Work");
        JsonObject j = row.json;
        JsonObject carpenter = find(store.carpenters, "carpenter_id", str(p, "carpenter"));
        j.addProperty("dealer_name", dealerName(store, str(p, "dealer")));
        j.addProperty("carpenter_name", carpenterName(store, str(p, "carpenter")));
        j.addProperty("total_kgs", fmt(projectKg(p)));
        j.addProperty("remark", str(p, "remark"));
        j.addProperty("address", carpenter == null ? "" : str(carpenter, "carpenter_address"));
        j.addProperty("data_type", "project_work");
        JsonArray products = new JsonArray();
        for (JsonElement e : array(p, "products")) {
            JsonObject line = e.getAsJsonObject();
            String name = productName(store, str(line, "product"));
            double packet = num(str(line, "product_kg")), qty = num(str(line, "pro_qty"));
            products.add(productLine(name, packet * qty, packet, qty));
            totals.addProduct(name, packet, qty, packet * qty);
        }
        j.add("productdetail", products);
        totals.kg += projectKg(p);
        return row;
    }

    /** Order lines count in kg: a 1 kg package, the kg as quantity. */
    private static JsonObject productLine(String name, double kg, double packet, double qty) {
        JsonObject line = new JsonObject();
        line.addProperty("product_name", name);
        line.addProperty("product_kg", fmt(kg));
        line.addProperty("product_package", fmt(packet));
        line.addProperty("product_qty", fmt(qty));
        return line;
    }

    /** Totals over the rows of one report: kg, collection, per product and package, per dealer. */
    private static class Totals {
        double kg, amount;
        final Map<String, double[]> products = new LinkedHashMap<>();
        final Map<String, Double> dealers = new LinkedHashMap<>();

        void addProduct(String name, double packet, double qty, double kg) {
            double[] sums = products.computeIfAbsent(name + "\n" + fmt(packet), k -> new double[] {packet, 0, 0});
            sums[1] += qty;
            sums[2] += kg;
        }

        JsonObject toMsg(List<Row> rows) {
            rows.sort(Comparator.comparing((Row r) -> r.date == null ? LocalDate.MIN : r.date)
                    .thenComparing(r -> r.created));
            JsonArray details = new JsonArray();
            for (Row r : rows) {
                details.add(r.json);
            }
            JsonArray orderSummary = new JsonArray();
            for (Map.Entry<String, double[]> e : products.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("productname", e.getKey().substring(0, e.getKey().indexOf('\n')));
                s.addProperty("packet_kg", fmt(e.getValue()[0]));
                s.addProperty("packet_qty", fmt(e.getValue()[1]));
                s.addProperty("product_kg_total", fmt(e.getValue()[2]));
                orderSummary.add(s);
            }
            JsonArray collectionSummary = new JsonArray();
            for (Map.Entry<String, Double> e : dealers.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("dealername", e.getKey());
                s.addProperty("dealer_total", fmt(e.getValue()));
                collectionSummary.add(s);
            }
            JsonObject msg = new JsonObject();
            msg.add("order_details", details);
            msg.addProperty("total_collection", fmt(amount));
            msg.addProperty("total_kgs", fmt(kg));
            msg.add("order_summary", orderSummary);
            msg.add("collection_summary", collectionSummary);
            return msg;
        }
    }

    /** One line of a summary report: a user and a dealer (and a carpenter for project work). */
    private static class Group {
        final JsonObject json = new JsonObject();
        final JsonArray details = new JsonArray();
        final String userName;
        final String dealerName;
        double kg, amount;

        Group(Store store, int userId, String dealerId) {
            JsonObject user = find(store.users, "user_id", String.valueOf(userId));
            userName = fullName(user);
            dealerName = dealerName(store, dealerId);
            json.addProperty("user_id", String.valueOf(userId));
            json.addProperty("user_firstname", user == null ? "" : str(user, "first_name"));
            json.addProperty("user_lastname", user == null ? "" : str(user, "last_name"));
            json.addProperty("user_type_id", user == null ? "" : str(user, "user_type_id"));
            json.addProperty("user_type_name", typeName(user));
            json.addProperty("dealer_name", dealerName);
            json.addProperty("dealer_id", dealerId);
        }
    }

    private static List<Group> sortedGroups(Map<String, Group> groups) {
        List<Group> list = new ArrayList<>(groups.values());
        list.sort(Comparator.comparing((Group g) -> g.userName).thenComparing(g -> g.dealerName));
        return list;
    }

    // ---- records ----

    /** A holiday is sent with addorderdata and no dealer. */
    private static boolean isHoliday(JsonObject o) {
        return str(o, "dealer").isEmpty();
    }

    /** Cash: the amount; cheque: the sum of the cheques; no collection: 0. */
    private static double orderAmount(JsonObject o) {
        String type = str(o, "collectiontype");
        if ("cash".equalsIgnoreCase(type)) {
            return num(str(o, "amount"));
        }
        double sum = 0;
        if ("cheque".equalsIgnoreCase(type)) {
            for (JsonElement e : array(o, "cheque")) {
                sum += num(str(e.getAsJsonObject(), "amount"));
            }
        }
        return sum;
    }

    private static double orderKg(JsonObject o) {
        double sum = 0;
        for (JsonElement e : array(o, "product")) {
            sum += num(str(e.getAsJsonObject(), "pro_qty"));
        }
        return sum;
    }

    /** Package kg times quantity over the lines. */
    private static double projectKg(JsonObject p) {
        double sum = 0;
        for (JsonElement e : array(p, "products")) {
            JsonObject line = e.getAsJsonObject();
            sum += num(str(line, "product_kg")) * num(str(line, "pro_qty"));
        }
        return sum;
    }

    /** The days of a leave that fall in the range. */
    private static List<LocalDate> leaveDays(JsonObject l, LocalDate from, LocalDate to) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate first = day(str(l, "leave_from_date"));
        LocalDate last = day(str(l, "leave_to_date"));
        if (first == null) {
            return days;
        }
        if (last == null || last.isBefore(first)) {
            last = first;
        }
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            if (inRange(d, from, to)) {
                days.add(d);
            }
        }
        return days;
    }

    /** Where the order was sent from, as the app sends it (latitude, longitude). */
    private static String location(JsonObject o) {
        String lat = str(o, "lat"), lng = str(o, "long");
        if (lat.isEmpty() || lng.isEmpty() || (num(lat) == 0 && num(lng) == 0)) {
            return "";
        }
        return lat + ", " + lng;
    }

    /** The user and everyone below it. */
    private static Set<Integer> team(Store store, int userId) {
        Set<Integer> team = new LinkedHashSet<>();
        team.add(userId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject u : store.users) {
                int id = toInt(str(u, "user_id"));
                if (team.contains(toInt(str(u, "parent_id"))) && team.add(id)) {
                    grown = true;
                }
            }
        }
        return team;
    }

    private static String typeName(JsonObject user) {
        if (user == null) {
            return "";
        }
        if (toInt(str(user, "user_type_id")) == 4 && "1".equals(str(user, "user_subtype"))) {
            return "BDE";
        }
        return str(user, "user_type");
    }

    private static String fullName(JsonObject user) {
        return user == null ? "" : (str(user, "first_name") + " " + str(user, "last_name")).trim();
    }

    private static String dealerName(Store store, String dealerId) {
        JsonObject d = find(store.dealers, "dealer_id", dealerId);
        return d == null ? "" : str(d, "dealer_name");
    }

    private static String carpenterName(Store store, String carpenterId) {
        JsonObject c = find(store.carpenters, "carpenter_id", carpenterId);
        return c == null ? "" : (str(c, "carpenter_name") + " " + str(c, "carpenter_lname")).trim();
    }

    private static String productName(Store store, String productId) {
        JsonObject p = find(store.products, "product_id", productId);
        return p == null ? "" : str(p, "product_name");
    }

    private static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (!id.isEmpty() && str(o, key).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String key) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingInt(o -> toInt(str(o, key))));
        return copy;
    }

    private static List<JsonObject> sortedByDate(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparing((JsonObject o) -> String.valueOf(day(str(o, "order_date"))))
                .thenComparing(o -> str(o, "created_date")));
        return copy;
    }

    // ---- values ----

    /** Parameters: the JSON body first, then the query string and form fields. */
    private static class Query {
        final Map<String, String> params;
        final JsonObject body;

        Query(Map<String, String> params, JsonObject body) {
            this.params = params;
            this.body = body;
        }

        String get(String key) {
            if (body != null && body.has(key) && !body.get(key).isJsonNull()) {
                return body.get(key).getAsString().trim();
            }
            String value = params == null ? null : params.get(key);
            return value == null ? "" : value.trim();
        }
    }

    private static JsonObject answer(JsonElement msg) {
        JsonObject result = new JsonObject();
        result.addProperty("data", "1");
        result.add("msg", msg);
        return result;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : list.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(toInt(part));
            }
        }
        return ids;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number without a needless ".0": 1650, 12.5. */
    private static String fmt(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /**
     * A date the app sent: "2024-3-5" or "2024-03-05" (year first), "05-03-2024" (day first,
     * cheque dates), or a date and time. Null if it is none of these.
     */
    private static LocalDate day(String s) {
        String[] parts = s.trim().split("[ T]")[0].split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[1]), c = Integer.parseInt(parts[2]);
            return parts[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Inclusive; a missing bound does not limit. */
    private static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }
}
