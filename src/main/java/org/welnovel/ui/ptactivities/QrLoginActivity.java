/*
 * Screen that lets the signed-in user approve or decline a login for another client whose QR code
 * was scanned. createView parses session_id and client_id from the scanned text, shows a loading
 * dialog and posts LoginInfoLoader to loginQueue to fetch the client's details. The confirm
 * button, the cancel button and the action bar back item then call requestLogin, with agree true
 * or false. Network work runs on loginQueue, results come back on the UI thread, and the cancelled
 * flag decides whether a toast appears.
 */
package org.welnovel.ui.ptactivities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.DispatchQueue;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedPreferencesUtilities;
import org.welnovel.messenger.UrlConfigObject;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.okhttp.builder.RequestBuilder3;
import org.welnovel.messenger.okhttp.callback.StringCallback;
import org.welnovel.messenger.ThirdPartyClientInfo;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.moment.UrlConfig;

public class QrLoginActivity extends BaseFragment implements View.OnClickListener {

    private String qrText;
    private TLRPC.User userInfo;
    private android.widget.TextView detailView;
    private android.widget.Button cancelButton;
    private android.widget.Button sureButton;
    private android.widget.ProgressBar loadingBar;
    private android.widget.TextView loadingDescription;


    /**
     * Package-private so LoginInfoLoader can send them; filled from the scanned JSON, and empty
     * when a key is missing.
     */
    String sessionId;
    String clientId;
    private static String qrCodeDir = "";

    /**
     * Written by LoginInfoCallback once the login-info reply is parsed.
     */
    ThirdPartyClientInfo loginInfo;
    private String qrContent;
    private AlertDialog2 loadingDialog;

    Context context;

    /**
     * Background thread that runs both the login-info fetch and the login request;
     * onFragmentDestroy stops it.
     */
    DispatchQueue loginQueue = new DispatchQueue("qrLogin");

    /**
     * Package-private views that LoginInfoCallback fills with the client's name, icon and
     * description.
     */
    ImageView headImage;
    TextView nameView;
    TextView descriptionView;
    /**
     * Set when the user declines, so that request's result shows no toast; the confirm button
     * resets it.
     */
    private boolean cancelled;

    /**
     * Sends the user's answer to the login endpoint on loginQueue; nonce goes as its text form.
     * Success shows a toast and closes the screen, while failure only removes the dialog, so the
     * user can try again.
     */
    private void requestLogin(final boolean agree, final boolean nonce) {

        // Without a session id from the QR text or a current user there is nothing to send, so
        // only the loading dialog is closed.
        if (TextUtils.isEmpty(sessionId) || userInfo == null) {
            FileLog.v("sessionId or userInfo is null");
            dismissLoading();
            return;
        }
        // The open_id is the client user id, encrypted by Utilities.encrypt and Base64-encoded.
        // Base64.DEFAULT ends its output with a newline, so a 16-byte result gives 24 characters
        // plus that newline, and keeping the first 24 drops it.
        String uid = ("" + getUserConfig().getClientUserId());
        String str = new String(Base64.encode(Utilities.encrypt(uid.getBytes(), "YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B"), Base64.DEFAULT));
        String openId = str.length() > 24 ? str.substring(0, 24) : str;
        loginQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                new RequestBuilder3().url(UrlConfig.getInstance().getQrcodeUrl() + "login")
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addParams("session_id", sessionId).addParams("open_id", openId)
                        .addParams("agree", "" + agree).addParams("nonce", "" + nonce).build().execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        if (e != null) {
                            FileLog.v("id:" + id + " openID: " + getUserConfig().getClientUserId() + " e:" + e);
                            // The dialog and the toast are handled on the UI thread; the toast is
                            // skipped after a decline, whose screen is already closing.
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    if (!cancelled) {
                                        Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {


                        FileLog.info("qrresponse: " + response + " id:" + id + " openID: " + getUserConfig().getClientUserId());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean gives false when the key is absent, so a reply without
                            // success counts as a failure.
                            boolean success = jsonObject.optBoolean("success");
                            if (success) {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        if (!cancelled) {
                                            Toast.makeText(context, R.string.SdkLoginSuccess, Toast.LENGTH_SHORT).show();
                                        }
                                        finishFragment();
                                    }
                                });
                            } else {
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        if (!cancelled) {
                                            Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // A reply that is not valid JSON lands here and is treated like a
                            // refused login.
                            FileLog.w("qrresponse", e);
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    if (!cancelled) {
                                        Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    }
                });

            }
        });
    }

    /**
     * Does nothing when no dialog is open; clearing the field makes the next showLoading build a
     * new dialog.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The quit is queued rather than run at once, so work posted before it, such as the
        // decline request sent on cancel, still runs before the looper stops.
        loginQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                loginQueue.quitLooper();
            }
        });
    }


    /**
     * Builds the static qrCodeDir from the stored web URL config and adds the slash only when the
     * base lacks one, so both forms give a single slash before inner/qrcode/. With no config, the
     * previous value is kept.
     */
    private void initQrCodeDir() {
        UrlConfigObject urlConfig = SharedPreferencesUtilities.Companion.getWebUrlConfig();
        if (urlConfig != null) {
            qrCodeDir = urlConfig.getPotatoAuthorize() + (UrlConfig.getInstance().endsWithSlash(urlConfig.getPotatoAuthorize()) ? "inner/qrcode/" : "/inner/qrcode/");
        }
    }

    /**
     * An open dialog is dismissed but the same instance is re-used, given a fresh message and
     * Cancel button, and shown again; a new one is made only after dismissLoading has cleared the
     * field.
     */
    private void showLoading() {
        AlertDialog2 oldDialog = loadingDialog;
        if (oldDialog != null) {
            oldDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog2(getParentActivity(), 0);
        }
        loadingDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        // This Cancel leaves the screen without sending any answer to the login endpoint.
        loadingDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, LocaleController.getString("Cancel", R.string.Cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                finishFragment();
            }
        });
        loadingDialog.show();
    }


    @Override
    public View createView(final Context context) {
        initQrCodeDir();
        // Kept for toasts and for LoginInfoCallback, which runs after this method returns.
        this.context = context;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("SdkLoginTitle", R.string.SdkLoginTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Item -1 sends a decline and closes the screen, the same as the cancel button.
                if (id == -1) {
                    cancelled = true;
                    requestLogin(false, false);
                    finishFragment();
                }
            }
        });

        View messageView = fragmentView = android.view.View.inflate(context, R.layout.activity_qr_auth, null);
        headImage = messageView.findViewById(R.id.head);
        nameView = (android.widget.TextView) messageView.findViewById(R.id.name);
        descriptionView = (android.widget.TextView) messageView.findViewById(R.id.description);
        sureButton = (android.widget.Button) messageView.findViewById(R.id.sure);
        cancelButton = (android.widget.Button) messageView.findViewById(R.id.cancleView);
        loadingBar = (android.widget.ProgressBar) messageView.findViewById(com.gen.mh.webapps.R.id.loading);
        loadingDescription = (android.widget.TextView) messageView.findViewById(R.id.loadingDescription);

        userInfo = getUserConfig().getCurrentUser();


        detailView = (android.widget.TextView) messageView.findViewById(R.id.desc_detail);


        // Shows the user's own name until the client's name arrives: username first, then first
        // name, then last name, then the fixed fallback.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.username)) {
                nameView.setText(userInfo.username);
            } else if (!TextUtils.isEmpty(userInfo.first_name)) {
                nameView.setText(userInfo.first_name);
            } else if (!TextUtils.isEmpty(userInfo.last_name)) {
                nameView.setText(userInfo.last_name);
            } else {
                nameView.setText("unknow");
            }
        }

        if (arguments != null) {
            // The scanned text is read as a JSON object; one holding both session_id and client_id
            // yields both ids. A missing key leaves that id empty, and an empty session id later
            // makes requestLogin stop early.
            qrText = arguments.getString("text");

        }
        boolean qrInvalid = false;
        if (!TextUtils.isEmpty(qrText)) {
            try {
                JSONObject jsonObject = new JSONObject(qrText);
                sessionId = jsonObject.optString("session_id");
                clientId = jsonObject.optString("client_id");
                // The client details are fetched only after the ids are set, since LoginInfoLoader
                // reads them from this screen.
                loginQueue.postRunnable(new LoginInfoLoader(this, context));

            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable text shows a failure toast and skips the loading dialog, leaving only
                // the buttons on screen.
                qrInvalid = true;
                Toast.makeText(context, R.string.SdkLoginFail, Toast.LENGTH_SHORT).show();
            }
        }


        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (!qrInvalid) {
            showLoading();
        }
        this.getNotificationCenter().postNotificationName(NotificationCenter.qrLoginScreenOpened);
        return fragmentView;
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Confirm clears any earlier cancel so that result toasts appear, shows the dialog
            // again and sends agree as true.
            case R.id.sure:
                cancelled = false;
                showLoading();
                requestLogin(true, false);
                break;
            case R.id.cancleView:
                // Decline sets cancelled before sending, so its result shows no toast, and then
                // closes the screen.
                cancelled = true;
                requestLogin(false, false);
                finishFragment();
                break;
        }
    }


}
