/*
 * Shows a secret chat's encryption key picture in a square image view centred on a white
 * background. The chat id comes from the "chat_id" argument. The encrypted chat is looked up
 * through the messages controller and handed to an EncryptionKeyDrawable, which does the drawing.
 * The back button closes the screen.
 */
package org.welnovel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.EncryptionKeyDrawable;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The encryption key of a secret chat (arguments: chat_id, the encrypted chat's id), shown large as
 * the picture both sides compare.
 */
public class SecretChatKeyActivity extends BaseFragment {

    public SecretChatKeyActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("EncryptionKey", R.string.EncryptionKey));
        actionBar.applyDefaultStyle();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        EncryptionKeyDrawable drawable = new EncryptionKeyDrawable();
        // Bundle.getInt returns 0 when "chat_id" is absent, so the lookup then uses id 0.
        drawable.setChat(getMessagesController().getEncryptedChat(getArguments().getInt("chat_id")));
        ImageView keyView = new ImageView(context);
        // FIT_CENTER scales the drawable to fit the 240 by 240 box while keeping its aspect ratio.
        keyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        keyView.setImageDrawable(drawable);
        frameLayout.addView(keyView, LayoutHelper.createFrame(240, 240, Gravity.CENTER));
        fragmentView = frameLayout;
        return fragmentView;
    }
}
