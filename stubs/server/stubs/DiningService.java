/*
 * Stand-in for the app's own back end, the dining service at https://dining.example
 * (/MobileDining2/WebService/...), which can't be had here: a small working replacement written
 * from the app's callers. Its data (dining options, meals with their menus, nutrition rows, app
 * version, offers, accounts) is in stubs/dining-data.json; every answer is computed from that
 * data, today's date (America/Chicago) and the request. Sessions, balances and transactions are
 * kept in memory.
 *
 *   SettingTable.aspx                    options, schedules for today and the next days,
 *                                        nutrition, app version (Data/Table)
 *   Search.aspx?t=json&id=&from=&to=     the menus of an option for those dates (Menus/Item)
 *   MobileDining.asmx/SearchMenus?SearchPhrase=      foods whose names hold every word
 *   MobileDining.asmx/SearchMenusByID?SearchPhrase=  the food with that ItemID
 *   MobileDining.asmx/Offers             offers whose end date has not passed
 *   MyBalances.asmx/CreateSession, CreateLongSession (EASID = a live sign-in token, NetID),
 *   GetBalances (HT = dining session), CheckFullEligibility, ProcessTransaction
 *
 * Balances Status: 0 ok, 1 session expired (or sign-in token not live), 2 bad request / NetID
 * mismatch, 3 no dining account, 7 no meal plan. ProcessTransaction Status: "0" credited, "1" UIN
 * not eligible, "2" bad request (not approved, no transId, amount below the minimum), "3"
 * transId already processed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class DiningService {

    private static final String PREFIX = "/MobileDining2/WebService/";
    private static final ZoneId ZONE = ZoneId.of("America/Chicago");
    private static final long SHORT_SESSION = 20 * 60, LONG_SESSION = 30 * 24 * 3600;

    private static JSONObject data;
    /** Session token to {uin, expiry in epoch seconds}. */
    private static final Map<String, Object[]> sessions = new HashMap<>();
    private static final Set<String> transactions = new HashSet<>();

    private DiningService() {
    }

    /**
     * Registers the dining paths (starting the server if needed). Each call starts again from the
     * data file: balances as written there, no sessions, no transactions.
     */
    public static synchronized void register() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "dining-data.json")),
                StandardCharsets.UTF_8));
        sessions.clear();
        transactions.clear();
        StubServer.register(PREFIX, DiningService::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> q = StubServer.query(exchange);
        Object answer;
        try {
            synchronized (DiningService.class) {
                answer = answer(path, q);
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.reply(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
            return;
        }
        if (answer == null) {
            StubServer.reply(exchange, 404, "text/plain", "Not found: " + path);
        } else {
            StubServer.reply(exchange, 200, "application/json", answer.toString());
        }
    }

    private static Object answer(String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "SettingTable.aspx": return settingTable();
            case "Search.aspx": return menus(Integer.parseInt(q.get("id")),
                    LocalDate.parse(q.get("from")), LocalDate.parse(q.get("to")));
            case "MobileDining.asmx/SearchMenus": return search(q.get("SearchPhrase"), -1);
            case "MobileDining.asmx/SearchMenusByID":
                return search(null, Integer.parseInt(q.get("SearchPhrase").trim()));
            case "MobileDining.asmx/Offers": return offers();
            case "MyBalances.asmx/CreateSession": return createSession(q, SHORT_SESSION);
            case "MyBalances.asmx/CreateLongSession": return createSession(q, LONG_SESSION);
            case "MyBalances.asmx/GetBalances": return balances(q.get("HT"));
            case "MyBalances.asmx/CheckFullEligibility": return eligibility(q);
            case "MyBalances.asmx/ProcessTransaction": return transaction(q);
            default: return null;
        }
    }

    // ---- dining data ----

    private static JSONObject table(String name, JSONArray rows) throws JSONException {
        return new JSONObject().put("name", name).put("Row", rows);
    }

    private static long epoch(LocalDate date, String time) {
        return "24:00".equals(time) ? date.plusDays(1).atStartOfDay(ZONE).toEpochSecond()
                : date.atTime(LocalTime.parse(time)).atZone(ZONE).toEpochSecond();
    }

    /** Whether the meal runs on the day so many days after today. */
    private static boolean runsOn(JSONObject meal, long offset) throws JSONException {
        if (offset < 0 || offset >= data.getInt("days")) {
            return false;
        }
        JSONArray days = meal.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            if (days.getInt(i) == offset) {
                return true;
            }
        }
        return days == null;
    }

    private static JSONObject settingTable() throws JSONException {
        JSONArray options = new JSONArray(), schedules = new JSONArray(), nutrition = new JSONArray();
        JSONArray rows = data.getJSONArray("options");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray o = rows.getJSONArray(i);
            options.put(new JSONObject().put("DiningOptionID", o.getInt(0)).put("DiningOptionName", o.getString(1))
                    .put("Type", o.getString(2)).put("DiningLocation", o.getString(3)).put("Address", o.getString(3))
                    .put("MoreInfo", o.getString(1) + ", " + o.getString(3) + ". "
                            + data.getJSONObject("typeInfo").getString(o.getString(2))));
        }
        LocalDate today = LocalDate.now(ZONE);
        JSONArray meals = data.getJSONArray("meals");
        for (int d = 0; d < data.getInt("days"); d++) {
            LocalDate date = today.plusDays(d);
            for (int i = 0; i < meals.length(); i++) {
                JSONObject m = meals.getJSONObject(i);
                if (runsOn(m, d)) {
                    schedules.put(new JSONObject().put("ScheduleID", m.getInt("id"))
                            .put("DiningOptionID", m.getInt("option"))
                            .put("EventDate", date.atStartOfDay(ZONE).toEpochSecond())
                            .put("TimePeriod", m.getString("period"))
                            .put("StartTime", epoch(date, m.getString("from")))
                            .put("EndTime", epoch(date, m.getString("to"))));
                }
            }
        }
        JSONObject facts = data.getJSONObject("nutrition");
        for (Iterator<String> ids = facts.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONArray row = new JSONArray().put(Integer.parseInt(id))
                    .put(data.getJSONObject("items").getJSONArray(id).getString(0));
            JSONArray values = facts.getJSONArray(id);
            for (int i = 0; i < values.length(); i++) {
                row.put(values.getString(i));
            }
            nutrition.put(new JSONObject().put("MenuItem", row));
        }
        JSONArray tables = new JSONArray().put(table("DiningOption", options))
                .put(table("DiningSchedule", schedules)).put(table("NutritionInformation", nutrition))
                .put(table("AppVersion", new JSONArray().put(data.getJSONObject("appVersion"))));
        return new JSONObject().put("Data", new JSONObject().put("Table", tables));
    }

    /** Every (meal, date, service unit, item id) served in the days from today; option 0 = all. */
    private static List<Object[]> served(int option, LocalDate from, LocalDate to) throws JSONException {
        List<Object[]> out = new ArrayList<>();
        LocalDate today = LocalDate.now(ZONE);
        JSONArray meals = data.getJSONArray("meals");
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            for (int i = 0; i < meals.length(); i++) {
                JSONObject m = meals.getJSONObject(i);
                if ((option != 0 && m.getInt("option") != option)
                        || !runsOn(m, today.until(date, ChronoUnit.DAYS))) {
                    continue;
                }
                JSONObject menu = m.getJSONObject("menu");
                for (Iterator<String> units = menu.keys(); units.hasNext(); ) {
                    String unit = units.next();
                    JSONArray ids = menu.getJSONArray(unit);
                    for (int k = 0; k < ids.length(); k++) {
                        out.add(new Object[]{m, date, unit, ids.getInt(k)});
                    }
                }
            }
        }
        return out;
    }

    private static JSONObject menus(int option, LocalDate from, LocalDate to) throws JSONException {
        JSONArray items = new JSONArray();
        for (Object[] s : served(option, from, to)) {
            JSONObject m = (JSONObject) s[0];
            JSONArray item = data.getJSONObject("items").getJSONArray(String.valueOf(s[3]));
            items.put(new JSONObject().put("ScheduleID", m.getInt("id"))
                    .put("DiningOptionID", m.getInt("option"))
                    .put("EventDate", ((LocalDate) s[1]).atStartOfDay(ZONE).toEpochSecond())
                    .put("DiningMenuID", m.getInt("id")).put("Meal", m.getString("period"))
                    .put("ServiceUnit", s[2]).put("ItemID", s[3]).put("FormalName", item.getString(0))
                    .put("Course", item.getString(1)).put("CourseSort", item.getInt(2))
                    .put("Traits", item.getString(3)));
        }
        return new JSONObject().put("Menus", new JSONObject().put("Item", items));
    }

    /** Foods whose names hold every word of the phrase (any case), or the food with itemId. */
    private static JSONObject search(String phrase, int itemId) throws JSONException {
        String[] words = phrase == null ? new String[0] : phrase.trim().toLowerCase(Locale.US).split("\\s+");
        Map<Integer, JSONArray> found = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        LocalDate today = LocalDate.now(ZONE);
        for (Object[] s : served(0, today, today.plusDays(data.getInt("days") - 1))) {
            int id = (Integer) s[3];
            String name = data.getJSONObject("items").getJSONArray(String.valueOf(id)).getString(0);
            boolean match = phrase == null ? id == itemId : !words[0].isEmpty();
            for (String w : words) {
                match &= name.toLowerCase(Locale.US).contains(w);
            }
            JSONObject m = (JSONObject) s[0];
            long date = ((LocalDate) s[1]).atStartOfDay(ZONE).toEpochSecond();
            if (match && seen.add(id + "-" + m.getInt("id") + "-" + date)) {
                found.computeIfAbsent(id, k -> new JSONArray()).put(new JSONObject()
                        .put("ScheduleID", m.getInt("id")).put("DiningOptionID", m.getInt("option"))
                        .put("EventDate", date));
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<Integer, JSONArray> e : found.entrySet()) {
            rows.put(new JSONObject().put("ItemID", e.getKey()).put("FormalName", data.getJSONObject("items")
                    .getJSONArray(String.valueOf(e.getKey())).getString(0)).put("ScheduleIDs", e.getValue()));
        }
        return new JSONObject().put("Data", new JSONObject().put("Table",
                new JSONArray().put(table("ItemList", rows))));
    }

    private static JSONArray offers() throws JSONException {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("M/d/yyyy");
        LocalDate today = LocalDate.now(ZONE);
        JSONArray out = new JSONArray(), offers = data.getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            if (o.getInt("end") >= 0) {
                out.put(new JSONObject().put("OfferID", o.getInt("id")).put("Title", o.getString("title"))
                        .put("OfferText", o.getString("text"))
                        .put("StartDate", today.plusDays(o.getInt("start")).format(format))
                        .put("EndDate", today.plusDays(o.getInt("end")).format(format)));
            }
        }
        return out;
    }

    // ---- accounts ----

    private static JSONObject account(String key, String value) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; value != null && i < accounts.length(); i++) {
            if (value.trim().equalsIgnoreCase(accounts.getJSONObject(i).getString(key))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject balanceAnswer(int status, String message, String token, JSONObject a)
            throws JSONException {
        JSONObject answer = new JSONObject().put("Status", status).put("Message", message).put("Token", token)
                .put("UserInfo", new JSONObject().put("FirstName", a == null ? "" : a.getString("firstName"))
                        .put("LastName", a == null ? "" : a.getString("lastName"))
                        .put("NetID", a == null ? "" : a.getString("netid"))
                        .put("UIN", a == null ? "" : a.getString("uin")));
        if (status == 0) {
            answer.put("Balances", new JSONObject().put("MealPlan", a.getString("mealPlan"))
                    .put("MealsRemaining", a.getInt("meals")).put("CafeCredits", a.getDouble("cafe"))
                    .put("ExtraCredits", a.getDouble("extra")));
        }
        return answer;
    }

    private static JSONObject createSession(Map<String, String> q, long length) throws JSONException {
        String netid = SignInService.userForToken(q.get("EASID"));
        JSONObject a = account("netid", netid);
        if (netid == null) {
            return balanceAnswer(1, "Your sign-in session has expired.", "", null);
        } else if (q.get("NetID") != null && !netid.equalsIgnoreCase(q.get("NetID").trim())) {
            return balanceAnswer(2, "NetID does not match the sign-in session.", "", null);
        } else if (a == null) {
            return balanceAnswer(3, "No dining account for this user.", "", null);
        } else if (a.getString("mealPlan").isEmpty()) {
            return balanceAnswer(7, "No meal plan on this account.", "", a);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Object[]{a.getString("uin"), Instant.now().getEpochSecond() + length, length});
        return balanceAnswer(0, "", token, a);
    }

    private static JSONObject balances(String token) throws JSONException {
        Object[] session = token == null ? null : sessions.get(token);
        long now = Instant.now().getEpochSecond();
        if (session == null || (Long) session[1] < now) {
            sessions.remove(token);
            return balanceAnswer(1, "Your dining session has expired.", "", null);
        }
        session[1] = now + (Long) session[2];
        return balanceAnswer(0, "", token, account("uin", (String) session[0]));
    }

    private static JSONObject eligibility(Map<String, String> q) throws JSONException {
        JSONObject a = account("uin", q.get("uin"));
        String email = q.get("email") == null ? "" : q.get("email").trim();
        boolean eligible = a != null && a.getBoolean("eligible");
        return new JSONObject().put("UserInfo", new JSONObject()
                .put("IlliniCashEligible", eligible ? "True" : "False")
                .put("AccountStatus", a == null ? "No dining account for this UIN." : a.getString("status"))
                .put("EmailStatus", email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}") ? ""
                        : "Invalid email address."));
    }

    private static JSONObject transaction(Map<String, String> q) throws JSONException {
        JSONObject a = account("uin", q.get("uin"));
        String transId = q.get("transId") == null ? "" : q.get("transId").trim();
        double amount;
        try {
            amount = Double.parseDouble(q.get("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        String status, message;
        if (a == null || !a.getBoolean("eligible")) {
            status = "1";
            message = "This UIN is not eligible for dining credit.";
        } else if (!"Approve".equalsIgnoreCase(q.get("decision")) || transId.isEmpty()
                || !(amount >= data.getJSONObject("appVersion").getDouble("MinimumPurchaseAmount"))) {
            status = "2";
            message = "The transaction could not be processed.";
        } else if (!transactions.add(transId)) {
            status = "3";
            message = "This transaction was already processed.";
        } else {
            a.put("extra", Math.round((a.getDouble("extra") + amount) * 100) / 100.0);
            status = "0";
            message = String.format(Locale.US, "$%.2f was added to your dining account.", amount);
        }
        return new JSONObject().put("Status", status).put("DisplayMessage", message);
    }
}
