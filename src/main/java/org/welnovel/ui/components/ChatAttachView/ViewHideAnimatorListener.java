/*
 * Finishes a flash-button swap: it clears the popup's flashSwapping lock so flash clicks work
 * again, and hides the button that slid out.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewHideAnimatorListener extends AnimatorListenerAdapter {

    final View currentImage;
    final ChatCameraPopup popup;

    ViewHideAnimatorListener(final ChatCameraPopup popup, final View currentImage) {
        super();
        this.popup = popup;
        this.currentImage = currentImage;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        popup.flashSwapping = false;
        currentImage.setVisibility(View.INVISIBLE);
    }
}
