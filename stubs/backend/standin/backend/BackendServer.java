/*
 * Stand-in for the app's backend (…/api_version_2/api/<name>), which can't be reached from this
 * machine: a small working server on loopback, built on the JDK's com.sun.net.httpserver and Gson.
 * It keeps users, outlets with their locations and beacons, rewards, menus, deals, coins,
 * check-ins, redemptions, feedback and uploaded pictures in memory, starting from seed.json.
 * Start: BackendServer PORT (README); tests start it in-process with start(0).
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    private static final String API = "/api_version_2/api/";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final String base;
    private JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final List<JsonObject> checkins = new ArrayList<>();
    private final Map<String, JsonObject> redemptions = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The request a test (or a look at the log) can check: the endpoint, its fields and picture. */
    public volatile String lastEndpoint;
    public volatile Map<String, String> lastFields;
    public volatile byte[] lastPicture;
    public volatile int requests;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in on " + server.url());
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed data. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject());
        }
        coins.clear();
        JsonObject seedCoins = seed.getAsJsonObject("coins");
        for (String key : seedCoins.keySet()) {
            coins.put(key, seedCoins.get(key).getAsInt());
        }
        checkins.clear();
        redemptions.clear();
        feedback.clear();
        uploads.clear();
    }

    public synchronized JsonObject user(String email) {
        for (JsonObject user : users) {
            if (email.equals(str(user, "email")) || email.equals(str(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized int coins(String userId, String outletId) {
        Integer value = coins.get(userId + ":" + outletId);
        return value == null ? 0 : value;
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized byte[] upload(String url) {
        return uploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                byte[] file = path.startsWith("/files/")
                        ? resource("files/" + path.substring(7)) : upload(path);
                send(exchange, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
                return;
            }
            if (!path.startsWith(API)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(API.length());
            Map<String, String> fields = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            byte[] picture = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body, fields);
            lastEndpoint = name;
            lastFields = fields;
            lastPicture = picture;
            requests++;
            if (name.equals("thankyou") || name.equals("redeem_success")) {
                send(exchange, 200, "text/html", page(name, fields).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = answer(name, fields, picture);
            JsonObject wrapper = new JsonObject();
            wrapper.add("response", reply);
            send(exchange, 200, "application/json", wrapper.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String name, Map<String, String> in, byte[] picture) {
        switch (name) {
            case "login": return login(in);
            case "login_facebook": return loginFacebook(in, picture);
            case "forgot_password": return forgotPassword(in);
            case "register": return register(in, picture);
            case "change_password": return changePassword(in);
            case "outlet_categories": return outletCategories(in);
            case "deals": return deals();
            case "history": return history(in);
            case "graph": return graph(in);
            case "profile_edit": return profileEdit(in, picture);
            case "welcome_screen": return welcomeScreen(in);
            case "user_checkin": return userCheckin(in);
            case "redeem_by_user": return redeem(in);
            case "feedback": return feedback(in);
            default: return reply(404, "Unknown request " + name, new JsonObject());
        }
    }

    // ----- accounts

    private JsonObject login(Map<String, String> in) {
        JsonObject user = user(in.getOrDefault("email", ""));
        if (user == null || !str(user, "password").equals(in.get("password"))) {
            return reply(401, "Invalid email or password", new JsonObject());
        }
        return reply(200, "Login successful", publicUser(user));
    }

    private JsonObject loginFacebook(Map<String, String> in, byte[] picture) {
        String fbId = in.getOrDefault("fb_id", "");
        JsonObject user = fbId.isEmpty() ? null : userBy("fb_id", fbId);
        JsonObject payload;
        if (user != null) {
            payload = publicUser(user);
            payload.addProperty("new_user", "0");
        } else {
            payload = new JsonObject();
            payload.addProperty("user_id", "");
            payload.addProperty("name", in.getOrDefault("name", ""));
            payload.addProperty("email", in.getOrDefault("email", ""));
            payload.addProperty("mobile", in.getOrDefault("mobile", ""));
            payload.addProperty("image", picture == null ? "" : store(picture));
            payload.addProperty("new_user", "1");
        }
        return reply(200, "Facebook login", payload);
    }

    private JsonObject forgotPassword(Map<String, String> in) {
        if (user(in.getOrDefault("email", "")) == null) {
            return reply(404, "No account is registered with this email", new JsonObject());
        }
        return reply(200, "Your password has been sent to your email", new JsonObject());
    }

    private JsonObject register(Map<String, String> in, byte[] picture) {
        String email = in.getOrDefault("email", "");
        if (email.isEmpty() || in.getOrDefault("password", "").isEmpty()) {
            return reply(400, "Email and password are required", new JsonObject());
        }
        if (user(email) != null) {
            return reply(409, "This email is already registered", new JsonObject());
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(100 + users.size()));
        for (String key : new String[]{"name", "email", "mobile", "dob", "gender", "password"}) {
            user.addProperty(key, in.getOrDefault(key, ""));
        }
        String fbId = in.getOrDefault("fb_id", "0");
        user.addProperty("fb_id", fbId.equals("0") ? "" : fbId);
        user.addProperty("image", picture == null ? "" : store(picture));
        users.add(user);
        return reply(200, "Registration successful", publicUser(user));
    }

    private JsonObject changePassword(Map<String, String> in) {
        JsonObject user = userBy("user_id", in.getOrDefault("userId", ""));
        if (user == null || !str(user, "password").equals(in.get("old_password"))) {
            return reply(401, "Old password is incorrect", new JsonObject());
        }
        user.addProperty("password", in.getOrDefault("new_password", ""));
        return reply(200, "Password changed successfully", new JsonObject());
    }

    private JsonObject profileEdit(Map<String, String> in, byte[] picture) {
        JsonObject user = userBy("user_id", in.getOrDefault("userId", ""));
        if (user == null) {
            return reply(404, "No such user", new JsonObject());
        }
        for (String key : new String[]{"name", "email", "mobile", "dob", "gender"}) {
            if (in.containsKey(key)) {
                user.addProperty(key, in.get(key));
            }
        }
        if (picture != null) {
            user.addProperty("image", store(picture));
        }
        return reply(200, "Profile updated", publicUser(user));
    }

    // ----- outlets

    private JsonObject outletCategories(Map<String, String> in) {
        JsonArray list = new JsonArray();
        for (JsonObject outlet : outlets()) {
            if (str(outlet, "outlet_category_id").equals(in.get("outlet_category_id"))) {
                list.add(outletForList(outlet, in.getOrDefault("user_id", "")));
            }
        }
        return reply(200, "Outlets", list);
    }

    private JsonObject deals() {
        JsonArray details = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("deals")) {
            JsonObject deal = element.getAsJsonObject();
            JsonArray outlets = new JsonArray();
            for (JsonElement id : deal.getAsJsonArray("outlet_ids")) {
                outlets.add(outletForList(outlet(id.getAsString()), ""));
            }
            JsonObject item = new JsonObject();
            item.addProperty("deal", str(deal, "deal"));
            item.add("outlets", outlets);
            details.add(item);
        }
        JsonObject payload = new JsonObject();
        payload.add("deal_details", details);
        return reply(200, "Deals", payload);
    }

    private JsonObject outletForList(JsonObject outlet, String userId) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"outlet_id", "outlet_name", "address_one", "address_two", "deal_title",
                "outlet_category_id", "about_outlet"}) {
            item.addProperty(key, str(outlet, key));
        }
        item.addProperty("outlet_logo", base + str(outlet, "outlet_logo"));
        item.addProperty("user_points", String.valueOf(coins(userId, str(outlet, "outlet_id"))));
        JsonArray rewards = new JsonArray();
        for (JsonElement reward : outlet.getAsJsonArray("rewards")) {
            JsonObject r = new JsonObject();
            r.addProperty("point", str(reward.getAsJsonObject(), "point"));
            r.addProperty("description", str(reward.getAsJsonObject(), "description"));
            rewards.add(r);
        }
        item.add("rewards", rewards);
        return item;
    }

    // ----- visits

    private JsonObject history(Map<String, String> in) {
        JsonArray list = new JsonArray();
        for (int i = checkins.size() - 1; i >= 0; i--) {
            JsonObject checkin = checkins.get(i);
            if (str(checkin, "user_id").equals(in.get("userId"))) {
                JsonObject outlet = outlet(str(checkin, "outlet_id"));
                JsonObject item = new JsonObject();
                item.addProperty("outlet_category", str(outlet, "outlet_category_id"));
                item.addProperty("checkin_time", time(checkin.get("time").getAsLong()));
                item.addProperty("outlet_name", str(outlet, "outlet_name"));
                item.addProperty("outlet_address", address(outlet));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return reply(201, "You have not checked in anywhere yet", list);
        }
        return reply(200, "History", list);
    }

    private JsonObject graph(Map<String, String> in) {
        String userId = in.getOrDefault("userId", "");
        JsonObject user = userBy("user_id", userId);
        if (user == null) {
            return reply(404, "No such user", new JsonObject());
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "email", "mobile", "dob", "gender", "user_id"}) {
            details.addProperty(key, str(user, key));
        }
        details.addProperty("image", picture(user));
        details.addProperty("active", "1");
        int total = 0;
        for (Map.Entry<String, Integer> entry : coins.entrySet()) {
            if (entry.getKey().startsWith(userId + ":")) {
                total += entry.getValue();
            }
        }
        details.addProperty("coins", String.valueOf(total));
        Map<String, Integer> visits = new LinkedHashMap<>();
        JsonObject last = null;
        for (JsonObject checkin : checkins) {
            if (str(checkin, "user_id").equals(userId)) {
                String category = str(outlet(str(checkin, "outlet_id")), "outlet_category_id");
                visits.merge(category, 1, Integer::sum);
                last = checkin;
            }
        }
        JsonArray visitList = new JsonArray();
        for (Map.Entry<String, Integer> entry : visits.entrySet()) {
            JsonObject visit = new JsonObject();
            visit.addProperty("outlet_visit", String.valueOf(entry.getValue()));
            visit.addProperty("outlet_category_id", entry.getKey());
            visitList.add(visit);
        }
        JsonObject outlet = last != null ? outlet(str(last, "outlet_id")) : outlets().get(0);
        JsonObject outletDetails = new JsonObject();
        outletDetails.addProperty("outlet_name", str(outlet, "outlet_name"));
        outletDetails.addProperty("outlet_logo", base + str(outlet, "outlet_logo"));
        outletDetails.addProperty("address", address(outlet));
        outletDetails.addProperty("time", last != null ? time(last.get("time").getAsLong()) : "");
        JsonObject payload = new JsonObject();
        payload.add("user_details", details);
        payload.add("outlet_details", outletDetails);
        payload.add("visits", visitList);
        payload.addProperty("suggested", last != null ? 0 : 1);
        return reply(200, "Profile", payload);
    }

    // ----- beacon journey

    private JsonObject welcomeScreen(Map<String, String> in) {
        String[] place = placeOf(in.getOrDefault("beacon_id", ""));
        if (place == null) {
            return reply(404, "This beacon belongs to no outlet", new JsonObject());
        }
        String userId = in.getOrDefault("userId", "");
        if (checkedInToday(userId, place[1])) {
            return reply(201, "You have already checked in here today", new JsonObject());
        }
        JsonObject outlet = outlet(place[0]);
        JsonObject item = new JsonObject();
        for (String key : new String[]{"outlet_id", "outlet_name", "outlet_category_id", "earn_point"}) {
            item.addProperty(key, str(outlet, key));
        }
        item.addProperty("outlet_location_id", place[1]);
        item.addProperty("outlet_logo", base + str(outlet, "outlet_logo"));
        item.add("rewards", outlet.getAsJsonArray("rewards").deepCopy());
        JsonArray outletList = new JsonArray();
        outletList.add(item);
        JsonArray menus = new JsonArray();
        for (JsonElement menu : outlet.getAsJsonArray("menus")) {
            menus.add(base + menu.getAsString());
        }
        JsonObject menu = new JsonObject();
        menu.addProperty("total_menus", String.valueOf(menus.size()));
        menu.add("menus", menus);
        JsonObject payload = new JsonObject();
        payload.add("outlet", outletList);
        payload.addProperty("points", String.valueOf(coins(userId, place[0])));
        payload.add("outlet_menu", menu);
        return reply(200, "Welcome", payload);
    }

    private JsonObject userCheckin(Map<String, String> in) {
        String userId = in.getOrDefault("userId", "");
        JsonObject outlet = outlet(in.getOrDefault("outlet_id", ""));
        String location = in.getOrDefault("outlet_location_id", "");
        if (userBy("user_id", userId) == null || outlet == null || !hasLocation(outlet, location)) {
            return reply(404, "Unknown user or outlet", new JsonObject());
        }
        if (checkedInToday(userId, location)) {
            return reply(201, "You have already checked in here today", new JsonObject());
        }
        JsonObject checkin = new JsonObject();
        checkin.addProperty("user_id", userId);
        checkin.addProperty("outlet_id", str(outlet, "outlet_id"));
        checkin.addProperty("outlet_location_id", location);
        checkin.addProperty("time", System.currentTimeMillis());
        checkins.add(checkin);
        String key = userId + ":" + str(outlet, "outlet_id");
        coins.merge(key, Integer.parseInt(str(outlet, "earn_point")), Integer::sum);
        JsonObject payload = new JsonObject();
        payload.addProperty("points", String.valueOf(coins.get(key)));
        return reply(200, "Checked in", payload);
    }

    private JsonObject redeem(Map<String, String> in) {
        String userId = in.getOrDefault("userId", "");
        JsonObject outlet = outlet(in.getOrDefault("outlet_id", ""));
        JsonObject offer = null;
        if (outlet != null) {
            for (JsonElement reward : outlet.getAsJsonArray("rewards")) {
                if (str(reward.getAsJsonObject(), "outlet_offer_id").equals(in.get("outlet_offer_id"))) {
                    offer = reward.getAsJsonObject();
                }
            }
        }
        if (offer == null || userBy("user_id", userId) == null) {
            return reply(404, "Unknown offer", new JsonObject());
        }
        int price = Integer.parseInt(str(offer, "point"));
        String key = userId + ":" + str(outlet, "outlet_id");
        if (coins(userId, str(outlet, "outlet_id")) < price) {
            return reply(402, "You do not have enough coins for this reward", new JsonObject());
        }
        coins.put(key, coins.get(key) - price);
        String code = String.format(Locale.ROOT, "%08X", random.nextInt() & 0x7fffffff);
        JsonObject redemption = offer.deepCopy();
        redemption.addProperty("user_id", userId);
        redemption.addProperty("outlet_name", str(outlet, "outlet_name"));
        redemptions.put(code, redemption);
        JsonObject payload = new JsonObject();
        payload.addProperty("unique_code", code);
        return reply(200, "Reward redeemed", payload);
    }

    private JsonObject feedback(Map<String, String> in) {
        for (String key : new String[]{"overall_rating", "service_rating", "ambiance_rating"}) {
            double rating;
            try {
                rating = Double.parseDouble(in.getOrDefault(key, ""));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) {
                return reply(400, "Please rate from 1 to 5", new JsonObject());
            }
        }
        feedback.add(new HashMap<>(in));
        return reply(200, "Thank you for your feedback", new JsonObject());
    }

    private synchronized String page(String name, Map<String, String> in) {
        String code = in.getOrDefault("unique_code", "");
        if (name.equals("redeem_success")) {
            return "<html><body><p>Enjoy your reward.</p></body></html>";
        }
        JsonObject redemption = redemptions.get(code);
        if (redemption == null) {
            return "<html><body><p>Unknown code.</p></body></html>";
        }
        return "<html><body><h2>Thank you!</h2><p>" + str(redemption, "description") + " at "
                + str(redemption, "outlet_name") + "</p><p>Show this code: <b>" + code + "</b></p>"
                + "<a href=\"redeem_success?unique_code=" + code + "\">Done</a></body></html>";
    }

    // ----- data helpers

    private List<JsonObject> outlets() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement outlet : seed.getAsJsonArray("outlets")) {
            list.add(outlet.getAsJsonObject());
        }
        return list;
    }

    private JsonObject outlet(String id) {
        for (JsonObject outlet : outlets()) {
            if (str(outlet, "outlet_id").equals(id)) {
                return outlet;
            }
        }
        return null;
    }

    private static boolean hasLocation(JsonObject outlet, String location) {
        for (JsonElement loc : outlet.getAsJsonArray("locations")) {
            if (str(loc.getAsJsonObject(), "outlet_location_id").equals(location)) {
                return true;
            }
        }
        return false;
    }

    /** {outlet id, location id} of the location that holds the beacon "uuid:major:minor". */
    private String[] placeOf(String beaconId) {
        for (JsonObject outlet : outlets()) {
            for (JsonElement loc : outlet.getAsJsonArray("locations")) {
                for (JsonElement beacon : loc.getAsJsonObject().getAsJsonArray("beacons")) {
                    if (beacon.getAsString().equalsIgnoreCase(beaconId)) {
                        return new String[]{str(outlet, "outlet_id"), str(loc.getAsJsonObject(), "outlet_location_id")};
                    }
                }
            }
        }
        return null;
    }

    private boolean checkedInToday(String userId, String location) {
        long now = System.currentTimeMillis();
        for (JsonObject checkin : checkins) {
            if (str(checkin, "user_id").equals(userId) && str(checkin, "outlet_location_id").equals(location)
                    && now - checkin.get("time").getAsLong() < DAY) {
                return true;
            }
        }
        return false;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonObject user : users) {
            if (!value.isEmpty() && value.equals(str(user, key))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"user_id", "name", "email", "mobile"}) {
            out.addProperty(key, str(user, key));
        }
        out.addProperty("image", picture(user));
        return out;
    }

    /** The user's uploaded picture, or the default one. */
    private String picture(JsonObject user) {
        String image = str(user, "image");
        return image.isEmpty() ? base + "/files/user.png" : image;
    }

    private String store(byte[] picture) {
        String name = "p" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, picture);
        return base + "/uploads/" + name;
    }

    private static String address(JsonObject outlet) {
        String two = str(outlet, "address_two");
        return str(outlet, "address_one") + (two.isEmpty() ? "" : ", " + two);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(millis));
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(int code, String message, JsonElement payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("Status", code == 200);
        reply.addProperty("Message", message);
        reply.add("Payload", payload);
        return reply;
    }

    // ----- HTTP helpers

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> fields) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Reads a form or multipart body into fields; returns the bytes of the "image" part, if any. */
    private static byte[] parseBody(String contentType, byte[] body, Map<String, String> fields) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] picture = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("filename=")) {
                if (name.equals("image") && value.length > 0) {
                    picture = value;
                }
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return picture;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
