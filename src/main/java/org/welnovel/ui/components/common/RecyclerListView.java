package org.welnovel.ui.components.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports taps and long presses on its rows by position (rows a
 * SelectionAdapter disables are not reported), shows an empty view while it has no rows, and
 * colours its overscroll glow.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    /** A plain holder for a row view. */
    public static class ListHolder extends RecyclerView.ViewHolder {
        public ListHolder(View itemView) {
            super(itemView);
        }
    }

    /** An adapter that says which rows can be tapped. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** Whether the row takes clicks; rows do unless the adapter says otherwise. */
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    /** An adapter the fast scroll can drive: where a drag's progress (0..1) lands, and each row's section. */
    public abstract static class FastScrollAdapter extends SelectionAdapter {
        public abstract String getSectionTitle(int position);

        public abstract void getScrollPositionForProgress(RecyclerListView listView, float progress, int[] position);
    }

    private boolean fastScrollEnabled;
    private boolean fastScrolling;

    /** While on, a drag that starts at the right edge scrolls the list to the adapter's position for it. */
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        fastScrolling = false;
    }

    private boolean onFastScrollTouch(MotionEvent e) {
        if (!fastScrollEnabled || !(getAdapter() instanceof FastScrollAdapter) || !(getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager)) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fastScrolling = e.getX() > getWidth() - org.welnovel.messenger.AndroidUtilities.dp(24);
        }
        if (!fastScrolling) {
            return false;
        }
        int[] position = new int[2];
        float progress = Math.max(0, Math.min(1, e.getY() / Math.max(1, getHeight())));
        ((FastScrollAdapter) getAdapter()).getScrollPositionForProgress(this, progress, position);
        ((androidx.recyclerview.widget.LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position[0], -position[1]);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            fastScrolling = false;
        }
        return true;
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private View emptyView;
    private int glowColor;
    private int topGlowOffset;
    private int bottomGlowOffset;
    private GestureDetector gestureDetector;
    /** The last event the gesture detector was given (action and time), so none reaches it twice. */
    private int detectedAction = -1;
    private long detectedTime = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context, android.util.AttributeSet attrs, org.welnovel.ui.ActionBar.Theme.ThemeResourcesProvider resourcesProvider) {
        this(context);
    }

    public RecyclerListView(Context context) {
        this(context, (android.util.AttributeSet) null);
    }

    /** Inflated from a layout, which gives its id and size. */
    public RecyclerListView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findEnabledChild(e);
                if (child != null && onItemClickListener != null) {
                    child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findEnabledChild(e);
                if (child != null && onItemLongClickListener != null && onItemLongClickListener.onItemClick(child, getChildAdapterPosition(child))) {
                    child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (onFastScrollTouch(e)) {
                    return true;
                }
                // RecyclerView hands an event to this listener again from its own onTouchEvent when
                // the row that had the gesture has gone (a tap that opened another screen).
                if (e.getActionMasked() != detectedAction || e.getEventTime() != detectedTime) {
                    detectedAction = e.getActionMasked();
                    detectedTime = e.getEventTime();
                    gestureDetector.onTouchEvent(e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                onFastScrollTouch(e);
            }
        });
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                // The top and bottom glows are drawn moved in by their offsets (the bottom one is
                // drawn on a canvas turned around, so the same shift moves it up).
                EdgeEffect edgeEffect = new EdgeEffect(view.getContext()) {
                    @Override
                    public boolean draw(android.graphics.Canvas canvas) {
                        int offset = direction == DIRECTION_TOP ? topGlowOffset : direction == DIRECTION_BOTTOM ? bottomGlowOffset : 0;
                        if (offset == 0) {
                            return super.draw(canvas);
                        }
                        int count = canvas.save();
                        canvas.translate(0, offset);
                        boolean more = super.draw(canvas);
                        canvas.restoreToCount(count);
                        return more;
                    }
                };
                if (glowColor != 0) {
                    edgeEffect.setColor(glowColor);
                }
                return edgeEffect;
            }
        });
    }

    /** The row under the touch when it can be tapped, else null. */
    private View findEnabledChild(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null || getChildAdapterPosition(child) == NO_POSITION) {
            return null;
        }
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(getChildViewHolder(child))) {
            return null;
        }
        return child;
    }

    /** The pressed-row highlight's kind; the list draws no row highlight here, so every kind looks the same. */
    public void setSelectorType(int type) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }

    private void checkIfEmpty() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    public void setGlowColor(int color) {
        glowColor = color;
        setEdgeEffectFactory(getEdgeEffectFactory());
        invalidateItemDecorations();
    }

    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
    }

    public void setBottomGlowOffset(int offset) {
        bottomGlowOffset = offset;
    }
}
