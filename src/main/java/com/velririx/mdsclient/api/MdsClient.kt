package com.velririx.mdsclient.api

import com.velririx.video.MdsException
import com.velririx.mdsclient.BaseMdsClient
import com.velririx.mdsclient.MdsCallback
import com.velririx.mdsclient.sha1
import com.velririx.mdsclient.toMap
import com.velririx.mdsclient.api.protocols.AccessRequest
import com.velririx.mdsclient.api.protocols.ProtocolInfo
import com.velririx.mdsclient.api.protocols.ProtocolsMap
import com.velririx.mdsclient.api.protocols.ProtocolsResult
import com.velririx.mdsclient.api.urls.Delivery
import com.velririx.mdsclient.api.urls.DeliveryMap
import com.velririx.mdsclient.api.urls.UrlInfo
import com.velririx.mdsclient.api.urls.UrlsRequest2
import com.velririx.mdsclient.api.urls.VasLiveSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.net.URLEncoder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Use this class to request vasLiveSource data for a specific channel id and to extract channel specific
 * data from the response.
 * @param baseUrl The base URL of the MDS backend.
 * @param accessToken Access token configured for the specific MDS client.
 * @param clientLocation Location of the client from which we want to request a stream.
 * @param salt Salt that is used to sign the requests of this MDS client.
 */
class MdsClient(
    baseUrl: String,
    private val accessToken: String,
    private val clientLocation: String,
    private val salt: String
) : BaseMdsClient<VasLiveSource>(baseUrl) {
    private val api = retrofit.create(MdsApi::class.java)

    /**
     * Use this method for requesting MDS live stream data.
     * @param channelId Channel id for which to request stream data.
     * @param mdsCallback Instance of MdsCallback for receiving the response after the MDS backend processed the request.
     * In case of success you will receive a [VasLiveSource] instance.
     * @see [MdsCallback]
     * @see [VasLiveSource]
     */
    fun getLiveStream(channelId: String, mdsCallback: MdsCallback<VasLiveSource>) {
        fetchProtocols(channelId, mdsCallback, ::selectAllProtocols)
    }

    private fun fetchProtocols(
            channelId: String,
            mdsCallback: MdsCallback<VasLiveSource>,
            selectProtocols: (ProtocolsMap) -> String
    ) {
        // The location is URL-encoded for the request, while the token and signature hashes use
        // the raw clientLocation.
        val encodedLocation = URLEncoder.encode(clientLocation, "UTF-8")
        val accessRequest = AccessRequest(accessToken, buildToken(channelId), channelId, encodedLocation)
        api.getProtocols(accessRequest.toMap()).enqueue(object : Callback<ProtocolsResult> {
            override fun onResponse(call: Call<ProtocolsResult>, response: Response<ProtocolsResult>) {
                if (!response.isSuccessful) handleError(response, mdsCallback)
                else {
                    val protocolsResult = response.body()
                    val serverToken = protocolsResult.serverToken
                    val protocols = protocolsResult.protocols
                    // Selection errors end the flow here via onError, so no URLs request is made.
                    val protocolList = try {
                        selectProtocols(protocols)
                    } catch (exception: MdsException) {
                        mdsCallback.onError(exception)
                        return
                    }
                    val signature = buildSignature(serverToken, channelId, protocolList)
                    val urlsRequest = UrlsRequest2(accessToken, channelId, encodedLocation, signature, serverToken,
                            protocolList)
                    // The lifecycle id from the protocols response is carried to the second
                    // request because the URLs response does not provide it.
                    requestStreamDetails(urlsRequest, protocolsResult.lifecycleId, channelId, mdsCallback)
                }
            }

            override fun onFailure(call: Call<ProtocolsResult>, t: Throwable) {
                mdsCallback.onFailure(t)
            }
        })
    }

    private fun requestStreamDetails(
        urlsRequest: UrlsRequest2,
        lifecycleId: String,
        channelId: String,
        mdsCallback: MdsCallback<VasLiveSource>
    ) {
        api.getUrls(urlsRequest.toMap()).enqueue(object : Callback<VasLiveSource> {
            override fun onResponse(call: Call<VasLiveSource>, response: Response<VasLiveSource>) {
                if (response.isSuccessful) {
                    val vasLiveSource = response.body()
                    // The lifecycle and channel ids are filled in locally before the result
                    // reaches the caller.
                    vasLiveSource.lifecycleId = lifecycleId
                    vasLiveSource.channelId = channelId
                    mdsCallback.onSuccess(vasLiveSource)
                } else {
                    handleError(response, mdsCallback)
                }
            }

            override fun onFailure(call: Call<VasLiveSource>, t: Throwable) {
                mdsCallback.onFailure(t)
            }
        })
    }

    private fun selectAllProtocols(protocolsMap: ProtocolsMap): String {
        val map = protocolsMap.protocols
        // No protocol is available for this channel
        if (map.isEmpty()) throw MdsException(-6003)
        var result = ""
        for ((key, protocolInfo) in map) {
            for (drmType in protocolInfo.drm) {
                // Each protocol contributes one "name:drm," entry per DRM type, e.g. keys "dash"
                // with drm ["widevine","none"] give "dash:widevine,dash:none". A protocol whose
                // drm list is empty adds nothing.
                result += "${key}:$drmType,"
            }
        }
        // Only the trailing separator is dropped, so the result is a comma-separated list with no
        // empty entries.
        return result.removeSuffix(",")
    }

    private fun buildToken(channelId: String): String {
        // The concatenation order matters: the same values in another order give a different hash.
        val hashString = sha1(channelId + salt + accessToken + clientLocation)
        // The token is the first two salt characters followed by the SHA-1 hash; a salt shorter
        // than two characters throws here.
        return salt.substring(0, 2) + hashString
    }

    private fun buildSignature(serverToken: String, channelId: String, protocols: String): String {
        // Commas are stripped before hashing, so the signature covers the same "protocol:drm"
        // pairs as the request list but concatenated without separators.
        val protocolsAndDrm = protocols.replace(",", "")
        val hashString =
                sha1(channelId + salt + accessToken + serverToken + clientLocation + protocolsAndDrm)
        // The first two salt characters prefix the hash, as in buildToken; salt must be at least
        // two characters or substring throws.
        return salt.substring(0, 2) + hashString
    }

    override fun createGson(): Gson {
        val gson = Gson()
        // Delivery needs its own adapter, so the profiles and protocols parsers use this Gson
        // rather than the one being built, otherwise nested Delivery values would not go through
        // SettingsDeserializer.
        val deliveryGson = GsonBuilder()
            .registerTypeAdapter(Delivery::class.java, SettingsDeserializer<Any>(gson)).create()
        return GsonBuilder().registerTypeAdapter(ProtocolsMap::class.java, ProtocolsDeserializer<Any>(deliveryGson))
            .registerTypeAdapter(DeliveryMap::class.java, ProfilesDeserializer<DeliveryMap>(deliveryGson))
            .create()
    }

    /**
     * Parse <protocols> JSON element.
     */
    internal class ProtocolsDeserializer<T : Any>(private val m_gson: Gson) : JsonDeserializer<T> {
        override fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): T {
            return readProtocols(element, type, context) as T
        }

        fun readProtocols(element: JsonElement, type: Type, context: JsonDeserializationContext): ProtocolsMap {
            val obj = element.asJsonObject
            val map = ProtocolsMap()
            // JSON object keys are the protocol names, so they become both the map keys and
            // ProtocolInfo.name.
            for ((key, jsonElement) in obj.entrySet()) {
                // The name comes from the field name, so it is set here.
                val protocolInfo = m_gson.fromJson(jsonElement, ProtocolInfo::class.java)
                protocolInfo.name = key
                map.put(key, protocolInfo)
            }
            return map
        }
    }

    /**
     * Parse <profiles> JSON element.
     */
    internal class ProfilesDeserializer<T : Any>(private val m_gson: Gson) : JsonDeserializer<T> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): T {
            return readProfiles(json, typeOfT, context) as T
        }

        fun readProfiles(element: JsonElement, type: Type, context: JsonDeserializationContext): DeliveryMap {
            val obj = element.asJsonObject
            val profilesMap = DeliveryMap()
            // Profile names likewise come from the JSON keys.
            for ((key, jsonElement) in obj.entrySet()) {
                // The name comes from the field name, so it is set here.
                val delivery = m_gson.fromJson(jsonElement, Delivery::class.java)
                delivery.name = key
                profilesMap.put(key, delivery)
            }
            return profilesMap
        }
    }

    /**
     * Parse <settings> JSON element.
     */
    internal class SettingsDeserializer<T : Any>(private val m_gson: Gson) : JsonDeserializer<T> {
        override fun deserialize(element: JsonElement, type: Type, context: JsonDeserializationContext): T {
            return readSettings(element, type, context) as T
        }

        fun readSettings(element: JsonElement, type: Type, context: JsonDeserializationContext): Delivery {
            val obj = element.asJsonObject
            val delivery = Delivery()
            // The whole settings object is read as a map from delivery type to UrlInfo.
            delivery.deliveryTypes = m_gson.fromJson(obj, SettingsMapTypeToken().type)
            return delivery
        }

        /**
         * A TypeToken subclass keeps the generic Map type at runtime for Gson.
         */
        class SettingsMapTypeToken : TypeToken<Map<String, UrlInfo>>()
    }
}
