/*
 * Sends one RequestBuilder2 through OkHttpHelper's shared client and hands the outcome to a
 * StringCallback. execute builds the request when it is called, enqueues it, and moves every
 * result onto the UI thread with id 0.
 */
package org.welnovel.messenger.okhttp.request;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.okhttp.OkHttpHelper;
import org.welnovel.messenger.okhttp.builder.RequestBuilder2;
import org.welnovel.messenger.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** A built request, sent by execute; the callback gets the body text, or the failure. */
public class RequestCall {

    private final RequestBuilder2 builder;

    public RequestCall(RequestBuilder2 builder) {
        this.builder = builder;
    }

    public void execute(StringCallback callback) {
        // getInstance(null) uses the client already set without replacing it; the builder is read
        // now, so later changes to it do not affect this call.
        Call call = OkHttpHelper.getInstance(null).getClient().newCall(OkHttpHelper.buildRequest(builder).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported as an IOException naming the code, e.g. a 404
                    // gives request failed, code 404.
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("request failed, code " + response.code());
                        AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, 0));
                        return;
                    }
                    // The body is read here on the OkHttp thread because string() blocks; a
                    // missing body yields an empty string.
                    String body = response.body() != null ? response.body().string() : "";
                    AndroidUtilities.runOnUIThread(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    AndroidUtilities.runOnUIThread(() -> callback.onError(call, e, 0));
                } finally {
                    // Closing in finally releases the connection on every path, failed statuses
                    // included.
                    response.close();
                }
            }
        });
    }
}
