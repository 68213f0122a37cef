package org.welnovel.ui.components.Paint.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.PointF2;
import org.welnovel.ui.components.Rectangle;

/**
 * An object placed on the paint canvas (a text, a sticker): kept centred on its position, scaled
 * and rotated; its selection frame (SelectionView, made by the subclass) sits in the same parent
 * and moves the object when dragged by its body or turns it when dragged by its rotate handle.
 */
public abstract class EntityView extends FrameLayout {

    protected PointF2 position;
    protected float angle;
    protected boolean hasTouchedControl;
    private float scale = 1f;
    private SelectionView selectionView;

    public EntityView(Context context, PointF2 position) {
        super(context);
        this.position = position;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
        updateSelectionView();
    }

    public void rotate(float angle) {
        setRotation(angle);
        updateSelectionView();
    }

    /** Takes the object and its frame off the canvas. */
    public void delete() {
        if (selectionView != null && selectionView.getParent() instanceof ViewGroup) {
            ((ViewGroup) selectionView.getParent()).removeView(selectionView);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Centres the object on its position. */
    public void updatePosition() {
        setX(position.x - getMeasuredWidth() / 2f);
        setY(position.y - getMeasuredHeight() / 2f);
        updateSelectionView();
    }

    /** The frame's place around the object, in the parent's coordinates. */
    protected Rectangle getControlBounds() {
        float width = getMeasuredWidth() * scale;
        float height = getMeasuredHeight() * scale;
        return new Rectangle(position.x - width / 2, position.y - height / 2, width, height);
    }

    protected abstract SelectionView createControls();

    /** Shows the selection frame in the given parent. */
    public SelectionView select(ViewGroup container) {
        if (selectionView == null) {
            selectionView = createControls();
            container.addView(selectionView);
        }
        updateSelectionView();
        return selectionView;
    }

    public void updateSelectionView() {
        if (selectionView != null) {
            selectionView.updatePosition();
        }
    }

    /** The frame around a selected object; currentHandle: 0 none, 1 and 2 the side dots, 3 the body, 4 rotating. */
    public class SelectionView extends FrameLayout {
        protected int currentHandle;
        protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final Paint dotStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final Paint buttonBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        public SelectionView(Context context) {
            super(context);
            setWillNotDraw(false);
            dotPaint.setColor(0xff3ccaef);
            dotStrokePaint.setColor(0xffffffff);
            dotStrokePaint.setStyle(Paint.Style.STROKE);
            dotStrokePaint.setStrokeWidth(AndroidUtilities.dp(1));
            buttonBackgroundPaint.setColor(0x99000000);
        }

        /** Which part of the frame a point is on (see currentHandle). */
        protected int hitTestControl(float x, float y) {
            return 0;
        }

        void updatePosition() {
            Rectangle bounds = getControlBounds();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null && (params.width != (int) bounds.width || params.height != (int) bounds.height)) {
                params.width = (int) bounds.width;
                params.height = (int) bounds.height;
                setLayoutParams(params);
            }
            setX(bounds.x);
            setY(bounds.y);
            setRotation(EntityView.this.getRotation());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (currentHandle == 0) {
                        currentHandle = hitTestControl(event.getX(), event.getY());
                    }
                    return currentHandle != 0;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (currentHandle == 3) {
                        position.x += dx;
                        position.y += dy;
                        updatePosition();
                        EntityView.this.updatePosition();
                    } else if (currentHandle == 4) {
                        angle += dx / 2;
                        rotate(angle);
                    }
                    return currentHandle != 0;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currentHandle = 0;
                    hasTouchedControl = false;
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
