package org.welnovel.messenger.okhttp;

import java.util.LinkedHashMap;

/** A request's headers, by name. */
public class RequestHeaders extends LinkedHashMap<String, String> {
}
