package org.welnovel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.FloatingView;

import java.util.List;

/**
 * The floating avatar service, started with a user's id, puts that user's avatar in a
 * window over the others (with its close panel's windows, hidden).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingAvatarServiceTest {

    @Test
    public void startedWithAUserShowsTheirAvatarWindow() {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = 4242;
        user.first_name = "Bob";
        MessagesController.getInstance(0).putUser(user, true);
        Bundle args = new Bundle();
        args.putInt("currentAccount", 0);
        args.putInt("user_id", 4242);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingAvatarService.class).putExtra("args", args);
        Robolectric.buildService(FloatingAvatarService.class, intent).create().startCommand(0, 1);

        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        assertEquals(3, windows.size());
        View avatar = windows.get(2);
        assertTrue(avatar instanceof FloatingView && ((ViewGroup) avatar).getChildAt(0) instanceof BackupImageView);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertEquals(View.INVISIBLE, windows.get(0).getVisibility());
    }
}
