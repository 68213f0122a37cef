/*
 * Keeps one animated badge drawable for a view and shows a verified mark on it for a verified user
 * or chat, clearing it otherwise. The owning view forwards attach and detach to the badge. setPeer
 * sorts an object into a user or a chat and delegates to updateVerified, and both return the same
 * badge instance.
 */
package org.welnovel.ui.components;

import android.graphics.drawable.Drawable;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.Theme;

public class VerifiedBadgeHolder {

    /**
     * Sized at 18 dp and returned from every update, so callers can hold one reference.
     */
    private final AnimatedDrawables.BadgeDrawable badge;

    public VerifiedBadgeHolder(View view) {
        badge = new AnimatedDrawables.BadgeDrawable(view, AndroidUtilities.dp(18.0F));
    }

    public Drawable getBadge() {
        return badge;
    }

    public void attach() {
        badge.attach();
    }

    public void detach() {
        badge.detach();
    }

    /**
     * Built on the first verified peer and shared by the chat and user branches afterwards.
     */
    private Drawable placeholderDrawable;
    public Drawable setPeer(TlObject peer, int colorFilter, boolean animated) {
        if (peer instanceof TLRPC.User) {
            return updateVerified((TLRPC.User) peer, null, colorFilter, animated);
        } else if (peer instanceof TLRPC.Chat) {
            return updateVerified(null, (TLRPC.Chat) peer, colorFilter, animated);
        } else {
            // Any other object, including null, clears the badge.
            return updateVerified(null, null, colorFilter, animated);
        }
    }
    public Drawable updateVerified(TLRPC.User user, TLRPC.Chat chat, int colorFilter, boolean animated) {
        // The chat is checked first; the user's flag only decides when the chat is absent or not
        // verified.
        if (chat != null && chat.verified) {
            if (placeholderDrawable == null) {
                placeholderDrawable = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
            }
            badge.set(placeholderDrawable, animated);
            badge.setColor(null);
            return badge;
        } else if (user != null && user.verified) {
            if (placeholderDrawable == null) {
                placeholderDrawable = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
            }
            badge.set(placeholderDrawable, animated);
            // The tint is reset to null in every branch.
            badge.setColor(null);
        } else {
            // A null drawable removes the mark, with animation if requested.
            badge.set(null, animated);
            badge.setColor(null);
        }
        return badge;
    }
}
