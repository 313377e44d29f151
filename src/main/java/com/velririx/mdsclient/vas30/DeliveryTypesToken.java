package com.velririx.mdsclient.vas30;

import com.velririx.mdsclient.api.urls.UrlInfo;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Type token for the map of delivery types; subclassing keeps the type parameters that erasure would otherwise strip off
 */
public final class DeliveryTypesToken extends TypeToken<Map<String, ? extends UrlInfo>> {

    DeliveryTypesToken() {
    }
}
