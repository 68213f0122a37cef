/*
 * Holds one process-wide OkHttpClient and turns a RequestBuilder2 into an OkHttp Request.Builder.
 * getInstance creates the holder on the first call, using a default client when given null, and
 * swaps in any non-null client passed later; setClient is that swap. buildRequest picks the
 * request form: POST sends a form body, and any other method becomes a GET with the parameters in
 * the query. Both forms carry the builder's headers.
 */
package org.welnovel.messenger.okhttp;

import org.welnovel.messenger.okhttp.builder.RequestBuilder2;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttp client (ApplicationLoader sets it with its timeouts) and the requests made
 * from a {@link RequestBuilder2}: GET puts the parameters in the query, POST sends them as a form.
 */
public class OkHttpHelper {

    private static volatile OkHttpHelper instance;

    private OkHttpClient client;

    private OkHttpHelper(OkHttpClient client) {
        // A null argument falls back to a default OkHttpClient, so getClient never returns null.
        this.client = client != null ? client : new OkHttpClient();
    }

    /** The helper; a client given here replaces the one in use. */
    public static OkHttpHelper getInstance(OkHttpClient client) {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper(client);
                    // The call that creates the holder returns here, so its client is not assigned
                    // a second time.
                    return instance;
                }
            }
        }
        // Later calls replace the client only when one is given; getInstance(null) just reads the
        // current one.
        if (client != null) {
            instance.client = client;
        }
        return instance;
    }

    public static void setClient(OkHttpClient client) {
        getInstance(client);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * Each map entry becomes one header; the map holds one value per name, so a repeated header
     * cannot be expressed here.
     */
    private static Request.Builder headers(RequestBuilder2 builder) {
        Request.Builder request = new Request.Builder();
        if (builder.headers != null) {
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        return request;
    }

    public static Request.Builder buildGetRequest(RequestBuilder2 builder) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL. Parameters are appended
        // after any query the URL already has, e.g. a URL ending ?a=1 with params {b=2} ends
        // ?a=1&b=2, and a null value is sent as the text null.
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
        if (builder.params != null) {
            for (Map.Entry<String, Object> param : builder.params.entrySet()) {
                url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return headers(builder).url(url.build()).get();
    }

    public static Request.Builder buildRequest(RequestBuilder2 builder) {
        // Any method other than POST, null included, becomes a GET.
        if (builder.method != HttpMethod.POST) {
            return buildGetRequest(builder);
        }
        FormBody.Builder body = new FormBody.Builder();
        if (builder.params != null) {
            for (Map.Entry<String, Object> param : builder.params.entrySet()) {
                body.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return headers(builder).url(builder.url).post(body.build());
    }

    public static Request.Builder createRequest(RequestBuilder2 builder) {
        return buildRequest(builder);
    }
}
