/*
 * Declares the two Retrofit GET calls of the VAS 3.0 flow, getprotocols and then geturls; each
 * sends a flat map as query parameters relative to the base URL.
 */
package com.velririx.mdsclient.vas30;

import com.velririx.mdsclient.vas30.model.protocols.ProtocolsResponse;
import com.velririx.mdsclient.vas30.model.urls.Vas30Source;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/*
 * Endpoints of the MDS VAS 3.0 API
 */
interface MdsApi {

    @GET("vod/3.0/getprotocols")
    Call<ProtocolsResponse> getProtocols(@QueryMap Map<String, String> queryParams);

    @GET("vod/3.0/geturls")
    Call<Vas30Source> getUrls(@QueryMap Map<String, String> queryParams);
}
