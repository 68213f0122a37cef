/*
 * Draws one image through an ImageReceiver that does the loading and drawing, optionally clipped
 * to a circle with a border around it. The path, thumbnail and location setters all funnel into
 * loadImage(), which hands the source, filter type, placeholder and size to the receiver. draw()
 * saves the canvas and clips it before the framework calls onDraw(), which positions the receiver
 * and restores the canvas, so the save and the restore live in different methods. Touch-down
 * coordinates are recorded so the long-click callback learns where the press began, and a second
 * receiver can hold a blurred copy of the loaded bitmap.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.moment.MomentLongClickListener;

public class BackupImageView extends View
		implements View.OnLongClickListener, View.OnTouchListener {

	private static final String TAG = "BackupImageView";

	/**
	 * Created by every constructor through initPaint(); it draws the main image and gets attach
	 * and detach calls from this view.
	 */
	protected ImageReceiver imageReceiver;

	private String tag;

	private Paint borderPaint;
	private Path clipPath = new Path();
	/**
	 * Kept equal to borderPaint's stroke width by setStrokeWidth(); draw() uses it to pull the
	 * clip circle inward by half the stroke.
	 */
	private int strokeWidth = 5;
	/**
	 * Read both by draw(), which saves the canvas, and by onDraw(), which restores it, so both
	 * must see the same value within one frame.
	 */
	private boolean clipToCircle;

	protected boolean blurEnabled;
	protected boolean blurAllowed;
	/**
	 * Only created by setBlurAllowed2(true); resetBlur() and updateBlurImage() touch it only when
	 * blurEnabled is set, so blurEnabled must not be set before this exists.
	 */
	protected ImageReceiver blurReceiver;
	private boolean supportLongClick;
	private int touchX;
	private int touchY;

	boolean detached;
	/**
	 * When true the image receiver is never detached when the view leaves the window, and it is
	 * attached even in edit mode.
	 */
	private boolean keepOnDetach;

	private AvatarDrawable avatarDrawable;
	private MomentLongClickListener longClickListener;

	public BackupImageView(Context context) {
		super(context);
		initPaint();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false when long clicks are off or no callback is set lets the framework treat
		// the press as unhandled.
		if (supportLongClick && longClickListener != null) {
			longClickListener.onLongClick(v, touchX, touchY);
			return true;
		}
		return false;
	}

	public void setLongClickCallback(MomentLongClickListener listener) {
		longClickListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press position is recorded; returning false leaves the event to normal
		// handling, so long-click detection still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getRawX();
			touchY = (int) event.getRawY();
		}
		return false;
	}

	private void updateLongClickListeners(boolean supportLongClick) {
		// Passing false installs and removes nothing; onLongClick() then declines because
		// supportLongClick is false.
		if (supportLongClick) {
			setOnLongClickListener(this);
			setOnTouchListener(this);
		}

	}

	// Builds a blurred copy of the current preview bitmap for the blur receiver
	private void updateBlurImage() {
		// Runs only when blurring is on, no blurred copy exists yet and a source bitmap is loaded;
		// resetBlur() clears the copy so this can run again.
		if (!blurEnabled || blurReceiver.getBitmap() != null || imageReceiver.getBitmap() == null) {
			return;
		}
		Bitmap image = imageReceiver.getBitmap();
		// A recycled source is skipped and leaves the blur receiver empty.
		if (image != null && !image.isRecycled()) {
			Bitmap blur = Utilities.blurBitmap(image);
			blurReceiver.setImageBitmap(blur);
			invalidate();
		}
	}

	private void initPaint() {
		// Every constructor runs this, so imageReceiver exists before any setter; the 5 px stroke
		// matches the default of strokeWidth.
		imageReceiver = new ImageReceiver(this);
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setAntiAlias(true);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageReceiver.setImageBitmap(bitmap);
	}

	public void setImageDrawable2(Drawable bitmap) {
		imageReceiver.setImageDrawable(bitmap);
	}

    public void setImageResource2(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        imageReceiver.setImageDrawable(drawable);
        invalidate();
    }

    public void setImageResourceTinted(int resId, int color) {
        Drawable drawable = getResources().getDrawable(resId);
        // MULTIPLY scales each channel by the color, so white areas take the tint and black areas
        // stay black.
        if (drawable != null)
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

        imageReceiver.setImageDrawable(drawable);
        invalidate();
    }

	public void setKeepOnDetach(boolean keepOnDetach) {
		this.keepOnDetach = keepOnDetach;
	}

	public void setImageRotation(int angle, boolean animated) {
		imageReceiver.setOrientation(angle, animated);
	}

	public void setRoundRadius(int radius) {
		imageReceiver.setRoundRadius(radius);
		invalidate();
	}

	public void setImageSize(int w, int h) {
		// A value of -1 in either dimension makes onDraw() fill the whole view instead of centring
		// an image of this size.
		this.imageWidth = w;
		this.imageHeight = h;
	}

	public void setStringTag(String tag) {
		this.tag = tag;
	}

	public void setStrokeWidth(int strokWidth) {
		strokeWidth = strokWidth;
		borderPaint.setStrokeWidth(strokWidth);
	}

	public void setClipToCircle(boolean clipToCircle) {
		this.clipToCircle = clipToCircle;
	}

	public void setStrokeColor(int strokeColor) {
		borderPaint.setColor(strokeColor);
	}

	public void setLongClickEnabled(boolean enabled) {
		supportLongClick = enabled;
		updateLongClickListeners(enabled);
	}

	public void setCornerRadius(float radius) {
		this.cornerRadius = radius;
		// The float is truncated for the receiver, e.g. 4.7 becomes 4, while cornerRadius keeps
		// the exact value.
		imageReceiver.setRoundRadius((int) radius);
	}

	public AvatarDrawable getAvatarDrawable() {
		// Created on the first call and reused afterwards; setAvatar() uses the drawable passed to
		// it, not this one.
		if (avatarDrawable == null) {
			avatarDrawable = new AvatarDrawable();
		}
		return avatarDrawable;
	}

	public Drawable getImageDrawable() {
		return imageReceiver != null ? imageReceiver.getDisplayDrawable() : null;
	}

	@Override
	public void draw(Canvas canvas) {

		if (clipToCircle) {
			canvas.save();

			clipPath.reset();
			clipPath.rewind();
			// The circle is centred in the view but its radius comes from the width alone: width
			// 100 and stroke 5 give 50 - 5 / 2 = 48, with integer division of the stroke.
			clipPath.addCircle(getWidth() / 2f,
					getHeight() / 2f,
					getWidth() / 2f - (strokeWidth / 2),
					Path.Direction.CCW);
			// The border is stroked before the clip is applied, so the clip does not cut it.
			canvas.drawCircle(getWidth() / 2f,
					getHeight() / 2f,
					getWidth() / 2f - (strokeWidth / 2),
					borderPaint);

			canvas.clipPath(clipPath);
		}
		// super.draw() calls onDraw(), which restores the canvas saved above.
		super.draw(canvas);
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public ImageReceiver getImageReceiver() {
		return imageReceiver;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Returns the receiver's round radius, the value set by setRoundRadius().
	 */
	public int getImageOrientation() {
		return imageReceiver.getRoundRadius();
	}

	public String getStringTag() {
		return tag;
	}

	@Override
	public void invalidateDrawable(@NonNull Drawable who) {
		// Redrawing on any drawable invalidation lets drawables that report to this view repaint
		// it.
		super.invalidateDrawable(who);
		invalidate();
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public boolean isClipToCircle() {
		return clipToCircle;
	}

	public void resetBlur() {
		if (blurEnabled) {
			// The old blurred bitmap is recycled before it is dropped, then a new copy is built
			// from the current image.
			if (blurReceiver.getBitmap() != null && !blurReceiver.getBitmap().isRecycled()) {
				blurReceiver.getBitmap().recycle();
			}
			blurReceiver.setImageBitmap((Bitmap) null);
			updateBlurImage();
		}
	}

	public void setImageAnimated(boolean animated) {
		imageReceiver.setCenterCrop(animated);
	}

	public void setBlurAllowed2(boolean value) {
		// Throws when the detached flag is set; each call with true replaces any existing blur
		// receiver with a new, empty one.
		if (detached) {
			throw new IllegalStateException("You should call setBlurAllowed(...) only when detached!");
		}
		blurAllowed = value;
		if (blurAllowed) {
			blurReceiver = new ImageReceiver();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With keepOnDetach the receiver is attached on every attach, even in edit mode; otherwise
		// it is attached only outside edit mode.
		if (!isInEditMode() || keepOnDetach) {
			imageReceiver.onAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Mirror of the attach rule: with keepOnDetach the receiver is never told to detach.
		if (!isInEditMode() && !keepOnDetach) {
			imageReceiver.onDetachedFromWindow();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres an image of the set size, e.g. a 100x100 view with a 60x40 image gives coords
		// (20, 30, 60, 40).
		if (imageWidth != -1 && imageHeight != -1) {
			imageReceiver.setImageCoords((getWidth() - imageWidth) / 2, (getHeight() - imageHeight) / 2, imageWidth, imageHeight);
		} else {
			imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
		}
		imageReceiver.draw(canvas);

		if (clipToCircle) {
			// Pairs with canvas.save() in draw() and removes the circle clip for the rest of the
			// frame.
			canvas.restore();
		}
	}

	protected int imageWidth = -1;
	protected int imageHeight = -1;
	private float cornerRadius = 0;

	public void setImageColorFilter(ColorFilter colorFilter) {
		// Only one target gets the filter: the main drawable if there is one, otherwise the static
		// thumbnail; with neither, nothing changes.
		if (imageReceiver != null) {
			if (imageReceiver.getDrawable() != null) {
				imageReceiver.getDrawable().setColorFilter(colorFilter);
			} else if (imageReceiver.getStaticThumb() != null) {
				imageReceiver.getStaticThumb().setColorFilter(colorFilter);
			}
		}
	}

	public void setAvatar(TlObject obj, AvatarDrawable avatarDrawable) {
		// Users are resolved to their photo through UserObjectUtils and any other object goes to
		// the receiver as is; resetBlur() then rebuilds the blurred copy when blurring is on.
		if (obj instanceof TLRPC.User) {
			imageReceiver.setImage(UserObjectUtils.getUserPhoto((TLRPC.User) obj, false), "100_100", avatarDrawable, null, 0);
		} else {
			imageReceiver.setImage(obj, "100_100", avatarDrawable, null, 0);
		}
		resetBlur();
	}

	public void setFilteredImage(String image, Drawable animatedDrawable) {
		// The string goes into the type argument of setImageWithThumb(), with no image object.
		setImageWithThumb(null, image, animatedDrawable);
	}

	public void setImagePath(String image, String type, Drawable animatedDrawable) {
		// The string goes into the bitmapResID slot of loadImage().
		loadImage(null, image, type, animatedDrawable, null, null, null, null, 0);
	}

	public void setImageWithBitmapThumb(TlObject image, String type, Bitmap animatedDrawable) {
		loadImage(image, null, type, null, animatedDrawable, null, null, null, 0);
	}

	public void setImageWithBitmapThumbSize(TlObject image, String type, Bitmap animatedDrawable, int size) {
		loadImage(image, null, type, null, animatedDrawable, null, null, null, size);
	}

	public void setImageWithThumb(TlObject image, String type, Drawable animatedDrawable) {
		loadImage(image, null, type, animatedDrawable, null, null, null, null, 0);
	}

	public void setImageWithThumbSize(TlObject image, String type, Drawable animatedDrawable, int size) {
		loadImage(image, null, type, animatedDrawable, null, null, null, null, size);
	}

	public void setImageWithExtension(TlObject image, String type, String extension, Drawable animatedDrawable) {
		loadImage(image, null, type, animatedDrawable, null, null, null, extension, 0);
	}

	public void loadImage(TlObject image, String bitmapResID, String type, Drawable animatedDrawable,
						  Bitmap bitmapThumb, TLRPC.FileLocation lastFile, String fkey, String extension, int size) {
		// A bitmap thumbnail is wrapped and replaces any animatedDrawable argument, so it wins
		// when both are given.
		if (bitmapThumb != null) {
			animatedDrawable = new BitmapDrawable(null, bitmapThumb);
		}
		imageReceiver.setImage(image, bitmapResID, type, animatedDrawable, lastFile, fkey, size, extension, 0);
		invalidate();
	}

	public void setImageWithLocation(TlObject image, String type, TLRPC.FileLocation lastFile, int size) {
		loadImage(image, null, type, null, null, lastFile, null, null, size);
	}

	public BackupImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BackupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}


}
