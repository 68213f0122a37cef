/*
 * Fetches details of the client that is asking for a QR login. QrLoginActivity posts it onto its
 * loginQueue, and it sends the session and client ids parsed from the scanned code to the
 * get_login_info endpoint, handing the reply to LoginInfoCallback.
 */
package org.welnovel.ui.ptactivities;

import android.content.Context;
import android.util.Log;

import org.welnovel.messenger.okhttp.builder.RequestBuilder3;
import org.welnovel.messenger.okhttp.request.RequestCall;
import org.welnovel.ui.moment.UrlConfig;

class LoginInfoLoader implements Runnable {
    final QrLoginActivity qrLoginActivity;
    final Context context;

    LoginInfoLoader(final QrLoginActivity qrLoginActivity, final Context context) {
        this.qrLoginActivity = qrLoginActivity;
        this.context = context;
    }

    @Override
    public void run() {
        Log.d("QrLogin", "Url:" + UrlConfig.getInstance().getQrcodeUrl() + "get_login_info");
        RequestCall requestCall = new RequestBuilder3().url(UrlConfig.getInstance().getQrcodeUrl() + "get_login_info")
                .addParams("session_id", qrLoginActivity.sessionId).addParams("client_id", qrLoginActivity.clientId).build();
        Log.d("QrLogin", "clientId:" + qrLoginActivity.clientId);
        // The callback gets this loader so it can reach both the screen and the context.
        requestCall.execute(new LoginInfoCallback(this));
    }
}
