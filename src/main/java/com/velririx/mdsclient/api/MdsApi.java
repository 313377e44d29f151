/*
 * Retrofit endpoints for the live protocols and URL lookups, parsed into ProtocolsResult and
 * VasLiveSource.
 */
package com.velririx.mdsclient.api;

import com.velririx.mdsclient.api.protocols.ProtocolsResult;
import com.velririx.mdsclient.api.urls.VasLiveSource;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

interface MdsApi {
    /**
     * Map values are sent as given, without percent-encoding, so callers must encode them first.
     */
    @GET("live/1.0/getprotocols")
    Call<ProtocolsResult> getProtocols(@QueryMap(encoded = true) Map<String, String> options);

    @GET("live/1.0/geturls")
    Call<VasLiveSource> getUrls(@QueryMap(encoded = true) Map<String, String> options);
}
