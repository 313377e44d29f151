// Stand-in for the Velririx MDS (media delivery service) that turns a clip or channel id into stream
// URLs: VOD 3.0 (vod/3.0/getprotocols, vod/3.0/geturls) and live 1.0 (live/1.0/getprotocols,
// live/1.0/geturls). Credentials and streams come from data/mds/mds.json (the CSM hands its base
// URLs, key, vector and salt to the app in cdn.types). Each request's client_token is checked as
// the clients sign it; the server_token of geturls must be one that getprotocols issued for the
// same item. Any failure answers {"error":{"code","title"}} with a 4xx status.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class MdsStandIn {

    /** Server tokens issued by getprotocols, to the item they were issued for. */
    private static final Map<String, String> serverTokens = new ConcurrentHashMap<>();

    private MdsStandIn() {
    }

    static void reset() {
        serverTokens.clear();
    }

    static StandInServers.Response handle(StandInServers.Request request) throws IOException {
        JsonObject mds = JsonParser.parseString(StandInServers.readData("mds/mds.json")).getAsJsonObject();
        switch (request.path.substring("/mds/".length())) {
            case "vod/3.0/getprotocols":
                return vod(request, mds.getAsJsonObject("vod"), false);
            case "vod/3.0/geturls":
                return vod(request, mds.getAsJsonObject("vod"), true);
            case "live/1.0/getprotocols":
                return live(request, mds.getAsJsonObject("live"), false);
            case "live/1.0/geturls":
                return live(request, mds.getAsJsonObject("live"), true);
            default:
                return error(404, "404", "Unknown method");
        }
    }

    /** Signature: sha1(key + clip + vector + access token [+ server token + protocols without commas]). */
    private static StandInServers.Response vod(StandInServers.Request request, JsonObject vod, boolean urls) {
        String accessToken = vod.get("access_token").getAsString();
        String clipId = request.param("clip_id");
        JsonObject clip = vod.getAsJsonObject("clips").getAsJsonObject(clipId);
        String signed = vod.get("encryptionKey").getAsString() + clipId + vod.get("initializationVector").getAsString()
                + accessToken + (urls ? request.param("server_token") + request.param("protocols").replace(",", "") : "");
        StandInServers.Response refused = check(request, accessToken, clip, "vod:" + clipId, sha1(signed), urls);
        if (refused != null) {
            return refused;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("clip_id", clipId);
        if (urls) {
            answer.addProperty("valid_until", System.currentTimeMillis() / 1000 + 3600);
            answer.add("urls", urls(request.param("protocols"), clip));
        } else {
            answer.addProperty("countrycode_resolved", "DE");
            answer.addProperty("is_protected", false);
            protocols(answer, clip, "vod:" + clipId);
        }
        return StandInServers.Response.json(200, answer.toString());
    }

    /**
     * Signature: the salt's first two characters, then sha1(channel + salt + access token + location)
     * for getprotocols, sha1(channel + salt + access token + server token + location + protocols
     * without commas) for geturls.
     */
    private static StandInServers.Response live(StandInServers.Request request, JsonObject live, boolean urls) {
        String accessToken = live.get("access_token").getAsString();
        String salt = live.get("salt").getAsString();
        String channelId = request.param("property_name");
        JsonObject channel = live.getAsJsonObject("channels").getAsJsonObject(channelId);
        String signed = channelId + salt + accessToken
                + (urls ? request.param("server_token") : "") + request.param("client_location")
                + (urls ? request.param("protocols").replace(",", "") : "");
        StandInServers.Response refused = check(request, accessToken, channel, "live:" + channelId,
                salt.substring(0, 2) + sha1(signed), urls);
        if (refused != null) {
            return refused;
        }
        JsonObject answer = new JsonObject();
        if (urls) {
            answer.add("urls", urls(request.param("protocols"), channel));
            answer.addProperty("property_name", channelId);
        } else {
            protocols(answer, channel, "live:" + channelId);
        }
        return StandInServers.Response.json(200, answer.toString());
    }

    /** The checks both APIs share: access token, item, client token, server token, protocols. */
    private static StandInServers.Response check(StandInServers.Request request, String accessToken, JsonObject item,
                                                 String itemKey, String expectedClientToken, boolean urls) {
        if (!accessToken.equals(request.param("access_token"))) {
            return error(403, "403", "Invalid access token");
        }
        if (item == null) {
            return error(404, "404", "Unknown clip or channel");
        }
        if (!expectedClientToken.equals(request.param("client_token"))) {
            return error(401, "401", "Invalid client token");
        }
        if (urls && !itemKey.equals(serverTokens.get(request.param("server_token")))) {
            return error(401, "402", "Invalid server token");
        }
        if (urls) {
            for (String protocol : request.param("protocols").split(",")) {
                String[] nameAndDrm = protocol.split(":");
                if (nameAndDrm.length != 2 || !item.has(nameAndDrm[0]) || !nameAndDrm[1].equals("clear")) {
                    return error(400, "400", "Protocol not offered: " + protocol);
                }
            }
        }
        return null;
    }

    /** Every stream of the item is offered without DRM; a fresh server token binds the next call. */
    private static void protocols(JsonObject answer, JsonObject item, String itemKey) {
        String serverToken = UUID.randomUUID().toString().replace("-", "");
        serverTokens.put(serverToken, itemKey);
        JsonObject protocols = new JsonObject();
        for (String name : item.keySet()) {
            JsonObject protocol = new JsonObject();
            JsonArray drm = new JsonArray();
            drm.add("clear");
            protocol.add("drm", drm);
            protocols.add(name, protocol);
        }
        answer.addProperty("lifecycle_id", UUID.randomUUID().toString());
        answer.add("protocols", protocols);
        answer.addProperty("server_token", serverToken);
    }

    /** {"<protocol>":{"clear":{"url","cdn"}}} for each requested protocol. */
    private static JsonObject urls(String protocols, JsonObject item) {
        JsonObject urls = new JsonObject();
        for (String protocol : protocols.split(",")) {
            String name = protocol.split(":")[0];
            JsonObject clear = new JsonObject();
            clear.addProperty("url", item.get(name).getAsString());
            clear.addProperty("cdn", "stand-in");
            JsonObject delivery = new JsonObject();
            delivery.add("clear", clear);
            urls.add(name, delivery);
        }
        return urls;
    }

    private static StandInServers.Response error(int status, String code, String title) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("title", title);
        JsonObject answer = new JsonObject();
        answer.add("error", detail);
        return StandInServers.Response.json(status, answer.toString());
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
