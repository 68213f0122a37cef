package org.welnovel.ui.Stories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Stories.recorder.StoryViewerLauncher;

/**
 * Lies over a profile's header and draws the stories ring around the avatar: one segment a story,
 * coloured while unseen, grey once seen. A tap on a ringed avatar opens the stories (the screen
 * says how, in loadStories) and onClosed follows when the viewer closes. The ring follows the
 * avatar: it moves, shrinks and hides with it.
 */
public abstract class ProfileStoriesView extends View {

    private final int currentAccount;
    private final long dialogId;
    private final View avatarContainer;
    private final View avatarImage;
    private final Paint seenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unseenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int[] location = new int[2];
    private final int[] avatarLocation = new int[2];

    private int count;
    private int unreadCount;
    private boolean pressed;

    public ProfileStoriesView(Context context, int currentAccount, long dialogId, View avatarContainer, View avatarImage, Object resourcesProvider) {
        super(context);
        this.currentAccount = currentAccount;
        this.dialogId = dialogId;
        this.avatarContainer = avatarContainer;
        this.avatarImage = avatarImage;
        for (Paint paint : new Paint[]{seenPaint, unseenPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(AndroidUtilities.dp(2));
        }
    }

    /** The viewer opened from this avatar was closed. */
    protected abstract void onClosed();

    /** Opens the stories; the provider tells the viewer where it opens from. */
    protected abstract void loadStories(StoryUtils.PlaceProvider openProvider);

    public void bindStories(StoriesModel.Group.StoryInfo info) {
        count = info != null ? info.count : 0;
        unreadCount = info != null ? info.unreadCount : 0;
        invalidate();
    }

    /** The stories the user's full info carries (null: none). */
    public void setStories(StoryPeerList.Types.Entry stories) {
        bindStories(stories == null ? null : MessagesController.getInstance(currentAccount).getStoriesController().getStoryInfo(dialogId));
    }

    /**
     * Where the header collapses to (between left and right of the action bar, centred on y). The
     * ring is drawn where the avatar is, wherever the header puts it, so a move only redraws it.
     */
    public void updatePosition(float left, float right, float y, boolean instant) {
        invalidate();
    }

    /** The point the header expands from; the ring follows the avatar, so it is redrawn. */
    public void setExpandCoords(float x, boolean animated, float y) {
        invalidate();
    }

    /**
     * 0 with the avatar in the header, 1 with the header expanded into the photo gallery. The
     * avatar is hidden while the gallery shows and the ring goes with it, so it is only redrawn.
     */
    public void setExpandProgress(float progress) {
        invalidate();
    }

    private boolean avatarRect(RectF out) {
        if (avatarImage == null || avatarContainer == null || avatarContainer.getVisibility() != VISIBLE || avatarImage.getWidth() == 0) {
            return false;
        }
        getLocationInWindow(location);
        avatarImage.getLocationInWindow(avatarLocation);
        float scaleX = avatarContainer.getScaleX();
        float scaleY = avatarContainer.getScaleY();
        float left = avatarLocation[0] - location[0];
        float top = avatarLocation[1] - location[1];
        out.set(left, top, left + avatarImage.getWidth() * scaleX, top + avatarImage.getHeight() * scaleY);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0 || !avatarRect(rect)) {
            return;
        }
        float inset = -AndroidUtilities.dp(3);
        rect.inset(inset, inset);
        int alpha = (int) (255 * avatarContainer.getAlpha());
        seenPaint.setColor(Theme.getColor("key_storySeenRing"));
        unseenPaint.setColor(Theme.getColor("key_storyUnseenRingGreen"));
        // Seen stories first, the unseen ones last (the newest), each its own arc with a gap.
        float gap = count > 1 ? 6 : 0;
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            Paint paint = i >= count - unreadCount ? unseenPaint : seenPaint;
            paint.setAlpha(alpha);
            canvas.drawArc(rect, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = count > 0 && avatarRect(rect) && rect.contains(event.getX(), event.getY());
            return pressed;
        }
        if (!pressed) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            pressed = false;
            if (avatarRect(rect) && rect.contains(event.getX(), event.getY())) {
                StoryViewerLauncher.getInstance(getContext() instanceof Activity ? (Activity) getContext() : null, currentAccount).setOnCloseAction(this::onClosed);
                loadStories(StoryUtils.placeProviderOf(null));
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        return true;
    }
}
