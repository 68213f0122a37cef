/*
 * Request kinds: OkHttpHelper sends POST as a form, everything else as GET.
 */
package org.welnovel.messenger.okhttp;

public enum HttpMethod {
    GET,
    POST
}
