/*
 * Gives typed access to the top notice layout: a FrameLayout root that also serves as
 * loginNoticeView, holding a LinearLayout background and a notice TextView. bind looks up the two
 * children by id and throws with the resource name of the first one missing. inflate never
 * attaches during inflation and adds the view to the parent only when asked.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class HmsGameTopAsyncLoginBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout loginNoticeView;

    @NonNull
    public final LinearLayout topNoticeBg;

    @NonNull
    public final TextView topNoticeText;

    private HmsGameTopAsyncLoginBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout loginNoticeView, @NonNull LinearLayout topNoticeBg,
            @NonNull TextView topNoticeText) {
        this.rootView = rootView;
        this.loginNoticeView = loginNoticeView;
        this.topNoticeBg = topNoticeBg;
        this.topNoticeText = topNoticeText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HmsGameTopAsyncLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root gets no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HmsGameTopAsyncLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so the returned binding wraps the layout's own root. Passing
        // true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.hms_game_top_async_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HmsGameTopAsyncLoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Taken from the root without a lookup, so it cannot be missing. The cast throws
            // ClassCastException if the root is not a FrameLayout.
            FrameLayout loginNoticeView = (FrameLayout) rootView;

            // id is set before each lookup, so after a break it names the view that was not found.
            id = R.id.top_notice_bg;
            LinearLayout topNoticeBg = ViewBindings.findChildViewById(rootView, id);
            if (topNoticeBg == null) {
                break missingId;
            }

            id = R.id.top_notice_text;
            TextView topNoticeText = ViewBindings.findChildViewById(rootView, id);
            if (topNoticeText == null) {
                break missingId;
            }

            return new HmsGameTopAsyncLoginBinding((FrameLayout) rootView, loginNoticeView,
                    topNoticeBg, topNoticeText);
        }
        // Converts that id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
