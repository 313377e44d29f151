/*
 * Fetches playable URLs for a clip from the VAS 3.0 service in two chained asynchronous calls.
 * getprotocols is signed with a SHA-1 over the credentials and clip id. Its reply yields every
 * offered protocol:DRM pair, which are hashed together with the returned server token and sent to
 * geturls. A non-successful HTTP reply goes to handleError, a transport failure to
 * callback.onFailure and a selection error to callback.onError. The Gson from createGson carries
 * the deserializers that turn keyed JSON objects into Protocols, Urls and Delivery values.
 */
package com.velririx.mdsclient.vas30;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.text.StringsKt;

import com.velririx.video.MdsException;
import com.velririx.mdsclient.BaseMdsClient;
import com.velririx.mdsclient.MdsCallback;
import com.velririx.mdsclient.MdsUtils;
import com.velririx.mdsclient.api.protocols.ProtocolInfo;
import com.velririx.mdsclient.vas30.model.protocols.Protocols;
import com.velririx.mdsclient.vas30.model.protocols.ProtocolsRequest;
import com.velririx.mdsclient.vas30.model.protocols.ProtocolsResponse;
import com.velririx.mdsclient.api.urls.Delivery;
import com.velririx.mdsclient.vas30.model.urls.Urls;
import com.velririx.mdsclient.vas30.model.urls.UrlsRequest;
import com.velririx.mdsclient.vas30.model.urls.Vas30Source;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of client for VAS 3.0 specific methods and parsers
 */
public final class Vas30Client extends BaseMdsClient<Vas30Source> {

    /**
     * Fixed at construction and concatenated without separators into both signatures, in the order
     * key, clip id, vector, token.
     */
    private final String accessToken;
    private final String clientName;
    private final String encryptionKey;
    private final String initializingVector;

    private final MdsApi api;

    public Vas30Client(String baseUrl, String accessToken, String clientName, String encryptionKey,
                       String initializingVector) {
        super(baseUrl);

        this.accessToken = accessToken;
        this.clientName = clientName;
        this.encryptionKey = encryptionKey;
        this.initializingVector = initializingVector;

        // api is created from the inherited retrofit instance only after super(baseUrl) has
        // returned.
        api = retrofit.create(MdsApi.class);
    }

    /**
     * Starts the chain with ProtocolSelector, so every protocol and DRM pair the server offers is
     * requested.
     */
    public void requestSource(String clipId, MdsCallback<Vas30Source> callback) {
        requestProtocols(clipId, callback, new ProtocolSelector(this));
    }

    private void requestProtocols(final String clipId, final MdsCallback<Vas30Source> callback,
                                  final KFunction<String> selectProtocols) {
        // This first signature cannot include the server token, which only arrives in this call's
        // reply.
        ProtocolsRequest requestParams = new ProtocolsRequest(accessToken, sha1Hash(clipId), clipId);
        api.getProtocols(MdsUtils.toMap(requestParams)).enqueue(new Callback<ProtocolsResponse>() {

            @Override
            public void onResponse(Call<ProtocolsResponse> call, Response<ProtocolsResponse> response) {
                if (!response.isSuccessful()) {
                    Vas30Client.this.handleError(response, callback);
                } else {
                    ProtocolsResponse protocolsResponse = response.body();
                    String serverToken = protocolsResponse.getServerToken();
                    Protocols protocols = protocolsResponse.getProtocols();
                    String selectedProtocols;
                    try {
                        // An MdsException from the selector, such as one raised for an empty
                        // protocol map, ends the chain through onError before any geturls call.
                        selectedProtocols = ((Function1<Protocols, String>) selectProtocols).invoke(protocols);
                    } catch (MdsException e) {
                        callback.onError(e);
                        return;
                    }
                    // Commas are stripped only for the hash: for the selection "a:x,b:y" the hash
                    // input ends in "a:xb:y", while UrlsRequest still carries "a:x,b:y".
                    String selectedProtocols2 = StringsKt.replace(selectedProtocols, ",", "", false);

                    // Build a parameter object for geturls request
                    String sha1 = MdsUtils.sha1(encryptionKey + clipId + initializingVector + accessToken +
                                serverToken + selectedProtocols2);
                    UrlsRequest mdsModel = new UrlsRequest(accessToken, clipId, sha1, serverToken, selectedProtocols);

                    // Kept from the protocols reply and stamped onto the geturls result in
                    // fetchUrls.
                    String lifeCycleId = protocolsResponse.getLifecycleId();
                    fetchUrls(mdsModel, lifeCycleId, callback);
                }
            }

            @Override
            public void onFailure(Call<ProtocolsResponse> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    private String sha1Hash(String clipId) {
        String sha1 = MdsUtils.sha1(encryptionKey + clipId + initializingVector + accessToken);
        return sha1;
    }

    /**
     * Three Gson instances are layered. A plain one parses UrlInfo maps inside
     * AdaptiveStreamTypeDeserializer. A second one adds the Delivery adapter and is used by the
     * Protocols and Urls deserializers. The returned one registers those two, so each nesting
     * level is read by an instance that holds the adapter for the level below.
     */
    @Override
    protected Gson createGson() {
        Gson gsonInner = new Gson();
        Gson gsonOuter = new GsonBuilder().registerTypeAdapter(Delivery.class,
                new AdaptiveStreamTypeDeserializer(gsonInner)).create();
        return new GsonBuilder().registerTypeAdapter(Protocols.class,
                new ProtocolsDeserializer(gsonOuter)).registerTypeAdapter(Urls.class,
                new UrlsDeserializer(gsonOuter)).create();
    }

    /**
     * Joins every protocol with each of its DRM types as name:drm in map iteration order. For
     * example, a with [x, y] and b with [z] builds "a:x,a:y,b:z," and, after the trailing comma is
     * removed, "a:x,a:y,b:z". A protocol with an empty DRM list adds nothing.
     */
    private String selectAllProtocols(Protocols protocols) throws MdsException {
        Map<String, ProtocolInfo> protocolsMap = protocols.getProtocolsMap();
        if (protocolsMap.isEmpty()) {
            throw new MdsException(-6003);
        }
        Ref.ObjectRef<String> selectedProtocols = new Ref.ObjectRef<>();
        selectedProtocols.element = "";
        for (Map.Entry<String, ProtocolInfo> entry : protocolsMap.entrySet()) {
            String protocolName = entry.getKey();
            List<String> drms = entry.getValue().getDrm();
            for (String drmType : drms) {
                selectedProtocols.element += protocolName + ':' + drmType + ',';
            }
        }

        // Remove extra comma at the end
        selectedProtocols.element = StringsKt.removeSuffix(selectedProtocols.element, ",");
        return selectedProtocols.element;
    }

    private void fetchUrls(UrlsRequest mdsModel, final String lifeCycleId,
                           final MdsCallback<Vas30Source> callback) {
        api.getUrls(MdsUtils.toMap(mdsModel)).enqueue(new Callback<Vas30Source>() {
            @Override
            public void onResponse(Call<Vas30Source> call, Response<Vas30Source> response) {
                if (response.isSuccessful()) {
                    Vas30Source source = response.body();
                    // The geturls reply has no lifecycle id of its own, so the one from
                    // getprotocols is set before onSuccess.
                    source.setLifecycleId(lifeCycleId);
                    callback.onSuccess(source);
                } else {
                    Vas30Client.this.handleError(response, callback);
                }
            }

            @Override
            public void onFailure(Call<Vas30Source> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Function reference to selectAllProtocols of a Vas30Client
     */
    private final class ProtocolSelector extends FunctionReference implements Function1 {

        /**
         * Casts the bound receiver back to Vas30Client and the argument to Protocols; an exception
         * from selectAllProtocols propagates to the catch in requestProtocols.
         */
        @Override
        public final Object invoke(Object p1) {
            return ((Vas30Client) this.receiver).selectAllProtocols((Protocols) p1);
        }

        /**
         * Arity 1 with the client as bound receiver; getOwner, getName and getSignature describe
         * selectAllProtocols for Kotlin reflection.
         */
        ProtocolSelector(Vas30Client client) {
            super(1, client);
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(Vas30Client.class);
        }

        @Override
        public final String getName() {
            return "selectAllProtocols";
        }

        @Override
        public final String getSignature() {
            return "selectAllProtocols(Lcom/velririx/mdsclient/vas30/model/protocols/Protocols;)Ljava/lang/String;";
        }
    }
}
