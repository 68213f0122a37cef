package org.welnovel.messenger.okhttp;

import java.util.LinkedHashMap;

/** A request's parameters, sent in their order as a form body or as the query. */
public class RequestParams extends LinkedHashMap<String, Object> {
}
