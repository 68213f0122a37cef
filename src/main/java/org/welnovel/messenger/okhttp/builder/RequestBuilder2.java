/*
 * A mutable holder for one request's method, URL, parameters and headers, which OkHttpHelper reads
 * field by field. The chainable setters return this, and the set-prefixed forms are void aliases
 * of them.
 */
package org.welnovel.messenger.okhttp.builder;

import org.welnovel.messenger.okhttp.HttpMethod;
import org.welnovel.messenger.okhttp.RequestHeaders;
import org.welnovel.messenger.okhttp.RequestParams;

/** What one request is made of; {@link org.welnovel.messenger.okhttp.OkHttpHelper} builds it. */
public class RequestBuilder2 {

    /**
     * Defaults to GET with empty maps; params or headers set to null are skipped by OkHttpHelper,
     * while url must be set before a request is built.
     */
    public HttpMethod method = HttpMethod.GET;
    public String url;
    public RequestParams params = new RequestParams();
    public RequestHeaders headers = new RequestHeaders();

    public RequestBuilder2 method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public void setMethod(HttpMethod method) {
        method(method);
    }

    public RequestBuilder2 url(String url) {
        this.url = url;
        return this;
    }

    public void setUrl(String url) {
        url(url);
    }

    public RequestBuilder2 params(RequestParams params) {
        this.params = params;
        return this;
    }

    public void setParams(RequestParams params) {
        params(params);
    }

    public RequestBuilder2 headers(RequestHeaders headers) {
        this.headers = headers;
        return this;
    }
}
