/*
 * Builds a Delivery from a JSON object by reading the whole object as a map from string keys to
 * UrlInfo and storing that map as the delivery types.
 */
package com.velririx.mdsclient.vas30;

import com.velririx.mdsclient.api.urls.Delivery;
import com.velririx.mdsclient.api.urls.UrlInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

final class AdaptiveStreamTypeDeserializer<T> implements JsonDeserializer {

    final Gson gson;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseAdaptiveStreamType(json, typeOfT, context);
    }

    public final Delivery parseAdaptiveStreamType(JsonElement json, Type typeOfT,
                                                            JsonDeserializationContext context) {
        JsonObject root = json.getAsJsonObject();
        Delivery res = new Delivery();

        // The TypeToken subclass keeps Map's generic arguments at runtime, so the injected Gson
        // builds UrlInfo values instead of raw maps.
        Type type = new DeliveryTypesToken().getType();
        Map<String, UrlInfo> deliveryTypes = gson.fromJson(root, type);
        res.setDeliveryTypes(deliveryTypes);

        return res;
    }

    AdaptiveStreamTypeDeserializer(Gson gson) {
        this.gson = gson;
    }

}
