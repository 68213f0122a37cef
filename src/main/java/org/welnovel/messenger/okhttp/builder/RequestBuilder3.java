package org.welnovel.messenger.okhttp.builder;

import org.welnovel.messenger.okhttp.HttpMethod;
import org.welnovel.messenger.okhttp.request.RequestCall;

/** A form POST written as a chain: url, headers and parameters, then build() and execute. */
public class RequestBuilder3 {

    private final RequestBuilder2 builder = new RequestBuilder2().method(HttpMethod.POST);

    public RequestBuilder3 url(String url) {
        builder.url(url);
        return this;
    }

    public RequestBuilder3 addHeader(String name, String value) {
        builder.headers.put(name, value);
        return this;
    }

    public RequestBuilder3 addParams(String name, String value) {
        builder.params.put(name, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(builder);
    }
}
