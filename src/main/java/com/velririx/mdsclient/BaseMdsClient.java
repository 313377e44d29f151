/*
 * Builds one Retrofit instance for a base URL, using the Gson from the subclass's createGson and
 * an OkHttp client that logs full request and response bodies. It also turns a failed response's
 * error body into an MdsException for an MdsCallback. Subclasses reach the endpoints through the
 * protected retrofit field and pass unsuccessful responses to handleError.
 */
package com.velririx.mdsclient;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.velririx.video.MdsException;
import com.velririx.video.MdsModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseMdsClient<T extends MdsModel> {

    private static final String TAG = "BaseMdsClient";

    private OkHttpClient httpClient;
    protected final Retrofit retrofit;
    private final Converter<ResponseBody, ErrorResponse> errorConverter;

    /**
     * createGson and createHttpClient are called from here, before any subclass constructor body
     * has run, so overrides must not depend on subclass fields.
     */
    protected BaseMdsClient(String baseUrl) {
        final Gson gson = createGson();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Error bodies are parsed by the same Gson converter as successful bodies.
        errorConverter = retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
    }

    protected OkHttpClient createHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);

        httpClient = builder.build();
        return httpClient;
    }

    protected abstract Gson createGson();

    /**
     * If the body converts to null, the method returns with no callback and no log. An unreadable
     * body reports code -6008, and a body without an error object reports -6009. Otherwise the
     * server's code, parsed as an int, and its title are passed on, and the HTTP status is logged.
     */
    protected void handleError(final Response<?> response, final MdsCallback<?> callback) {
        final ErrorResponse errorResponse;
        try {
            errorResponse = errorConverter.convert(response.errorBody());

            if (errorResponse == null) {
                return;
            }
        } catch (IOException e) {
            Log.e(TAG, "", e);
            final MdsException mdsException = new MdsException(-6008);
            callback.onError(mdsException);
            return;
        }

        final MdsException mdsException;
        if (errorResponse.error != null) {
            mdsException = new MdsException(Integer.parseInt(errorResponse.error.code), errorResponse.error.title);
            callback.onError(mdsException);
        } else {
            mdsException = new MdsException(-6009);
            callback.onError(mdsException);
        }

        Log.e(TAG, "HTTP status code: " + response.code(), mdsException);
    }


}
