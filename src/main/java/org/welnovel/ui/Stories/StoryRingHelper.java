package org.welnovel.ui.Stories;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AppContextHolder;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.PressEffect;

/**
 * Draws a peer's avatar with the ring that says the peer has stories (coloured while one is
 * unseen, grey once all are seen, red for a failed upload), and turns a tap on that avatar into
 * opening the stories or the chat.
 */
public final class StoryRingHelper {

    private static Paint seenPaint;
    private static Paint unseenPaint;
    private static Paint errorPaint;
    private static int unseenColor1;
    private static int unseenColor2;

    private StoryRingHelper() {
    }

    /** A load that can be called off before it finishes. */
    public interface Cancellable {
        void cancel();
    }

    /** Where a cell's avatar is and what a tap on it does. */
    public static class StoryRing {
        public final RectF avatarRect = new RectF();
        private final boolean drawSegments;
        private long dialogId;
        private boolean pressed;

        public StoryRing(boolean drawSegments, Object resourcesProvider) {
            this.drawSegments = drawSegments;
        }

        /** The avatar went down under a touch. */
        public void onAvatarPressed() {
        }

        /** The avatar of a peer with stories was tapped. */
        public void openStories(long dialogId, Runnable onDone) {
        }

        /** The avatar of a peer without stories was tapped. */
        public void openChat(long dialogId, Runnable onDone) {
        }

        /** Takes the touches on the avatar; true while it does. */
        public boolean checkOnTouchEvent(MotionEvent event, View view) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = avatarRect.contains(event.getX(), event.getY())
                        && MessagesController.getInstance(UserConfig.selectedAccount).getStoriesController().hasStories(dialogId);
                if (pressed) {
                    onAvatarPressed();
                }
            } else if (action == MotionEvent.ACTION_UP && pressed) {
                pressed = false;
                if (avatarRect.contains(event.getX(), event.getY())) {
                    openStories(dialogId, null);
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            return pressed;
        }
    }

    /** How a story cell draws its ring this frame. */
    public static class RingState {
        public final RectF bounds = new RectF();
        public boolean isPreview;
        public boolean visible;
        public boolean animating;
        public boolean reverse;
        public boolean isFirst;
        public boolean isLast;
        public float alpha = 1f;
        public float progress;
        /** The degrees cut out of the ring where the next cell overlaps it. */
        public float arcAngle;
        /** 0: unseen stories, 2: all seen. */
        public int readState;
        public long pressAnim;
        public float wasSelected;
        public PressEffect pressEffect;

        public RingState(boolean isPreview, Object resourcesProvider) {
            this.isPreview = isPreview;
        }

        public float getScale() {
            return pressEffect == null ? 1f : pressEffect.getScale();
        }

        /** A detached cell forgets its press. */
        public void recycle() {
            if (pressEffect != null) {
                pressEffect.setPressed(false);
            }
            pressAnim = 0;
            wasSelected = 0;
        }
    }

    /** The avatar with its ring: inside the ring when the peer has stories, whole otherwise. */
    public static void drawRing(long dialogId, Canvas canvas, ImageReceiver avatarImage, StoryRing params) {
        params.dialogId = dialogId;
        // The callers keep avatarRect where the avatar is; the image is drawn there.
        avatarImage.setImageCoords(params.avatarRect);
        StoriesController controller = MessagesController.getInstance(UserConfig.selectedAccount).getStoriesController();
        if (!controller.hasStories(dialogId)) {
            avatarImage.draw(canvas);
            return;
        }
        float cx = avatarImage.getCenterX();
        float cy = avatarImage.getCenterY();
        float radius = avatarImage.getImageWidth() / 2f;
        Paint paint = controller.hasUnreadStories(dialogId) ? getUnseenPaint(avatarImage, true) : getSeenPaint(avatarImage);
        paint.setStrokeWidth(AndroidUtilities.dp(params.drawSegments ? 2 : 1.5f));
        canvas.drawCircle(cx, cy, radius - paint.getStrokeWidth() / 2, paint);
        drawInside(canvas, avatarImage, cx, cy, radius, AndroidUtilities.dp(3));
    }

    /** A story cell's avatar with its ring as the state says (cut where the next cell overlaps). */
    public static void drawAvatarWithStory(long dialogId, Canvas canvas, ImageReceiver avatarImage, boolean hasStories, RingState state) {
        float scale = state.getScale();
        canvas.save();
        canvas.scale(scale, scale, state.bounds.centerX(), state.bounds.centerY());
        avatarImage.setImageCoords(state.bounds);
        if (!hasStories || !state.visible) {
            avatarImage.draw(canvas);
            canvas.restore();
            return;
        }
        StoriesController controller = MessagesController.getInstance(UserConfig.selectedAccount).getStoriesController();
        state.readState = controller.hasUnreadStories(dialogId) ? 0 : 2;
        Paint paint = state.readState == 2 ? getSeenPaint(avatarImage) : getUnseenPaint(avatarImage, true);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setAlpha((int) (255 * state.alpha));
        AndroidUtilities.rectTmp.set(state.bounds);
        AndroidUtilities.rectTmp.inset(-AndroidUtilities.dp(3), -AndroidUtilities.dp(3));
        // The gap is centred on the right, where the next cell lies.
        float gap = state.isLast ? 0 : state.arcAngle;
        canvas.drawArc(AndroidUtilities.rectTmp, gap / 2, 360 - gap, false, paint);
        paint.setAlpha(255);
        avatarImage.draw(canvas);
        canvas.restore();
    }

    private static void drawInside(Canvas canvas, ImageReceiver avatarImage, float cx, float cy, float radius, float inset) {
        canvas.save();
        canvas.scale((radius - inset) / radius, (radius - inset) / radius, cx, cy);
        avatarImage.draw(canvas);
        canvas.restore();
    }

    private static Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        return paint;
    }

    public static Paint getSeenPaint(ImageReceiver avatarImage) {
        if (seenPaint == null) {
            seenPaint = strokePaint();
        }
        seenPaint.setColor(Theme.getColor("key_storySeenRing"));
        return seenPaint;
    }

    /** The unseen ring runs from one accent to another across the avatar. */
    public static Paint getUnseenPaint(ImageReceiver avatarImage, boolean gradient) {
        if (unseenPaint == null) {
            unseenPaint = strokePaint();
            updateColors();
        }
        if (gradient) {
            unseenPaint.setShader(new LinearGradient(avatarImage.getImageX(), avatarImage.getImageY2(), avatarImage.getImageX2(), avatarImage.getImageY(),
                    unseenColor1, unseenColor2, Shader.TileMode.CLAMP));
        } else {
            unseenPaint.setShader(null);
            unseenPaint.setColor(unseenColor1);
        }
        return unseenPaint;
    }

    public static Paint getErrorPaint(ImageReceiver avatarImage) {
        if (errorPaint == null) {
            errorPaint = strokePaint();
        }
        errorPaint.setColor(Theme.getColor(Theme.key_errorBadge));
        return errorPaint;
    }

    /** Takes the ring colours of the theme in use. */
    public static void updateColors() {
        unseenColor1 = Theme.getColor("key_storyUnseenRingGreen");
        unseenColor2 = Theme.getColor("key_storyUnseenRingBlue");
    }

    /**
     * Opens a peer's stories once they are at hand: they are kept in memory, so the open runs now
     * and there is nothing left to call off (null); an entry without stories opens nothing.
     */
    public static Cancellable loadStories(StoryPeerList.Types.Entry entry, Runnable onLoaded) {
        if (entry != null && !entry.stories.isEmpty()) {
            onLoaded.run();
        }
        return null;
    }

    /** Tells the user what the stories controller has to say (e.g. an upload that failed). */
    public static void showNotice(StoriesController.Notice notice) {
        Toast.makeText(AppContextHolder.getContext(), notice.text, Toast.LENGTH_SHORT).show();
    }

    /** The own cell's title while a story uploads or is being edited. */
    public static void applyUploadingTitle(SimpleTextView titleView, boolean uploading, boolean animated) {
        titleView.setText(uploading ? LocaleController.getString("UploadingStory", R.string.UploadingStory)
                : LocaleController.getString("EditingStory", R.string.EditingStory));
    }
}
