package org.welnovel.ui.miniProgram.widget.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header a PullExtendLayout pulls down above its list: it makes its content view, then finds
 * its views in it, and hears the drag's steps.
 */
public abstract class PullExtendHeader extends FrameLayout {

    public PullExtendHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        View content = createView(context, attrs);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews(content);
    }

    protected abstract View createView(Context context, AttributeSet attrs);

    protected abstract void initViews(View header);

    protected abstract void onDragStart();

    /** The finger let go; the layout settles open or closed. */
    protected abstract void onRelease();

    /** Settled open. */
    protected abstract void onSettle();

    /** Settled closed. */
    protected abstract void onHide();

    protected abstract void onDragEnd();
}
