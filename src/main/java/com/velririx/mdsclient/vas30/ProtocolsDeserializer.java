/*
 * Turns a JSON object of named protocol entries into a Protocols collection, with one ProtocolInfo
 * per key.
 */
package com.velririx.mdsclient.vas30;

import com.velririx.mdsclient.api.protocols.ProtocolInfo;
import com.velririx.mdsclient.vas30.model.protocols.Protocols;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

final class ProtocolsDeserializer<T> implements JsonDeserializer {

    final Gson gson;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseProtocols(json, typeOfT, context);
    }

    public final Protocols parseProtocols(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject root = json.getAsJsonObject();
        Protocols res = new Protocols();

        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Each value is parsed on its own with the injected Gson, which never sees the key.
            ProtocolInfo protocol = gson.fromJson(value, ProtocolInfo.class);
            // The key is copied into the object because the value does not carry it; for {"dash":
            // {...}} the stored ProtocolInfo is named dash.
            protocol.setName(key);
            res.put(key, protocol);
        }
        return res;
    }


    ProtocolsDeserializer(Gson gson) {
        this.gson = gson;
    }
}
