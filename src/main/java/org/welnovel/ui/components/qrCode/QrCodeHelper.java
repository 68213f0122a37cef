/*
 * Turns text into QR code bitmaps in several painted styles, renders a profile or group card to a
 * PNG file, and supplies screen, camera-focus and logging helpers. createQrCodeWithAvatar picks an
 * error-correction level and target size per style, encodeMatrix runs the ZXing encoder and
 * buildMatrixMap scales its module grid into a BitMatrix. A generate method then derives the
 * module size and runs the matching draw method inside an RxJava Observable that hands the
 * finished bitmap to the callback. Styles 2, 3 and 5 set the code on a scaled drawable background
 * maxWith pixels square, and style 4 skews and rotates it. The static debugEnabled flag is the
 * only shared mutable state besides the lazily created instance, and it gates every log call.
 */
package org.welnovel.ui.components.qrCode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.PhotoMerger;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.databinding.QrCodeCardBinding;
import org.welnovel.messenger.qrcode.util.BitmapUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils;
import org.welnovel.ui.components.ResultCallback;
import org.welnovel.ui.moment.util.RxSchedulers;

/**
 * Holds static helpers plus one lazily created instance; nothing here reads per-instance state.
 */
public class QrCodeHelper {
	private static final int ZERO = 0;
	/**
	 * A QR finder pattern is 7 modules wide; generateStyle1 multiplies this by the module size to
	 * find where the top-right finder starts.
	 */
	private static final int SEVEN = 7;

	/**
	 * When false, logDebug, logQrCode, logFocusArea and logError print nothing; only
	 * setDebugEnabled changes it.
	 */
	private static boolean debugEnabled;
	private static final Random RANDOM = new Random();
	/**
	 * Volatile, so the double-checked locking in getInstance cannot hand another thread a partly
	 * constructed object.
	 */
	private static volatile QrCodeHelper instance;

	/** The one helper the camera's decode tasks are given. */
	public static QrCodeHelper getInstance(Context context) {
		// The outer check skips locking once the helper exists; the inner check stops two threads
		// that both saw null from each creating a helper.
		if (instance == null) {
			synchronized (QrCodeHelper.class) {
				if (instance == null) {
					instance = new QrCodeHelper();
				}
			}
		}
		return instance;
	}

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels at
     * a reduced sample size. Returns null when decoding throws.
     */
    public static Bitmap decodeSampledBitmap(String picturePath) {
		Bitmap bitmap;
        try {
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            // Sample size is the height in whole thousands of pixels: 2400 px gives 2, while
            // anything under 1000 px gives 0, which becomes 1, meaning full resolution.
            // BitmapFactory rounds the value down to a power of two, so 3500 px gives 3 and
            // decodes at 2.
            int sampleSize = options.outHeight / 1000;
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(picturePath, options);
        } catch (Exception e) {
			bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Returns null when neither party is given; when both are, the user branch wins throughout.
	 * Otherwise it binds the card layout, draws it into a bitmap of its measured size, writes that
	 * as PNG under the app's external "qrCode" files directory and returns the file, or null if
	 * writing fails.
	 */
	public static File saveCardImage(Context context, TLRPC.Chat chat, TLRPC.User user, long time, Bitmap bitmap) {
		if (user == null && chat == null) {
			return null;
		}
		QrCodeCardBinding mBinding = QrCodeCardBinding.inflate(LayoutInflater.from(context));
		// Measures with unspecified specs so the card takes its wrap-content size, then lays it
		// out at that size.
		mBinding.root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mBinding.root.layout(0, 0, mBinding.root.getMeasuredWidth(), mBinding.root.getMeasuredHeight());

		mBinding.root.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"));
		mBinding.nameText.setTextColor(Theme.getColor("key_global_general_text_color"));
		mBinding.usernameText.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));
		mBinding.dateText.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"));

		mBinding.avatar.setCornerRadius(AndroidUtilities.dp(50));
		// A positive time selects the dated string with LocaleController.formatDate(time) filled
		// in; zero or negative selects the undated text.
		if (user != null) {
			mBinding.dateText.setText(time > 0 ?
				String.format(LocaleController.getString("selfQrCodeDate", R.string.selfQrCodeDate), LocaleController.formatDate(time)) :
				LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode));
			mBinding.avatar.setImageWithThumb(UserObjectUtils.getUserPhoto(user, false), "50_50", new AvatarDrawable(user, false));
		} else {
			mBinding.dateText.setText(time > 0 ?
				String.format(LocaleController.getString("groupQrCode", R.string.groupQrCodeDate), LocaleController.formatDate(time)) :
				LocaleController.getString("groupQrCodePublic", R.string.groupQrCodePublic));
			// Avatar fallback order for a chat: its photo location, then a merge of photo.users at
			// 59 dp square, then a plain AvatarDrawable.
			TLRPC.FileLocation photoFileLocation = ChatObject.getChatPhoto(chat, true);
			if (photoFileLocation != null) {
				mBinding.avatar.setImageWithThumb(photoFileLocation, "50_50", new AvatarDrawable(chat, false));
			} else {
				if (chat.photo != null && chat.photo.users != null) {
					mBinding.avatar.setImageBitmap(PhotoMerger.mergePhotos(chat.photo.users, AndroidUtilities.dp(59), AndroidUtilities.dp(59)));
				} else {
					mBinding.avatar.setImageDrawable2(new AvatarDrawable(chat, false));
				}
			}
		}
		if (user != null) {
			mBinding.nameText.setText(UserObjectUtils.getFullName(user));
			mBinding.usernameText.setVisibility(View.VISIBLE);
			// TextUtils.isEmpty also covers null, so a missing username hides the row instead of
			// showing blank text.
			if (TextUtils.isEmpty(user.username)) {
				mBinding.usernameText.setVisibility(View.GONE);
			} else {
				mBinding.usernameText.setText(user.username);
			}
		} else {
			mBinding.nameText.setText(chat.title);
			mBinding.usernameText.setVisibility(View.GONE);
		}
		mBinding.qrCodeImage.setImageBitmap(bitmap);
		
		// Measures again after binding because names, username visibility and images change the
		// wrap-content size. The output bitmap is created at exactly this final measured size.
		mBinding.root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mBinding.root.layout(0, 0, mBinding.root.getMeasuredWidth(), mBinding.root.getMeasuredHeight());
		final Bitmap returnedBitmap = Bitmap.createBitmap(mBinding.root.getMeasuredWidth(), mBinding.root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		mBinding.root.draw(canvas);

		// The millisecond timestamp in the name keeps successive saves from overwriting each
		// other.
		File itemRoot = new File(ApplicationLoader.appContext.getExternalFilesDir("qrCode"), "tmpQrCode-" + System.currentTimeMillis() + ".png");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value of 100 is ignored. The whole image is compressed
		// into memory and then written to the file in one go; try-with-resources closes the file
		// stream.
		returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		try (FileOutputStream fileOutputStream = new FileOutputStream(itemRoot)) {
			byteArrayOutputStream.writeTo(fileOutputStream);
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			returnedBitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		FileLoader.scanFile(itemRoot);
		return itemRoot;
	}

	/** Text sizes in sp as pixels, for text the helpers paint themselves. */
	public static int sp2px(Context context, float sp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 14 sp at scaledDensity 2.625 is
		// 36.75, which becomes 37.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		// Returns the pixel size of the default display as Display.getSize reports it, for use by
		// isPortrait.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		return point;
	}

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        // if full screen mode, return 0
        TypedArray array =
			context
				.getTheme()
				.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        // Reads windowFullscreen from the context's theme; if the attribute is absent it counts as
        // false.
        boolean isFullScreen = array.getBoolean(0, false);
        array.recycle();
        if (isFullScreen) {
            return 0;
        }

        // Looks up the framework dimension by name; getIdentifier returns 0 when it is missing,
        // which leaves the result at 0.
        int resourceId =
			context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static boolean isPortrait(Context context) {
		Point point = getScreenSize(context);
		// The comparison is strict, so a square display counts as not portrait.
		return point.y > point.x;
	}

	/**
	 * Scans the matrix in moduleSize steps, reads each cell's top-left pixel and fills the whole
	 * cell with the paint's color; clear cells stay transparent. The bitmap matches the matrix
	 * size, an avatar may be placed over the centre, and exactly one bitmap is emitted before
	 * completing.
	 */
	private static void drawDefault(BitMatrix matrix, int moduleSize, Paint paint, AvatarDrawable avatarDrawable, Bitmap avatarBitmap, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultContentBitmap);
		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				RectF rectF = new RectF(x, y, x + moduleSize, y + moduleSize);
				if (matrix.get(x, y)) {
					canvas.drawRect(rectF, paint);
				}
			}
		}
		// The avatar square is the width divided by 3.5: a 700 px code gets a 200 px avatar, about
		// 8% of its area, which stays within what level H correction can recover.
		int px = (int) (matrix.getWidth() / 3.5f);

		if (avatarDrawable != null) {
			drawAvatar(avatarDrawable, avatarBitmap, px, px, canvas, matrix);
		}
		emitter.onNext(resultContentBitmap);
		emitter.onComplete();
	}

	/**
	 * Paints the code in three regions. The top-left and top-right 7×7 finder areas are drawn as
	 * square cells in two fixed colors. Everything else except the bottom-left finder area is
	 * drawn as circles: dark modules in the second color and light modules in white. The
	 * bottom-left finder is skipped in the loop and redrawn afterwards from fixed geometry. The
	 * shared paint's color is changed for every cell.
	 */
	private static void drawFancy(BitMatrix matrix, int moduleSize, int leftCornerMinX, int leftCornerMaxX, int leftCornerMinY, int leftCornerMaxY, Paint paint,
								  int rightCornerMinX, int rightCornerMaxX, int rightCornerMinY, int rightCornerMaxY,
								  int heightSize, AvatarDrawable avatarDrawable, Bitmap avatarBitmap, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultContentBitmap);
		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				RectF rectF = new RectF(x, y, x + moduleSize, y + moduleSize);

				if (x >= leftCornerMinX && x < leftCornerMaxX
					&& y >= leftCornerMinY && y < leftCornerMaxY) {
					paint.setColor(0xff0d5181);
					if (matrix.get(x, y)) {
						canvas.drawRect(rectF, paint);
					}
				} else if (x >= rightCornerMinX && x < rightCornerMaxX
					&& y >= leftCornerMinY && y < leftCornerMaxY) {
					//右上角
					paint.setColor(0xfffd4a52);
					if (matrix.get(x, y)) {
						canvas.drawRect(rectF, paint);
					}
				} else if (x < leftCornerMinX || x >= leftCornerMaxX
					|| y < rightCornerMinY || y >= rightCornerMaxY) {
					paint.setColor(matrix.get(x, y) ? 0xfffd4a52 : Color.WHITE);
					canvas.drawCircle(rectF.left + moduleSize / 2f, rectF.top + moduleSize / 2f, moduleSize / 2f, paint);
				}
			}
		}

		//左下角
		Paint paintRot = new Paint();
		paintRot.setAntiAlias(true);
		paintRot.setStyle(Paint.Style.STROKE);
		paintRot.setStrokeWidth(moduleSize);

		paintRot.setColor(0xff0d5181);
		// The stroke is one module wide and centred on this rectangle inset by half a module, so
		// its outer edge lands exactly on the 7-module block. With moduleSize 10 and heightSize
		// 330, it covers x 0..70 and y 260..330.
		RectF rectBlack = new RectF(0.5f * moduleSize, heightSize - 6.5f * moduleSize, 1.0f * moduleSize * 6.5f, heightSize - 0.5f * moduleSize);
		canvas.drawRect(rectBlack, paintRot);

		paintRot.setStyle(Paint.Style.FILL);
		paintRot.setColor(0xfffd4a52);
		// Fills the 3×3-module centre of the bottom-left finder, from 2 to 5 modules in from its
		// corner.
		RectF rectorg = new RectF(2 * moduleSize, heightSize - 5 * moduleSize, 5 * moduleSize, heightSize - 2 * moduleSize);
		canvas.drawRect(rectorg, paintRot);

		int px = (int) (matrix.getWidth() / 3.5f);

		if (avatarDrawable != null) {
			drawAvatar(avatarDrawable, avatarBitmap, px, px, canvas, matrix);
		}
		emitter.onNext(resultContentBitmap);
		emitter.onComplete();
	}

	/**
	 * Draws the code in a fixed color on its own bitmap, with an optional avatar. It scales the
	 * style2_bg resource to maxWith wide and paints it onto the caller's maxWith-square bitmap. It
	 * then places the code over a frame one module wider on every side, recycles the intermediate
	 * bitmaps and emits the background bitmap.
	 */
	private static void drawStyle2(BitMatrix matrix, Paint paint, int moduleSize, AvatarDrawable avatarDrawable, Bitmap avatarBitmap, Bitmap qrCodeBackBitmap, Context context, int maxWith, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(resultContentBitmap);

		paint.setColor(0xfffe6850);

		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				if (matrix.get(x, y)) {
					RectF rectF = new RectF(x, y, x + moduleSize, y + moduleSize);
					canvas1.drawRect(rectF, paint);
				}
			}
		}

		int px = (int) (matrix.getWidth() / 3.5f);

		if (avatarDrawable != null) {
			drawAvatar(avatarDrawable, avatarBitmap, px, px, canvas1, matrix);
		}

		Canvas canvas = new Canvas(qrCodeBackBitmap);
		Bitmap qrCodeBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.style2_bg);
		Matrix matrix1 = new Matrix();
		// Uniform scale that makes the resource exactly maxWith wide; its height follows the same
		// ratio.
		float scale = maxWith / (float) qrCodeBack.getWidth();
		matrix1.postScale(scale, scale);
		Bitmap newbm = Bitmap.createBitmap(qrCodeBack, 0, 0, qrCodeBack.getWidth(),
			qrCodeBack.getHeight(), matrix1, false);


		canvas.drawBitmap(newbm, 0, 0, null);
		// Centres the code horizontally and puts its top 7/20 of the way down. For maxWith 800 and
		// a 400 px code: left = (400 − 400)/2 + 200 = 200, top = 0 + 280 = 280.
		float left = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 4f);
		float top = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 20f * 7f);
		RectF rectF = new RectF(left - moduleSize * 1f, top - moduleSize * 1f, left + resultContentBitmap.getWidth() + moduleSize * 1f, top + resultContentBitmap.getHeight() + moduleSize * 1f);
		Paint framePaint = new Paint();
		framePaint.setColor(0xffffcac2);
		framePaint.setAntiAlias(true);
		framePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectF, framePaint);
		canvas.drawBitmap(resultContentBitmap, left, top, null);
		resultContentBitmap.recycle();
		newbm.recycle();

		emitter.onNext(qrCodeBackBitmap);
		emitter.onComplete();
	}

	/**
	 * Same pipeline as drawStyle2, with a different code color, the style3_bg resource, a white
	 * frame and a lower vertical position.
	 */
	private static void drawStyle3(BitMatrix matrix, Paint paint, int moduleSize, AvatarDrawable avatarDrawable, Bitmap avatarBitmap, Bitmap qrCodeBackBitmap, Context context, int maxWith, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(resultContentBitmap);

		paint.setColor(0xff000000);

		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				if (matrix.get(x, y)) {
					RectF rectF = new RectF(x, y, x + moduleSize, y + moduleSize);
					canvas1.drawRect(rectF, paint);
				}
			}
		}

		int px = (int) (matrix.getWidth() / 3.5);

		if (avatarDrawable != null) {
			drawAvatar(avatarDrawable, avatarBitmap, px, px, canvas1, matrix);
		}

		Canvas canvas = new Canvas(qrCodeBackBitmap);
		Bitmap qrCodeBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.style3_bg);
		Matrix matrix1 = new Matrix();
		float scale = maxWith / (float) qrCodeBack.getWidth();
		matrix1.postScale(scale, scale);
		Bitmap newbm = Bitmap.createBitmap(qrCodeBack, 0, 0, qrCodeBack.getWidth(),
			qrCodeBack.getHeight(), matrix1, false);


		canvas.drawBitmap(newbm, 0, 0, null);
		float left = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 4f);
		// Uses 9/20 instead of 7/20, so with maxWith 800 and a 400 px code the top sits at 360.
		float top = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 20f * 9f);
		RectF rectF = new RectF(left - moduleSize * 1f, top - moduleSize * 1f, left + resultContentBitmap.getWidth() + moduleSize * 1f, top + resultContentBitmap.getWidth() + moduleSize * 1f);
		Paint framePaint = new Paint();
		framePaint.setColor(0xffffffff);
		framePaint.setAntiAlias(true);
		framePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectF, framePaint);
		canvas.drawBitmap(resultContentBitmap, left, top, null);
		resultContentBitmap.recycle();
		newbm.recycle();

		emitter.onNext(qrCodeBackBitmap);
		emitter.onComplete();
	}


	/**
	 * Paints dark modules in a fixed color with no avatar, fits the style4_bg resource into
	 * maxWith on both axes, centres it horizontally at the top, and then draws the transformed
	 * code over it.
	 */
	private static void drawStyle4(BitMatrix matrix, int moduleSize, Paint paint, Bitmap qrCodeBackBitmap, Context context, int maxWith, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(resultContentBitmap);

		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				if (matrix.get(x, y)) {
					RectF rectF = new RectF(x, y, x + moduleSize, y + moduleSize);

					paint.setColor(0xff30d083);
					canvas1.drawRect(rectF, paint);
				}
			}
		}

		// the code is skewed by a perspective mapping and rotated by -45 degrees onto the background
		Canvas canvas = new Canvas(qrCodeBackBitmap);
		Bitmap qrCodeBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.style4_bg);
		Matrix matrix1 = new Matrix();
		// Takes the smaller of the two ratios so the whole resource fits inside the square; the
		// horizontal offset on the next line centres any leftover width.
		float scale = Math.min(maxWith / (float) qrCodeBack.getWidth(), maxWith / (float) qrCodeBack.getHeight());
		matrix1.postScale(scale, scale);
		Bitmap scaleBack = Bitmap.createBitmap(qrCodeBack, 0, 0, qrCodeBack.getWidth(), qrCodeBack.getHeight(), matrix1, false);
		canvas.drawBitmap(scaleBack, (maxWith - (qrCodeBack.getWidth() * scale)) / 2, 0, null);

		Matrix matrixQrCode = new Matrix();
		// Diagonal of the code square, width times √2; for a 362 px code this is about 512 px.
		float rectMixWith = (float) Math.sqrt(Math.pow(matrix.getWidth(), 2) + Math.pow(matrix.getWidth(), 2));
		// For a 362 px code this gives exactly 62 px, the distance the top-right and bottom-left
		// corners move inward along the diagonal.
		float handlerWith = matrix.getWidth() / 362f * 62f;
		// Maps the square's corners (0,0), (w,0), (w,w), (0,w) to (0,0), (w−h,h), (w,w), (h,w−h):
		// two corners stay put and the other two are pulled toward the main diagonal.
		matrixQrCode.setPolyToPoly(new float[]{0, 0, 0 + matrix.getWidth(), 0, 0 + matrix.getWidth(), 0 + matrix.getWidth(), 0, 0 + matrix.getWidth()}.clone(), 0, new float[]{0, 0, matrix.getWidth() - handlerWith, handlerWith, matrix.getWidth(), matrix.getWidth(), handlerWith, matrix.getWidth() - handlerWith}, 0, 4);
		matrixQrCode.postRotate(-45);
		// createBitmap sizes its result to the bounds of the transformed shape. After the −45°
		// turn the corners' x values are (x+y)/√2, giving 0, w/√2, w√2 and w/√2, so the result is
		// w√2 wide, matching rectMixWith.
		Bitmap qrCodeScale = Bitmap.createBitmap(resultContentBitmap, 0, 0, matrix.getWidth(), matrix.getHeight(), matrixQrCode, false);
		// Centres the rotated code horizontally and places it maxWith/25 from the top, for example
		// 40 px on a 1000 px background.
		canvas.drawBitmap(qrCodeScale, (maxWith - rectMixWith) / 2f, maxWith / 125f * 5f, null);
		resultContentBitmap.recycle();

		emitter.onNext(qrCodeBackBitmap);
		emitter.onComplete();
	}



	/**
	 * Same pipeline as drawStyle3, with its own module color, the style5_bg resource and a white
	 * frame; cells are filled through the coordinate overload of drawRect.
	 */
	private static void drawStyle5(BitMatrix matrix, Paint paint, int moduleSize, AvatarDrawable avatarDrawable, Bitmap avatarBitmap, Bitmap qrCodeBackBitmap, Context context, int maxWith, ObservableEmitter<Bitmap> emitter) throws Exception {
		Bitmap resultContentBitmap =
			Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(resultContentBitmap);

		paint.setColor(0xff640f14);

		for (int y = 0; y < matrix.getHeight(); y += moduleSize) {
			for (int x = 0; x < matrix.getWidth(); x += moduleSize) {
				if (matrix.get(x, y)) {
					canvas1.drawRect(x, y, x + moduleSize, y + moduleSize, paint);
				}
			}
		}

		int px = (int) (matrix.getWidth() / 3.5f);

		if (avatarDrawable != null) {
			drawAvatar(avatarDrawable, avatarBitmap, px, px, canvas1, matrix);
		}

		Canvas canvas = new Canvas(qrCodeBackBitmap);
		Bitmap qrCodeBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.style5_bg);
		Matrix matrix1 = new Matrix();
		float scale = maxWith / (float) qrCodeBack.getWidth();
		matrix1.postScale(scale, scale);
		Bitmap newbm = Bitmap.createBitmap(qrCodeBack, 0, 0, qrCodeBack.getWidth(),
			qrCodeBack.getHeight(), matrix1, false);


		canvas.drawBitmap(newbm, 0, 0, null);
		float left = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 4f);
		float top = (maxWith / 2f - matrix.getWidth()) / 2 + (maxWith / 20f * 9f);
		RectF rectF = new RectF(left - moduleSize * 1f, top - moduleSize * 1f, left + resultContentBitmap.getWidth() + moduleSize * 1f, top + resultContentBitmap.getHeight() + moduleSize * 1f);
		Paint paint1 = new Paint();
		paint1.setColor(0xffffffff);
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.FILL);
		canvas.drawRect(rectF, paint1);
		canvas.drawBitmap(resultContentBitmap, left, top, null);
		resultContentBitmap.recycle();
		newbm.recycle();

		emitter.onNext(qrCodeBackBitmap);
		emitter.onComplete();
	}

	/**
	 * SRC_IN keeps each source pixel's alpha and replaces its color with tintColor, so the shape
	 * is recolored and transparent areas stay transparent. Returns a new bitmap, or null for null
	 * input.
	 */
	static Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
		if (inputBitmap == null) {
			return null;
		}
		Bitmap outBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
		Canvas canvas = new Canvas(outBitmap);
		Paint paint = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);
		canvas.drawBitmap(inputBitmap, 0, 0, paint);
		return outBitmap;
	}

	/**
	 * 给定一张图片生成一张居中显示当前图片且能显示完整图片的图片, 用白色来填充空余区域
	 *
	 * @param origin 需处理的图片
	 * @return 处理后的图片
	 */
	public static Bitmap createCenteredThumbnail(Bitmap origin) {
		// With OPTIONS_RECYCLE_INPUT, ThumbnailUtils recycles origin unless it returns it
		// unchanged, so the caller must not use origin afterwards.
		int originWidth = origin.getWidth();
		int originHeight = origin.getHeight();

		// Centre-crops and scales to 8/9 of each side. For 200×200 that is 177×177, drawn at
		// offset (200 − 177) >> 1 = 11, leaving a white border about 1/18 wide on each side.
		Bitmap newBitmap = ThumbnailUtils.extractThumbnail(origin, originWidth * 8 / 9,
			originHeight * 8 / 9, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		Bitmap ret = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888);
		ret.eraseColor(0xFFFFFFFF); // 用白色填充背景
		final Canvas drawer = new Canvas(ret);
		drawer.drawBitmap(newBitmap, (originWidth - newBitmap.getWidth()) >> 1,
			(originHeight - newBitmap.getHeight()) >> 1, null);
		drawer.save();
		drawer.restore();

		return ret;
	}

	/**
	 * The message is built on every call, but logDebug prints it only while debugging is enabled.
	 */
	public static void logFocusArea(String tag, Rect focusArea) {
		logDebug("QRCodeFocusArea",
			new StringBuilder(tag).append(" centerX：").append(focusArea.centerX())
				.append(" centerY：").append(focusArea.centerY())
				.append(" width：").append(focusArea.width())
				.append(" height：").append(focusArea.height())
				.append(" rectHalfWidth：").append(focusArea.width() / 2)
				.append(" rectHalfHeight：").append(focusArea.height() / 2)
				.append(" left：").append(focusArea.left)
				.append(" top：").append(focusArea.top)
				.append(" right：").append(focusArea.right)
				.append(" bottom：").append(focusArea.bottom)
				.toString());
	}

	/**
	 * Blows the encoder's module grid up into a pixel BitMatrix near the requested size, centred,
	 * with every module an equal square. marginPixel is counted in modules. Returns a map holding
	 * "BitMatrix" and "Version", or null when the code has no matrix.
	 */
	private static Map<String, Object> buildMatrixMap(QRCode code, int contentWidth, int contentHeight, int marginPixel) {
		ByteMatrix matrix = code.getMatrix();
		if (matrix == null) {
			return null;
		}
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();

		int contentMarginWidth = matrixWidth + 2 * marginPixel;
		int contentMarginHeight = matrixHeight + 2 * marginPixel;

		// calculate multiplication for scale matrix
		int paddingWidth = Math.min(contentWidth, contentHeight);
		// Gets the whole number of pixels per module that fits the shorter side; 0 means the grid
		// already meets or exceeds it, and then the resizing block is skipped.
		int scale = calcScale(contentMarginWidth, paddingWidth);
		if (scale > 0) {
			int w = scale * contentMarginWidth;
			// With encodeMatrix's margin of 0 this stays 0, so the target snaps down to an exact
			// multiple of the grid. For 29 modules and 400 px, scale is 13 and the target becomes
			// 377 px, leaving no stray pixels.
			marginPixel = (int) ((paddingWidth - w) / 4.0f * marginPixel);
			paddingWidth = w + marginPixel;
			if (contentWidth == contentHeight) {
				contentHeight = contentWidth = paddingWidth;
			} else if (contentWidth > contentHeight) {
				// For non-square targets the longer side is scaled in proportion to the shorter
				// side's new length.
				contentWidth = (int) ((float) (contentWidth * paddingWidth) / contentHeight);
				contentHeight = paddingWidth;
			} else {
				contentHeight = (int) ((float) (contentHeight * paddingWidth) / contentWidth);
				contentWidth = paddingWidth;
			}
		}
		// Guarantees at least one pixel per module, so the multiple computed next is never 0.
		contentWidth = Math.max(contentWidth, contentMarginWidth);
		contentHeight = Math.max(contentHeight, contentMarginHeight);

		// calculate multiplication and offset pixels
		int multiple = Math.min(contentWidth / contentMarginWidth, contentHeight / contentMarginHeight);
		// Padding centres the scaled grid; in the 29-module example it is (377 − 29×13)/2 = 0.
		int leftPadding = (int) ((contentWidth - matrixWidth * multiple) / 2.0f);
		int topPadding = (int) ((contentHeight - matrixHeight * multiple) / 2.0f);
		int offsetX = leftPadding;
		int offsetY = topPadding;

		// scale matrix then output
		BitMatrix output = new BitMatrix(contentWidth, contentHeight);
		for (int y = 0; y < matrixHeight; ++y) {
			for (int x = 0; x < matrixWidth; ++x) {
				// Every dark module becomes a multiple×multiple block at the running offset; the
				// offsets advance for light modules too, keeping the grid aligned.
				if (matrix.get(x, y) == 1) {
					output.setRegion(offsetX, offsetY, multiple, multiple);
				}
				offsetX += multiple;
			}
			offsetX = leftPadding;
			offsetY += multiple;
		}

		Map<String, Object> map = new HashMap<>();
		map.put("BitMatrix", output);
		map.put("Version", code.getVersion());

		return map;
	}

	public static void setDebugEnabled(boolean isDebug) {
		debugEnabled = isDebug;
	}

	public static int spToPx(Context context, float sp) {
		// The cast truncates, unlike sp2px: 36.75 px becomes 36 here but 37 there.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
			.getDisplayMetrics());
	}

	/**
	 * Rotates about the centre into a bitmap whose width and height are swapped, then translates
	 * so the source's top-left lands where the turn puts it. Indices 2 and 5 of the matrix values
	 * are the x and y translation. At 90° the origin goes to (height, 0), the top-right. Any other
	 * degree puts it at (0, width), the bottom-left, which is where a 270° turn puts it.
	 */
	static Bitmap rotateBitmap(Bitmap source, int degree) {
		if (source == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, source.getWidth() / 2f, source.getHeight() / 2f);
		float[] values = new float[9];
		matrix.getValues(values);
		float x = degree == 90 ? source.getHeight() : 0;
		float y = degree == 90 ? 0 : source.getWidth();
		matrix.postTranslate(x - values[2], y - values[5]);
		Bitmap rotatedBitmap =
			Bitmap.createBitmap(source.getHeight(), source.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.drawBitmap(source, matrix, paint);
		return rotatedBitmap;
	}


	/**
	 * Draws the avatar bitmap, or else the drawable, into a w×h square, rounds it with
	 * BitmapUtils.fillet, and shrinks it to 8/9 inside a white square through
	 * createCenteredThumbnail. It rounds that again and draws it centred on the code canvas.
	 */
	private static void drawAvatar(AvatarDrawable avatarDrawable, Bitmap avatarBitmap, int w, int h, Canvas canvas, BitMatrix matrix) {
		Bitmap px = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas pxCanvas = new Canvas(px);

		if (avatarBitmap != null) {
			Matrix matrix1 = new Matrix();
			// Scales by width only, so a non-square avatar keeps its aspect ratio and may not fill
			// the square's height.
			float scale = w / (float) avatarBitmap.getWidth();
			matrix1.postScale(scale, scale);
			pxCanvas.drawBitmap(avatarBitmap, matrix1, null);
		} else if (avatarDrawable != null) {
			float scale = (float) w / avatarDrawable.getSize();
			avatarDrawable.setSize((int) scale);
			avatarDrawable.setBounds(0, 0, w, h);
			avatarDrawable.draw(pxCanvas);
		}

		px = BitmapUtils.fillet(BitmapUtils.ALL, px, 150);
		// createCenteredThumbnail recycles the first rounded bitmap, so only the returned one is
		// drawn and recycled below.
		px = BitmapUtils.fillet(BitmapUtils.ALL, createCenteredThumbnail(px), 150);

		canvas.drawBitmap(px, (matrix.getWidth() - px.getWidth()) / 2f, (matrix.getHeight() - px.getHeight()) / 2f, null);
		px.recycle();

	}

	/**
	 * Encoder.encode picks the QR version for the data at this level. Encoding is sized to a
	 * maxWidth square with no quiet-zone margin. A WriterException, such as text too long for any
	 * version, or an empty matrix makes this return null.
	 */
	private static Pair<BitMatrix, Version> encodeMatrix(ErrorCorrectionLevel level, String data, Hashtable<EncodeHintType, Object> hints, int maxWidth) {
		Map<String, Object> resultMap = null;
		try {
			QRCode qrCode = Encoder.encode(data, level, hints);
			resultMap = buildMatrixMap(qrCode, maxWidth, maxWidth, 0);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// The casts hold because buildMatrixMap stores exactly these two types under these keys.
		return resultMap != null ? new Pair<>((BitMatrix) resultMap.get("BitMatrix"), (Version) resultMap.get("Version")) : null;
	}

	static float getFingerSpacing(MotionEvent event) {
		// Uses pointers 0 and 1, so the event must carry at least two pointers; MotionEvent.getX
		// rejects an index out of range.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Converts a view point into camera focus coordinates spanning −1000 to 1000 on each axis,
	 * with a box size scaled by coefficient.
	 */
	static Rect getFocusArea(float coefficient, float originFocusCenterX, float originFocusCenterY, int originFocusWidth, int originFocusHeight, int previewViewWidth, int previewViewHeight) {
		int rectHalfWidth = (int) (coefficient * originFocusWidth / 2);
		int rectHalfHeight = (int) (coefficient * originFocusHeight / 2);
		// The centre of a 1080 px wide preview maps to 0, and its right edge maps to 1000.
		int centerX = (int) (originFocusCenterX / previewViewWidth * 2000 - 1000);
		int centerY = (int) (originFocusCenterY / previewViewHeight * 2000 - 1000);
		// Clamps each edge separately, so a box near an edge shrinks rather than shifts. A
		// 300-unit box centred at 1000 becomes 850..1000.
		RectF rectF =
			new RectF(clamp(centerX - rectHalfWidth, -1000, 1000), clamp(centerY - rectHalfHeight,
				-1000, 1000), clamp(centerX + rectHalfWidth, -1000, 1000), clamp(centerY
				+ rectHalfHeight, -1000, 1000));
		return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
			Math.round(rectF.bottom));
	}

	private static int calcScale(int qrSize, int masterSize) {
		// Returns how many whole times qrSize fits masterSize: 29 into 400 gives 13, while 400
		// into 400 gives 0, which buildMatrixMap treats as no upscaling.
		if (qrSize >= masterSize) {
			return 0;
		}
		return masterSize / qrSize;
	}

	static int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

    public static Bitmap createQrBitmap(String content, int widthPix) {

        try {

            // UTF-8 as the character set lets ZXing encode text beyond Latin-1 as UTF-8 bytes.
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //空白边距
            hints.put(EncodeHintType.MARGIN, 0);
            // QRCodeWriter does its own scaling to widthPix in both directions, so the returned
            // matrix is square.
            BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            int width = encode.getWidth();
            int height = encode.getHeight();
            int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    if (encode.get(column, row)) {
                        // The row stride uses height; this equals width because the matrix is
                        // square.
                        pixels[row * height + column] = 0xff000000;
                    } else {
                        pixels[row * height + column] = 0xffffffff;
                    }
                }
            }
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            createBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return createBitmap;
        } catch (Throwable t) {

            // Any failure, including a WriterException, yields null rather than an exception.
            return null;
        }
	}

	public static void createQrCode(Context context, String qrCodeContent, int style, int maxWith, Bitmap contentAvatar, ResultCallback<Bitmap> callback) {
		// Passes a null AvatarDrawable, so only contentAvatar, when not null, can appear in the
		// code's centre.
		createQrCodeWithAvatar(context, qrCodeContent, style, maxWith, null, contentAvatar, callback);
	}

	/**
	 * Styles 1 and the default encode at full maxWith with level H. Styles 2 and 3 use level Q and
	 * style 5 level H, all at maxWith/2, because those codes sit in the middle of a maxWith
	 * background. Style 4 uses level M. A failed encode calls back with null on the calling
	 * thread; a success calls back from the Rx subscription.
	 */
	public static void createQrCodeWithAvatar(Context context, String qrCodeContent, int style, int maxWith, AvatarDrawable avatarDrawable, Bitmap contentAvatar, ResultCallback<Bitmap> callback) {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		switch (style) {
			case 1:
				Pair<BitMatrix, Version> pair = encodeMatrix(ErrorCorrectionLevel.H, qrCodeContent, hints, maxWith);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateStyle1(avatarDrawable, contentAvatar, pair.first, pair.second, callback);
				}
				break;
			case 2:
				pair = encodeMatrix(ErrorCorrectionLevel.Q, qrCodeContent, hints, maxWith / 2);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateStyle2(avatarDrawable, contentAvatar, context, maxWith, pair.first, pair.second, callback);
				}
				break;
			case 3:
				pair = encodeMatrix(ErrorCorrectionLevel.Q, qrCodeContent, hints, maxWith / 2);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateStyle3(avatarDrawable, contentAvatar, context, maxWith, pair.first, pair.second, callback);
				}
				break;
			case 4:
				// Side of a square whose diagonal is 91/125 of maxWith: for 1000 px that diagonal
				// is 728 and the side about 514, so the code fits that width after drawStyle4
				// rotates it by 45°.
				int realSize = (int) Math.sqrt(Math.pow(maxWith / 125f * 91, 2) / 2f);
				pair = encodeMatrix(ErrorCorrectionLevel.M, qrCodeContent, hints, realSize);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateStyle4(context, maxWith, pair.first, pair.second, callback);
				}
				break;
			case 5:
				pair = encodeMatrix(ErrorCorrectionLevel.H, qrCodeContent, hints, maxWith / 2);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateStyle5(avatarDrawable, contentAvatar, context, maxWith, pair.first, pair.second, callback);
				}
				break;
			default:
				pair = encodeMatrix(ErrorCorrectionLevel.H, qrCodeContent, hints, maxWith);
				if (pair == null) {
					callback.onResult(null);
				} else {
					generateDefault(avatarDrawable, contentAvatar, pair.first, pair.second, callback);
				}
				break;
		}
	}

	/**
	 * Logs under the "QRCode" tag, only while debugging is enabled.
	 */
	public static void logQrCode(String message) {
		logDebug("QRCode", message);
	}

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Truncates through the int cast rather than rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
	}

	/**
	 * draw default black Qr img
	 */
	@SuppressLint("CheckResult")
	private static void generateDefault(AvatarDrawable avatarDrawable, Bitmap contentAvatar, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		// The module size is the matrix width divided by the module count from QrCodeDialogUtils,
		// and the draw loops step by it. The returned Disposable is not kept, which is why the
		// CheckResult lint is suppressed, so the drawing cannot be cancelled.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int moduleSize = matrix.getWidth() / moduleCount;
		paint.setColor(Color.parseColor("#000000"));

		// Drawing runs when subscribe is called; subscribeOn moves that work to the io scheduler,
		// and the callback receives the emitted bitmap through onNext.
		Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
			drawDefault(matrix, moduleSize, paint, avatarDrawable, contentAvatar, e);
		})
			.compose(RxSchedulers.io())
			.subscribeOn(Schedulers.io())
			.subscribe(callback::onResult);
	}

	@SuppressLint("CheckResult")
	private static void generateStyle1(AvatarDrawable avatarDrawable, Bitmap contentAvatar, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int width = matrix.getWidth();
		int moduleSize = width / moduleCount;
		int leftCornerMinX = 0 * moduleSize;
		int leftCornerMaxX = 7 * moduleSize;
		int leftCornerMinY = 0 * moduleSize;
		int leftCornerMaxY = 7 * moduleSize;
		// With 29 modules of 13 px and width 377, the top-right finder starts at 22×13 = 286, and
		// the bottom-left finder rows start at 377 − 91 = 286.
		int rightCornerMinX = (moduleCount - SEVEN) * moduleSize;
		int rightCornerMaxX = width - leftCornerMinX;
		int rightCornerMinY = width - leftCornerMaxY;
		int rightCornerMaxY = width - leftCornerMinY;

		Observable.create((ObservableOnSubscribe<Bitmap>) e ->
			drawFancy(matrix, moduleSize, leftCornerMinX, leftCornerMaxX, leftCornerMinY, leftCornerMaxY, paint, rightCornerMinX, rightCornerMaxX, rightCornerMinY, rightCornerMaxY, width, avatarDrawable, contentAvatar, e))
			.compose(RxSchedulers.io())
			.subscribe(callback::onResult);
	}

	@SuppressLint("CheckResult")
	private static void generateStyle2(AvatarDrawable avatarDrawable, Bitmap contentAvatar, Context context, int maxWith, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		Bitmap qrCodeBackBitmap =
			Bitmap.createBitmap(maxWith, maxWith, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int moduleSize = matrix.getWidth() / moduleCount;
		Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
			drawStyle2(matrix, paint, moduleSize, avatarDrawable, contentAvatar, qrCodeBackBitmap, context, maxWith, e);
		})
			.compose(RxSchedulers.io())
			.subscribe(callback::onResult);
	}

	@SuppressLint("CheckResult")
	private static void generateStyle3(AvatarDrawable avatarDrawable, Bitmap contentAvatar, Context context, int maxWith, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		Bitmap qrCodeBackBitmap =
			Bitmap.createBitmap(maxWith, maxWith, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int moduleSize = matrix.getWidth() / moduleCount;
		Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
			drawStyle3(matrix, paint, moduleSize, avatarDrawable, contentAvatar, qrCodeBackBitmap, context, maxWith, e);
		})
			.compose(RxSchedulers.io())
			.subscribe(callback::onResult);
	}

	@SuppressLint("CheckResult")
	private static void generateStyle4(Context context, int maxWith, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		Bitmap qrCodeBackBitmap=
			Bitmap.createBitmap(maxWith, maxWith, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int moduleSize = matrix.getWidth() / moduleCount;
		Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
			drawStyle4(matrix, moduleSize, paint, qrCodeBackBitmap, context, maxWith, e);
		})
			.compose(RxSchedulers.io())
			.subscribe(callback::onResult);
	}

	@SuppressLint("CheckResult")
	private static void generateStyle5(AvatarDrawable avatarDrawable, Bitmap contentAvatar, Context context, int maxWith, BitMatrix matrix, Version version, ResultCallback<Bitmap> callback) {
		Bitmap qrCodeBackBitmap =
			Bitmap.createBitmap(maxWith, maxWith, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16);
		int moduleSize = matrix.getWidth() / moduleCount;
		Observable.create((ObservableOnSubscribe<Bitmap>) e -> {
			drawStyle5(matrix, paint, moduleSize, avatarDrawable, contentAvatar, qrCodeBackBitmap, context, maxWith, e);
		})
			.compose(RxSchedulers.io())
			.subscribe(callback::onResult);
	}

	/**
	 * Logs at error level under "QRCode", only while debugging is enabled.
	 */
	public static void logError(String message) {
		if (debugEnabled) {
			Log.e("QRCode", message);
		}
	}
}
