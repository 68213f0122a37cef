/*
 * Places an editable text entity on a paint canvas: an outlined EditText inside an EntityView that
 * can be moved, scaled, rotated and deleted. The editor starts disabled, and enableEditing and
 * stopEditing switch typing mode on and off. A text watcher converts emoji and rejects any edit
 * that makes the text wrap past nine lines. updateColors recomputes text color, outline and shadow
 * from the swatch and the stroke flag whenever either changes. The inner TextPaintControls draws
 * side handles and delete and rotate buttons, and turns short taps on those buttons into delete or
 * rotate calls on the entity.
 */
package org.welnovel.ui.components.Paint.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;


import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.DrawableUtils;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.PeerTypeHelper;
import org.welnovel.ui.components.PointF2;
import org.welnovel.ui.components.Paint.RequestDelegate;
import org.welnovel.ui.components.Paint.Swatch;
import org.welnovel.ui.components.Rectangle;

public class TextPaintView extends EntityView {

    /**
     * The type and align values are only stored and returned; no drawing in this class reads them.
     */
    private int type;
    private Swatch swatch;
    private RequestDelegate typeface = RequestDelegate.DEFAULT;
    /**
     * Holds a key that setFontByKey found no typeface for; it is null after a successful match.
     */
    private String fallbackFontName;
    private int fontSize;
    private int align;
    private boolean editMenuEnabled = true;
    private boolean emoji = false;

    private Drawable deleteDrawable;
    /**
     * Set when a press starts inside the delete button's bounds. A release deletes only while it
     * is still set, and any cancel or release clears it.
     */
    private boolean deleteArmed;
    private Drawable rotateDrawable;
    private boolean rotateArmed;

    /**
     * When true, the text draws white with a swatch-colored outline instead of in the swatch
     * color.
     */
    private boolean stroke;
    private OutlinedEditText editText;

    public TextPaintView(Context context, PointF2 position, int fontSize, String text, Swatch swatch, boolean stroke) {
        super(context, position);
        this.fontSize = fontSize;
        deleteDrawable = getResources().getDrawable(R.drawable.btn_shooting_delete);
        rotateDrawable = getResources().getDrawable(R.drawable.btn_shooting_rotate);

        editText = new OutlinedEditText(context);
        editText.setMinWidth(AndroidUtilities.dp(200));
        editText.setBackgroundResource(R.drawable.dash_gap_bg);
        editText.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7));
        // The editor starts disabled and non-clickable, so touches go to the entity for dragging
        // until enableEditing turns typing on.
        editText.setClickable(false);
        editText.setEnabled(false);
        // The size is in raw pixels, so the fontSize passed in must already be in screen pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);
        editText.setText(text);
        editText.setTextColor(swatch.color);
        // A null family with BOLD selects the default bold face until setTypeface replaces it.
        editText.setTypeface(null, Typeface.BOLD);
        editText.setGravity(Gravity.CENTER);
        editText.setHorizontallyScrolling(false);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFocusableInTouchMode(true);
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        addView(editText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        editText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);

        // setSwatch and setStroke both run updateColors. During the first run the stroke flag is
        // still false, and the second run applies the requested mode.
        setSwatch(swatch);
        setStroke(stroke);

        updatePosition();
        editText.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private int previousStart = 0;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // The text and edit start are captured before every change so afterTextChanged can
                // put them back; the start becomes the caret position after a revert.
                previousText = text.toString();
                previousStart = start;
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emoji are sized from the current fontSize field, so a later setFontSize has to
                // refit these spans.
                Emoji.replaceEmoji(s, editText.getPaint().getFontMetricsInt(), TextPaintView.this.fontSize, false);
                // Detaching the watcher keeps the reverting setText from re-entering
                // afterTextChanged. It is attached again at the end either way.
                editText.removeTextChangedListener(this);
                // Limit the text to nine lines by restoring the previous text
                if (editText.getLineCount() > 9) {
                    editText.setText(previousText);
                    editText.setSelection(previousStart);
                }
                editText.addTextChangedListener(this);
            }
        });
    }

    /**
     * Copies font size, text, swatch, stroke, rotation and scale from another entity at a new
     * position. Type, typeface, alignment, fallback font key and the emoji and edit-menu flags
     * start at their defaults.
     */
    public TextPaintView(Context context, TextPaintView textPaintView, PointF2 point) {
        this(context, point, textPaintView.fontSize, textPaintView.getText(), textPaintView.getSwatch(), textPaintView.stroke);
        setRotation(textPaintView.getRotation());
        setScale(textPaintView.getScale());
    }

    /**
     * The stroke mode drops the shadow because the outline already separates the text from the
     * background. The fill mode has no outline and casts an 8px shadow offset 2px down.
     */
    private void updateColors() {
        if (stroke) {
            editText.setTextColor(0xffffffff);
            editText.setStrokeColor(swatch.color);
            editText.setShadowLayer(0, 0, 0, 0);
        } else {
            editText.setTextColor(swatch.color);
            editText.setStrokeColor(0);
            editText.setShadowLayer(8, 0, 2, 0xaa000000);
        }
    }

    private void updateHint() {
        // An empty text shows the localized placeholder in translucent white; any text clears the
        // hint.
        if (editText.getText().length() <= 0) {
            editText.setHint(LocaleController.getString("TextPlaceholder", R.string.TextPlaceholder));
            editText.setHintTextColor(0x60ffffff);
        } else {
            editText.setHint(null);
        }
    }

    public int getType() {
        return type;
    }

    public RequestDelegate getTypeface() {
        return typeface;
    }

    public class TextPaintControls extends EntityView.SelectionView {

        private float downX;
        private float downY;
        private long downTime;
        private float moveX;
        private float moveY;

        public TextPaintControls(Context context) {
            super(context);
        }

        @Override
        protected int hitTestControl(float x, float y) {
            float padding = AndroidUtilities.dp(1);
            float radius = AndroidUtilities.dp(19.5f);
            float circleCenter = radius + padding;
            int width = getWidth();
            int height = getHeight();
            float bodyWidth = width - 2 * (radius + padding);
            float bodyHeight = height - 2 * (radius + padding);
            float circleCenter2 = radius + padding + bodyHeight / 2;

            // Each handle is hit-tested as the square box around its circle, not the circle
            // itself.
            if (x > circleCenter - radius && y > circleCenter2 - radius && x < circleCenter + radius && y < circleCenter2 + radius) {
                return 1;
            }
            float circleCenter3 = circleCenter + bodyWidth;
            if (x > circleCenter3 - radius && y > circleCenter2 - radius && x < circleCenter3 + radius && y < circleCenter2 + radius) {
                return 2;
            }
            if (x > circleCenter && x < circleCenter + bodyWidth && y > circleCenter && y < circleCenter + bodyHeight) {
                return 3;
            }
            return 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float xOff = AndroidUtilities.dp(3);
            float yOff = AndroidUtilities.dp(3);
            float padding = AndroidUtilities.dp(1);
            float dotRadius = AndroidUtilities.dp(4.5f);
            // The handles are inset 23.5dp, so the right handle sits at width minus that inset and
            // both are vertically centered.
            float radius = padding + dotRadius + AndroidUtilities.dp(18);
            int width = getWidth();
            float circleCenter = radius;
            float circleCenter2 = (getHeight() - (2 * radius)) / 2.0f + radius;
            canvas.drawCircle(circleCenter, circleCenter2, dotRadius, dotPaint);
            canvas.drawCircle(circleCenter, circleCenter2, dotRadius, dotStrokePaint);
            float circleCenter3 = (radius + (width - 2 * (radius)));
            canvas.drawCircle(circleCenter3, circleCenter2, dotRadius, dotPaint);
            canvas.drawCircle(circleCenter3, circleCenter2, dotRadius, dotStrokePaint);


            int cacheWidth = AndroidUtilities.dp(26);
            // The delete button is a small dark circle near the bottom-left corner, with its icon
            // bottom-aligned to the view.
            canvas.drawCircle(DrawableUtils.offsetX(deleteDrawable, 6, cacheWidth), getHeight() - AndroidUtilities.dp(11), AndroidUtilities.dp(11), buttonBackgroundPaint);
            // These bounds are assigned only while drawing, and onTouchEvent hit-tests against
            // them, so button taps depend on the last onDraw.
            deleteDrawable.setBounds(DrawableUtils.offsetX(deleteDrawable, 6, AndroidUtilities.dp(15)), getHeight() - deleteDrawable.getIntrinsicHeight(), DrawableUtils.offsetX(deleteDrawable, 6, AndroidUtilities.dp(15)) + deleteDrawable.getIntrinsicWidth(), getHeight());
            deleteDrawable.draw(canvas);

            // The rotate button sits about 30dp in from the right edge, with its background circle
            // centered 11dp into the icon.
            canvas.drawCircle(DrawableUtils.offsetX(rotateDrawable, 4, getWidth() - AndroidUtilities.dp(30)) + AndroidUtilities.dp(11), getHeight() - rotateDrawable.getIntrinsicHeight() + AndroidUtilities.dp(11), AndroidUtilities.dp(11), buttonBackgroundPaint);
            rotateDrawable.setBounds(DrawableUtils.offsetX(rotateDrawable, 4, getWidth() - AndroidUtilities.dp(30)), getHeight() - rotateDrawable.getIntrinsicHeight(), DrawableUtils.offsetX(rotateDrawable, 4, getWidth() - AndroidUtilities.dp(30)) + rotateDrawable.getIntrinsicWidth(), getHeight());
            rotateDrawable.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Multi-finger gestures skip button handling and go straight to the base class.
            if (event.getPointerCount() > 1) {
                return super.onTouchEvent(event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    moveX = 0;
                    moveY = 0;
                    // The press time and position feed the tap test on release; the move sums
                    // start at zero for each press.
                    downTime = System.currentTimeMillis();

                    Rect rect = deleteDrawable.getBounds();
                    if (event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom) {
                        // Only a press on delete sets hasTouchedControl; a press on rotate arms
                        // rotation alone.
                        TextPaintView.this.hasTouchedControl = true;
                        TextPaintView.this.deleteArmed = true;
                        return true;
                    }

                    rect = rotateDrawable.getBounds();
                    if (event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom) {
                        rotateArmed = true;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Each move event adds the full distance from the press point rather than the
                    // step since the last event, so the sums grow fast and a small drag soon
                    // passes 25 pixels.
                    moveX += Math.abs(event.getX() - downX);
                    moveY += Math.abs(event.getY() - downY);

                    if (rotateArmed) {
                        if (moveX > 25 || moveY > 25) {
                            // Dragging from an armed rotate button switches to handle 4 in the
                            // base class.
                            currentHandle = 4;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    deleteArmed = false;
                    rotateArmed = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A short tap without movement triggers the delete or rotate button
                    if (System.currentTimeMillis() - downTime < 200 && moveX <= 25 && moveY <= 25) {
                        // Deleting needs both the press and the release inside the delete bounds,
                        // with the press having armed it.
                        Rect rect = deleteDrawable.getBounds();
                        if (event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom) {
                            if (deleteArmed) {
                                currentHandle = 0;
                                TextPaintView.this.angle = 0;
                                deleteArmed = false;
                                TextPaintView.this.delete();
                                return true;
                            }
                        }

                        rect = rotateDrawable.getBounds();
                        if (event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom) {
                            if (rotateArmed) {
                                currentHandle = 0;
                                TextPaintView.this.angle = 0;
                                rotateArmed = false;
                                // Inside this inner class getRotation resolves to the controls
                                // view's own rotation, and rotate receives that value minus 90.
                                float rotation = getRotation();

                                TextPaintView.this.rotate(-90 + rotation);
                                return true;
                            }
                        }
                    }
                    // Any release that did not trigger a button disarms both, so the next gesture
                    // must press a button again.
                    deleteArmed = false;
                    rotateArmed = false;
                    break;
                }
            }

            return super.onTouchEvent(event);
        }
    }

    public boolean isEmoji() {
        return emoji;
    }

    public boolean isEditMenuEnabled() {
        return editMenuEnabled;
    }

    @Override
    protected Rectangle getControlBounds() {
        // The control box is the scaled entity plus fixed padding divided by the parent's zoom, so
        // the padding stays 46 by 20dp on screen. For example, width 200, scale 1.5 and parent
        // scale 2 at density 1 give 300 + 23 = 323, which is 646 on screen.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            float scale = parent.getScaleX();

            int width = getWidth();
            float bodyWidth = width * getScale();
            bodyWidth += AndroidUtilities.dp(23 * 2) / scale;

            int height = getHeight();
            float bodyHeight = height * getScale();
            bodyHeight += AndroidUtilities.dp(10 * 2) / scale;

            return new Rectangle(
                    (position.x - bodyWidth / 2) * scale,
                    (position.y - bodyHeight / 2) * scale,
                    bodyWidth * scale,
                    bodyHeight * scale
            );

        }

        // With no parent there is no zoom to correct for, so the base bounds are used.
        return super.getControlBounds();
    }

    @Override
    protected EntityView.SelectionView createControls() {
        return new TextPaintControls(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The position is recomputed after every layout because it depends on the size that
        // measuring produced.
        updatePosition();
    }

    public boolean isEditing() {
        // Editing mode is tracked only through the editor's enabled state.
        return editText != null && editText.isEnabled();
    }

    public void stopEditing() {
        editText.clearFocus();
        editText.setEnabled(false);
        editText.setClickable(false);
        // The controls are refreshed after leaving edit mode.
        updateSelectionView();
    }

    public int getAlign() {
        return align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public OutlinedEditText getEditText() {
        return editText;
    }

    public View getEditView() {
        return editText;
    }

    public Paint.FontMetricsInt getFontMetrics() {
        return editText.getPaint().getFontMetricsInt();
    }

    public float getTextSizeValue() {
        return editText.getTextSize();
    }

    public Swatch getSwatch() {
        return swatch;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public int getTextSizeInt() {
        // The pixel size is truncated, e.g. 33.7 becomes 33.
        return (int) editText.getTextSize();
    }

    public void setAlign(int alignment) {
        align = alignment;
    }

    /**
     * This method resizes the editor in raw pixels, then refits existing spans to the new font
     * metrics. Without that, emoji inserted at the old size would keep their old height.
     */
    public void setFontSize(int size) {
        fontSize = size;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if (editText.getText() instanceof Spanned) {
            Editable text = editText.getText();
            Emoji.EmojiSpan[] spans = text.getSpans(0, text.length(), Emoji.EmojiSpan.class);
            for (int i = 0; i < spans.length; i++) {
                // Emoji spans get a fixed 30dp size and a 0.85 scale whatever the font size.
                spans[i].replaceFontMetrics(getFontMetrics(), AndroidUtilities.dp(30));
                spans[i].scale = 0.85f;
            }
            PeerTypeHelper[] spans2 = text.getSpans(0, text.length(), PeerTypeHelper.class);
            for (int i = 0; i < spans2.length; i++) {
                spans2[i].replaceFontMetrics(getFontMetrics());
            }
        }
    }

    public void setSelectedStyle(boolean selected) {
        // A selected entity shows the dashed frame; otherwise the background is transparent.
        editText.setBackgroundResource(selected ? R.drawable.dash_gap_bg : R.color.transparent);
    }

    public void setEmoji(boolean isEmoji) {
        emoji = isEmoji;
    }

    public void setMaxWidth(int width) {
        editText.setMaxWidth(width);
    }

    public void setEditMenuEnabled(boolean enabled) {
        editMenuEnabled = enabled;
        // Disabling drops the 200dp minimum so the box shrinks to the text. Enabling again does
        // not restore the minimum.
        if (!editMenuEnabled && editText != null) {
            editText.setMinWidth(0);
        }
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        updateColors();
    }

    public void setSwatch(Swatch swatch) {
        this.swatch = swatch;
        updateColors();
    }

    /**
     * Only this overload refreshes the hint. A String argument resolves to the overload below,
     * which leaves the hint as it was.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        updateHint();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setType(int textType) {
        // updateColors does not read type, so this call only reapplies the current swatch and
        // stroke.
        type = textType;
        updateColors();
    }

    /**
     * The first typeface whose key matches is applied. With no match the typeface stays unchanged
     * and the key is kept as fallbackFontName.
     */
    public void setFontByKey(String key) {
        boolean find = false;
        for (RequestDelegate typeface : RequestDelegate.getTypefaces()) {
            if (typeface.getKey().equals(key)) {
                setTypeface(typeface);
                find = true;
                break;
            }
        }
        fallbackFontName = find ? null : key;
        updateSelectionView();
    }

    public void setTypeface(RequestDelegate t) {
        typeface = t;
        // A null typeface is stored but leaves the editor's current face in place.
        if (t != null) {
            editText.setTypeface(t.getTypeface());
        }
        updateSelectionView();
    }

    public void enableEditing() {
        editText.setEnabled(true);
        editText.setClickable(true);
        editText.requestFocus();
        // The caret moves to the end so typing continues after the existing text.
        editText.setSelection(editText.getText().length());
    }
}
