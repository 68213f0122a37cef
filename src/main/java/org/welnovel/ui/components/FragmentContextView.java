/*
 * Shows a 36dp bar, hidden at first, for either the playing audio message or the account's live
 * location sharing; the constructor's location flag picks which one. Attaching registers for four
 * playback and live-location notifications and checks the state at once. Every such notification,
 * whatever its id, and every close tap run checkVisibility again. That method refreshes the title
 * and icon. Only when the shown state flips does it switch visibility, set topPadding and report
 * the new offset through onTopChanged. Detaching removes the same four observers.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.LocationHelper;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The 36dp bar under a screen's action bar for what goes on beyond the screen: the audio being
 * played (title, play/pause) or, as the location bar, the live location being shared. It shows
 * itself while there is something to show; a screen with both bars links them, so each knows the
 * other ({@link #secondaryView}) when it lays out.
 */
public class FragmentContextView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /** How far the bar pushes the content under it down (0 when hidden). */
    protected float topPadding;
    /** The other bar of the screen, when it has two. */
    protected View secondaryView;

    /**
     * Supplies the account whose notification centre and location helper are used.
     */
    private final BaseFragment fragment;
    private final boolean isLocation;
    private final FrameLayout frameLayout;
    private final TextView titleTextView;
    private final ImageView playButton;
    private final ImageView closeButton;
    /**
     * The last state applied by checkVisibility; it starts false to match the GONE set in the
     * constructor.
     */
    private boolean visible;

    public FragmentContextView(Context context, BaseFragment parentFragment, boolean location) {
        super(context);
        fragment = parentFragment;
        isLocation = location;
        setTag(1);

        frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("inappPlayerBackground"));
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

        playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setColorFilter(Theme.getColor("inappPlayerPlayPause"));
        playButton.setImageResource(isLocation ? R.drawable.icon_location : R.drawable.ic_play);
        addView(playButton, LayoutHelper.createFrame(36, 36, Gravity.TOP | Gravity.LEFT));
        // Only the audio bar reacts to taps on its icon, handing the playing message back to
        // MediaController.playMessage; the location bar's icon has no click action.
        if (!isLocation) {
            playButton.setOnClickListener(v -> {
                MessageObject messageObject = MediaController.getInstance().getPlayingMessageObject();
                if (messageObject != null) {
                    MediaController.getInstance().playMessage(messageObject);
                }
            });
        }

        titleTextView = new TextView(context);
        titleTextView.setMaxLines(1);
        titleTextView.setLines(1);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleTextView.setTextColor(Theme.getColor("inappPlayerTitle"));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 36, Gravity.LEFT | Gravity.TOP, 35, 0, 36, 0));

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_close_white);
        closeButton.setColorFilter(Theme.getColor("inappPlayerClose"));
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(closeButton, LayoutHelper.createFrame(36, 36, Gravity.RIGHT | Gravity.TOP));
        // Location mode ends every live location sharing of the account, while audio mode stops
        // playback only if something is playing. Either way the bar re-checks right away instead
        // of waiting for a notification.
        closeButton.setOnClickListener(v -> {
            if (isLocation) {
                LocationHelper.getInstance(fragment.getCurrentAccount()).removeAllLocationSharings();
            } else {
                MessageObject messageObject = MediaController.getInstance().getPlayingMessageObject();
                if (messageObject != null) {
                    MediaController.getInstance().stopMediaPlayback();
                }
            }
            checkVisibility();
        });
        // Stays hidden until checkVisibility finds something to show after attach.
        setVisibility(GONE);
    }

    /**
     * Only this bar learns of the other; the other bar needs its own call to know this one.
     */
    public void setAdditionalContextView(FragmentContextView contextView) {
        secondaryView = contextView;
    }

    /** Called as the bar moves (top is its offset while it slides in or out). */
    public void onTopChanged(int top) {
    }

    public void setTopPadding(float value) {
        topPadding = value;
    }

    public float getTopPadding() {
        return topPadding;
    }

    private void checkVisibility() {
        boolean show;
        if (isLocation) {
            show = LocationHelper.getInstance(fragment.getCurrentAccount()).isSharingLocation();
            // The location title is fixed text, set on each check whether the bar is shown or not.
            titleTextView.setText(LocaleController.getString("MyLocation", R.string.MyLocation));
        } else {
            MessageObject messageObject = MediaController.getInstance().getPlayingMessageObject();
            show = messageObject != null;
            if (show) {
                String author = messageObject.getMusicAuthor();
                // Shows "author - title", or just the title when the author is empty; the icon is
                // ic_play while paused and record_stop otherwise.
                titleTextView.setText(TextUtils.isEmpty(author) ? messageObject.getMusicTitle() : author + " - " + messageObject.getMusicTitle());
                playButton.setImageResource(MediaController.getInstance().isMessagePaused() ? R.drawable.ic_play : R.drawable.record_stop);
            }
        }
        // Acting only on a change keeps the padding and onTopChanged from firing on every
        // notification. Showing sets topPadding to 36dp and reports offset 0; hiding sets 0 and
        // reports -36dp, the bar's height above its place.
        if (show != visible) {
            visible = show;
            setVisibility(show ? VISIBLE : GONE);
            setTopPadding(show ? AndroidUtilities.dp(36) : 0);
            onTopChanged(show ? 0 : -AndroidUtilities.dp(36));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The account is read at attach time; detach reads it again to remove the same observers.
        int account = fragment.getCurrentAccount();
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.messagePlayingDidStart);
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.messagePlayingDidReset);
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.liveLocationsChanged);
        // Picks up any state that changed while the bar was detached.
        checkVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        int account = fragment.getCurrentAccount();
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.messagePlayingDidStart);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.messagePlayingDidReset);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.liveLocationsChanged);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any of the four ids, even one about the other mode, leads to the same full re-check; the
        // args are not read.
        checkVisibility();
    }
}
