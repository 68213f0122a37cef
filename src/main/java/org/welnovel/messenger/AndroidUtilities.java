/*
 * Static helpers that most of the app's screens call, many of which read or write a handful of
 * static fields. checkDisplaySize fills density, displayMetrics, displaySize and statusBarHeight,
 * and dp, sp, the screen-shape checks and getMinTabletSide all compute from those fields. Values
 * asked for before it has run are based on density 1 and an empty size. keyboardHeight is written
 * only by getViewInset and read by isKeyboardShowing and getPanelHeight. A storage permission
 * request made with a callback parks that callback in permissionCallbacks under its request code
 * until onRequestPermissionsResult receives the answer, delivers it and removes it.
 */
package org.welnovel.messenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import android.os.Bundle;
import org.welnovel.ui.Contact.Country;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.BaseFragment;

/**
 * Screen metrics, units, the UI thread, the keyboard, toasts, fonts and the small text, file and
 * permission helpers the app's screens share. The metrics are read from the application context
 * once it is attached ({@link AppContextHolder}) and again on each configuration change.
 */
public class AndroidUtilities {

    public static final int MAX_FIRST_NAME_LENGTH = 64;
    public static final int MAX_LAST_NAME_LENGTH = 64;

    /**
     * getTypeface also locks on this table, so a miss loads and stores one typeface per path even
     * when two threads ask at once; a failed load caches its fallback, so a bad path is not
     * retried on later calls.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    /**
     * Bound to the main looper when the class loads, so anything posted through it runs on the UI
     * thread, whichever thread posts it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Source of the digits getRandomNumber writes.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Pixels per dp, 1 until checkDisplaySize has read the real metrics; dp, dpf, the float px2dp
     * and isLargeLayout all scale by it.
     */
    public static float density = 1;
    /**
     * Usable window size in pixels, mutated in place by checkDisplaySize; getDisplaySize and
     * getScreenSize hand out this same instance, so a caller that changes it changes everyone's
     * view of the screen.
     */
    public static Point displaySize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Read from the platform's status_bar_height dimen; stays 0 when that resource is not found.
     */
    public static int statusBarHeight = 0;
    public static int bottomInset = 0;
    public static boolean isInMultiwindow;
    /**
     * True while a hardware keyboard is attached and not hidden, as of the configuration
     * checkDisplaySize last saw.
     */
    public static boolean usingFloatingKeyboard;
    public static boolean incorrectDisplaySizeFix;
    public static boolean dragDisabled;
    public static boolean clickLocked;
    /**
     * Shared scratch rectangles: any caller may overwrite them, so a value put in one is only good
     * until the next user writes it.
     */
    public static final RectF rectTmp = new RectF();
    public static final RectF tempRectF = new RectF();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * The factor 1.5 slows down more sharply toward the end than decelerateInterpolator's default
     * factor of 1.
     */
    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
    /**
     * One shared Gson instance; toJson and serializeUserFullInfo go through it.
     */
    public static final Gson gson = new Gson();
    /**
     * Null until isTablet first runs, then kept for the life of the process; a configuration
     * change does not reset it.
     */
    private static Boolean isTablet;
    /**
     * The IME's bottom inset in pixels, as last measured by getViewInset; 0 until that has run
     * with a keyboard showing.
     */
    private static int keyboardHeight;
    /**
     * Wall-clock milliseconds of the last click that isClickAllowed let through; 0 at start, so
     * the first click is always allowed.
     */
    private static long lastClickTime;

    /**
     * One capture group made of an optional http, https or ftp scheme, one or more labels of word
     * characters or hyphens each ending in a dot, a top-level part of 2 to 63 letters, an optional
     * port of 1 to 5 digits and an optional path that runs up to the next whitespace, so "a.bc/x
     * y" yields "a.bc/x".
     */
    public static final Pattern WEB_URL = Pattern.compile(
            "((?:(?:https?|ftp)://)?(?:[\\w-]+\\.)+[a-zA-Z]{2,63}(?::\\d{1,5})?(?:/[^\\s]*)?)");
    /**
     * Local part of 1 to 256 letters, digits, plus, dot, underscore, percent or hyphen; the domain
     * starts with a letter or digit and needs at least one more dot-label; isValidEmail requires
     * the whole text to match, not just a part of it.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    static {
        // If the class loads after the application context has been set, the metrics are filled at
        // once; otherwise they keep their defaults until onConfigurationChanged or
        // resetScreenState calls checkDisplaySize.
        Context context = AppContextHolder.getContext();
        if (context != null) {
            checkDisplaySize(context, null);
        }
    }

    /**
     * Looked up on each call rather than stored, so it returns whatever AppContextHolder holds
     * now, which may be null early in startup; many helpers below use it without a null check.
     */
    private static Context context() {
        return AppContextHolder.getContext();
    }

    // metrics and units

    public static void checkDisplaySize(Context context, Configuration newConfiguration) {
        // Each field is written in turn, so a failure partway (a null context, a missing service)
        // is logged and leaves the earlier fields updated and the later ones as they were.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            displayMetrics = metrics;
            // A configuration handed in by onConfigurationChanged is used in preference to the one
            // read from the resources.
            Configuration configuration = newConfiguration != null ? newConfiguration : context.getResources().getConfiguration();
            // A keyboard type other than NOKEYS that is also not hidden means a physical keyboard
            // is in use.
            usingFloatingKeyboard = configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager or default display, the raw metrics' width and height stand
            // in for the display size.
            if (manager != null && manager.getDefaultDisplay() != null) {
                manager.getDefaultDisplay().getSize(displaySize);
            } else {
                displaySize.set(metrics.widthPixels, metrics.heightPixels);
            }
            // The configuration's width in dp times density overrides the display width when they
            // differ by more than 3px: 360dp at density 3 gives 1080, so a measured width of 1081
            // is kept and one of 1200 becomes 1080; the small tolerance absorbs rounding.
            if (configuration.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
                int width = (int) Math.ceil(configuration.screenWidthDp * density);
                if (Math.abs(displaySize.x - width) > 3) {
                    displaySize.x = width;
                }
            }
            // The same correction as for the width, applied to the height from screenHeightDp.
            if (configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED) {
                int height = (int) Math.ceil(configuration.screenHeightDp * density);
                if (Math.abs(displaySize.y - height) > 3) {
                    displaySize.y = height;
                }
            }
            // getIdentifier returns 0 when the platform has no such dimen, which the check below
            // treats as "keep the last value".
            @SuppressLint("DiscouragedApi")
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Simply rereads everything with the new configuration; see checkDisplaySize.
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        checkDisplaySize(context, newConfig);
    }

    /** Reads the display's size again, as it is once a full-screen view (the chat camera) is gone. */
    public static void resetScreenState() {
        // With no application context yet, checkDisplaySize hits a NullPointerException inside its
        // try, logs it and changes nothing.
        checkDisplaySize(context(), null);
    }

    /**
     * Rounds up, so a small nonzero value gives at least 1px at ordinary densities: 0.5dp at
     * density 1.5 is 0.75, ceiling 1. Zero returns 0 directly; negative values round toward zero,
     * so -1dp at density 1.5 is -1.5, ceiling -1.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    public static int dp(int value) {
        return dp((float) value);
    }

    /**
     * Unrounded pixels, for drawing code that works in floats: 1.5dp at density 2.75 is 4.125.
     */
    public static float dpf(float value) {
        return density * value;
    }

    /**
     * The names from here through dpSmall are aliases: those returning float give dpf's unrounded
     * value, those returning int give dp's rounded-up one.
     */
    public static float dpf2(float value) {
        return dpf(value);
    }

    public static float dpFloat(float value) {
        return dpf(value);
    }

    public static float dpF(float value) {
        return dpf(value);
    }

    public static float dpToPxFloat(float value) {
        return dpf(value);
    }

    public static int dp2(float value) {
        return dp(value);
    }

    public static int dpToPx(float value) {
        return dp(value);
    }

    public static int dpValue(float value) {
        return dp(value);
    }

    public static int dpInt(float value) {
        return dp(value);
    }

    public static int dpPx(float value) {
        return dp(value);
    }

    public static int dpToPixels(float value) {
        return dp(value);
    }

    public static int dpHeight(float value) {
        return dp(value);
    }

    public static float dpSmall(float value) {
        return dpf(value);
    }

    /**
     * Rounds to the nearest pixel instead of up: 10.4px becomes 10 where dp gives 11, and 10.5px
     * becomes 11.
     */
    public static int dpRounded(float value) {
        return Math.round(density * value);
    }

    /**
     * The scaled density follows the user's font size setting and is read fresh on each call;
     * without a context it falls back to density, which ignores the font scale. The result is
     * rounded up like dp.
     */
    public static int sp(float value) {
        float scaledDensity = context() != null ? context().getResources().getDisplayMetrics().scaledDensity : density;
        return (int) Math.ceil(scaledDensity * value);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest dp for values of zero and above: 45px
     * at density 3 is 15.0, giving 15, and 46px is 15.33, also 15.
     */
    public static int px2dp(float px) {
        return (int) (px / density + 0.5f);
    }

    /** A text size of the design (twice dp) in dp: 32 gives 16. */
    public static float px2dp(int designSize) {
        // Unlike the float overload this ignores density: an int argument picks this one, so
        // px2dp(32) gives 16 while px2dp(32f) divides by density.
        return designSize / 2f;
    }

    /**
     * px is a float here, so this reaches the density-based px2dp, not the halving int overload.
     */
    public static int pxToDp(float px) {
        return px2dp(px);
    }

    /** Sizes written for a design twice the size of dp: 30 becomes 15. */
    public static int getFontSize(int designSize) {
        // Math.round on a half: 31 gives 15.5, which rounds to 16; a negative half rounds up, so
        // -31 gives -15.
        return Math.round(designSize / 2f);
    }

    /**
     * The int-returning names from here through scaleSize all give getFontSize's rounded half;
     * scaledSize and its two aliases give the unrounded half as a float, so 31 yields 15.5.
     */
    public static int getScaledTextSize(int designSize) {
        return getFontSize(designSize);
    }

    public static int dpFont(int designSize) {
        return getFontSize(designSize);
    }

    public static int dpSize(int designSize) {
        return getFontSize(designSize);
    }

    public static int fontSize(int designSize) {
        return getFontSize(designSize);
    }

    public static int adaptSize(int designSize) {
        return getFontSize(designSize);
    }

    public static int scaleSize(int designSize) {
        return getFontSize(designSize);
    }

    public static float scaledSize(int designSize) {
        return designSize / 2f;
    }

    public static float scaledTextSize(int designSize) {
        return scaledSize(designSize);
    }

    public static float getFontScaledSize(int designSize) {
        return scaledSize(designSize);
    }

    /** A length in dp as pixels (the moments header's 340dp, as MomentFragment's cover height). */
    public static int scaledDp(int size) {
        return dp(size);
    }

    /**
     * Centimetres to inches (2.54 per inch) times the axis's dots per inch: 1cm at an xdpi of 420
     * is about 165px. cmToPixels and touchSlop below take the same arguments and return the same
     * value.
     */
    public static float getPixelsInCM(float cm, boolean isX) {
        return (cm / 2.54f) * (isX ? displayMetrics.xdpi : displayMetrics.ydpi);
    }

    public static float cmToPixels(float cm, boolean isX) {
        return getPixelsInCM(cm, isX);
    }

    public static float touchSlop(float cm, boolean isX) {
        return getPixelsInCM(cm, isX);
    }

    /**
     * Returns the shared displaySize Point itself, not a copy.
     */
    public static Point getDisplaySize() {
        return displaySize;
    }

    public static int getDisplayWidth() {
        return displaySize.x;
    }

    public static Point getScreenSize() {
        return displaySize;
    }

    /**
     * The full physical size, system bars included, unlike displaySize; a new Point on each call,
     * left at 0,0 when the window manager can't be read.
     */
    public static Point getRealScreenSize() {
        Point size = new Point();
        try {
            WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(size);
        } catch (Exception e) {
            FileLog.e(e);
        }
        return size;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * What remains of the smaller screen side after a left part of 35% of it, that part being at
     * least 320dp: with a smaller side of 1600px at density 2, 35% is 560, less than 640, so the
     * left part is 640 and 960 remains.
     */
    public static int getMinTabletSide() {
        int smallSide = Math.min(displaySize.x, displaySize.y);
        int leftSide = smallSide * 35 / 100;
        if (leftSide < dp(320)) {
            leftSide = dp(320);
        }
        return smallSide - leftSide;
    }

    /** Whether a video call of this app is on (its call service runs a video call). */
    public static boolean isInVideoCall() {
        // A null shared instance counts as no call, so this and isInVoiceCall are both false when
        // the call service is not running.
        org.welnovel.messenger.voip.VoIPService service = org.welnovel.messenger.voip.VoIPService.getSharedInstance();
        return service != null && service.isVideoCall();
    }

    /** Whether a voice call of this app is on (its call service runs a voice call). */
    public static boolean isInVoiceCall() {
        org.welnovel.messenger.voip.VoIPService service = org.welnovel.messenger.voip.VoIPService.getSharedInstance();
        return service != null && !service.isVideoCall();
    }

    /**
     * Whether a game link opens outside the in-app game view: its page talks to the app through a
     * JavaScript interface, which a WebView exposes safely from API 17 on only.
     */
    public static boolean shouldOpenGameExternally() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * A screen layout size of LARGE or above counts as a tablet. If no context exists on the first
     * call, false is cached and stays for the life of the process.
     */
    public static boolean isTablet() {
        if (isTablet == null) {
            Context context = context();
            isTablet = context != null && (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }

    /**
     * The longer side is at most 650dp: at density 2 that is 1300px or less.
     */
    public static boolean isSmallScreen() {
        return Math.max(displaySize.x, displaySize.y) <= dp(650);
    }

    /**
     * An aspect ratio above 1.9: 1080x2160 gives 2.0 and counts, 1080x1920 gives about 1.78 and
     * does not; an empty size (smaller side 0) returns false rather than dividing by zero.
     */
    public static boolean isLongScreen() {
        int small = Math.min(displaySize.x, displaySize.y);
        return small > 0 && Math.max(displaySize.x, displaySize.y) / (float) small > 1.9f;
    }

    /** A large tablet layout: the screen's smaller side is at least 600dp. */
    public static boolean isLargeLayout() {
        // At density 2 a smaller side of exactly 1200px gives 600 and counts.
        return Math.min(displaySize.x, displaySize.y) / density >= 600;
    }

    /**
     * Without a context this answers false, as for portrait.
     */
    public static boolean isLandscape() {
        Context context = context();
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Decided by screen shape alone through isLongScreen; no display cutout information is read.
     */
    public static boolean hasNotch() {
        return isLongScreen();
    }

    public static boolean isFullScreenDevice() {
        return isLongScreen();
    }

    /**
     * The platform's configured bar height, which is nonzero on many devices even while the bar is
     * hidden; 0 when the resource is not found.
     */
    public static int getNavigationBarHeight(Context context) {
        @SuppressLint("DiscouragedApi")
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean hasNavigationBar(Activity activity) {
        return activity != null && isNavigationBarVisible(activity);
    }

    /**
     * An attached activity window answers from its live root insets; a non-activity context, or a
     * window whose root insets are still null, falls back to whether the bar's dimen is nonzero.
     */
    public static boolean isNavigationBarVisible(Context context) {
        if (context instanceof Activity) {
            View decor = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.navigationBars());
            }
        }
        return getNavigationBarHeight(context) > 0;
    }

    /**
     * A view as tall as the display, or as the display minus the status bar, is taken to have no
     * keyboard over it and keyboardHeight is left as it was; otherwise the IME's bottom inset is
     * read and stored, so isKeyboardShowing and getPanelHeight follow the last view measured here.
     */
    public static int getViewInset(View view) {
        if (view == null || view.getHeight() == displaySize.y || view.getHeight() == displaySize.y - statusBarHeight) {
            return 0;
        }
        WindowInsets insets = view.getRootWindowInsets();
        keyboardHeight = insets != null ? insets.getInsets(WindowInsets.Type.ime()).bottom : 0;
        return keyboardHeight;
    }

    public static int getStatusBarOffset(int statusBar) {
        return statusBar;
    }

    // UI thread

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    /**
     * Posts even when already on the UI thread, so the runnable always runs later, after the
     * current message, never inline; keep the same Runnable instance to cancel it with
     * cancelRunOnUIThread.
     */
    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * runOnUiThread, runOnUIThreadDelayed and runDelayed all post through runOnUIThread(runnable,
     * delay).
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThreadDelayed(Runnable runnable, long delay) {
        runOnUIThread(runnable, delay);
    }

    public static void runDelayed(Runnable runnable, long delay) {
        runOnUIThread(runnable, delay);
    }

    /**
     * Removes pending posts of this exact instance only; a lambda written again at another call
     * site is a different object and is not removed.
     */
    public static void cancelRunOnUIThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    /**
     * Queued on Utilities.globalQueue, the same queue loadImageBitmap runs its downloads on.
     */
    public static void runOnBackgroundThread(Runnable runnable) {
        Utilities.globalQueue.postRunnable(runnable);
    }

    // keyboard and window

    public static boolean showKeyboard(View view) {
        // Null gives false without touching the input method; any exception is logged and also
        // gives false.
        if (view == null) {
            return false;
        }
        try {
            // Focus comes first so the input method has a focused view to serve; SHOW_IMPLICIT
            // lets the system decline, and the return value says whether it accepted.
            view.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    /** Whether a video call is going on (the camera is the call's then). */
    public static boolean isVideoCallActive() {
        org.welnovel.messenger.voip.VoIPService service = org.welnovel.messenger.voip.VoIPService.getSharedInstance();
        return service != null && service.isVideoCall();
    }

    /** Tells that a screen needing the camera can't open during a video call. */
    public static void showVideoCallHint(String text) {
        // A String argument binds to this overload and a CharSequence to the one further down;
        // both show the same short toast.
        showToast(text);
    }

    /**
     * The report prompt: on OK the report page for it (the complaint address with its source, id,
     * chat type and messages) opens in the browser.
     */
    public static android.app.Dialog createReportDialog(Report report) {
        // The active fragment's activity serves as the dialog's context, the application context
        // when there is none; the report address is built inside the click handler, at tap time,
        // and the dialog is only created here, for the caller to show.
        org.welnovel.ui.ActionBar.BaseFragment fragment = org.welnovel.ui.LaunchActivity.getActiveInstance();
        Context context = fragment != null && fragment.getParentActivity() != null ? fragment.getParentActivity() : AppContextHolder.getContext();
        org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(context);
        builder.setTitle(LocaleController.getString("Report", R.string.Report));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) ->
                org.welnovel.messenger.browser.BrowserUtils.openUrl(context, org.welnovel.ui.moment.UrlConfig.getInstance().getReportUrlFromReport(report)));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }

    /**
     * Null is ignored; failures are logged.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // isActive() is false when the input method is serving no view, in which case there is
            // nothing to hide.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(android.app.Activity activity) {
        if (activity != null) {
            hideKeyboard(activity.getCurrentFocus());
        }
    }

    public static void dismissKeyboard(View view) {
        hideKeyboard(view);
    }

    /**
     * Over 20dp counts as a keyboard, so a small bottom inset does not; the answer is only as
     * fresh as the last getViewInset call.
     */
    public static boolean isKeyboardShowing() {
        return keyboardHeight > dp(20);
    }

    /** The keyboard's height as last seen; before it was seen, the height a panel in its place takes (getPanelHeight). */
    public static int getKeyboardHeight() {
        return getPanelHeight();
    }

    /**
     * Tablets are left as they are, so their soft input mode stays whatever the manifest or an
     * earlier call set; the overload with classGuid ignores the id.
     */
    public static void requestAdjustResize(Activity activity) {
        if (activity != null && !isTablet()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void requestAdjustResize(Activity activity, int classGuid) {
        requestAdjustResize(activity);
    }

    /**
     * Switches to ADJUST_PAN on phones; classGuid is not read, so any caller resets the mode
     * whoever set it. setAdjustPanZoom, resetWindowKeyboard and restoreSoftInputMode all end here.
     */
    public static void removeAdjustResize(Activity activity, int classGuid) {
        if (activity != null && !isTablet()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public static void setAdjustPanZoom(Activity activity, int classGuid) {
        removeAdjustResize(activity, classGuid);
    }

    public static void resetWindowKeyboard(Activity activity, int classGuid) {
        removeAdjustResize(activity, classGuid);
    }

    public static void restoreSoftInputMode(Activity activity) {
        removeAdjustResize(activity, 0);
    }

    /**
     * A null activity is ignored.
     */
    public static void lockOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // The configuration only tells portrait from landscape, so the lock is to normal portrait
        // or normal landscape, never their reversed forms; a square or undefined orientation locks
        // to portrait.
        int orientation = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * UNSPECIFIED hands the choice back to the system and the device's rotation setting.
     */
    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * A read-modify-write of the decor's system UI flags, so flags set earlier (fullscreen, light
     * navigation bar) are kept; the light flag asks for dark status bar icons.
     */
    public static void setLightStatusBar(Window window, boolean enable) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void setLightStatusBar(Activity activity) {
        if (activity != null) {
            setLightStatusBar(activity.getWindow(), true);
        }
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (activity == null) {
            return;
        }
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The bar is made transparent whatever light says; light only picks the icon colour.
     */
    public static void setStatusBarColor(Activity activity, boolean light) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            setLightStatusBar(activity.getWindow(), light);
        }
    }

    /**
     * A null activity is ignored.
     */
    public static void setNavigationBarStyle(Activity activity, int style) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only style 1 sets the light navigation bar (dark buttons); every other value clears it.
        if (style == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Undoes setFullscreen and sets ADJUST_PAN, on tablets as well, unlike removeAdjustResize.
     */
    public static void resetWindow(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public static boolean isInMultiWindow(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** The report page for the report's target, opened in the in-app browser. */
    public static BaseFragment createReportFragment(org.welnovel.messenger.Report report) {
        return reportPage(org.welnovel.ui.moment.UrlConfig.getInstance().getReportUrlFromReport(report));
    }

    /** The report page for a user, group or message by its id, opened in the in-app browser. */
    public static BaseFragment createReportFragment(int source, int id, int reportChatType) {
        return reportPage(org.welnovel.ui.moment.UrlConfig.getInstance().getReportUrlById(source, id, reportChatType));
    }

    /**
     * The address goes to the browser screen under the "url" key of its arguments.
     */
    private static BaseFragment reportPage(String url) {
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", url);
        return new org.welnovel.ui.ptactivities.InnerBrowseActivity(args);
    }

    /**
     * Asks the user to set a wallet pay password first: Set opens the password screen (type 0, a
     * new password); Cancel runs onCancel (may be null).
     */
    public static void showSetWalletPasswordDialog(BaseFragment fragment, Runnable onCancel) {
        // With no fragment nothing is shown and onCancel does not run either.
        if (fragment == null) {
            return;
        }
        fragment.showConfirmDialog(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide),
                LocaleController.getString("Set", R.string.Set), (dialog, which) -> {
                    android.os.Bundle args = new android.os.Bundle();
                    args.putInt("type", 0);
                    fragment.presentFragment(new org.welnovel.ui.walletactivities.SetPasswordFragment(args));
                },
                LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                });
    }

    // toasts

    public static void showToast(CharSequence text) {
        // Uses the application context from AppContextHolder; before it is set the toast is
        // dropped.
        showToast(text, context());
    }

    /**
     * Empty text or no context shows nothing; the toast is always posted to the UI thread, so this
     * can be called from any thread.
     */
    public static void showToast(CharSequence text, Context context) {
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        runOnUIThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * Every name from toast through showVideoCallHint(CharSequence) shows the same short plain
     * toast; none varies its look or length.
     */
    public static void toast(CharSequence text) {
        showToast(text);
    }

    public static void showShortToast(CharSequence text) {
        showToast(text);
    }

    public static void showSimpleToast(CharSequence text) {
        showToast(text);
    }

    public static void showWarningToast(CharSequence text) {
        showToast(text);
    }

    public static void showErrorToast(CharSequence text) {
        showToast(text);
    }

    public static void showErrorMessage(CharSequence text) {
        showToast(text);
    }

    public static void showMessage(CharSequence text) {
        showToast(text);
    }

    public static void showVideoCallHint(CharSequence text) {
        showToast(text);
    }

    /**
     * The view is shown centred, through the application context, for the short duration; custom
     * toast views are deprecated on the platform, which may not show them while the app is in the
     * background.
     */
    @SuppressWarnings("deprecation")
    public static void showToastView(View view) {
        if (view == null) {
            return;
        }
        runOnUIThread(() -> {
            Toast toast = new Toast(view.getContext().getApplicationContext());
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    // views

    public static void shakeView(View view) {
        // Starts a shake of 2dp steps with the step counter at 0.
        shakeView(view, 2, 0);
    }

    /**
     * Each step animates translationX to x dp over 50ms and then calls itself with the sign
     * flipped, so shakeView(view) runs +2, -2, +2, -2, +2, -2 dp in six steps; at counter 6 the
     * translation is set straight back to 0.
     */
    public static void shakeView(final View view, final float x, final int num) {
        if (view == null) {
            return;
        }
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        // The 0 passed after step 5 is never animated, because counter 6 only resets.
        view.animate().translationX(dp(x)).setDuration(50).withEndAction(() -> shakeView(view, num == 5 ? 0 : -x, num + 1)).start();
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only a ViewGroup parent can remove its child; a view with no parent or another kind of
     * parent is left where it is.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void resetScale(View view) {
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    public static void setViewBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * isShown adds the ancestors' visibility and whether the view is attached to a window.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.isShown();
    }

    /**
     * Loads the picture at a web address off the UI thread; the callback gets the bitmap (it is not
     * called for an empty address or a picture that can't be read).
     */
    public static void loadImageBitmap(Context context, String url, org.welnovel.ui.components.NotificationCallback callback) {
        // The callback runs on the background queue's thread, not the UI thread, so view changes
        // inside it must be posted with runOnUIThread.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Utilities.globalQueue.postRunnable(() -> {
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    callback.onResult(bitmap);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * getLeft, getRight, getTop and getBottom are in the parent's coordinates, so x and y must be
     * given in the parent's space too; both edges count as inside.
     */
    public static boolean isPointInView(View view, float x, float y) {
        return view != null && x >= view.getLeft() && x <= view.getRight() && y >= view.getTop() && y <= view.getBottom();
    }

    /**
     * A view without a View parent is left as it is.
     */
    public static void expandTouchArea(View view, int size) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        View parent = (View) view.getParent();
        // Posted so the hit rect is read after the parent's layout pass; each side grows by size
        // dp, and since a parent holds one TouchDelegate, a later call for a sibling replaces this
        // one.
        parent.post(() -> {
            android.graphics.Rect rect = new android.graphics.Rect();
            view.getHitRect(rect);
            int extra = dp(size);
            rect.inset(-extra, -extra);
            parent.setTouchDelegate(new android.view.TouchDelegate(rect, view));
        });
    }

    public static void expandViewTouchArea(View view, int size) {
        expandTouchArea(view, size);
    }

    /**
     * Only direct children are visited, not grandchildren.
     */
    public static void forEachView(ViewGroup parent, androidx.core.util.Consumer<View> consumer) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            consumer.accept(parent.getChildAt(i));
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        if (editText != null && editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * AbsoluteSizeSpan with dip set to true reads the size as dp, so the hint can differ in size
     * from the typed text; a null hint becomes an empty hint.
     */
    public static void setHintWithTextSize(EditText editText, CharSequence hint, int textSizeDp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(hint == null ? "" : hint);
        builder.setSpan(new android.text.style.AbsoluteSizeSpan(textSizeDp, true), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(builder);
    }

    /**
     * A refused tap does not move the window: taps at 0, 300 and 600ms give allowed, refused,
     * allowed, since 600 is measured from the last allowed tap. The time is shared by every
     * caller, so a tap on one view can block another for 500ms.
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    // fonts, colours, drawables

    public static Typeface getTypeface(String assetPath) {
        // A single lock around lookup and store keeps two threads from each loading the same
        // asset.
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context().getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // The fallback picks a system family by words in the path: "medium" gives
                    // sans-serif-medium, "bold" gives bold style, and a path with neither gets
                    // plain sans-serif.
                    String lower = assetPath.toLowerCase(Locale.ROOT);
                    typeface = Typeface.create(lower.contains("medium") ? "sans-serif-medium" : "sans-serif",
                            lower.contains("bold") ? Typeface.BOLD : Typeface.NORMAL);
                }
                typefaceCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    public static int getResColor(int colorRes) {
        return getColor(colorRes);
    }

    /**
     * The radius is converted to unrounded pixels with dpf.
     */
    public static GradientDrawable createRoundRectDrawable(float radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpf(radiusDp));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The stroke width is rounded up with dp while the radius stays unrounded: a 1dp stroke at
     * density 2.75 is 3px.
     */
    public static GradientDrawable createRoundRectDrawable(int strokeDp, int radiusDp, int strokeColor, int color) {
        GradientDrawable drawable = createRoundRectDrawable(radiusDp, color);
        drawable.setStroke(dp(strokeDp), strokeColor);
        return drawable;
    }

    /**
     * f is not clamped: 1.5 goes past b, and a negative f goes before a.
     */
    public static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }

    /**
     * The cast truncates toward zero: lerp(0, 10, 0.99f) is 9.9, giving 9.
     */
    public static int lerp(int a, int b, float f) {
        return (int) (a + f * (b - a));
    }

    public static float interpolateRange(float[] range, float f) {
        return lerp(range[0], range[1], f);
    }

    /**
     * ratio 0 gives from and 1 gives to; alpha scales only the blended alpha channel. Opaque black
     * to opaque white at 0.5 with alpha 1 gives 127 for each colour (127.5 truncated) and alpha
     * 255.
     */
    public static int blendColors(int from, int to, float ratio, float alpha) {
        float inverse = 1f - ratio;
        int a = (int) ((Color.alpha(to) * ratio + Color.alpha(from) * inverse) * alpha);
        int r = (int) (Color.red(to) * ratio + Color.red(from) * inverse);
        int g = (int) (Color.green(to) * ratio + Color.green(from) * inverse);
        int b = (int) (Color.blue(to) * ratio + Color.blue(from) * inverse);
        return Color.argb(a, r, g, b);
    }

    public static int getOffsetColor(int color1, int color2, float offset, float alpha) {
        return blendColors(color1, color2, offset, alpha);
    }

    /** The colour a drawable shows most (its average), as {colour, darker colour}. */
    public static int[] calcDrawableColor(Drawable drawable) {
        // Drawables other than a bitmap or colour drawable, or a bitmap drawable without a bitmap,
        // give opaque black.
        int color = 0xff000000;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Scaling to a single pixel with filtering merges the bitmap's colours into one; ORing
            // 0xff000000 forces the alpha byte to opaque.
            Bitmap one = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 1, 1, true);
            color = one.getPixel(0, 0) | 0xff000000;
            one.recycle();
        } else if (drawable instanceof ColorDrawable) {
            color = ((ColorDrawable) drawable).getColor() | 0xff000000;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The darker colour lowers the HSV value by 0.2, floored at 0, keeping hue and saturation.
        hsv[2] = Math.max(0f, hsv[2] - 0.2f);
        return new int[]{color, Color.HSVToColor(hsv)};
    }

    /** A blurred copy: shrunk by the radius and drawn back to size with filtering. */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean recycleOriginal) {
        // The shrink factor is radius/2, at least 1: radius 10 shrinks a 400x300 bitmap to 80x60
        // before it is stretched back, while any radius below 4 gives factor 1 and no blur.
        int scale = Math.max(1, radius / 2);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale), Math.max(1, bitmap.getHeight() / scale), true);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        if (small != bitmap) {
            small.recycle();
        }
        if (recycleOriginal) {
            bitmap.recycle();
        }
        return result;
    }

    /** The height of the panels shown in place of the keyboard: the keyboard's, once known. */
    public static int getPanelHeight() {
        // Until a keyboard taller than 20dp has been measured, 300dp on tablets and 250dp
        // elsewhere.
        return keyboardHeight > dp(20) ? keyboardHeight : dp(isTablet() ? 300 : 250);
    }

    // objects kept in preferences

    public static String toJson(Object object) {
        // Gson writes the object's fields as JSON.
        return gson.toJson(object);
    }

    /**
     * JSON through Gson, not the base64 object stream that serialize writes, so deserialize cannot
     * read its output.
     */
    public static String serializeUserFullInfo(Object info) {
        return toJson(info);
    }

    /** The object (Serializable) as base64 text. */
    public static String serialize(Serializable object) {
        // Returns null, after logging, when the object can't be written.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            // The ObjectOutputStream was closed above, which flushes its buffer, so the bytes are
            // complete here; NO_WRAP keeps the text on one line.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * Reverses serialize: NO_WRAP base64, then a Java object stream. Any failure, such as text
     * from elsewhere or a class whose form has changed, is logged and gives null; the caller must
     * cast the result.
     */
    public static Object deserialize(String text) {
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    // text

    /** The date, or "" for none (0: never set). */
    public static String formatStoryDate(long date) {
        // Any nonzero value goes to LocaleController.formatDate as it is.
        return date == 0 ? "" : LocaleController.formatDate(date);
    }

    /**
     * Joins name and name2 with a space (either may be missing) and bolds each match of the query
     * at the start of a word; returns empty text, not the name, when the query is empty or both
     * names are null.
     */
    public static CharSequence generateSearchName(String name, String name2, String q) {
        if (name == null && name2 == null || TextUtils.isEmpty(q)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String wholeString = name;
        if (wholeString == null || wholeString.length() == 0) {
            wholeString = name2;
        } else if (name2 != null && name2.length() != 0) {
            wholeString += " " + name2;
        }
        wholeString = wholeString.trim();
        // Searching for " " + query in this padded copy finds matches only at the very start or
        // right after a space: index 0 is a match at the start, any other index is the space
        // before the word.
        String lower = " " + wholeString.toLowerCase();
        String query = q.toLowerCase();
        int index;
        int lastIndex = 0;
        while ((index = lower.indexOf(" " + query, lastIndex)) != -1) {
            // idx maps back to the unpadded text and end is one past the match. For "Ann Lee" and
            // "le": index 4, idx 3, end 6, so "Ann" is copied, then a plain " " and a bold "Le",
            // and after the loop the last "e".
            int idx = index - (index == 0 ? 0 : 1);
            int end = query.length() + (index == 0 ? 0 : 1) + idx;
            if (lastIndex != 0 && lastIndex != idx + 1) {
                builder.append(wholeString, lastIndex, idx);
            } else if (lastIndex == 0 && idx != 0) {
                builder.append(wholeString, 0, idx);
            }
            String part = wholeString.substring(idx, Math.min(wholeString.length(), end));
            // The space before the word is appended plain so that only the matched letters get the
            // bold span.
            if (part.startsWith(" ")) {
                builder.append(" ");
            }
            part = part.trim();
            int start = builder.length();
            builder.append(part);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastIndex = end;
        }
        if (lastIndex != -1 && lastIndex < wholeString.length()) {
            builder.append(wholeString, lastIndex, wholeString.length());
        }
        return builder;
    }

    public static CharSequence buildSearchName(String name, String name2, String q) {
        return generateSearchName(name, name2, q);
    }

    public static CharSequence generateSearchNameHighlight(String name, String name2, String q) {
        return generateSearchName(name, name2, q);
    }

    public static CharSequence highlightPrefix(String name, String name2, String q) {
        return generateSearchName(name, name2, q);
    }

    /** Marks every place the query occurs, not only word starts. */
    public static CharSequence highlightSubstring(String name, String name2, String q) {
        // Matches anywhere, case-insensitively and without overlap: "aaa" searched for "aa" bolds
        // only the first two letters, because the next search starts after the match. An empty
        // query returns the plain text.
        String whole = name2 == null || name2.isEmpty() ? name : name + " " + name2;
        if (whole == null || TextUtils.isEmpty(q)) {
            return whole == null ? "" : whole;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(whole);
        String lower = whole.toLowerCase();
        String query = q.toLowerCase();
        int index = lower.indexOf(query);
        while (index != -1) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(query, index + query.length());
        }
        return builder;
    }

    /** Makes the text between **double stars** bold and turns "\n" marks into new lines. */
    public static SpannableStringBuilder replaceTags(String str) {
        // A literal backslash-n pair and "<br>" both become a line break before the stars are
        // looked at.
        StringBuilder stringBuilder = new StringBuilder(str.replace("\\n", "\n").replace("<br>", "\n"));
        ArrayList<Integer> bolds = new ArrayList<>();
        int start;
        // Each "**" is removed when found and the next "**" after it closes the span, so the
        // recorded positions are already those of the shortened text: "a **b** c" becomes "a b c"
        // with 2 to 3 bold. An unmatched opening pair is removed and bolds nothing.
        while ((start = stringBuilder.indexOf("**")) != -1) {
            stringBuilder.replace(start, start + 2, "");
            int end = stringBuilder.indexOf("**");
            if (end >= 0) {
                stringBuilder.replace(end, end + 2, "");
                bolds.add(start);
                bolds.add(end);
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder);
        for (int a = 0; a < bolds.size() / 2; a++) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), bolds.get(a * 2), bolds.get(a * 2 + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * toString drops any spans, so styled text comes back plain.
     */
    public static CharSequence replaceNewLines(CharSequence text) {
        if (text == null) {
            return null;
        }
        return text.toString().replace('\n', ' ');
    }

    /**
     * Three or more line feeds in a row shrink to two, one blank line, before the outer whitespace
     * is trimmed; null gives empty text.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\n{3,}", "\n\n").trim();
    }

    /** Puts value in place of the first %s / %d / {0} of the template. */
    public static String replaceTemplate(String value, String template) {
        // A null template returns the value as given.
        if (template == null) {
            return value;
        }
        // Matches %s, %d, one-digit positional forms such as %1$d, or {0}; only the first match is
        // replaced. quoteReplacement keeps a $ or backslash in the value literal, and a null value
        // becomes empty: replaceTemplate("5", "%1$d new") gives "5 new".
        return template.replaceFirst("%(\\d\\$)?[sd]|\\{0\\}", java.util.regex.Matcher.quoteReplacement(value == null ? "" : value));
    }

    /**
     * Only the plain space separates words here; a tab or line break does not.
     */
    public static boolean isSingleWord(String text) {
        return text != null && !text.isEmpty() && !text.contains(" ");
    }

    /**
     * Whitespace-only text counts as empty, unlike TextUtils.isEmpty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** Whether the text is one or more digits. */
    public static boolean isNumeric(String text) {
        // ASCII digits only: no sign or decimal point, and no length limit, so a true answer does
        // not mean the text fits an int or long.
        return text != null && !text.isEmpty() && text.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /** Whether the text is one or more Chinese (CJK) characters. */
    public static boolean isChinese(String text) {
        // Each UTF-16 unit is checked by itself, so a character outside the Basic Multilingual
        // Plane, or any CJK punctuation, makes the answer false.
        return text != null && !text.isEmpty() && text.chars().allMatch(c -> {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
        });
    }

    /** Whether the text is one or more Latin letters (a-z, A-Z). */
    public static boolean isLatinLetter(String text) {
        // Accented letters such as é do not count.
        return text != null && !text.isEmpty() && text.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z');
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null gives false.
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Keeps the first two letters of the name and the domain: ab****@mail.com. */
    public static String formatEmail(String email) {
        if (email == null) {
            return "";
        }
        // No '@', or an '@' as the first character, returns the text unchanged.
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        // A name of one or two letters keeps only its first: "ab@x" gives "a****@x".
        String shown = name.length() <= 2 ? name.substring(0, 1) : name.substring(0, 2);
        return shown + "****" + email.substring(at);
    }

    /**
     * Each character of the code must appear in allowedChars; order and repeats don't matter, and
     * a null or empty code gives false.
     */
    public static boolean isValidInviteCode(String code, String allowedChars) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            if (allowedChars.indexOf(code.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** A phone as "code mobile" (or "+code mobile", or its digits): returns the calling code and the rest. */
    public static String[] splitPhone(String phone) {
        // Never returns null: null gives two empty strings.
        if (phone == null) {
            return new String[]{"", ""};
        }
        String trimmed = phone.trim();
        if (trimmed.startsWith("+")) {
            trimmed = trimmed.substring(1);
        }
        // With a space, the first one splits code from number and any further spaces are removed:
        // "+1 555 0100" gives {"1", "5550100"}.
        int space = trimmed.indexOf(' ');
        if (space < 0) {
            // stored as digits only: the calling code is the prefix the number's country has
            try {
                // The leading "+" lets PhoneNumberUtil parse without a default region; the found
                // code is split off only when the digits really begin with it, and otherwise, or
                // when parsing fails, the code part is empty.
                String code = String.valueOf(PhoneNumberUtil.getInstance().parse("+" + trimmed, null).getCountryCode());
                if (trimmed.startsWith(code)) {
                    return new String[]{code, trimmed.substring(code.length())};
                }
            } catch (com.google.i18n.phonenumbers.NumberParseException ignored) {
            }
            return new String[]{"", trimmed};
        }
        return new String[]{trimmed.substring(0, space), trimmed.substring(space + 1).replace(" ", "")};
    }

    /**
     * splitPhones, splitPhoneNumber and parsePhoneNumber all return splitPhone's result.
     */
    public static String[] splitPhones(String phone) {
        return splitPhone(phone);
    }

    public static String[] splitPhoneNumber(String phone) {
        return splitPhone(phone);
    }

    public static String[] parsePhoneNumber(String phone) {
        return splitPhone(phone);
    }

    /** The country of a calling code ("1", "44"), the main one where several share it; null for none. */
    public static Country getCountryByCode(String code) {
        // A null from Utilities.parseInt, zero or a negative code gives null.
        Integer number = Utilities.parseInt(code);
        if (number == null || number <= 0) {
            return null;
        }
        // PhoneNumberUtil gives the main region for a code shared by several and "ZZ" for a code
        // it doesn't know, which maps to null.
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(number);
        return "ZZ".equals(region) ? null : countryOf(region);
    }

    /** The country of an ISO short name ("GB"); null for none. */
    public static Country getCountryByShortName(String shortName) {
        // Upper-cased first, so "gb" and "GB" both work; getCountryCodeForRegion returns 0 for a
        // region PhoneNumberUtil doesn't support, which gives null.
        String region = shortName == null ? "" : shortName.toUpperCase(Locale.ROOT);
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(region) == 0 ? null : countryOf(region);
    }

    /** The flag emoji of the country of that name (or ISO short name); empty for none. */
    public static String getCountryEmoji(String name) {
        // Matches a region code ignoring case, or a country name exactly as the default locale
        // displays it, so an English name matches only on a device set to English.
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            if (region.equalsIgnoreCase(name) || new Locale("", region).getDisplayCountry().equals(name)) {
                // Each of the two region letters is shifted onto the Unicode regional indicator
                // symbols, and a pair of those renders as the country's flag.
                return new String(Character.toChars(0x1F1E6 + region.charAt(0) - 'A')) + new String(Character.toChars(0x1F1E6 + region.charAt(1) - 'A'));
            }
        }
        return "";
    }

    /**
     * The name is the region's display name in the device's default locale.
     */
    private static Country countryOf(String region) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Country country = new Country();
        country.shortname = region;
        country.code = String.valueOf(util.getCountryCodeForRegion(region));
        country.name = new Locale("", region).getDisplayCountry();
        Phonenumber.PhoneNumber example = util.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
        String formatted = example == null ? "" : util.format(example, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        // The phone format comes from the example mobile number: the international form loses its
        // "+code" prefix and the spaces after it.
        formatted = formatted.replaceFirst("^\\+" + country.code + "\\s*", "");
        // Digits become X and each run of other characters one space, so an example of "+12 345
        // 6789" for code 12 gives "XXX XXXX"; a region with no example gets an empty format.
        country.phoneFormat = formatted.replaceAll("[0-9]", "X").replaceAll("[^X]+", " ").trim();
        return country;
    }

    /**
     * Leading zeros are possible, so the result always has exactly length digits; 0 gives empty
     * text.
     */
    public static String getRandomNumber(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append((char) ('0' + random.nextInt(10)));
        }
        return builder.toString();
    }

    /**
     * Below 10000 the number is written whole, negative numbers included.
     */
    public static String formatNumber(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        // Thousands with one decimal, truncated by RoundingMode.DOWN, then trailing zeros dropped:
        // 12345 gives "12.3K", 19999 gives "19.9K", 20000 gives "20K", and 1234567 gives
        // "1234.5K", as there is no larger unit.
        BigDecimal value = new BigDecimal(number).divide(new BigDecimal(1000), 1, java.math.RoundingMode.DOWN);
        return value.stripTrailingZeros().toPlainString() + "K";
    }

    /**
     * The badge shown before a user's star count for his level (level_icon of the user details):
     * none for 0, else a small round badge (plain placeholder, no level art in the resources).
     */
    public static Drawable getLevelDrawable(int levelIcon) {
        if (levelIcon <= 0) {
            return null;
        }
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(0xffffb300);
        // setSize gives the badge a 14dp square intrinsic size, which a caller can use as its
        // bounds.
        badge.setSize(dp(14), dp(14));
        return badge;
    }

    /**
     * The int widens to long and follows formatNumber's rules.
     */
    public static String formatStarCount(int count) {
        return formatNumber(count);
    }

    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return a.multiply(b);
    }

    public static String formatFileSize(long size) {
        return formatFileSize(size, false);
    }

    /**
     * Units step by 1024, and String.format uses the default locale, so the decimal separator may
     * print as a comma.
     */
    public static String formatFileSize(long size, boolean removeZero) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            float value = size / 1024.0f;
            // removeZero drops the decimal only when the value is exactly whole: 2048 bytes gives
            // "2 KB", while 2090 bytes, 2.04 KB, still prints "2.0 KB".
            if (removeZero && (value - (int) value) * 10 == 0) {
                return String.format("%d KB", (int) value);
            }
            return String.format("%.1f KB", value);
        } else if (size < 1024 * 1024 * 1024) {
            float value = size / 1024.0f / 1024.0f;
            if (removeZero && (value - (int) value) * 10 == 0) {
                return String.format("%d MB", (int) value);
            }
            return String.format("%.1f MB", value);
        } else {
            float value = size / 1024.0f / 1024.0f / 1024.0f;
            if (removeZero && (value - (int) value) * 10 == 0) {
                return String.format("%d GB", (int) value);
            }
            return String.format("%.1f GB", value);
        }
    }

    /** Like formatFileSize, with two decimals; removeZero drops them for whole values. */
    public static String formatFileSizeDetailed(long size, boolean removeZero, boolean bytesOnly) {
        // bytesOnly prints raw bytes at any size.
        if (bytesOnly || size < 1024) {
            return String.format("%d B", size);
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides while the value is at least 1024, stopping at GB, so 5 TB shows as "5120.00 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (removeZero && value == Math.floor(value)) {
            return String.format("%d %s", (long) value, units[unit]);
        }
        return String.format("%.2f %s", value, units[unit]);
    }

    /**
     * Hours appear only when nonzero: 3725000ms gives "1:02:05" and 65000ms gives "01:05";
     * Locale.US keeps the digits ASCII.
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * A new formatter on each call, so no SimpleDateFormat state is shared between threads; the
     * pattern follows SimpleDateFormat's letters in the default locale.
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The time is a unix time in seconds, written as text. */
    public static String formatTime(String seconds, String pattern) {
        long value;
        // Text that is not a whole number is returned as it is, and null comes back as null
        // through the caught exception; "90" is formatted as 90000ms.
        try {
            value = Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return seconds;
        }
        return formatTime(value * 1000, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return formatTime(millis, pattern);
    }

    public static String intIP2StringIP(int ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    // id lists (kept as "1,2,3")

    public static ArrayList<Integer> parseIntList(String text) {
        // Blank items are skipped and unparsable ones logged and skipped, so "1, ,x,3" gives [1,
        // 3]; null or empty text gives an empty list, never null.
        ArrayList<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        for (String part : text.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                try {
                    result.add(Integer.parseInt(trimmed));
                } catch (NumberFormatException e) {
                    FileLog.e(e);
                }
            }
        }
        return result;
    }

    public static ArrayList<Integer> parseIdList(String text) {
        return parseIntList(text);
    }

    public static ArrayList<Integer> toIntegerList(String text) {
        return parseIntList(text);
    }

    public static ArrayList<Integer> stringToIds(String text) {
        return parseIntList(text);
    }

    /**
     * The inverse of parseIntList for integers; each element is written with its toString and a
     * null list gives empty text.
     */
    public static String join(List<?> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static String idsToString(List<?> list) {
        return join(list);
    }

    /**
     * A shallow copy: the elements are shared, and null gives a new empty list.
     */
    public static <T> ArrayList<T> cloneList(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * bit is a position, not a mask: isFlagSet(6, 1) is true because 6 has bit 1, value 2, set;
     * Java uses only the low 5 bits of an int shift count, so 32 acts as 0.
     */
    public static boolean isFlagSet(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /** A ban until 0 or more than a year ahead lasts for ever. */
    public static boolean isForeverBanned(int untilDate) {
        // untilDate is in unix seconds; 0, or a date more than 5*365 days (157680000 seconds) away
        // from now in either direction, counts as for ever.
        return untilDate == 0 || Math.abs(untilDate - System.currentTimeMillis() / 1000) > 5 * 365 * 24 * 60 * 60;
    }

    /**
     * Positive and negative chat ids give the same negative dialog id.
     */
    public static long makeDialogId(long chatId) {
        return -Math.abs(chatId);
    }

    /**
     * 1 goes in the high 32 bits and the chat id's low 32 bits below it: chat 5 gives 4294967301.
     */
    public static long makeBroadcastId(long chatId) {
        return ((long) 1 << 32) | (chatId & 0xFFFFFFFFL);
    }

    // clipboard

    /** Puts the text on the clipboard; false when that failed. */
    public static boolean addToClipboard(CharSequence str) {
        // Null text is copied as empty; a failure, such as no context yet, is logged and gives
        // false. The clip's label is the fixed text "label".
        try {
            ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", str == null ? "" : str));
            return true;
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    public static void copyToClipboard(CharSequence str) {
        addToClipboard(str);
    }

    /**
     * Only the first item's plain text: a clip holding only a URI or HTML gives empty text, as
     * does an empty clipboard.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    // network and device

    public static boolean isNetworkAvailable(Context context) {
        // The INTERNET capability says the network claims internet access, not that it has been
        // validated; with no active network the capabilities are null and the answer is false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * ANDROID_ID is read from the secure settings; null becomes empty text.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first listed ABI is the device's preferred one; empty when none is listed.
     */
    public static String getAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Never null: on failure an empty PackageInfo comes back, whose versionName is null and
     * version code 0.
     */
    public static PackageInfo getVersionInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(e);
            return new PackageInfo();
        }
    }

    /**
     * Throwable rather than Exception, so errors thrown by the Play services call also give false.
     */
    public static boolean isPlayServicesAvailable() {
        try {
            return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context())
                    == com.google.android.gms.common.ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The parameter a static map URL ends with: the app's maps API key. */
    public static String getStaticMapExtra() {
        // Begins with "&", so it appends to a URL that already has a query part.
        return "&key=" + BuildVars.GOOGLE_API_KEY;
    }

    /** The app's optional feature switch ({@link FeatureFlags}). */
    public static boolean isFeatureEnabled(Context context) {
        return FeatureFlags.isEnabled();
    }

    /**
     * Checks the manufacturer name, ignoring case, not the installed system; isEmui below does the
     * same with another name.
     */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmui() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The app-wide switch; single notification channels are not checked.
     */
    public static boolean isNotificationAllowed() {
        return androidx.core.app.NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /**
     * An animator duration scale of 0 in the global settings counts as disabled; a missing setting
     * reads as 1.
     */
    public static boolean areAnimationsDisabled() {
        return Settings.Global.getFloat(context().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    // permissions

    public static String[] getMissingPermissions(Context context, String... permissions) {
        // Keeps the order given; an empty array when every permission is granted.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Camera and microphone.
     */
    public static String[] getMissingPermissions(Activity activity) {
        return getMissingPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static String[] getCameraPermissions(Activity activity) {
        return getMissingPermissions(activity, Manifest.permission.CAMERA);
    }

    /**
     * From API 33 the media permissions for images and video take the place of the external
     * storage pair.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Checks the set storagePermissions picks for this API level.
     */
    public static String[] getMissingStoragePermissions(Context context) {
        return getMissingPermissions(context, storagePermissions());
    }

    /**
     * A null context counts as not held.
     */
    public static boolean hasStoragePermission(Context context) {
        return context != null && getMissingStoragePermissions(context).length == 0;
    }

    /** True when granted; otherwise asks for it with the request code. */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        // The answer arrives through the activity's onRequestPermissionsResult; this overload
        // registers no callback for it.
        if (activity == null) {
            return false;
        }
        String[] missing = getMissingStoragePermissions(activity);
        if (missing.length == 0) {
            return true;
        }
        activity.requestPermissions(missing, requestCode);
        return false;
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        checkStoragePermission(activity, requestCode);
    }

    /**
     * Asks with request code 0.
     */
    public static boolean checkPhotoPermission(Activity activity) {
        return checkStoragePermission(activity, 0);
    }

    // files

    public static File getCacheDirectory() {
        // The external cache is null when shared storage is not available, so the internal cache
        // is used then.
        Context context = context();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The app's own pictures folder, falling back to a "Pictures" folder in internal files; a
     * false from mkdirs, as for a folder that exists, is not treated as an error.
     */
    private static File getAlbumDir() {
        File dir = context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context().getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Millisecond precision, so two files created in the same second still get different names;
     * Locale.US keeps the digits ASCII.
     */
    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static File generatePicturePath() {
        return new File(getAlbumDir(), "IMG_" + timeStamp() + ".jpg");
    }

    public static File generatePhotoPath() {
        return generatePicturePath();
    }

    public static File generateVideoPath() {
        return new File(getAlbumDir(), "VID_" + timeStamp() + ".mp4");
    }

    /**
     * Creates the folder if it is missing and returns its absolute path.
     */
    public static String getCrashLogPath() {
        File dir = new File(context().getFilesDir(), "crash");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The newest count log files under dir/logs, or null when there are none. */
    public static ArrayList<File> getRecentLogFiles(File rootDir, int count) {
        // A null root, a missing logs folder or an empty one gives null rather than an empty list.
        File[] files = rootDir == null ? null : new File(rootDir, "logs").listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Newest first by modification time.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // A count larger than the number of files returns them all.
        return new ArrayList<>(Arrays.asList(files).subList(0, Math.min(count, files.length)));
    }

    /** The file path behind a picked content Uri; a copy in the cache when it has none. */
    public static String getPath(Uri uri) {
        // A file: Uri gives its path directly.
        Context context = context();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content Uri whose provider fills the _data column gives that path; a failed query is
        // logged and falls through to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Otherwise the bytes are copied into a new cache file named "picked_" plus a time stamp
        // and that path is returned; the copy is not deleted here, and on a read failure the
        // result is null.
        File copy = new File(getCacheDirectory(), "picked_" + timeStamp());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * The scan runs asynchronously with no callback, so the gallery may list the file a moment
     * later.
     */
    public static void addMediaToGallery(String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    /**
     * The same File (equal paths) returns true without copying; otherwise the destination is
     * truncated and overwritten, and IO failures propagate, so true means the copy finished.
     */
    public static boolean copyFile(File sourceFile, File destFile) throws IOException {
        if (sourceFile.equals(destFile)) {
            return true;
        }
        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Decided by the ".gif" extension only, ignoring case; the contents are not read.
     */
    public static boolean isGif(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    public static boolean isGif(File file) {
        return file != null && isGif(file.getName());
    }

    public static boolean isGifFile(String name) {
        return isGif(name);
    }

    /**
     * The extension decides, ignoring case: mp4, mov, 3gp, webm or mkv.
     */
    public static boolean isVideoFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp") || lower.endsWith(".webm") || lower.endsWith(".mkv");
    }

    /**
     * Reads the whole asset into memory as UTF-8; a read failure is logged and gives empty text.
     */
    public static String readAssetText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            FileLog.e(e);
            return "";
        }
    }

    public static String readAssetFile(Context context, String path) {
        return readAssetText(context, path);
    }

    /**
     * Follows the default locale's script direction, not the layout direction of any view.
     */
    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Opens the tapped link of a text; a touch that is not on a link is left to the view, so it
     * neither selects nor scrolls the text.
     */
    public static class ClickableLinkMovementMethod extends android.text.method.LinkMovementMethod {
        /**
         * Moves the touch into the text's coordinates (minus padding, plus scroll) and looks for a
         * ClickableSpan at that offset.
         */
        @Override
        public boolean onTouchEvent(android.widget.TextView widget, android.text.Spannable buffer, android.view.MotionEvent event) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            android.text.Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            // getOffsetForHorizontal returns the nearest character of the line, so a touch past
            // the end of a line maps to its last character.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            android.text.style.ClickableSpan[] links = buffer.getSpans(offset, offset, android.text.style.ClickableSpan.class);
            // Returning false hands the event back to the view's own handling.
            if (links.length == 0) {
                return false;
            }
            // A link consumes every event of the gesture, but only ACTION_UP clicks it, and only
            // the first span found at the offset.
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
    }

    /**
     * Sends the game a page shares (its share JSON, see parseShareGameData) to each chosen dialog as
     * its link; the callback gets the count of dialogs sent to (0 when the data does not parse).
     */
    public static void sendGameShare(int account, int flags, String shareJson, java.util.List<Long> dialogIds, java.util.function.Consumer<Integer> callback) {
        // Sends on the calling thread through the account's SendMessagesHelper; the callback runs
        // before this returns, also when nothing was sent.
        org.welnovel.ui.ShareGameData game = parseShareGameData(shareJson);
        int sent = 0;
        if (game != null && dialogIds != null) {
            for (Long dialogId : dialogIds) {
                if (dialogId == null) {
                    continue;
                }
                // Each non-null dialog gets the game's link and counts once; null ids are skipped
                // and not counted.
                SendMessagesHelper.getInstance(account).sendLink(game.getLink(), dialogId);
                sent++;
            }
        }
        if (callback != null) {
            callback.accept(sent);
        }
    }

    /**
     * After SecurityController.checkKeyStatus: tells that the two-step codes have nowhere to go, an
     * e-mail login needing a bound e-mail and a phone login a bound phone or e-mail (nothing is
     * shown when the login has one). withTitle puts the app name above the message, withCancel adds
     * a Cancel button that only closes the dialog; the main button runs onOk.
     */
    public static android.app.Dialog handleKeyStatus(BaseFragment fragment, boolean phoneBound, boolean cancelable, boolean emailBound,
                                                     boolean emailLogin, boolean withTitle, boolean withCancel,
                                                     android.content.DialogInterface.OnClickListener onOk) {
        // An e-mail login is quiet only with a bound e-mail, a phone login with a bound phone or
        // e-mail: emailLogin false, phoneBound false and emailBound true shows nothing and returns
        // null, as does a missing fragment or activity.
        if (fragment == null || fragment.getParentActivity() == null || (emailLogin ? emailBound : phoneBound || emailBound)) {
            return null;
        }
        org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(fragment.getParentActivity());
        if (withTitle) {
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        }
        builder.setMessage(emailLogin ? LocaleController.getString("NoEmailGuide", R.string.NoEmailGuide)
                : LocaleController.getString("NoInfoAboutPhoneOrEmail", R.string.NoInfoAboutPhoneOrEmail));
        // cancelable decides whether Back or a touch outside closes the dialog.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), onOk);
        if (withCancel) {
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        }
        return fragment.showDialog(builder.create());
    }

    /**
     * Tells that logging in on a computer did not go through: turned off in the settings
     * (pcLoginOff), else refused or expired (neither confirmed nor to be retried). Its one button
     * runs onOk.
     */
    public static android.app.Dialog showConfirmDialog(BaseFragment fragment, boolean confirmed, boolean retry, boolean pcLoginOff,
                                                       boolean cancelable, android.content.DialogInterface.OnClickListener onOk) {
        // A missing fragment or activity gives null and shows nothing; pcLoginOff picks the
        // message, and there is no title.
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        String message = pcLoginOff ? LocaleController.getString("PcLoginDisabled", R.string.PcLoginDisabled)
                : LocaleController.getString("PcLoginFailed", R.string.PcLoginFailed);
        org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder builder = new org.welnovel.ui.ActionBar.AlertDialog2.AlertDialogBuilder(fragment.getParentActivity());
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), onOk);
        return fragment.showDialog(builder.create());
    }

    /** The game a page shares (its JSON: type, title, desc, link, icon, friendicon), or null when it does not parse. */
    public static org.welnovel.ui.ShareGameData parseShareGameData(String json) {
        try {
            // optString gives empty text for a missing key, so any JSON object yields a game, with
            // empty fields where keys are missing; only null or text that is not a JSON object
            // gives null.
            org.json.JSONObject game = new org.json.JSONObject(json);
            return new org.welnovel.ui.ShareGameData(game.optString("type"), game.optString("title"), game.optString("desc"),
                    game.optString("link"), game.optString("icon"), game.optString("friendicon"), false);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /** A picture given as base64 data (a data: URI or bare) or as a file path; null when it is neither. */
    public static Bitmap decodeBitmap(String source) {
        // Null or empty gives null.
        if (source == null || source.isEmpty()) {
            return null;
        }
        // An existing file path wins over reading the text as base64.
        if (new java.io.File(source).exists()) {
            return android.graphics.BitmapFactory.decodeFile(source);
        }
        try {
            // Everything after the first comma is decoded, so a data: URI loses its header while
            // bare base64 (no comma, indexOf -1 plus 1 is 0) is decoded whole; bytes that decode
            // but hold no image make BitmapFactory return null.
            byte[] data = android.util.Base64.decode(source.substring(source.indexOf(',') + 1), android.util.Base64.DEFAULT);
            return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Hears the answer to a permission request made with a callback. */
    public interface PermissionResultCallback {
        void onResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Keyed by request code: a second request with the same code before the first answer replaces
     * the earlier callback, which then never runs.
     */
    private static final java.util.HashMap<Integer, PermissionResultCallback> permissionCallbacks = new java.util.HashMap<>();

    /**
     * True when the storage permissions are held; otherwise asks for them through the fragment's
     * activity and returns false: the callback then runs once the answer comes.
     */
    public static boolean checkStoragePermission(org.welnovel.ui.ActionBar.BaseFragment fragment, int requestCode, PermissionResultCallback callback) {
        // No fragment or activity gives false and no callback is ever called.
        Activity activity = fragment == null ? null : fragment.getParentActivity();
        if (activity == null) {
            return false;
        }
        String[] missing = getMissingStoragePermissions(activity);
        if (missing.length == 0) {
            return true;
        }
        // When the permissions are already held the callback is not called; the caller acts on the
        // true result.
        if (callback != null) {
            permissionCallbacks.put(requestCode, callback);
        }
        activity.requestPermissions(missing, requestCode);
        return false;
    }

    /** The storage permissions, as checkStoragePermission asks for them. */
    public static boolean requestPermission(org.welnovel.ui.ActionBar.BaseFragment fragment, int requestCode, PermissionResultCallback callback) {
        return checkStoragePermission(fragment, requestCode, callback);
    }

    /** Hands a permission answer to the callback registered for its request code, once. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback runs only when the activity passes its permission result here; removing it
        // makes delivery happen once, and codes with no callback are ignored.
        PermissionResultCallback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(requestCode, permissions, grantResults);
        }
    }

    /** Stops the pull-to-refresh layout's running view animation, if any. */
    public static void cancelRefreshAnimation(android.view.View refreshLayout) {
        // clearAnimation stops a view Animation only, not a property animation started with
        // animate().
        if (refreshLayout != null) {
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Account and dialog are both in the id, so one dialog in two accounts gets two shortcuts;
     * shortcutExists, createDialogShortcut and removeShortcut all build ids here.
     */
    private static String shortcutId(int account, long dialogId) {
        return "dialog_" + account + "_" + dialogId;
    }

    /** Whether a home-screen shortcut to the dialog (pinned or dynamic) of this account exists. */
    public static boolean shortcutExists(int account, long dialogId) {
        // Reads through ApplicationLoader.appContext rather than a passed context.
        String id = shortcutId(account, dialogId);
        android.content.Context context = org.welnovel.messenger.ApplicationLoader.appContext;
        // A linear scan over the app's pinned and dynamic shortcuts.
        for (androidx.core.content.pm.ShortcutInfoCompat info : androidx.core.content.pm.ShortcutManagerCompat.getShortcuts(context,
                androidx.core.content.pm.ShortcutManagerCompat.FLAG_MATCH_PINNED | androidx.core.content.pm.ShortcutManagerCompat.FLAG_MATCH_DYNAMIC)) {
            if (id.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a home-screen shortcut to the dialog: it opens the app with the account and dialog id
     * as extras. The label is the user's or chat's name (a chat id sits in the high 32 bits).
     */
    public static void createDialogShortcut(int account, Activity activity, long dialogId) {
        // A null activity is ignored.
        if (activity == null) {
            return;
        }
        MessagesController controller = MessagesController.getInstance(account);
        String name = null;
        // The cast keeps the low 32 bits and the shift the high 32: 4294967301 gives low 5 and
        // high 1.
        int lowerId = (int) dialogId;
        int highId = (int) (dialogId >> 32);
        // A positive low part is read as a user id; otherwise a nonzero high part is read as a
        // chat id.
        if (lowerId > 0) {
            org.welnovel.tgnet.TLRPC.User user = controller.getUser(lowerId);
            name = user != null ? UserObjectUtils.getFullName(user) : null;
        } else if (highId != 0) {
            org.welnovel.tgnet.TLRPC.Chat chat = controller.getChat(highId);
            name = chat != null ? chat.title : null;
        }
        // With no name found, the app's name is the label.
        if (TextUtils.isEmpty(name)) {
            name = LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName);
        }
        Intent intent = new Intent(activity, org.welnovel.ui.LaunchActivity.class);
        intent.setAction("org.welnovel.messenger.OPEN_DIALOG");
        intent.putExtra("currentAccount", account);
        intent.putExtra("dialogId", dialogId);
        androidx.core.content.pm.ShortcutInfoCompat info = new androidx.core.content.pm.ShortcutInfoCompat.Builder(activity, shortcutId(account, dialogId))
                .setShortLabel(name)
                .setIcon(androidx.core.graphics.drawable.IconCompat.createWithResource(activity, org.welnovel.messenger.web.R.mipmap.ic_launcher_round_ab))
                .setIntent(intent)
                .build();
        // The dynamic shortcut is added first, so it exists even when the launcher cannot pin or
        // the user declines.
        androidx.core.content.pm.ShortcutManagerCompat.pushDynamicShortcut(activity, info);
        // The launcher asks the user to confirm the pin; no callback is registered for the
        // outcome.
        androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /** Takes the dialog's shortcut away (a pinned one is disabled, since only the launcher can unpin it). */
    public static void removeShortcut(int account, Activity activity, long dialogId) {
        if (activity == null) {
            return;
        }
        // The same id is both removed from the dynamic list and disabled.
        java.util.List<String> ids = java.util.Collections.singletonList(shortcutId(account, dialogId));
        androidx.core.content.pm.ShortcutManagerCompat.removeDynamicShortcuts(activity, ids);
        androidx.core.content.pm.ShortcutManagerCompat.disableShortcuts(activity, ids, null);
    }

    /**
     * The flag of the phone number's country as a drawable sized to itself (for a text view's
     * compound drawable); null when the number names no known country.
     */
    public static Drawable createIconDrawable(Context context, String phone) {
        // Phone, then calling code, then the main country for that code, then its flag: "+1 555
        // 0100" goes through code "1".
        String[] parts = splitPhone(phone);
        Country country = parts != null && parts.length == 2 ? getCountryByCode(parts[0]) : null;
        String flag = country != null ? getCountryEmoji(country.shortname) : "";
        if (TextUtils.isEmpty(flag)) {
            return null;
        }
        android.text.TextPaint paint = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dp(14));
        // The drawable's size is the emoji measured at 14dp text size.
        int width = (int) Math.ceil(paint.measureText(flag));
        android.graphics.Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative, so descent minus ascent is the full glyph height.
        int height = metrics.descent - metrics.ascent;
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // Subtracting the negative ascent puts the baseline that far below the top edge,
                // so the glyph's top meets the bounds' top.
                canvas.drawText(flag, getBounds().left, getBounds().top - metrics.ascent, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(android.graphics.ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return android.graphics.PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return width;
            }

            @Override
            public int getIntrinsicHeight() {
                return height;
            }
        };
        // Bounds are set here so a caller can use the drawable without setting them first.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    // ------------------------------------------------------------------ chat screen extras

    /**
     * Whether a chat row shows the voice message that is playing; with onTop, only while the row
     * is fully on screen.
     */
    public static boolean isViewPlaying(android.view.View view, boolean onTop) {
        // Anything other than a chat message cell gives false.
        if (!(view instanceof org.welnovel.ui.Cells.ChatMessageCell)) {
            return false;
        }
        MessageObject messageObject = ((org.welnovel.ui.Cells.ChatMessageCell) view).getMessageObject();
        if (messageObject == null || !MediaController.getInstance().isPlayingMessage(messageObject)) {
            return false;
        }
        // With onTop the row must lie inside its parent: top at or below 0 and bottom no lower
        // than the parent's height, so a row partly scrolled off gives false.
        return !onTop || view.getTop() >= 0 && view.getParent() instanceof android.view.View && view.getBottom() <= ((android.view.View) view.getParent()).getHeight();
    }

    /** Link taps count everywhere: no selection mode takes them over here. */
    public static boolean shouldIgnoreLinkTouch() {
        return false;
    }
}
