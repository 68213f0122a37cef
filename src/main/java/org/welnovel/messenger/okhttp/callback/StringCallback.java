package org.welnovel.messenger.okhttp.callback;

import okhttp3.Call;

/** The answer of a {@link org.welnovel.messenger.okhttp.request.RequestCall}, on the UI thread. */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
