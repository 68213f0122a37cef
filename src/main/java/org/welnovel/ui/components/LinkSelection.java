/*
 * Draws animated highlights over tapped links and over whole clickable views, and routes taps and
 * long presses on them. A LinkSelection owns one or more SelectionPath shapes, which it takes from
 * and returns to a static pool. On each draw call it fades in a fill, reveals an outline inside a
 * circle growing from the touch point, and fades both out once removal is marked. The two text
 * views create a selection on ACTION_DOWN, hand it to their LinkCollector and post a delayed
 * long-press check. On ACTION_UP or ACTION_CANCEL they ask the collector to clear. The collector
 * keeps selections and drawables paired with an owner object, draws them, and reports whether
 * another frame is needed so the owner keeps invalidating.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FeatureFlags2;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ArticleViewer;

/**
 * S is the span type handed back by getSpan; it may be null, as SelectableView creates its
 * selections with a null span.
 */
public class LinkSelection<S extends CharacterStyle> {

    private final S span;
    /**
     * paths holds the shapes drawn for this selection, and pathCount mirrors paths.size() so the
     * draw loops use a plain counter.
     */
    private final ArrayList<SelectionPath> paths = new ArrayList<>();
    private int pathCount = 0;

    public S getSpan() {
        return span;
    }

    /**
     * Reuses the first pooled path when one exists, otherwise allocates one. reset() is called so
     * a reused path starts empty before the caller fills it with geometry.
     */
    public SelectionPath addPath() {
        SelectionPath path;
        if (!sPool.isEmpty()) {
            path = sPool.remove(0);
        } else {
            path = new SelectionPath();
        }
        path.reset();
        paths.add(path);
        pathCount = paths.size();
        return path;
    }

    /**
     * Fading starts only after the reveal could have finished. With startTime 1000,
     * animationDuration 180 and a call at 1050, endTime becomes 1180. With a call at 1300 it
     * becomes 1300. If the selection was never drawn, startTime is -1, so endTime is simply the
     * current time.
     */
    public void markRemoving() {
        endTime = Math.max(startTime + animationDuration, SystemClock.elapsedRealtime());
    }

    /**
     * Returns every path to the shared pool, where a later addPath on any selection may take it. A
     * recycled selection therefore draws nothing until new paths are added.
     */
    public void recycle() {
        if (paths.isEmpty()) return;
        sPool.addAll(paths);
        paths.clear();
        pathCount = 0;
    }

    /**
     * bounds is the union of all path bounds and is computed once, on the first draw that has
     * paths. maxRadius is the distance from the touch point to the farthest corner of that union.
     */
    private Rect bounds;
    private float maxRadius;

    private int cornerRadius;
    private static final int CORNER_DP = 4;
    private final Path clipPath = new Path();

    /**
     * The touch point is the centre of the reveal circle, so it must be in the same coordinate
     * space as the paths.
     */
    private final float touchX, touchY;
    private final long longPressTimeout, animationDuration;

    private int color;
    private Paint fillPaint, strokePaint;
    private int fillAlpha, strokeAlpha;

    /**
     * The paints are created lazily in draw from this color. Before that, only the field is
     * stored. Afterwards, both paints and their base alphas are updated, and the animation scales
     * from the color's own alpha.
     */
    public void setColor(int color) {
        this.color = color;
        if (fillPaint != null) {
            fillPaint.setColor(this.color);
            fillAlpha = Color.alpha(this.color);
        }
        if (strokePaint != null) {
            strokePaint.setColor(this.color);
            strokeAlpha = Color.alpha(this.color);
        }
    }

    /**
     * The pool is static, so paths recycled by one selection are handed to any other selection's
     * addPath.
     */
    private static final ArrayList<SelectionPath> sPool = new ArrayList<>();
    /**
     * fillScale and strokeScale cap the fill and outline at 20% and 80% of the color's alpha.
     */
    private final float fillScale = 0.2f, strokeScale = 0.8f;
    /**
     * DELAY_MS holds the fade-out back after endTime, and the removal delays computed in
     * LinkCollector add it as well.
     */
    private static final long DELAY_MS = 75l;
    private final boolean animationsDisabled;
    private final Theme.ThemeResourcesProvider resourcesProvider;
    private final boolean supportsLongPress;

    public LinkSelection(S span, Theme.ThemeResourcesProvider resourcesProvider, float touchX, float touchY) {
        this(span, resourcesProvider, touchX, touchY, true);
    }

    public LinkSelection(S span, Theme.ThemeResourcesProvider resourcesProvider, float touchX, float touchY, boolean supportsLongPress) {
        // Animations count as disabled unless FeatureFlags2 reports this flag as enabled. When
        // disabled, draw uses no corner rounding, paints a static outline and requests no further
        // frames.
        this.animationsDisabled = !FeatureFlags2.isEnabled(33248);
        this.span = span;
        this.resourcesProvider = resourcesProvider;
        // The theme color is only the default. SelectableView calls setColor again right after
        // construction.
        this.setColor(Theme.getColor("chat_linkSelectBackground"));

        this.touchX = touchX;
        this.touchY = touchY;

        final long tapTimeout = ViewConfiguration.getTapTimeout();
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        // For example, a tap timeout of 100 ms and a long-press timeout of 400 ms give min(180,
        // 320) = 180 ms.
        this.animationDuration = (long) Math.min(
            tapTimeout * 1.8f,
            longPressTimeout * 0.8f
        );

        this.supportsLongPress = false;
    }

    /**
     * startTime -1 means no frame has been drawn yet, and endTime -1 means removal has not been
     * marked. removeLink and removeLinkAt test endTime < 0 for this reason.
     */
    private static final long FADE_OUT_DURATION = 100l;
    private long startTime = -1, endTime = -1;

    /**
     * @return true while the selection is still animating and needs another frame
     */
    public boolean draw(Canvas canvas) {
        // The path effects are rebuilt only when the radius changes, for example after a density
        // change alters dp(4). A radius of 0 removes the effect, giving sharp corners.
        final int cornerRadius = this.animationsDisabled ? 0 : AndroidUtilities.dp(CORNER_DP);
        final boolean newCornerRadius = this.cornerRadius != cornerRadius;
        if (this.fillPaint == null) {
            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.fillPaint.setColor(this.color);
            this.fillAlpha = Color.alpha(this.color);
        }
        if (this.strokePaint == null) {
            this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.strokePaint.setColor(this.color);
            this.strokeAlpha = Color.alpha(this.color);
        }
        if (newCornerRadius) {
            this.cornerRadius = cornerRadius;
            if (this.cornerRadius <= 0) {
                this.fillPaint.setPathEffect(null);
                this.strokePaint.setPathEffect(null);
            } else {
                this.fillPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
                this.strokePaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
            }
        }
        // Later addPath calls do not widen bounds once it is set, because it is only computed
        // while null.
        if (this.bounds == null && pathCount > 0) {
            paths.get(0).computeBounds(AndroidUtilities.rectTmp, false);
            this.bounds = new Rect((int) AndroidUtilities.rectTmp.left, (int) AndroidUtilities.rectTmp.top, (int) AndroidUtilities.rectTmp.right, (int) AndroidUtilities.rectTmp.bottom);
            for (int i = 1; i < pathCount; i++) {
                paths.get(i).computeBounds(AndroidUtilities.rectTmp, false);
                this.bounds.left   = Math.min(this.bounds.left, (int) AndroidUtilities.rectTmp.left);
                this.bounds.top    = Math.min(this.bounds.top, (int) AndroidUtilities.rectTmp.top);
                this.bounds.right  = Math.max(this.bounds.right, (int) AndroidUtilities.rectTmp.right);
                this.bounds.bottom = Math.max(this.bounds.bottom, (int) AndroidUtilities.rectTmp.bottom);
            }
            // For bounds (0,0,100,40) and a touch at (10,10), the farthest corner is (100,40), so
            // maxRadius = sqrt(90² + 30²) ≈ 94.9, enough for the circle to cover the whole shape
            // when a reaches 1.
            this.maxRadius = (float) Math.sqrt(Math.max(
                Math.max(Math.pow(this.bounds.left - this.touchX, 2) + Math.pow(this.bounds.top - this.touchY, 2), Math.pow(this.bounds.right - this.touchX, 2) + Math.pow(this.bounds.top - this.touchY, 2)),
                Math.max(Math.pow(this.bounds.left - this.touchX, 2) + Math.pow(this.bounds.bottom - this.touchY, 2), Math.pow(this.bounds.right - this.touchX, 2) + Math.pow(this.bounds.bottom - this.touchY, 2))
            ));
        }

        // In this mode the fill is skipped, and each path is drawn once with the stroke paint at
        // the alpha set by setColor.
        if (this.animationsDisabled) {
            for (int i = 0; i < pathCount; ++i) {
                canvas.drawPath(paths.get(i), this.strokePaint);
            }
            return false;
        }

        final long now = SystemClock.elapsedRealtime();
        // Timing starts at the first drawn frame, not at construction, so a selection created
        // before it is first drawn still plays its full reveal.
        if (startTime < 0)
            startTime = now;
        // time is linear progress clamped to 1. For example, 90 ms into a 180 ms animation gives
        // 0.5, which the ease interpolator then reshapes into a.
        final float time = Math.min(1f, (now - startTime) / (float) animationDuration);
        final float a = AnimationConstants.easeInterpolator.getInterpolation(time);
        // fadeout stays 0 until 75 ms past endTime and then rises over 100 ms. For endTime 1180,
        // it is 0 at 1255, 0.5 at 1305 and 1 from 1355.
        final float fadeout = endTime < 0 ? 0 : Math.min(1f, Math.max(0, (now - DELAY_MS - endTime) / (float) FADE_OUT_DURATION));
        final float longPressWave;
        if (supportsLongPress) {
            final float longPressTime = Math.max(0f, (now - startTime - 2 * animationDuration) / (float) (longPressTimeout - 2 * animationDuration));
            longPressWave = (1f - fadeout) * (longPressTime > 1 ? (1f - (now - startTime - longPressTimeout) / (float) animationDuration) : longPressTime * .5f);
        } else {
            longPressWave = 1f;
        }
        // filling
        fillPaint.setAlpha((int) (fillAlpha * fillScale * Math.min(1, a * 5f) * (1f - fadeout)));
        // The fill alpha set above reaches its full value once a hits 0.2. With fillAlpha 255 and
        // a = 0.1, it is 255·0.2·0.5 ≈ 25, rising to 51. The width scales dp(5) by 1 −
        // longPressWave, capped at 1.
        fillPaint.setStrokeWidth(Math.min(1f, 1f - longPressWave) * AndroidUtilities.dp(5f));
        for (int i = 0; i < pathCount; ++i) {
            canvas.drawPath(paths.get(i), fillPaint);
        }
        // border
        strokePaint.setAlpha((int) (strokeAlpha * strokeScale * (1f - fadeout)));
        // The outline alpha ignores a and is faded only by fadeout. The outline's appearance over
        // time comes from the growing clip below.
        strokePaint.setStrokeWidth(Math.min(1f, 1f - longPressWave) * AndroidUtilities.dp(5f));
        // While the reveal runs, the outline is clipped to a circle of radius a·maxRadius around
        // the touch point. save/restore keep that clip from leaking into later drawing on the
        // canvas.
        if (a < 1) {
            final float r = a * this.maxRadius;
            canvas.save();
            clipPath.reset();
            clipPath.addCircle(this.touchX, this.touchY, r, Path.Direction.CW);
            canvas.clipPath(clipPath);
            for (int i = 0; i < pathCount; ++i) {
                canvas.drawPath(paths.get(i), strokePaint);
            }
            canvas.restore();
        } else {
            for (int i = 0; i < pathCount; ++i) {
                canvas.drawPath(paths.get(i), strokePaint);
            }
        }
        // More frames are needed while the reveal runs, and once removal is marked. The second
        // condition stays true until the collector drops this selection.
        return a < 1 || this.endTime >= 0 || (supportsLongPress && now - startTime < longPressTimeout + animationDuration);
    }

    /**
     * Makes the whole text area behave as one tappable link: it draws a tinted rounded background
     * behind the text and a selection over it.
     */
    public static class SelectableView extends SimpleTextView {
        private LinkCollector linkCollector;
        private Theme.ThemeResourcesProvider resourcesProvider;
        private LinkSelection activeSelection;

        private Paint backgroundPaint;

        public SelectableView(Context context) {
            this(context, null);
        }

        public SelectableView(Context context, Theme.ThemeResourcesProvider resourcesProvider) {
            super(context);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linkCollector = new LinkCollector(this);
            this.resourcesProvider = resourcesProvider;
        }

        /**
         * Tints with the text color at 11.75% of its alpha. An opaque text color (alpha 255) gives
         * alpha 29.
         */
        private int getBackgroundColor() {
            return androidx.core.graphics.ColorUtils.setAlphaComponent(
                    getTextColor(),
                    (int) (Color.alpha(getTextColor()) * 0.1175f)
            );
        }

        /**
         * Acts only if this selection is still the active one. An ACTION_UP or ACTION_CANCEL in
         * the meantime sets activeSelection to null, turning the delayed call into a no-op.
         */
        private void handleLongPress(final LinkSelection selection) {
            if (activeSelection == selection) {
                this.performLongClick();
                activeSelection = null;
                linkCollector.clear();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background and the selection both span the padding plus the text width, not the
            // full view width.
            if (isClickable()) {
                RectF bounds = AndroidUtilities.rectTmp;
                bounds.set(0, 0, getPaddingLeft() + getTextWidth() + getPaddingRight(), getHeight());
                backgroundPaint.setColor(getBackgroundColor());
                canvas.drawRoundRect(bounds, AndroidUtilities.dp(4), AndroidUtilities.dp(4), backgroundPaint);
            }
            super.onDraw(canvas);
            // The selection is drawn after the text, so it sits on top. Invalidating while drawAll
            // returns true keeps the animation running.
            if (isClickable()) {
                if (linkCollector.drawAll(canvas)) invalidate();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isClickable()) {
                if (linkCollector != null) {
                    // A new selection starts on every press. Its single rectangle covers the same
                    // area as the background drawn in onDraw.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LinkSelection selection = new LinkSelection<>(null, this.resourcesProvider, event.getX(), event.getY());
                        selection.setColor(getBackgroundColor());
                        activeSelection = selection;
                        linkCollector.addLink(selection);
                        SelectionPath path = activeSelection.addPath();
                        path.setCurrentLayout(null, 0, 0);
                        path.addRect(0, 0, getPaddingLeft() + getTextWidth() + getPaddingRight(), getHeight(), Path.Direction.CW);
                        // After the system long-press timeout, handleLongPress fires a long click
                        // if the finger is still down on this selection.
                        AndroidUtilities.runOnUIThread(() -> handleLongPress(selection), ViewConfiguration.getLongPressTimeout());
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        linkCollector.clear();
                        if (activeSelection != null) {
                            performClick();
                        }
                        activeSelection = null;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        linkCollector.clear();
                        activeSelection = null;
                        return true;
                    }
                }
                // Other actions, such as moves, are consumed while a selection is active so the
                // rest of the gesture still arrives here.
                return activeSelection != null || super.onTouchEvent(event);
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * A TextView whose ClickableSpans get the animated highlight. Taps go to clickListener, or to
     * the span's own onClick, and long presses go to longPressListener.
     */
    public static class SelectableLinkTextView extends TextView {
        private boolean useCustomCollector = false;
        private LinkCollector linkCollector;
        private Theme.ThemeResourcesProvider resourcesProvider;
        private OnLinkClickListener longPressListener;
        private OnLinkClickListener clickListener;
        private LinkSelection<ClickableSpan> activeSelection;
        private boolean disablePaddingsOffset;
        private boolean disableHorizontalPadding;
        private boolean disableVerticalPadding;

        public SelectableLinkTextView(Context context) {
            this(context, null);
        }

        public SelectableLinkTextView(Context context, Theme.ThemeResourcesProvider resourcesProvider) {
            super(context);
            linkCollector = new LinkCollector(this);
            this.resourcesProvider = resourcesProvider;
        }

        public SelectableLinkTextView(Context context, LinkCollector customLinkCollector, Theme.ThemeResourcesProvider resourcesProvider) {
            super(context);
            useCustomCollector = true;
            linkCollector = customLinkCollector;
            this.resourcesProvider = resourcesProvider;
        }

        /**
         * Requires a long-press listener and an unchanged active selection. Without a listener,
         * the press falls through to a normal click on release.
         */
        private void handleLongPress(LinkSelection selection, final ClickableSpan span) {
            if (longPressListener != null && activeSelection == selection) {
                longPressListener.onSpanClick(span);
                activeSelection = null;
                linkCollector.clear();
            }
        }
        /**
         * Returns the first ClickableSpan under a view-relative point, or null when there is no
         * layout, the point lies outside the line's drawn extent or the layout height, or
         * AndroidUtilities.shouldIgnoreLinkTouch() is true.
         */
        public ClickableSpan getClickableSpanAt(int xi, int yi) {
            final Layout layout = getLayout();
            if (layout == null)
                return null;
            // The layout works in text coordinates, so the padding is subtracted first.
            xi -= getPaddingLeft();
            yi -= getPaddingTop();

            int line = layout.getLineForVertical(yi);
            int offset = layout.getOffsetForHorizontal(line, xi);
            float left = layout.getLineLeft(line);
            if (left <= xi && left + layout.getLineWidth(line) >= xi && yi >= 0 && yi <= layout.getHeight()) {
                // The copy keeps the same span objects, so the returned span can be compared by
                // identity with the one found on a later event.
                SpannableString buffer = new SpannableString(layout.getText());
                ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
                if (link.length != 0 && !AndroidUtilities.shouldIgnoreLinkTouch()) {
                    return link[0];
                }
            }
            return null;
        }

        public void setDisablePaddingsOffset(boolean disablePaddingsOffset) {
            this.disablePaddingsOffset = disablePaddingsOffset;
        }

        public void setDisableHorizontalPadding(boolean disablePaddingsOffsetX) {
            this.disableHorizontalPadding = disablePaddingsOffsetX;
        }

        public void setDisableVerticalPadding(boolean disablePaddingsOffsetY) {
            this.disableVerticalPadding = disablePaddingsOffsetY;
        }

        public void setLongPressListener(OnLinkClickListener listener) {
            longPressListener = listener;
        }

        public void setClickListener(OnLinkClickListener listener) {
            clickListener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With a shared custom collector, the owner draws the selections itself, so this view
            // skips them to avoid drawing them twice.
            if (!useCustomCollector) {
                canvas.save();
                // getSelectionPath yields layout coordinates, so the canvas is shifted by the
                // padding the text is drawn with. Each flag drops one or both offsets.
                if (!disablePaddingsOffset) {
                    canvas.translate(disableHorizontalPadding ? 0 : getPaddingLeft(), disableVerticalPadding ? 0 : getPaddingTop());
                }
                if (linkCollector.drawAll(canvas)) invalidate();
                canvas.restore();
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (linkCollector != null) {
                Layout layout = getLayout();
                ClickableSpan span = getClickableSpanAt((int) event.getX(), (int) event.getY());
                // span is non-null only when getLayout() returned a layout, so layout can be used
                // safely in this branch.
                if (span != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    LinkSelection<ClickableSpan> selection = new LinkSelection<>(span, this.resourcesProvider, event.getX(), event.getY());
                    activeSelection = selection;
                    linkCollector.addLink(activeSelection);
                    SpannableString string = new SpannableString(layout.getText());
                    // The highlight covers the span's whole text range, not just the touched
                    // offset.
                    int start = string.getSpanStart(activeSelection.getSpan());
                    int end = string.getSpanEnd(activeSelection.getSpan());
                    SelectionPath path = activeSelection.addPath();
                    // Only a StaticLayout is passed on; other layouts are given as null.
                    path.setCurrentLayout(layout instanceof StaticLayout ? (StaticLayout) layout : null, start, getPaddingTop());
                    // Fills the path with the layout's selection shape for the span range, which
                    // may cover several lines.
                    layout.getSelectionPath(start, end, path);
                    // After the system long-press timeout, the long-press check runs with the span
                    // that was pressed.
                    AndroidUtilities.runOnUIThread(() -> handleLongPress(selection, span), ViewConfiguration.getLongPressTimeout());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    linkCollector.clear();
                    // A click fires only when the finger lifts over the same span object the press
                    // started on. Lifting elsewhere just drops the selection.
                    if (activeSelection != null && activeSelection.getSpan() == span) {
                        // A set clickListener takes precedence over the span's own onClick.
                        if (clickListener != null) {
                            clickListener.onSpanClick(activeSelection.getSpan());
                        } else if (activeSelection.getSpan() != null) {
                            activeSelection.getSpan().onClick(this);
                        }
                        activeSelection = null;
                        return true;
                    }
                    // This case also covers an ACTION_UP with no active selection; the event then
                    // goes to the TextView's default handling below.
                    activeSelection = null;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    linkCollector.clear();
                    activeSelection = null;
                }
            }
            // While a selection is active, events are consumed. Otherwise, the TextView's default
            // handling decides.
            return activeSelection != null || super.onTouchEvent(event);
        }

        public interface OnLinkClickListener {
            void onSpanClick(ClickableSpan span);
        }
    }

    /**
     * Keeps selections and drawables, each paired with an owner object that is invalidated when
     * the entry changes. The counts mirror the list sizes and are re-synced after every removal.
     */
    public static class LinkCollector {
        private View parentView;
        /**
         * The second element of each pair is the owner: a View, an ArticleInvalidatable or null.
         * Null owners fall back to invalidating parentView.
         */
        private ArrayList<Pair<LinkSelection, Object>> links = new ArrayList<>();
        private int linkCount = 0;
        private ArrayList<Pair<SelectionDrawable, Object>> drawables = new ArrayList<>();
        private int drawableCount = 0;

        /**
         * Indexes out of range are ignored. Animated removal of a drawable that is already gone
         * becomes immediate. Otherwise disappear() is started once, and a task is posted after
         * timeToDisappear().
         */
        private void removeDrawableAt(int index, boolean animated) {
            if (index < 0 || index >= drawableCount) {
                return;
            }
            Pair<SelectionDrawable, Object> pair = drawables.get(index);
            if (pair == null) {
                return;
            }
            SelectionDrawable drawable = pair.first;
            if (animated) {
                if (drawable.isDisappeared()) {
                    removeDrawable(drawable, false);
                } else {
                    if (!drawable.isDisappearing()) {
                        drawable.disappear();
                    }
                    AndroidUtilities.runOnUIThread(
                        new DrawableFadeOutTask(this, drawable),
                        drawable.timeToDisappear()
                    );
                }
            } else {
                // Removing the pair and resetting the drawable's state happen together, so a
                // drawable added again later starts fresh.
                drawables.remove(pair);
                drawable.reset();
                drawable.resetDisappear();
                drawableCount = drawables.size();
                invalidateTarget(pair.second, true);
            }
        }

        /**
         * Animated removal leaves the entry in the list, so that indexes stay valid for callers
         * looping forward.
         */
        private void removeLinkAt(int index, boolean animated) {
            if (index < 0 || index >= linkCount) {
                return;
            }
            if (animated) {
                Pair<LinkSelection, Object> pair = links.get(index);
                final LinkSelection selection = pair.first;
                // A selection already marked is skipped, so repeated clears do not post duplicate
                // tasks.
                if (selection.endTime < 0) {
                    selection.markRemoving();
                    invalidateTarget(pair.second, true);
                    // The task is posted once the fade should be complete. With endTime 1180
                    // marked at 1050, the delay is 1180 − 1050 + 75 + 100 = 305 ms, and it is
                    // never negative.
                    AndroidUtilities.runOnUIThread(
                        new LinkFadeOutTask(this, selection),
                        Math.max(
                            0,
                            selection.endTime - SystemClock.elapsedRealtime() + DELAY_MS + FADE_OUT_DURATION
                        )
                    );
                }
            } else {
                Pair<LinkSelection, Object> pair = links.remove(index);
                pair.first.recycle();
                linkCount = links.size();
                invalidateTarget(pair.second, true);
            }
        }

        public LinkCollector() {}
        public LinkCollector(View parentView) {
            this.parentView = parentView;
        }
        private void invalidateView() {
            invalidateTarget(null, true);
        }
        private void invalidateOwner(Object target) {
            invalidateTarget(target, true);
        }
        /**
         * Views and ArticleInvalidatable owners are invalidated directly. Any other target,
         * including null, falls back to parentView only when the flag allows it.
         */
        private void invalidateTarget(Object target, boolean invalidateIfTargetNull) {
            if (target instanceof View) {
                ((View) target).invalidate();
            } else if (target instanceof ArticleViewer.ArticleInvalidatable) {
                ((ArticleViewer.ArticleInvalidatable) target).invalidate();
            } else if (invalidateIfTargetNull && parentView != null) {
                parentView.invalidate();
            }
        }
        private void hideLink(LinkSelection link) {
            removeLink(link, false);
        }
        private void dismissLink(LinkSelection link) {
            removeLink(link, false);
        }
        private void hideDrawable(SelectionDrawable drawable) {
            removeDrawable(drawable, false);
        }

        public static SelectionDrawable createDrawable(Layout layout, CharacterStyle span) {
            return createDrawableAt(layout, span, 0);
        }

        /**
         * Returns null for a null layout, a null span or non-Spanned text. The layout must be a
         * StaticLayout, because it is cast. offsetTop is passed to the path along with the span
         * start.
         */
        public static SelectionDrawable createDrawableAt(Layout layout, CharacterStyle span, float offsetTop) {
            if (layout == null || span == null || !(layout.getText() instanceof Spanned)) {
                return null;
            }
            Spanned string = (Spanned) layout.getText();
            SelectionPath path = new SelectionPath();
            int start = string.getSpanStart(span);
            int end = string.getSpanEnd(span);
            path.setCurrentLayout((StaticLayout) layout, start, offsetTop);
            layout.getSelectionPath(start, end, path);
            SelectionDrawable drawable = new SelectionDrawable();
            drawable.usePath(path);
            drawable.setUseGradient(true);
            drawable.setCornerRadiusDp(4f);
            drawable.updateBounds();
            return drawable;
        }

        /**
         * Matches by identity and removes only the first entry found.
         */
        public void removeDrawable(SelectionDrawable loadingDrawable, boolean animated) {
            if (loadingDrawable == null) {
                return;
            }
            for (int i = 0; i < drawableCount; i++) {
                if (drawables.get(i).first == loadingDrawable) {
                    removeDrawableAt(i, animated);
                    break;
                }
            }
        }

        public void addLink(LinkSelection selection) {
            addLinkWithTarget(selection, null);
        }

        /**
         * No duplicate check is made, so adding the same selection twice stores it twice.
         */
        public void addLinkWithTarget(LinkSelection selection, Object target) {
            links.add(new Pair<>(selection, target));
            linkCount++;
            invalidateTarget(target, true);
        }

        public void addDrawable(SelectionDrawable loadingDrawable) {
            addDrawableWithTarget(loadingDrawable, null);
        }

        public void addDrawableWithTarget(SelectionDrawable loadingDrawable, Object target) {
            drawables.add(new Pair<>(loadingDrawable, target));
            drawableCount++;
            invalidateTarget(target, true);
        }

        public void clear() {
            clearLinks(true);
        }

        /**
         * Animated clearing only marks each selection and schedules its task. Non-animated
         * clearing recycles every selection's paths at once, invalidates each non-null owner, and
         * then invalidates parentView once.
         */
        public void clearLinks(boolean animated) {
            if (animated) {
                for (int i = 0; i < linkCount; ++i) {
                    removeLinkAt(i, true);
                }
            } else {
                if (linkCount > 0) {
                    for (int i = 0; i < linkCount; ++i) {
                        links.get(i).first.recycle();
                        invalidateTarget(links.get(i).second, false);
                    }
                    links.clear();
                    linkCount = 0;
                    invalidateView();
                }
            }
        }

        public void clearDrawables(boolean animated) {
            if (animated) {
                // The loop runs backwards because removeDrawableAt can remove an entry
                // immediately, which shifts the later indexes.
                for (int i = drawableCount - 1; i >= 0; i--) {
                    removeDrawableAt(i, true);
                }
            } else {
                if (drawableCount > 0) {
                    for (int i = 0; i < drawableCount; i++) {
                        drawables.get(i).first.reset();
                        invalidateTarget(drawables.get(i).second, false);
                    }
                    drawables.clear();
                    drawableCount = 0;
                    invalidateView();
                }
            }
        }

        /**
         * Drawables go first, under the selections. Every selection is drawn even after one has
         * returned true. The result is true if any drawable exists or any selection still
         * animates.
         */
        public boolean drawAll(Canvas canvas) {
            boolean draw = false;
            for (int i = 0; i < drawableCount; i++) {
                drawables.get(i).first.draw(canvas);
                draw = true;
            }
            for (int i = 0; i < linkCount; ++i) {
                final Pair<LinkSelection, Object> pair = links.get(i);
                final LinkSelection selection = pair.first;
                // Equivalent to ORing this selection's result into draw, with draw called before
                // the test so it is never skipped.
                if (!selection.draw(canvas) && !draw) {
                    draw = false;
                } else {
                    draw = true;
                }
            }
            return draw;
        }

        /**
         * Like drawAll, but only for entries whose owner is this exact object by identity. Pass
         * null to draw entries added without a target.
         */
        public boolean drawForTarget(Canvas canvas, Object target) {
            boolean draw = false;
            for (int i = 0; i < drawableCount; i++) {
                if (drawables.get(i).second == target) {
                    drawables.get(i).first.draw(canvas);
                    draw = true;
                }
            }
            for (int i = 0; i < linkCount; ++i) {
                if (links.get(i).second == target) {
                    final LinkSelection selection = links.get(i).first;
                    if (!selection.draw(canvas) && !draw) {
                        draw = false;
                    } else {
                        draw = true;
                    }
                }
            }
            invalidateTarget(target, false);
            return draw;
        }

        /**
         * Counts links only, so registered drawables do not make the collector non-empty.
         */
        public boolean isEmpty() {
            return linkCount <= 0;
        }

        public void removeLinkAnimated(LinkSelection link) {
            removeLink(link, true);
        }

        /**
         * Looks up the pair by identity. Unknown or null links are ignored. Animated removal only
         * marks the selection and schedules a task, once. Immediate removal recycles its paths and
         * invalidates the owner.
         */
        public void removeLink(LinkSelection link, boolean animated) {
            if (link == null) {
                return;
            }
            Pair<LinkSelection, Object> pair = null;
            for (int i = 0; i < linkCount; ++i) {
                if (links.get(i).first == link) {
                    pair = links.get(i);
                    break;
                }
            }
            if (pair == null) {
                return;
            }
            if (animated) {
                if (link.endTime < 0) {
                    link.markRemoving();
                    invalidateTarget(pair.second, true);
                    AndroidUtilities.runOnUIThread(
                        new LinkRemovalTask(this, link),
                        Math.max(
                            0,
                            link.endTime - SystemClock.elapsedRealtime() + DELAY_MS + FADE_OUT_DURATION
                        )
                    );
                }
            } else {
                links.remove(pair);
                link.recycle();
                linkCount = links.size();
                invalidateTarget(pair.second, true);
            }
        }

        public static void removeLinkImmediately(LinkCollector collector, LinkSelection link) {
            collector.removeLink(link, false);
        }

        public static void removeDrawableFrom(LinkCollector collector, SelectionDrawable drawable) {
            collector.removeDrawable(drawable, false);
        }

        public static void discardLink(LinkCollector collector, LinkSelection link) {
            collector.removeLink(link, false);
        }

        public void removeLinksOf(Object target) {
            removeLinksOfAnimated(target, true);
        }

        public void removeLinksOfAnimated(Object target, boolean animated) {
            // The loop runs backwards because non-animated removal shifts later indexes. The owner
            // is matched by identity, so null matches entries added without a target.
            for (int i = linkCount - 1; i >= 0; --i) {
                if (links.get(i).second == target) {
                    removeLinkAt(i, animated);
                }
            }
        }
    }
}
