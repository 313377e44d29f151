/*
 * Turns a JSON object keyed by stream type into a Urls collection, with one Delivery per key.
 */
package com.velririx.mdsclient.vas30;

import com.velririx.mdsclient.api.urls.Delivery;
import com.velririx.mdsclient.vas30.model.urls.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

final class UrlsDeserializer<T> implements JsonDeserializer {

    final Gson gson;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseUrls(json, typeOfT, context);
    }

    public final Urls parseUrls(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject root = json.getAsJsonObject();
        Urls res = new Urls();

        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Reading Delivery with the injected Gson sends each value through the Delivery
            // adapter registered on that instance in Vas30Client.createGson.
            Delivery streamType = gson.fromJson(value, Delivery.class);
            // The key becomes the Delivery's name; an entry "hls" yields a Delivery named hls,
            // stored under hls.
            streamType.setName(key);
            res.put(key, streamType);
        }
        return res;
    }

    UrlsDeserializer(Gson gson) {
        this.gson = gson;
    }
}
