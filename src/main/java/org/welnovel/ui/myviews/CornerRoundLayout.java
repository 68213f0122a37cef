/*
 * Clips a FrameLayout and all of its children to a rounded rectangle. draw() saves the canvas,
 * refreshes a cached Path, clips to it, draws, then restores. The mode chooses whether all four
 * corners are rounded, only the two on one side, or none, in which case no clip is applied.
 * setRadius and setRoundMode do not invalidate, so a change appears at the next draw.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.welnovel.ui.ActionBar.Theme;

public class CornerRoundLayout extends FrameLayout {
	public static final int NONE = 0;
	public static final int ALL = 1;
	public static final int LEFT = 2;
	public static final int TOP = 3;
	public static final int RIGHT = 4;
	public static final int BOTTOM = 5;
	/**
	 * Takes one of the NONE to BOTTOM constants; any other value leaves the path empty.
	 */
	private int roundMode = ALL;
	/**
	 * The cached values start at 0 and cachedRadius differs from the default radius of 40, so the
	 * first draw always builds the path.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private int cachedRadius;
	private int cachedRoundMode;
	private Path path;
    private int radius;

	public CornerRoundLayout(Context context) {
		super(context);
		init();
	}

	public CornerRoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	// rebuilds the clip path only when size, radius or mode changed
	private void updatePath() {
		// roundMode is part of this check, so a mode change takes effect on the next draw.
		if (getWidth() != cachedWidth || getHeight() != cachedHeight || cachedRadius != radius
				|| cachedRoundMode != roundMode) {
			cachedWidth = getWidth();
			cachedHeight = getHeight();
			cachedRadius = radius;
			cachedRoundMode = roundMode;
			path.reset();
			switch (roundMode) {
			// The path stays empty here, but draw() never clips in this mode anyway.
			case NONE :
				break;
			case ALL : {
				RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
				path.addRoundRect(rect, radius, radius, Path.Direction.CW);
				break;
			}
			case LEFT : {
				RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
				// The eight radii are x/y pairs for the top-left, top-right, bottom-right and
				// bottom-left corners, so LEFT rounds the first and last pairs.
				float[] rads = new float[] {
					radius, radius, 0, 0, 0, 0, radius, radius
				};
				path.addRoundRect(rect, rads, Path.Direction.CW);
				break;
			}
			case TOP : {
				RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
				float[] rads = new float[] {
					radius, radius, radius, radius, 0, 0, 0, 0
				};
				path.addRoundRect(rect, rads, Path.Direction.CW);
				break;
			}
			case RIGHT : {
				RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
				float[] rads = new float[] {
					0, 0, radius, radius, radius, radius, 0, 0
				};
				path.addRoundRect(rect, rads, Path.Direction.CW);
				break;
			}
			case BOTTOM : {
				RectF rect = new RectF(0, 0, cachedWidth, cachedHeight);
				float[] rads = new float[] {
					0, 0, 0, 0, radius, radius, radius, radius
				};
				path.addRoundRect(rect, rads, Path.Direction.CW);
				break;
			}
			}
		}
	}

	private void init() {
		setBackgroundColor(Theme.getColor("key_webShareDivider"));
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// The radius is used as raw pixels, not dp, both here and in setRadius.
		setRadius(40);
	}

	public void setRadius(int i) {
		radius = i;
	}

	public void setRoundMode(int mode) {
		roundMode = mode;
	}

	@Override
	public void draw(Canvas canvas) {
		if (roundMode != NONE) {
			// Saving first and restoring to this count removes the clip once the view has drawn,
			// so it does not reach anything drawn later on the same canvas.
			int count = canvas.save();
			updatePath();
			canvas.clipPath(path);
			super.draw(canvas);
			canvas.restoreToCount(count);
		} else {
			super.draw(canvas);
		}
	}
}
