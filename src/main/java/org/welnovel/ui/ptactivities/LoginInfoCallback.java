/*
 * Handles the reply to the login-info request started by LoginInfoLoader and writes straight into
 * the QrLoginActivity it reaches through the loader. A reply with code 0 fills the screen with the
 * requesting client's name, icon and description. A network error, a reply that yields no object,
 * or any other code shows a failure toast, removes the loading dialog and closes the screen.
 */
package org.welnovel.ui.ptactivities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gen.mh.webapp_extensions.fragments.JsonParser2;

import okhttp3.Call;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.ThirdPartyClientInfo;
import org.welnovel.messenger.okhttp.callback.StringCallback;
import org.welnovel.messenger.web.R;

class LoginInfoCallback extends StringCallback {

    /**
     * Gives access to both the screen being filled and the Context that Glide loads the icon with.
     */
    private final LoginInfoLoader loader;

    LoginInfoCallback(final LoginInfoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (e != null) {
            Log.e("QrLogin", e.toString());
            FileLog.v("id:" + id + " openID: " + loader.qrLoginActivity.getUserConfig().getClientUserId() + " e:" + e);
        }
        loader.qrLoginActivity.dismissLoading();
        loader.qrLoginActivity.finishFragment();
        Toast.makeText(loader.qrLoginActivity.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response, int id) {
        FileLog.info("qrresponse: " + response + " id:" + id + " openID: " + loader.qrLoginActivity.getUserConfig().getClientUserId());
        // The parsed object is stored on the screen before it is checked, so loginInfo keeps a
        // failed reply too; the outer else covers a null result from JsonParser2.
        loader.qrLoginActivity.loginInfo = JsonParser2.fromJson(response, ThirdPartyClientInfo.class);
        loader.qrLoginActivity.dismissLoading();
        if (loader.qrLoginActivity.loginInfo != null) {
            // Only code 0 counts as success; the client name replaces the user's own name that
            // createView put in nameView and is also formatted into the SdkDesc text.
            if (loader.qrLoginActivity.loginInfo.getCode() == 0) {
                loader.qrLoginActivity.nameView.setText(loader.qrLoginActivity.loginInfo.getData().getClient_name());
                Glide.with((Context) loader.context).asBitmap().load(loader.qrLoginActivity.loginInfo.getData().getClient_icon()).into(loader.qrLoginActivity.headImage);
                loader.qrLoginActivity.descriptionView.setText(String.format(LocaleController.getString("SdkDesc", R.string.SdkDesc), loader.qrLoginActivity.loginInfo.getData().getClient_name()));
            } else {
                Toast.makeText(loader.qrLoginActivity.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                loader.qrLoginActivity.dismissLoading();
                loader.qrLoginActivity.finishFragment();
            }
        } else {
            Toast.makeText(loader.qrLoginActivity.context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
            loader.qrLoginActivity.dismissLoading();
            loader.qrLoginActivity.finishFragment();
        }
    }

}
