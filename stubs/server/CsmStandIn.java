// Stand-in for the CSM (customer subscription management) server, API v2, below csm_url
// (http://127.0.0.1:18080/csm/): the paths core/subscription/LoginKey builds. It keeps sessions and
// the users of data/csm/users.json (one with the "gold" subscription, one without), logs in with
// username and password (login form or native login), answers the user JSON of data/csm/account.json
// with cdn.types from data/mds/mds.json, verifies in-app purchases only when the test granted that
// purchase through the billing stand-in (IabHelper.grantPurchaseForTest), searches the sample
// catalog, keeps smart-memory positions, play-tracking events, device infos and GCM ids, serves
// the products' pages (/csm/products/<product_id>) and refuses device activation codes. A test
// may end a user's period (endPeriod): no time left.
package stubs.server;

import com.eldelin.fuugo.core.billing.IabHelper;
import com.eldelin.fuugo.core.billing.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every request goes through handle, and all of the shared state lives in static maps that the
 * synchronized static methods guard; reset() empties them, so the next call to users() reloads the
 * users from csm/users.json and drops any grantProduct or endPeriod changes. A sign-in takes three
 * calls in order: "session" issues a session id, login_submit or native_login binds a user whose
 * password matches, and "user" with that session_id copies the device id and name onto the user
 * and gives the user an authentication id. The auth_id and smart-memory calls find the user only
 * by that id, so they answer "Not signed in" until it exists. config() and catalog() read their
 * files again on each call, so properties added to catalog items in one request do not carry over
 * to the next.
 */
public final class CsmStandIn {

    /** What the tracking, device-info and GCM endpoints received, oldest first. */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<String> deviceInfos = new CopyOnWriteArrayList<>();
    public static final List<String> gcmRegistrations = new CopyOnWriteArrayList<>();

    private static final class User {
        final JsonObject data;
        final Set<String> products = new LinkedHashSet<>();
        /** Products whose trial or subscription period has run out: no time left. */
        final Set<String> ended = new LinkedHashSet<>();
        String authenticationId;
        String deviceId = "";
        String deviceName = "";

        User(JsonObject data) {
            this.data = data;
            data.getAsJsonArray("products").forEach(p -> products.add(p.getAsString()));
        }
    }

    private static final class Session {
        String deviceId = "";
        String deviceName = "";
        User user;
    }

    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static Integer minimumVersionCode;
    /** Smart memory: authentication id to content id to {timems, durationms, playlist_id}. */
    private static final Map<String, Map<String, Map<String, String>>> positions = new LinkedHashMap<>();

    private CsmStandIn() {
    }

    static synchronized void reset() {
        sessions.clear();
        users.clear();
        positions.clear();
        minimumVersionCode = null;
        trackedEvents.clear();
        deviceInfos.clear();
        gcmRegistrations.clear();
    }

    /** The authentication id the CSM gave this user, logging the user in if it had none yet. */
    public static synchronized String authenticationIdOf(String username) throws IOException {
        User user = users().get(username);
        if (user.authenticationId == null) {
            user.authenticationId = "auth-" + UUID.randomUUID();
        }
        return user.authenticationId;
    }

    /** Raises the lowest app versioncode that the version check lets pass above the data's; reset() ends it. */
    public static synchronized void setMinimumVersionCode(int versionCode) {
        minimumVersionCode = versionCode;
    }

    /** Gives the user productId, as the CSM does once the user has paid for it; only a test calls this. */
    public static synchronized void grantProduct(String username, String productId) throws IOException {
        User user = users().get(username);
        user.products.add(productId);
        user.ended.remove(productId);
    }

    /** Ends the user's period of productId, as the CSM does when a trial or subscription runs out. */
    public static synchronized void endPeriod(String username, String productId) throws IOException {
        User user = users().get(username);
        user.products.remove(productId);
        user.ended.add(productId);
    }

    static synchronized StandInServers.Response handle(StandInServers.Request r) throws IOException {
        switch (r.path.substring("/csm/".length())) {
            case "session":
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, new Session());
                return json("{\"session_id\":\"" + sessionId + "\"}");
            case "login":
            case "client":
            case "registration":
                return loginForm(r, "");
            case "login_submit":
                return loginSubmit(r);
            case "facebook_login":
                return html("Facebook login", "<p>Facebook login is not offered here.</p>");
            case "native_login":
                Session session = sessions.get(r.param("session_id"));
                User user = checkPassword(r);
                if (session == null || user == null) {
                    return json(status("bad_login", "Wrong username or password"));
                }
                session.user = user;
                session.deviceId = r.param("device_id");
                session.deviceName = r.param("session_name");
                return json("{\"status\":\"ok\"}");
            case "user":
                return user(r);
            case "client_info":
                return clientInfo(r);
            case "geolocation":
                return StandInServers.Response.text(200, "text/plain", config().get("country").getAsString());
            case "device_info":
                deviceInfos.add(r.param("device_info"));
                return json("{\"status\":\"ok\"}");
            case "gcm":
                gcmRegistrations.add(r.param("registration_id"));
                return json("{\"status\":\"ok\"}");
            case "purchase":
                return purchase(r);
            case "search":
                return search(r);
            case "smart_memory":
                return smartMemory(r);
            case "tracking":
                return tracking(r);
            case "activation":
                return json(status("error", "Device activation refused"));
            case "success":
            case "registration_success":
                return html("Signed in", "<p>You are signed in.</p>");
            case "renewal":
                return html("Subscription", "<p>Renew your subscription in the shop.</p>");
            case "account":
                return html("Account", "<p>Your account.</p>");
            case "age_verification":
                return html("Age verification", "<p>Some programmes are only for adults. Verify your age with your PIN.</p>");
            default:
                return r.path.startsWith("/csm/products/") ? productPage(r.path.substring("/csm/products/".length())) : StandInServers.Response.notFound();
        }
    }

    /** A product's page (its details_url): title, description and price of data/csm/users.json. */
    private static StandInServers.Response productPage(String productId) throws IOException {
        for (JsonElement element : config().getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("product_id").getAsString().equals(productId)) {
                return html(product.get("product_title").getAsString(), "<p>" + product.get("product_description").getAsString()
                        + "</p><p>" + product.get("product_price").getAsString() + "</p>");
            }
        }
        return StandInServers.Response.notFound();
    }

    /** The version check: an app whose versioncode is below the minimum must be updated. */
    private static StandInServers.Response clientInfo(StandInServers.Request r) throws IOException {
        int minimum = minimumVersionCode != null ? minimumVersionCode : config().get("min_version_code").getAsInt();
        if (JsonParser.parseString(r.param("client_info")).getAsJsonObject().get("versioncode").getAsInt() >= minimum) {
            return json("{\"status\":\"ok\"}");
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", "update_required");
        message.addProperty("title", "Update required");
        message.addProperty("body", "This version of the app is no longer supported.");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.add("message", message);
        return json(answer.toString());
    }

    private static StandInServers.Response loginForm(StandInServers.Request r, String message) {
        return html("Sign in", message + "<form method=\"post\" action=\"login_submit\">"
                + "<input type=\"hidden\" name=\"session_id\" value=\"" + r.param("session_id") + "\">"
                + "<input type=\"hidden\" name=\"device_id\" value=\"" + r.param("device_id") + "\">"
                + "<input type=\"hidden\" name=\"device_name\" value=\"" + r.param("device_name") + "\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>");
    }

    /** The web form's POST: a right password binds the user to the session and ends at success. */
    private static StandInServers.Response loginSubmit(StandInServers.Request r) throws IOException {
        Session session = sessions.get(r.param("session_id"));
        User user = checkPassword(r);
        if (session == null || user == null) {
            return loginForm(r, "<p>Wrong username or password.</p>");
        }
        session.user = user;
        session.deviceId = r.param("device_id");
        session.deviceName = r.param("device_name");
        return StandInServers.Response.redirect(StandInServers.BASE + "csm/success?session_id=" + r.param("session_id"));
    }

    private static User checkPassword(StandInServers.Request r) throws IOException {
        User user = users().get(r.param("username"));
        return user != null && user.data.get("password").getAsString().equals(r.param("password")) ? user : null;
    }

    /** With session_id: the user who signed in on that session, who gets an authentication id. With auth_id: that user. */
    private static StandInServers.Response user(StandInServers.Request r) throws IOException {
        User user = null;
        if (r.params.containsKey("session_id")) {
            Session session = sessions.get(r.param("session_id"));
            if (session != null && session.user != null) {
                user = session.user;
                user.deviceId = session.deviceId;
                user.deviceName = session.deviceName;
                authenticationIdOf(user.data.get("username").getAsString());
            }
        } else {
            user = byAuthenticationId(r.param("auth_id"));
        }
        return user == null ? json(status("error", "Not signed in")) : json(account(user).toString());
    }

    private static User byAuthenticationId(String authenticationId) throws IOException {
        for (User user : users().values()) {
            if (authenticationId.equals(user.authenticationId)) {
                return user;
            }
        }
        return null;
    }

    /** The user answer: account.json, the user's fields, cdn.types, the server time and every product. */
    private static JsonObject account(User user) throws IOException {
        JsonObject account = JsonParser.parseString(StandInServers.readData("csm/account.json")).getAsJsonObject();
        JsonObject fields = account.getAsJsonObject("user");
        fields.addProperty("device_id", user.deviceId);
        fields.addProperty("device_name", user.deviceName);
        fields.addProperty("username", user.data.get("username").getAsString());
        fields.addProperty("authentication_id", user.authenticationId);
        fields.addProperty("age", user.data.get("age").getAsString());
        fields.addProperty("age_pin", user.data.get("age_pin").getAsString());

        JsonObject mds = JsonParser.parseString(StandInServers.readData("mds/mds.json")).getAsJsonObject();
        JsonObject vod = new JsonObject();
        vod.addProperty("type", "VAS_3_0");
        for (String key : Arrays.asList("baseURL", "initializationVector", "encryptionKey")) {
            vod.add(key, mds.getAsJsonObject("vod").get(key));
        }
        JsonObject live = new JsonObject();
        live.addProperty("type", "VAS_live");
        for (String key : Arrays.asList("baseURL", "salt")) {
            live.add(key, mds.getAsJsonObject("live").get(key));
        }
        JsonArray types = new JsonArray();
        types.add(vod);
        types.add(live);
        JsonObject cdn = new JsonObject();
        cdn.add("types", types);
        account.add("cdn", cdn);

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        account.addProperty("server_time", utc.format(new Date()));

        JsonArray subscriptions = new JsonArray();
        for (JsonElement element : config().getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            String productId = product.get("product_id").getAsString();
            boolean active = user.products.contains(productId);
            long seconds = product.remove("valid_days").getAsLong() * 86400L;
            product.addProperty("product_active", active ? "true" : "false");
            JsonObject expiry = new JsonObject();
            expiry.addProperty("type", "subscription");
            expiry.addProperty("expiration_date", active ? String.valueOf(System.currentTimeMillis() + seconds * 1000L) : "");
            expiry.addProperty("time_left", active ? String.valueOf(seconds) : user.ended.contains(productId) ? "0" : "");
            product.add("expiry_policy", expiry);
            JsonObject productCdn = new JsonObject();
            productCdn.addProperty("authentication_expiry", "");
            productCdn.addProperty("cdn_id", "velririx");
            productCdn.addProperty("authinfo", active ? MdsStandIn.sha1(user.authenticationId + productId) : "");
            productCdn.addProperty("hash", active ? MdsStandIn.sha1(productId + user.authenticationId) : "");
            product.add("cdn", productCdn);
            subscriptions.add(product);
        }
        account.add("subscriptions", subscriptions);
        return account;
    }

    /**
     * IAB verification: the signed-in user's purchase of sku counts when the billing stand-in holds
     * a granted purchase of that sku with the same token; the answer is then the user JSON with
     * the product active.
     */
    private static StandInServers.Response purchase(StandInServers.Request r) throws IOException {
        User user = byAuthenticationId(r.param("auth_id"));
        if (user == null) {
            return json(status("error", "Not signed in"));
        }
        String productId = null;
        for (JsonElement product : config().getAsJsonArray("products")) {
            JsonObject iap = product.getAsJsonObject().getAsJsonObject("in_app_purchase");
            if (iap.get("android_sku").getAsString().equals(r.param("sku"))) {
                productId = product.getAsJsonObject().get("product_id").getAsString();
            }
        }
        Purchase granted = grantedPurchase(r.param("sku"));
        if (productId == null || granted == null || !granted.getToken().equals(r.param("token"))) {
            return json(status("error", "Purchase could not be verified"));
        }
        user.products.add(productId);
        return json(account(user).toString());
    }

    /** The billing stand-in keeps granted purchases in a private map, by sku. */
    @SuppressWarnings("unchecked")
    private static Purchase grantedPurchase(String sku) {
        try {
            Field field = IabHelper.class.getDeclaredField("grantedPurchases");
            field.setAccessible(true);
            synchronized (IabHelper.class) {
                return ((Map<String, Purchase>) field.get(null)).get(sku);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** q in the title (any case); type lists the kinds: clip (clips and films), event (products). */
    private static StandInServers.Response search(StandInServers.Request r) throws IOException {
        Set<String> kinds = new LinkedHashSet<>();
        for (String kind : r.param("type").split(",")) {
            kinds.add(kind.trim());
        }
        String q = r.param("q").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : catalog().values()) {
            String tag = item.get("contentType").getAsString();
            boolean kind = tag.equals("product") ? kinds.contains("event")
                    : kinds.contains(tag) || (tag.equals("movie") && kinds.contains("clip"));
            if (kind && item.has("title") && item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                if (tag.equals("product")) {
                    item.getAsJsonObject("@attributes").addProperty("event", "true");
                }
                found.add(item);
            }
        }
        int start = r.param("start").isEmpty() ? 0 : Integer.parseInt(r.param("start"));
        return json(itemPage(found.size(), found.subList(Math.min(start, found.size()), Math.min(start + 20, found.size()))));
    }

    /** type=set keeps a position of the signed-in user; type=get lists the user's positions, newest first. */
    private static StandInServers.Response smartMemory(StandInServers.Request r) throws IOException {
        String authenticationId = r.param("authentication_id");
        if (byAuthenticationId(authenticationId) == null) {
            return json(status("error", "Not signed in"));
        }
        Map<String, Map<String, String>> mine = positions.computeIfAbsent(authenticationId, k -> new LinkedHashMap<>());
        if (r.param("type").equals("set")) {
            Map<String, String> position = new LinkedHashMap<>();
            position.put("timems", r.param("timems"));
            position.put("durationms", r.param("durationms"));
            position.put("playlist_id", r.param("playlist_id"));
            mine.remove(r.param("content_id"));
            mine.put(r.param("content_id"), position);
            return json("{\"status\":\"ok\"}");
        }
        Map<String, JsonObject> catalog = catalog();
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : mine.entrySet()) {
            JsonObject item = catalog.get(entry.getKey());
            if (item != null) {
                item.addProperty("timems", entry.getValue().get("timems"));
                item.addProperty("durationms", entry.getValue().get("durationms"));
                item.getAsJsonObject("@attributes").addProperty("playlist_id", entry.getValue().get("playlist_id"));
                items.add(0, item);
            }
        }
        return json(itemPage(items.size(), items));
    }

    /** CsmTracker's POST: data={"user":{…},"events":[…]}; each event is kept. */
    private static StandInServers.Response tracking(StandInServers.Request r) {
        try {
            JsonArray events = JsonParser.parseString(r.param("data")).getAsJsonObject().getAsJsonArray("events");
            events.forEach(event -> trackedEvents.add(event.toString()));
            return json("{\"status\":\"ok\"}");
        } catch (RuntimeException invalid) {
            return json(status("error", "Invalid tracking data"));
        }
    }

    private static String itemPage(int found, List<JsonObject> items) {
        JsonObject info = new JsonObject();
        info.addProperty("found", found);
        info.addProperty("max_size", 20);
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        JsonObject page = new JsonObject();
        page.add("info", info);
        page.add("data", data);
        return page.toString();
    }

    /**
     * The items of the sample catalog (home screens and content feeds) by unique_id, in the JSON
     * form the CSM uses for items: attributes under "@attributes", child elements by name, and the
     * element name as "contentType".
     */
    private static Map<String, JsonObject> catalog() throws IOException {
        Map<String, JsonObject> items = new LinkedHashMap<>();
        List<Path> files = new ArrayList<>();
        for (String dir : Arrays.asList("homescreen", "feeds")) {
            try (Stream<Path> walk = Files.walk(StandInServers.dataDir().resolve(dir))) {
                walk.filter(p -> p.toString().endsWith(".xml")).sorted().forEach(files::add);
            }
        }
        for (Path file : files) {
            try {
                NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(Files.readAllBytes(file))).getElementsByTagName("*");
                for (int i = 0; i < all.getLength(); i++) {
                    Element element = (Element) all.item(i);
                    String tag = element.getTagName();
                    if (Arrays.asList("clip", "movie", "livestream", "product").contains(tag) && element.hasAttribute("unique_id")) {
                        JsonObject item = (JsonObject) toJson(element);
                        item.addProperty("contentType", tag);
                        items.putIfAbsent(element.getAttribute("unique_id"), item);
                    }
                }
            } catch (Exception e) {
                throw new IOException(file + ": " + e, e);
            }
        }
        return items;
    }

    private static JsonElement toJson(Element element) {
        JsonObject json = new JsonObject();
        NamedNodeMap attributes = element.getAttributes();
        if (attributes.getLength() > 0) {
            JsonObject map = new JsonObject();
            for (int i = 0; i < attributes.getLength(); i++) {
                map.addProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            json.add("@attributes", map);
        }
        boolean children = false;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children = true;
                String name = ((Element) child).getTagName();
                JsonElement value = toJson((Element) child);
                if (json.has(name)) {
                    JsonElement existing = json.get(name);
                    JsonArray array = existing.isJsonArray() ? existing.getAsJsonArray() : new JsonArray();
                    if (!existing.isJsonArray()) {
                        array.add(existing);
                    }
                    array.add(value);
                    json.add(name, array);
                } else {
                    json.add(name, value);
                }
            }
        }
        if (!children && attributes.getLength() == 0) {
            return new com.google.gson.JsonPrimitive(element.getTextContent().trim());
        }
        return json;
    }

    private static Map<String, User> users() throws IOException {
        if (users.isEmpty()) {
            for (JsonElement user : config().getAsJsonArray("users")) {
                users.put(user.getAsJsonObject().get("username").getAsString(), new User(user.getAsJsonObject()));
            }
        }
        return users;
    }

    private static JsonObject config() throws IOException {
        return JsonParser.parseString(StandInServers.readData("csm/users.json")).getAsJsonObject();
    }

    private static String status(String status, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("description", description);
        return answer.toString();
    }

    private static StandInServers.Response json(String json) {
        return StandInServers.Response.json(200, json);
    }

    private static StandInServers.Response html(String title, String body) {
        return StandInServers.Response.text(200, "text/html", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
