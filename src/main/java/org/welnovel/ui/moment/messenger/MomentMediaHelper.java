/*
 * Helper for the moments media viewer. It formats post times and durations, reads image bounds,
 * EXIF rotation and video frames, builds bottom sheets and popup menus, saves images to a public
 * picture folder, shares files or text to chats, and routes QR text found in images. A single
 * lazily created instance keeps per-account feed state: list position, visible position, offset
 * and a copy of the moment list. This state is keyed by UserConfig.selectedAccount, so every
 * getter reads whichever account is selected at call time. Image menus read QR text through an
 * Observable before the sheet is built; choosing the recognize row closes the viewer and, 300 ms
 * later, a runnable sends the text by prefix to login, checkout, wallet payment or the browser.
 * Saving checks storage permission first, then copies on an io thread and shows a loading
 * animation on the main thread.
 */
package org.welnovel.ui.moment.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import androidx.annotation.NonNull;
import android.annotation.SuppressLint;
import vb.QRCodeDecoder;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.DiscoveryMoment;
import org.welnovel.messenger.EmojiData;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.wallet.WalletRequestManager;
import org.welnovel.messenger.wallet.WalletUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.VirtualCurrencyActivity;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.qrCode.QrDecoder;
import org.welnovel.ui.moment.UrlConfig;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.util.RxSchedulers;
import org.welnovel.ui.ptactivities.QrLoginActivity;
import org.welnovel.ui.ShareToFragment;

/**
 * MomentMediaViewer相关工具操作封装类
 */
public class MomentMediaHelper {
    public static int state;
    /** The feed's cover scroll offset, kept while the feed is away so it reopens where it was. */
    public static int sharedIndex;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public static final int SLOT_ZERO  =   0   ;
    public static final int SLOT_ONE   =   1   ;
    public static final int SLOT_TWO   =   2   ;
    public static final int SLOT_THREE =   3   ;
    public static final int SLOT_FOUR  =   4   ;

    /**
     * Saved list position for each account index, written by setPosition, read by getPosition and
     * removed by clearAccountState.
     */
    private SparseArray<Integer> positionByAccount = new SparseArray<>();
    /**
     * Saved visible position for each account index, handled the same way as positionByAccount.
     */
    private SparseArray<Integer> visiblePositionByAccount = new SparseArray<>();
    /**
     * Saved scroll offset for each account index, handled the same way as positionByAccount.
     */
    private SparseArray<Integer> offsetByAccount = new SparseArray<>();
    /**
     * Fetched on the first copy and reused afterwards.
     */
    private ClipboardManager clipboardManager;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one
     * instead of stacking another toast.
     */
    private Toast toast;
    /**
     * Last status bar mode applied by updateStatusBar; it starts false, so a first call asking for
     * false changes nothing.
     */
    private boolean statusBarLight = false;
    /**
     * Created on the first acquireWakeLock call and shared with releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Copy of the moment list for each account index, stored by setMoments and returned by
     * getMoments.
     */
    private SparseArray<ArrayList<MomentDM>> momentsByAccount = new SparseArray<>();

    /**
     * Holder idiom: INSTANCE is created once, when this nested class is first initialized by
     * getInstance, and class initialization is serialized by the JVM.
     */
    private static class InstanceHolder{
        private static final MomentMediaHelper INSTANCE = new MomentMediaHelper();
    }
    public static MomentMediaHelper getInstance(){
        return  InstanceHolder.INSTANCE;
    }

    /**
     * One range produced by splitEmojiRanges: start index and length in UTF-16 chars of either one
     * emoji sequence or one plain char.
     */
    public static class EmojiRange{
        public int start;
        public int length;

        public void setLength(int length) {
            this.length = length;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Builds an 8-character bit string, most significant bit first, by prepending the lowest bit
     * and shifting right eight times: 5 gives "00000101" and -1 gives "11111111", because only
     * eight bits are ever read.
     */
    public static String byteToBinary(byte b)
    {
        String s = "";
        for (int i = 0; i < 8; i++) {
            s = ((b & 1) > 0 ? "1" : "0") + s;
            b = (byte) (b >> 1);
        }
        return s;
    }

    /**
     * Concatenates the bit strings in array order, eight chars per byte; an empty array gives "".
     */
    public static String bytesToBinary(byte a[]) {
        String s = "";
        for (int i = 0; i < a.length; i++) {
            byte b = a[i];
            s +=byteToBinary(b);
        }
        return s;
    }
    /**
     * Splits text into ranges of UTF-16 chars. Every char outside an emoji becomes its own
     * one-char range, except that a lone U+FE0F is dropped, and every recognized emoji sequence
     * becomes one range starting at its first char. Example: "a😀b", where 😀 is D83D DE00, gives
     * (0,1), (1,2), (3,1). Null or empty input gives an empty list; any exception is logged and
     * the ranges found so far are returned.
     */
    public static List<EmojiRange> splitEmojiRanges(CharSequence str) {
        ArrayList<EmojiRange> ranges = new ArrayList<>();
        if (str == null || str.length() == 0) {
            return ranges;
        }

        StringBuilder builder = new StringBuilder(16);
        int len = str.length();
        // Packs the pending surrogate chars, 16 bits each, with the newest in the low bits; zero
        // means nothing is pending.
        long lastCharAsNum = 0;
        int a = 0;
        // from is the start of the sequence being built (-1 when none), count is its length so
        // far, and prev is the index the lookahead steps start from.
        int from = -1;
        int count = 0;
        int prev = 0;
        boolean emojiFound = false;
        while (a < len) {
            try {
                char ch = str.charAt(a);
                // A high surrogate of the emoji planes opens or extends a sequence. A low
                // surrogate in U+DDE6–U+DDFF right after a single pending U+D83C is also taken
                // here, as a regional-indicator letter; this keeps the sequence open so a second
                // letter joins it. D83C DDE6 D83C DDE7 therefore yields one range of length 4.
                if (ch >= 0xD83C && ch <= 0xD83E || lastCharAsNum != 0 && (lastCharAsNum & 0xffffffff00000000L) == 0 &&
                        (lastCharAsNum & 0xffff) == 0xD83C && ch >= '\uDDE6' && ch <= '\uDDFF') {
                    if (from == -1) {
                        from = a;
                    }
                    builder.append(ch);
                    count++;
                    lastCharAsNum = lastCharAsNum << 16 | ch;
                } else if (builder.length() > 0 && (ch == 0x2640 || ch == 0x2642 || ch == 0x2695)) {
                    builder.append(ch);
                    count++;
                    emojiFound = true;
                    lastCharAsNum = 0;
                } else if (lastCharAsNum <= 0 || (ch & 0xF000) != 0xD000) {
                    // Keycap: U+20E3 joins the char at prev when that char is a digit, '#' or '*',
                    // and count is recomputed to span prev through here. For "1", U+FE0F, U+20E3,
                    // prev is 0 and the range is (0, 3).
                    if (ch == 0x20E3) {
                        if (a > 0) {
                            char c = str.charAt(prev);
                            if (c >= '0' && c <= '9' || c == '#' || c == '*') {
                                count = a - prev + 1;
                                builder.append(c);
                                builder.append(ch);
                                emojiFound = true;
                                from = prev;
                            }
                        }
                    } else if (ch != 0x00A9 && ch != 0x00AE && (ch < 0x203C || ch > 0x3299)
                            || !EmojiData.emojiChars.containsKey(ch)) {
                        // A plain char met while a sequence is pending discards that sequence, and
                        // this char gets no range of its own.
                        if (from != -1) {
                            builder.setLength(0);
                            from = -1;
                            count = 0;
                            emojiFound = false;
                        } else if (ch != 0xFE0F) {
                            EmojiRange emojiRange = new EmojiRange();
                            emojiRange.start = a;
                            emojiRange.length = 1;
                            ranges.add(emojiRange);
                        }
                    } else {
                        // A table-listed BMP symbol is a complete emoji by itself, but it can
                        // still take the modifiers handled below.
                        if (from == -1) {
                            from = a;
                        }
                        count++;
                        builder.append(ch);
                        emojiFound = true;
                    }
                } else {
                    // A low surrogate completes the pending pair, so the sequence becomes an emoji
                    // and the packed chars are cleared.
                    builder.append(ch);
                    count++;
                    emojiFound = true;
                    lastCharAsNum = 0;
                }
                // Looks two chars ahead for a skin-tone modifier (U+D83C followed by
                // U+DFFB–U+DFFF). If one is there, it is appended, a moves past it and prev is
                // left on its last char.
                if (emojiFound) {
                    prev = a + 2;
                    if (prev < len) {
                        int nextIndex = a + 1;
                        char next = str.charAt(nextIndex);
                        if (next == 0xD83C) {
                            char next2 = str.charAt(prev);
                            if (next2 >= 0xDFFB && next2 <= 0xDFFF) {
                                a += 3;
                                builder.append(str.subSequence(nextIndex, a));
                                count += 2;
                            } else {
                                prev = a;
                            }
                        } else {
                            // A black-flag base (D83C DFF4) followed by U+DB40 starts a tag run.
                            // Each two-char tag pair is appended while the next char is U+DB40
                            // again, and a is left on the last tag char.
                            if (builder.length() >= 2 && builder.charAt(0) == 0xD83C &&
                                    builder.charAt(1) == 0xDFF4 && next == 0xDB40) {
                                int end;
                                while (true) {
                                    end = nextIndex + 2;
                                    builder.append(str.subSequence(nextIndex, end));
                                    count += 2;
                                    if (end >= str.length() || str.charAt(end) != 0xDB40) {
                                        break;
                                    }
                                    nextIndex = end;
                                }
                                a = end - 1;
                            }
                            prev = a;
                        }
                    } else {
                        prev = a;
                    }
                } else {
                    prev = a;
                }

                // Up to three lookahead steps from prev. Steps 0 and 2 take a variation selector
                // U+FE00–U+FE0F. Step 1 takes a zero-width joiner and clears emojiFound, so the
                // next component joins this sequence instead of the sequence being emitted now.
                // position moves only on a match, so each step tests the char after the last one
                // taken.
                int position = prev;
                for (int c = 0; c < 3; c++) {
                    int nextPosition = position + 1;
                    if (nextPosition < len) {
                        char next = str.charAt(nextPosition);
                        if (c == 1) {
                            if (next == 0x200D && builder.length() > 0) {
                                builder.append(next);
                                count++;
                                position = nextPosition;
                                emojiFound = false;
                            }
                        } else if (next >= 0xFE00 && next <= 0xFE0F) {
                            count++;
                            position = nextPosition;
                        }
                    }
                }

                // A skin-tone modifier can also come after a variation selector; position ends on
                // the modifier's last char.
                if (emojiFound) {
                    int afterNext = position + 2;
                    if (afterNext < len) {
                        int nextIndex = position + 1;
                        if (str.charAt(nextIndex) == 0xD83C) {
                            char next2 = str.charAt(afterNext);
                            if (next2 >= 0xDFFB && next2 <= 0xDFFF) {
                                position += 3;
                                builder.append(str.subSequence(nextIndex, position));
                                count += 2;
                                position = afterNext;
                            }
                        }
                    }
                }

                // Emits the finished sequence and resets the builder state for the next one.
                if (emojiFound) {
                    EmojiRange emojiRange = new EmojiRange();
                    emojiRange.start = from;
                    emojiRange.length = count;
                    ranges.add(emojiRange);
                    builder.setLength(0);
                    count = 0;
                    emojiFound = false;
                    from = -1;
                }
                // Continues after the last char this iteration consumed.
                a = position + 1;
            } catch (Exception e) {
                FileLog.e(e);
                return ranges;
            }
        }
        return ranges;
    }

    /**
     * 是否是今天
     *
     * @param date 日期时间
     * @return 是否
     */
    public boolean isToday(long date) {
        // Takes seconds since the epoch and compares calendar year and day of year in the default
        // time zone, so it is true only for the current local day.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar temp = Calendar.getInstance();
        temp.setTime(new Date(date * 1000));
        if (temp.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return temp.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0;
        }
        return false;
    }

    /**
     * Requires the same calendar year and a day-of-year difference of -1, so only dates in the
     * current year can match.
     */
    private boolean isYesterday(long date) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar temp = Calendar.getInstance();
        temp.setTime(new Date(date * 1000));
        if (temp.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return temp.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == -1;
        }
        return false;
    }

    /**
     * Returns false for an empty path, or for a file that is missing or has zero length. isToast
     * controls the empty-file toast, which is not shown for an empty path.
     */
    public static boolean checkPhotoFile(MediaController.PhotoEntry photoEntry, boolean isToast){
        if(TextUtils.isEmpty(photoEntry.path)){
            return false;
        }
        File photoFile = new File(photoEntry.path);
        if(!photoFile.exists() || photoFile.length() == 0){
            if(isToast)
            ToastUtils2.showToast("emptyfile", R.string.emptyfile, ApplicationLoader.appContext, 0);
            return false;
        }
        return true;

    }
    /**
     * Maps the ASCII space (32) to the ideographic space U+3000 (12288), and printable ASCII
     * 33–126 to their full-width forms by adding 65248 (0xFEE0): 'A' (65) becomes U+FF21 (65313).
     * All other chars are copied unchanged.
     */
    public static String toFullWidth(String str) {
        char[] charArray = str.toCharArray();

        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == 32) {
                // 空格
                charArray[i] = (char) 12288;
            } else if (charArray[i] < 127 && charArray[i] > 32) {
                // 英文字符
                charArray[i] = (char) (charArray[i] + 65248);
            }
        }

        return new String(charArray);
    }
    /**
     * Same check with the toast turned on.
     */
    public static boolean isPhotoValid(MediaController.PhotoEntry photoEntry){
        return checkPhotoFile(photoEntry, true);
    }

    /**
     * Copies src to dest in 1 KB chunks and returns true; dest is created or truncated. An
     * IOException while opening, reading or writing is printed and gives false. The finally block
     * closes the streams again, and an exception from that close escapes through the throws
     * clause.
     */
    public final boolean copyFile(File src, File dest) throws Exception{
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);
            byte[] bytes = new byte[1024];
            int length = -1;
            while ((length = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, length);
            }
            fis.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fis != null){
                fis.close();
            }
            if(fos !=null){
                fos.close();
            }
        }
        return false;
    }

    /**
     * Creates a screen-bright wake lock on first use and acquires it with a 10-minute timeout only
     * when it is not already held. Repeated calls therefore keep at most one hold, and one
     * releaseWakeLock call drops it.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) ApplicationLoader.appContext
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L /* 10 minutes */);
        }
    }

    /**
     * Releases only a lock that exists and is held; in every other case the call does nothing.
     */
    public void releaseWakeLock() {
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Drops the selected account's position, visible position, offset and moment list, so the
     * getters fall back to 0 and to an empty list.
     */
    public void clearAccountState(){
        if(visiblePositionByAccount.get(UserConfig.selectedAccount) != null){
            visiblePositionByAccount.remove(UserConfig.selectedAccount);
        }
        if(positionByAccount.get(UserConfig.selectedAccount) != null){
            positionByAccount.remove(UserConfig.selectedAccount);
        }
        if(offsetByAccount.get(UserConfig.selectedAccount) != null){
            offsetByAccount.remove(UserConfig.selectedAccount);
        }
        if(momentsByAccount.get(UserConfig.selectedAccount) != null){
            momentsByAccount.remove(UserConfig.selectedAccount);
        }
    }
    /**
     * Puts text on the clipboard as a plain-text clip with no label, then shows a success toast.
     */
    public void copyToClipboard(String text) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData clip = ClipData.newPlainText(null, text.toString());
        clipboardManager.setPrimaryClip(clip);
        ToastUtils2.showToast("copysuccess",
                R.string.copysuccess, ApplicationLoader.appContext, 0);
    }

    /**
     * Builds a bottom sheet whose rows report indices to the listener. For an existing type 1
     * file, the sheet is built only after QR text has been read through an Observable, so a
     * recognize row can be added. Otherwise Save, Share and, when isHaveDelete is set, Delete are
     * shown at once.
     */
    @SuppressLint("CheckResult")
    public void showMomentFileMenu(final MomentFileDM momentFileDM, final Context mContext, final BaseFragment baseFragment, final OptionClickListener bottomSheet, boolean isHaveDelete) {

        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(mContext);

        final File fileIfExist = momentFileDM.getFileIfExist();
        if (fileIfExist != null && momentFileDM.getType() == 1) {

            // The emitter always produces exactly one string, empty when no QR text is found, so
            // the sheet appears even for images without a code. Errors from building the sheet are
            // only printed.
            Observable.create((ObservableEmitter<String> e) -> emitQrTextFromFile(fileIfExist, e))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(result -> showImageMenuSheet(mContext, bottomSheet, baseFragment, isHaveDelete, builder, result),
                            Throwable::printStackTrace);

        } else {
            // Rows are 50 units tall and span the sheet width: Save reports 0, Share 1 and Delete
            // 2.
            LinearLayout viewGroup = new LinearLayout(mContext);
            viewGroup.setOrientation(LinearLayout.VERTICAL);

            TextView textView = new TextView(mContext);
            textView.setTextSize(AndroidUtilities.dp(5));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Theme.getColor("moment_itemContentText"));

            textView.setText(LocaleController.getString("Save", R.string.Save));
            textView.setOnClickListener((view -> {
                bottomSheet.onOptionClick(view, 0);
            }));

            viewGroup.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));

            TextView shareItem = new TextView(mContext);
            shareItem.setTextSize(AndroidUtilities.dp(5));
            shareItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            shareItem.setText(LocaleController.getString("Share", R.string.Share));
            shareItem.setTextColor(Theme.getColor("moment_itemContentText"));
            shareItem.setOnClickListener((view -> {
                bottomSheet.onOptionClick(view, 1);
            }));
            viewGroup.addView(shareItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            if (isHaveDelete) {
                TextView deleteView = new TextView(mContext);
                deleteView.setTextSize(AndroidUtilities.dp(5));
                deleteView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                deleteView.setText(LocaleController.getString("Delete", R.string.delete));
                deleteView.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                deleteView.setOnClickListener((view -> {
                    bottomSheet.onOptionClick(view, 2);
                }));
                viewGroup.addView(deleteView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            }
            builder.setCustomView(viewGroup);
            AlertDialog3 bottomSheetDialog = builder.create();
            baseFragment.showDialog(bottomSheetDialog);
        }
    }

    /**
     * Emits the decoded text, or an empty string when decoding yields null or throws, and then
     * completes; the subscriber always gets exactly one value.
     */
    private static void emitQrTextFromFile(File fileIfExist, ObservableEmitter<String> e) throws Exception {
        try {
            String result = InstanceHolder.INSTANCE.decodeQrText(fileIfExist.getPath());
            e.onNext(result == null ? "" : result);
            e.onComplete();
        } catch (Exception ee) {
            e.onNext("");
            e.onComplete();
        }
    }

    /**
     * Same rows as the plain sheet, plus a recognize row between Save and Share when result is
     * non-empty. That row is handled here rather than by the listener, so Share still reports
     * index 1 and Delete index 2.
     */
    private void showImageMenuSheet(Context mContext, OptionClickListener bottomSheet, BaseFragment baseFragment, boolean isHaveDelete, AlertDialog3.BottomSheetBuilder builder, String result) throws Exception {
        boolean hasText = !TextUtils.isEmpty(result);

        LinearLayout viewGroup = new LinearLayout(mContext);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setTextSize(AndroidUtilities.dp(5));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Theme.getColor("moment_itemContentText"));
        textView.setText(LocaleController.getString("Save", R.string.Save));
        textView.setOnClickListener((view -> {
            bottomSheet.onOptionClick(view, 0);
        }));
        viewGroup.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));

        if (hasText) {
            TextView recogItem = new TextView(mContext);
            recogItem.setTextSize(AndroidUtilities.dp(5));
            recogItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            recogItem.setTextColor(Theme.getColor("moment_itemContentText"));
            recogItem.setText(LocaleController.getString("RecogQrcodeFromPic", R.string.RecogQrcodeFromPic));
            recogItem.setOnClickListener((view -> {
                onQrRecogItemClick(baseFragment, result, view);
            }));
            viewGroup.addView(recogItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }
        TextView shareView = new TextView(mContext);
        shareView.setTextSize(AndroidUtilities.dp(5));
        shareView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        shareView.setText(LocaleController.getString("Share", R.string.Share));
        shareView.setTextColor(Theme.getColor("moment_itemContentText"));
        shareView.setOnClickListener((view -> {
            bottomSheet.onOptionClick(view, 1);
        }));
        viewGroup.addView(shareView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        if (isHaveDelete) {
            TextView deleteItem = new TextView(mContext);
            deleteItem.setTextSize(AndroidUtilities.dp(5));
            deleteItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            deleteItem.setText(LocaleController.getString("Delete", R.string.delete));
            deleteItem.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
            deleteItem.setOnClickListener((view -> {
                bottomSheet.onOptionClick(view, 2);
            }));
            viewGroup.addView(deleteItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }
        builder.setCustomView(viewGroup);
        baseFragment.showDialog(builder.create());
    }

    /**
     * Dismisses the sheet and closes the viewer first. Then, 300 ms later, it hands the text to
     * handleScanResult on the UI thread through ScanResultRunnableAlt.
     */
    private void onQrRecogItemClick(BaseFragment baseFragment, String result, View view) {
        baseFragment.dismissCurrentDialog();
        MomentMediaViewer.getInstance().close(false);
        AndroidUtilities.runOnUIThread(new ScanResultRunnableAlt(this, result, baseFragment), 300);
    }

    /**
     * Decodes f with an inSampleSize chosen from its bounds, where ratio is the larger of w and h.
     * For ordinary images the larger of the two rounded side-to-ratio quotients is used: 4000×3000
     * with w = h = 1080 gives round(2.78) = 3 and round(3.70) = 4, so 4. When one side is at least
     * four times the other, only a long side over 3000 is reduced, toward 3000: 1000×5000 gives
     * round(1.67) = 2. Otherwise scale stays -1, which the decoder treats as 1 (full size).
     */
    public Bitmap decodeScaledBitmap(File f, int w, int h) {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = -1;

        if (width_tmp > w || height_tmp > h) {
            int ratio = h > w ? h : w;
            scale = Math.round(height_tmp / (float) ratio);
            int ratio1 = Math.round(width_tmp / (float) ratio);

            //处理长图压缩的情况
            if (height_tmp > width_tmp) {
                if (height_tmp / (width_tmp * 1.0f) < 4) {
                    if (scale < ratio1) scale = ratio1;
                } else {
                    if (height_tmp > 3000)
                        scale = Math.round(height_tmp * 1.0f / 3000);
                    else
                        scale = -1;
                }
            } else {
                if (width_tmp / (height_tmp * 1.0f) < 4) {
                    if (scale < ratio1) scale = ratio1;
                } else {
                    if (width_tmp > 3000)
                        scale = Math.round(width_tmp * 1.0f / 3000);
                    else
                        scale = -1;
                }
            }
        }

        //Decode with inSampleSize
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;

        // The second pass, with bounds-only decoding off, returns the sampled bitmap, or null if f
        // cannot be decoded. The decoder rounds the sample size down to a power of two.
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    }

    /**
     * Single-row popup whose click reports id 0 to the listener. The click does not dismiss the
     * popup; any dismissal, including one from an outside touch, is forwarded to onDismiss. The
     * caller positions and shows the popup.
     */
    public PopupWindow createCopyPopup(Context context, PopupListener listener) {
        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        textView.setText(LocaleController.getString("wallet_copy", R.string.wallet_copy));
        textView.setBackgroundResource(R.drawable.combined_shape);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, AndroidUtilities.dp(5), 0, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(0);
            }
        });
        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(listener::onDismiss);
        return popupWindow;
    }

    /**
     * Entry for the popup builders: title is the visible text, and id is the value onItemSelected
     * receives.
     */
    public static class PopupMenuItem{
        public int id;
        public String title;

        public PopupMenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Centered 12dp label in the theme's content color, on a square-cornered selector that is grey
     * while pressed and transparent otherwise.
     */
    @NonNull
    private TextView createMenuItemView(Context context, PopupMenuItem item) {
        TextView itemView = new TextView(context);
        itemView.setText(item.title);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        itemView.setTextColor(Theme.getColor("moment_itemContentText"));
        itemView.setBackground(createSelectorDrawable(0,0 ));
        return itemView;
    }

    /**
     * Like createOrientedPopup, except that every item gets a fixed 116×42 cell. An item click
     * dismisses the popup and then reports the item id; outside touches also dismiss it.
     */
    public PopupWindow createFixedSizePopup(Context context, PopupMenuItem[] items, PopupListener listener, int orientation) {
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setOrientation(orientation);

        PopupWindow popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            listener.onDismiss();
        });
        for (int i = 0; i < items.length; i++) {
            PopupMenuItem menuItem = items[i];
            View itemView = createMenuItemView(context, menuItem);
            viewGroup.addView(itemView, LayoutHelper.createLinear(116, 42));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(menuItem.id);
                    }
                }
            });
        }
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Theme.getColor(Theme.key_moment_popupMenuBackground));
        viewGroup.setBackground(backgroundDrawable);
        popupWindow.setElevation(10);
        return popupWindow;
    }

    /**
     * Horizontal form of createOrientedPopup.
     */
    public PopupWindow createDefaultPopup(Context context, PopupMenuItem[] items, PopupListener listener) {
        return createOrientedPopup(context, items, listener, LinearLayout.HORIZONTAL);
    }

    /**
     * Builds a popup with one label per item in the given orientation, sized by addMenuItem. A
     * click dismisses the popup and then reports the item id. The background uses the theme's
     * popup menu color, with elevation 10.
     */
    public PopupWindow createOrientedPopup(Context context, PopupMenuItem[] items, PopupListener listener, int orientation) {
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setOrientation(orientation);

        PopupWindow popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            listener.onDismiss();
        });
        for (int i = 0; i < items.length; i++) {
            PopupMenuItem menuItem = items[i];
            TextView itemView = createMenuItemView(context,menuItem);
            addMenuItem(orientation, viewGroup, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(menuItem.id);
                    }
                }
            });
        }
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Theme.getColor(Theme.key_moment_popupMenuBackground));
        viewGroup.setBackground(backgroundDrawable);
        popupWindow.setElevation(10);
        return popupWindow;
    }

    /**
     * Selector with square corners: grey while pressed, transparent (color 0) in every other
     * state.
     */
    public static StateListDrawable defaultSelectorDrawable() {
        return createSelectorDrawable(0, 0);
    }
    /**
     * Two entries. Pressed shows a 0xffd6d6d6 shape; the empty state set matches every state and
     * shows defaultColor. A StateListDrawable uses the first entry that matches, so pressed must
     * be added before this catch-all or it would never show. radius applies to both shapes.
     */
    public static StateListDrawable createSelectorDrawable(int radius, int defaultColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        final GradientDrawable mask = new GradientDrawable();
        mask.setCornerRadius(radius);
        mask.setColor(0xffd6d6d6);

        final GradientDrawable wrapped = new GradientDrawable();
        wrapped.setCornerRadius(radius);
        wrapped.setColor(defaultColor);

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mask);
        stateListDrawable.addState(new int[]{
        }, wrapped);
        return stateListDrawable;
    }
    /**
     * Horizontal like/comment bar with a divider drawn between the two halves. items must hold at
     * least two entries. items[0] supplies the like label and id: id 2 selects the unlike icon,
     * any other id the theme's like drawable. Of items[1] only the id is used; the comment label
     * comes from resources. Clicks report ids but do not dismiss the popup.
     */
    public static PopupWindow createLikeCommentPopup(Context context, PopupMenuItem[] items, PopupListener listener) {
        LinearLayout viewGroup = new LinearLayout(context) {
            Paint paint = new Paint();
            boolean colorSet;
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The paint color is set once, on the first draw.
                if (!colorSet){
                    colorSet = true;
                    paint.setColor(Color.parseColor("#ff323232"));
                }
                canvas.drawLine(getWidth() / 2f, (getHeight() - AndroidUtilities.dp(20))/2f,
                        getWidth()/ 2f,
                        (getHeight() + AndroidUtilities.dp(20))/2f, paint);
            }
        };
        // LinearLayout skips onDraw unless this flag is cleared, and the divider is drawn there.
        viewGroup.setWillNotDraw(false);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Theme.getColor(Theme.key_moment_likePopupBackground));
        backgroundDrawable.setCornerRadius(10);
        viewGroup.setBackground(backgroundDrawable);
        viewGroup.setOrientation(LinearLayout.HORIZONTAL);

        PopupWindow popupWindow = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MomentPopAnimation);
        popupWindow.setElevation(5);

        TextView likeView = new TextView(context);
        likeView.setText(items[0].title);
        likeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        likeView.setTextColor(Color.WHITE);
        Drawable drawable = items[0].id == 2 ?
                ContextCompat.getDrawable(context,R.drawable.icon_moments_unlike)
                :
                Theme.moments_likeDrawable;

        // Compound drawables are only drawn once their bounds are set, so the intrinsic size is
        // applied here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        likeView.setCompoundDrawablePadding(20);
        likeView.setCompoundDrawables(drawable, null,
                null, null);
        LinearLayout like = new LinearLayout(context) ;
        like.setGravity(Gravity.CENTER);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(items[0].id);
                }
            }
        });
        like.addView(likeView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.addView(like, LayoutHelper.createLinear(80, 30));

        TextView commentView = new TextView(context);
        commentView.setText(LocaleController.getString("comment", R.string.comment));
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentView.setTextColor(Color.WHITE);
        Drawable comment = ContextCompat.getDrawable(context,R.drawable.icon_moments_comment);
        comment.setBounds(0, 0, comment.getIntrinsicWidth(), comment.getIntrinsicHeight());
        commentView.setCompoundDrawablePadding(20);
        commentView.setCompoundDrawables(comment, null,
                null, null);
        LinearLayout commentButton = new LinearLayout(context) ;
        commentButton.setGravity(Gravity.CENTER);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(items[1].id);
                }
            }
        });
        commentButton.addView(commentView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.addView(commentButton, LayoutHelper.createLinear(80, 30));

        return popupWindow;
    }
    /**
     * Absolute difference in day of year between date (in seconds) and today, or -1 when the years
     * differ: a post on day 100 seen on day 102 gives 2.
     */
    private int daysSince(long date) { // 相差天数
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar tempOld = Calendar.getInstance();
        tempOld.setTime(new Date(date * 1000));
        if(tempOld.get(Calendar.YEAR) == now.get(Calendar.YEAR)){
            return Math.abs(tempOld.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR));
        } else {
            return -1;
        }
    }

    /**
     * Removes, in place, every moment whose uid has no user cached in MessagesController for
     * currentAccount. The index steps back after each removal so the element that shifted into
     * that slot is also checked. The uid is narrowed to int for the lookup.
     */
    public void removeUnknownUsers(int currentAccount, List<MomentDM> momentDMS) {
        for (int i = 0; i < momentDMS.size(); i++) {
            if(MessagesController.getInstance(currentAccount).getUser((int) momentDMS.get(i).getUid()) == null){
                momentDMS.remove(i);
                i--;
            }
        }
    }

    /**
     * Same in-place filtering as removeUnknownUsers.
     */
    public void removeUnknownUsersFromList(int currentAccount, List<MomentDM> momentDMS) {
        for (int i = 0; i < momentDMS.size(); i++) {
            if(MessagesController.getInstance(currentAccount).getUser((int) momentDMS.get(i).getUid()) == null){
                momentDMS.remove(i);
                i--;
            }
        }
    }

    /**
     * Builds discovery entries from published moments by users other than the current one, dated
     * this calendar year and at most two days away by day of year. Only the first qualifying
     * moment for each uid, in list order, is kept. The user comes from the cache and can be null.
     * Null or empty input gives an empty list.
     */
    public ArrayList<DiscoveryMoment> toDiscoveryMoments(List<MomentDM> list){
        ArrayList<DiscoveryMoment> rs = new ArrayList<>();
        ArrayList<Long > temp = new ArrayList<>();
        if(list != null && list.size() > 0){
            for (MomentDM dm : list) {
                if(dm.isPublish()
                        && UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() != dm.getUid()
                        && daysSince(dm.getPostTime()) != -1
                        && daysSince(dm.getPostTime()) <= 2){
                    // temp holds the uids already added; contains on boxed Long values compares by
                    // value.
                    if(!temp.contains(dm.getUid())){
                        temp.add(dm.getUid());
                        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser((int) dm.getUid());
                        rs.add(new DiscoveryMoment(user,
                                formatPostTimeShort(dm.getPostTime()),dm.getMid(),dm.getMid(), dm.getFlags()));

                    }
                }

            }
        }
        return rs;
    }

    /**
     * Emits one empty string only when the copy succeeded and never completes, so the subscriber's
     * dialog appears only after a successful save.
     */
    private static void saveAndEmitEmptyFile(File f, ObservableEmitter<Object> e) throws Exception {
        if(InstanceHolder.INSTANCE.saveImageToPictures(f)){

            e.onNext("");
        }
    }

    /**
     * Same as saveAndEmitEmptyFile, used on the permission-grant path.
     */
    private static void saveAndEmitEmptyFileAfterGrant(File f, ObservableEmitter<Object> e) throws Exception {
        if(InstanceHolder.INSTANCE.saveImageToPictures(f)){

            e.onNext("");
        }
    }

    /**
     * Copies f into a picture folder under external storage and asks the media scanner to index
     * it. If any storage permission is missing, it posts a failure toast to the UI thread, since
     * callers run it on an io thread, and returns false. It returns true only when the copy
     * succeeded; the scan is not awaited.
     */
    public boolean saveImageToPictures(File f) {
        if (AndroidUtilities.getMissingStoragePermissions(ApplicationLoader.appContext).length > 0) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showToast("savefailed", R.string.savefailed, ApplicationLoader.appContext, 0);
                }
            });
            return false;
        }
        //要保存到的文件夹
        String filePath = Environment.getExternalStorageDirectory() + "/Pictures/Potato";
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = f.getName();
        // The new name is the current millis plus everything after the first dot of the source
        // name: "a.b.png" becomes "<millis>.b.png", and a name with no dot is appended whole.
        String dstName = System.currentTimeMillis() + "." + fileName.substring(fileName.indexOf(".") + 1, fileName.length());
        File dst = new File(folder, dstName);

        try {
            if (!copyFile(f, dst)) {
                return false;
            }
            // Both image and video MIME patterns are passed, and the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(ApplicationLoader.appContext,
                    new String[]{dst.getAbsolutePath()}, new String[]{"image/*", "video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Saves imageFile to the picture folder and then shows a loading animation. When
     * checkStoragePermission returns false, this call stops and saving is left to its callback
     * (request code 153). Otherwise the copy runs on an io thread and the dialog is shown on the
     * main thread. A null file shows a prompt to download it first.
     */
    @SuppressLint("CheckResult")
    public void saveImageToGallery(Context context, BaseFragment baseFragment, File imageFile) {
        if (imageFile != null) {
            if (!AndroidUtilities.checkStoragePermission(baseFragment, 153, (requestCode, permissions, grantResults) ->
                    handleStoragePermission(imageFile, context, baseFragment, requestCode, permissions, grantResults))) {
                return;
            }
            Observable.create((ObservableEmitter<Object> e) -> saveAndEmitEmptyFile(imageFile, e))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> showProgressDialog(context, baseFragment, result));

        } else {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload));
            builder.show();
        }
    }

    /**
     * Formats date (in seconds) with the YMD pattern, passing year, 1-based month and day of
     * month.
     */
    public String formatPostDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date * 1000);
        return String.format(LocaleController.getString("YMD", R.string.YMD),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Relative label for time in seconds; future times give yyyy/MM/dd. For today: under 1 minute
     * gives just now, under 60 the minute count, and otherwise whole hours (150 minutes gives 2).
     * Yesterday gets its own label. Other dates this year give the day-of-year difference, and
     * older ones minutes / 1440 as days.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatRelativeTime(long time){
        int minutes = (int) (System.currentTimeMillis() / 1000 - time) / 60;
        if(minutes < 0){
            return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time * 1000));
        }
        if(isToday(time)){
            if(minutes < 1){
                return LocaleController.getString("Just now", R.string.JustNow);
            }else if(minutes < 60){
                return String.format(LocaleController.getString("%1$d minute(s) ago", R.string.PostTimeMinutes), minutes);
            }else {
                return String.format(LocaleController.getString("%1$d hour(s) ago", R.string.PostTimeHours), minutes /60);
            }
        } else if(isYesterday(time)){
            return LocaleController.getString("Yesterday", R.string.Yesterday);
        }else if(daysSince(time) != -1){
            return String.format(LocaleController.getString("%1$d days ago", R.string.PostTimeDays), daysSince(time));
        }else {
            return String.format(LocaleController.getString("%1$d days ago", R.string.PostTimeDays), minutes /(24*60));
        }
    }
    /**
     * Coarse label by age in seconds: under 30 minutes gives just now, under 60 minutes the
     * 30-minute label, under 2 hours the 1-hour label, under 12 hours the short-time label, and
     * from 12 hours on formatRelativeTime is used. For example, 5400 s (90 minutes) gives the
     * 1-hour label. Future times give yyyy/MM/dd.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatPostTimeShort(long time) {
        long nowM = System.currentTimeMillis() / 1000 - time;
        if(nowM < 0)
            return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time * 1000));
        if(nowM < 30 * 60){
            return LocaleController.getString("JustNow", R.string.JustNow);
        }else if(nowM < 60 * 60){
            return LocaleController.getString("PostTime30mage", R.string.PostTime30mage);
        }else if(nowM < 60 * 120){
            return LocaleController.getString("PostTime1hage", R.string.PostTime1hage);
        }else if(nowM < 60 * 720){
            return LocaleController.getString("ShortTime", R.string.ShortTime);
        }else {
            return formatRelativeTime(time);
        }
    }

    /**
     * 构建Moment发布时间
     */
    public SpannableStringBuilder buildDateSpan(long postTime, int uid){
        // For a post on the current date the label is Today, all at 24sp; otherwise it is the
        // dateFormatter text with its first two chars at 24sp. postTime is in seconds and is
        // converted to milliseconds. Any exception, such as a formatted date shorter than two
        // chars, is logged and gives null.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //转毫秒
        postTime *=1000;
        try {
            Calendar nowCalendar = Calendar.getInstance();
            int nowDay =  nowCalendar.get(Calendar.DAY_OF_MONTH);
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int nowYear = nowCalendar.get(Calendar.YEAR);

            // The same Calendar object is reused, so the current day, month and year must be read
            // above before it is moved to postTime.
            Calendar inTimeCalendar = nowCalendar;
            inTimeCalendar.setTimeInMillis(postTime);
            int inTimeDay = inTimeCalendar.get(Calendar.DAY_OF_MONTH);
            int inTimeMonth = inTimeCalendar.get(Calendar.MONTH);
            int inTimeYear = inTimeCalendar.get(Calendar.YEAR);

            ColorStateList colors = ColorStateList.valueOf(Theme.getColor("moment_blackTextColor"));
            if ((inTimeDay == nowDay) && (nowYear == inTimeYear) && (nowMonth == inTimeMonth)) {
                String todayString = LocaleController.getString("Today", R.string.Today);
                builder.append(todayString);
                builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return builder;
            }
            String date = LocaleController.getInstance().dateFormatter.format(postTime);
            builder.append(date);

            // Only chars 0 and 1 are enlarged; the rest keeps the default size.
            builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }catch (Exception e){
            FileLog.e(e);
            return null;
        }

        return builder;
    }

    /**
     * 构建动态时间
     */
    public SpannableStringBuilder buildDateSpanSimple(long time) {
        // Always the dateFormatter text with its first two chars at 24sp; unlike buildDateSpan
        // there is no Today case. time is in seconds, and an exception is logged and gives null.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //转毫秒
        time *= 1000;
        try {
            Calendar nowCalendar = Calendar.getInstance();
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            int nowMonth = nowCalendar.get(Calendar.MONTH);
            int nowYear = nowCalendar.get(Calendar.YEAR);

            Calendar inTimeCalendar = nowCalendar;
            inTimeCalendar.setTimeInMillis(time);
            int inTimeDay = inTimeCalendar.get(Calendar.DAY_OF_MONTH);
            int inTimeMonth = inTimeCalendar.get(Calendar.MONTH);
            int inTimeYear = inTimeCalendar.get(Calendar.YEAR);

            ColorStateList colors = ColorStateList.valueOf(Theme.getColor("moment_blackTextColor"));
            String date;

            date = LocaleController.getInstance().dateFormatter.format(time);

            builder.append(date);

            builder.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }

        return builder;
    }
    /**
     * Per-account feed state: setters store under UserConfig.selectedAccount as it is at call
     * time, and getters read the same key, returning 0 when nothing is stored.
     */
    public void setVisiblePosition(int position) {
        visiblePositionByAccount.put(UserConfig.selectedAccount, position);
    }

    public void setPosition(int position){
        positionByAccount.put(UserConfig.selectedAccount, position);
    }

    public void setOffset(int offset) {
        offsetByAccount.put(UserConfig.selectedAccount, offset);
    }

    public int getOffset() {
        return offsetByAccount.get(UserConfig.selectedAccount) == null ? 0 : offsetByAccount.get(UserConfig.selectedAccount);
    }

    public int getPosition(){
        return positionByAccount.get(UserConfig.selectedAccount) == null ? 0 : positionByAccount.get(UserConfig.selectedAccount);
    }

    public int getVisiblePosition(){
        return visiblePositionByAccount.get(UserConfig.selectedAccount) == null ? 0 : visiblePositionByAccount.get(UserConfig.selectedAccount);
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the saved one; a null list
     * leaves the previous value in place.
     */
    public void setMoments(ArrayList<MomentDM> moments) {
        if(moments != null){
            momentsByAccount.put(UserConfig.selectedAccount, new ArrayList<>(moments));
        }
    }

    /**
     * Returns the stored list itself, which callers share and can modify. When nothing is stored,
     * a new empty list is returned and not saved.
     */
    public ArrayList<MomentDM> getMoments() {
        return momentsByAccount.get(UserConfig.selectedAccount) == null ? new ArrayList<MomentDM>() :
                momentsByAccount.get(UserConfig.selectedAccount);
    }

    /**
     * Changes the status bar mode only when the requested mode differs from the last one; in a
     * dark theme nothing is changed or recorded. false sets the light-status-bar flag together
     * with the fullscreen layout flag, and true keeps only the layout flag. The new mode is
     * recorded before the null check on activity.
     */
    public void updateStatusBar(FragmentActivity activity, boolean isStatusBarLight) {
        if (Theme.isDarkTheme()) {
            return;
        }
        if (statusBarLight != isStatusBarLight) {
            statusBarLight = isStatusBarLight;
            if (activity == null) {
                return;
            }
            if (!isStatusBarLight) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Reuses one Toast: the first call creates it, and later calls replace its text and show it
     * again.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(ApplicationLoader.appContext, text, Toast.LENGTH_SHORT);
        }else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, flipped or transposed
     * values, a missing tag and an unreadable file all give 0.
     */
    public int getExifRotation(String imgPath) {
        int rotation = 0;

        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imgPath);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
        }

        return rotation;
    }
    /**
     * Returns {day of month, 0-based month, year} for postTime in seconds.
     */
    public int[] splitDate(long postTime) {
        int[] dateNum = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(postTime * 1000);
        dateNum[0] = calendar.get(Calendar.DAY_OF_MONTH); //日
        dateNum[1] = calendar.get(Calendar.MONTH);    //月
        dateNum[2] = calendar.get(Calendar.YEAR);     //年
        return dateNum;
    }
    /**
     * A plain integer is read as milliseconds and cut to whole seconds ("12500" gives 12).
     * Otherwise the text is split on ':' and the last two fields are read as minutes and seconds,
     * so "01:02:03" gives 123 and the hours are dropped. A single non-numeric field, empty text or
     * null gives 0.
     */
    public static int parseVideoSeconds(String timeStr) {
        if(TextUtils.isEmpty(timeStr)) return 0;
        int s = 0;
        try{
            s = Integer.parseInt(timeStr);
            s = s / 1000;
        }catch (Exception e){
            String[] times = timeStr.split(":");
            int min = times.length >= 2 ? Integer.parseInt(times[times.length - 2]) : 0;          //分钟
            int sec = times.length >= 2? Integer.parseInt(times[times.length - 1]) : 0;          //秒数
            s = min * 60 + sec;
        }
        return s;
    }

    /**
     * A plain integer is returned unchanged. Otherwise three or more ':' fields are read from the
     * front as hours, minutes and seconds ("01:02:03" gives 3723), and fewer fields as minutes and
     * seconds ("2:05" gives 125).
     */
    public int parseDurationSeconds(String time){
        int s = 0;
        try{
            s = Integer.parseInt(time);
        }catch (Exception e){
            String[] times = time.split(":");
            if(times.length>2) {
                int hour = Integer.parseInt(times[0]) * 60 * 60; //小时
                int min = Integer.parseInt(times[1]) * 60; //分钟
                int sec = Integer.parseInt(times[2]); //秒数
                s = hour + min + sec;
            }else{
                int min = Integer.parseInt(times[0]) * 60;//分钟
                int sec = Integer.parseInt(times[1]); //秒数
                s = min + sec;
            }
        }
        return s;
    }

    /**
     * 将毫秒换算为格式化时间
     */
    @SuppressLint("DefaultLocale")
    public String formatDuration(int time){
        // Converts milliseconds to mm:ss in whole seconds; minutes do not wrap at 60, so 3725000
        // gives "62:05".
        try {
            time = time / 1000;
            int m = time / 60;
            int s = time % 60;
            return String.format("%02d:%02d", m, s);
        }catch (Exception e){
            return "00:00";
        }
    }

    /**
     * A plain integer is read as milliseconds and shown as mm:ss ("65000" gives "01:05").
     * Otherwise, text with more than two ':' fields returns its last two joined ("01:02:03" gives
     * "02:03"), and anything else is returned as given.
     */
    @SuppressLint("DefaultLocale")
    public String formatDurationString(String time){
        try {
            time = String.valueOf(Integer.parseInt(time) / 1000);
            int m = Integer.parseInt(time) / 60;
            int s = Integer.parseInt(time) % 60;
            return String.format("%02d:%02d", m, s);
        }catch (Exception e){
            String[] timeStrings = time.split(":");
            if(timeStrings.length>2){
                return timeStrings[timeStrings.length-2] + ":" + timeStrings[timeStrings.length-1];
            }else {
                return time;
            }
        }
    }
    /**
     * Prepares the file with a MediaPlayer and returns its duration in milliseconds as text; an
     * IOException leaves "00". The player is released in every case.
     */
    @SuppressLint("DefaultLocale")
    public String getAudioDurationText(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        String time = "00";
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration()+ "";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return time;
    }

    /**
     * Same as getAudioDurationText, but returns the milliseconds as an int, with 0 on IOException.
     */
    @SuppressLint("DefaultLocale")
    public int getAudioDuration(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int time = 0;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return time;
    }

    /**
     * Returns the size f would have inside a w×h bound, dividing both sides by the larger rounded
     * ratio: 4000×3000 within 1080×1080 gives scale max(3, 4) = 4 and {1000, 750}. A side over its
     * bound has a quotient that rounds to at least 1, so the scale is never 0. Images within the
     * bound keep their size; an undecodable file reports -1 for both sides.
     */
    public int[] computeScaledSize(File f, int w, int h) {
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);

        int scale = 1;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;

        if (width_tmp > w || height_tmp > h) {
            int scale1 = Math.round(height_tmp / (float) h);
            int scale2 = Math.round(width_tmp / (float) w);

            scale = scale1 > scale2 ? scale1 : scale2;
        }
        return new int[]{width_tmp / scale, height_tmp / scale};
    }

    /**
     * Reads only the bounds of the image at imagePath and returns {width, height}, each -1 when it
     * cannot be decoded.
     */
    public int[] getImageSize(String imagePath) {
        int[] res = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        res[0] = options.outWidth;
        res[1] = options.outHeight;

        return res;
    }

    /**
     * The name is first_name, followed by a space and last_name when last_name is non-empty and
     * not the literal text "null"; a null user gives "unknown".
     */
    public String getUserDisplayName(TLRPC.User info){
        if(info == null){
            return "unknown";
        }
        StringBuilder name = new StringBuilder("");
        name.append(info.first_name);
        if(!TextUtils.isEmpty(info.last_name)){
            if(!info.last_name.equals("null")){
                name.append(" ");
                name.append(info.last_name);
            }
        }
        return name.toString();
    }

    /**
     * Opens the file through a stream's descriptor and returns a representative frame; any failure
     * is printed and gives null. The stream and the retriever are both closed in finally, and
     * release is wrapped because it can throw IOException.
     */
    public Bitmap getVideoFrame(File file) {
        FileInputStream fis = null;
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(file);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fis.getFD());
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Same frame grab by path, but exceptions from setDataSource or getFrameAtTime propagate to
     * the caller; the retriever is still released.
     */
    public Bitmap getVideoFrameByPath(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(file.getAbsolutePath());
            frame = retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return frame;
    }

    /**
     * Returns a folder under the external storage root: type 3 for audio, 2 for video, 1 for
     * images, and the base folder for any other value. Missing directories are created, and the
     * returned File is a new object for the same path.
     */
    @androidx.annotation.NonNull
    public File getCircleDirectory(int type){
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory())
                .append("/Potato/Circle");
        if(type == 3){
            sb.append("/Circle Audio/");
        }else if(type == 2){
            sb.append("/Circle Video/");
        }else if(type == 1){
            sb.append("/Circle Images/");
        }
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
       return new File(sb.toString());
    }

    /**
     * Variant that handles its own actions: Save goes through saveImageToGallery and Share through
     * shareMomentFile, and there is no delete row. For an existing type 1 file, QR text is read
     * first so a recognize row can be added.
     */
    @SuppressLint("CheckResult")
    public void showMomentFileMenu(final MomentFileDM momentFileDM, final Context mContext, final BaseFragment baseFragment, ResultCallback callback) {
        final File fileIfExist = momentFileDM.getFileIfExist();
        if (fileIfExist != null && momentFileDM.getType() == 1) {
            Observable.create((ObservableEmitter<String> e) -> {
                readQrTextAsync(fileIfExist, e);

            }).compose(RxSchedulers.applySchedulers())
                    .subscribe(result -> {

                        this.showFileActionSheet(mContext, baseFragment, fileIfExist, momentFileDM, result);
                    }, Throwable::printStackTrace);
        } else {
            // Non-image or missing file: fileIfExist can be null here, and then Save and Share
            // show the download prompt instead.
            AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(mContext);
            LinearLayout viewGroup = new LinearLayout(mContext);
            viewGroup.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(mContext);
            textView.setTextSize(AndroidUtilities.dp(5));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Theme.getColor("moment_itemContentText"));

            textView.setText(LocaleController.getString("Save", R.string.Save));
            textView.setOnClickListener((view -> {
                onSaveFileItemClick(baseFragment, mContext, fileIfExist, view);
            }));
            viewGroup.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            addShareItem(momentFileDM, mContext, baseFragment, fileIfExist, viewGroup);
            builder.setCustomView(viewGroup);
            AlertDialog3 bottomSheetDialog = builder.create();
            baseFragment.showDialog(bottomSheetDialog);
        }
    }

    /**
     * Same single-value contract as emitQrTextFromFile: the decoded text, or an empty string on
     * null or an exception, followed by completion.
     */
    private void readQrTextAsync(final File fileIfExist, ObservableEmitter<String> e) throws Exception {
        try {
            String result = decodeQrText(fileIfExist.getPath());

            if (result == null) {
                result = "";
            }
            e.onNext(result);
            e.onComplete();
        } catch (Exception ee) {
            e.onNext("");
            e.onComplete();
        }
    }

    /**
     * Decodes a QR code from the image at path and takes the text through QrDecoder; any exception
     * is printed and gives an empty string.
     */
    public String decodeQrText(String path) {
        String text;
        try {
            text = new QrDecoder(QRCodeDecoder.decodeQRCode(path)).text;
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    /**
     * A Save row, a recognize row when result is non-empty, and a Share row; every row dismisses
     * the sheet before it acts.
     */
    private void showFileActionSheet(Context mContext, BaseFragment baseFragment, File fileIfExist, MomentFileDM momentFileDM, String result) throws Exception {
        boolean hasText = !TextUtils.isEmpty(result);
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(mContext);

        LinearLayout viewGroup = new LinearLayout(mContext);
        viewGroup.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setTextSize(AndroidUtilities.dp(5));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Theme.getColor("moment_itemContentText"));
        textView.setText(LocaleController.getString("Save", R.string.Save));
        textView.setOnClickListener((view -> {
            onSaveFileItemClickInner(baseFragment, mContext, fileIfExist, view);
        }));
        viewGroup.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        if (hasText) {
            TextView recogItem = new TextView(mContext);
            recogItem.setTextSize(AndroidUtilities.dp(5));
            recogItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            recogItem.setTextColor(Theme.getColor("moment_itemContentText"));
            recogItem.setText(LocaleController.getString("RecogQrcodeFromPic", R.string.RecogQrcodeFromPic));
            recogItem.setOnClickListener((view -> {
                onRecogQrTextClick(baseFragment, result, view);
            }));
            viewGroup.addView(recogItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }
        TextView shareItem = new TextView(mContext);
        shareItem.setTextSize(AndroidUtilities.dp(5));
        shareItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        shareItem.setText(LocaleController.getString("Share", R.string.Share));
        shareItem.setTextColor(Theme.getColor("moment_itemContentText"));
        shareItem.setOnClickListener((view -> {
            onShareFileClick(baseFragment, momentFileDM, mContext, fileIfExist, view);
        }));
        viewGroup.addView(shareItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        builder.setCustomView(viewGroup);
        AlertDialog3 bottomSheetDialog = builder.create();
        baseFragment.showDialog(bottomSheetDialog);
    }

    /**
     * Order: dismiss the sheet, push the share screen, then close the viewer.
     */
    private void onShareFileClick(BaseFragment baseFragment, MomentFileDM momentFileDM, Context mContext, File fileIfExist, View view) {
        baseFragment.dismissCurrentDialog();
        shareMomentFile(baseFragment, momentFileDM, mContext, fileIfExist);
        MomentMediaViewer.getInstance().close(false);
    }

    /**
     * Closes the viewer and, 300 ms later, passes the text to handleScanResult through
     * ScanResultRunnable.
     */
    private void onRecogQrTextClick(BaseFragment baseFragment, String result, View view) {
        baseFragment.dismissCurrentDialog();
        MomentMediaViewer.getInstance().close(false);
        AndroidUtilities.runOnUIThread(new ScanResultRunnable(this, result, baseFragment), 300);
    }

    private void onSaveFileItemClickInner(BaseFragment baseFragment, Context mContext, File fileIfExist, View view) {
        baseFragment.dismissCurrentDialog();
        saveImageToGallery(mContext, baseFragment, fileIfExist);
    }

    /**
     * Shows a loading animation once the save has emitted. result is ignored, and the dialog is
     * not dismissed here.
     */
    private static void showProgressDialog(Context context, BaseFragment baseFragment, Object result) throws Exception {

        LottieLoadingDialog dialog = new LottieLoadingDialog(context);

        baseFragment.showDialog(dialog);
        dialog.play();
    }

    /**
     * Same as showProgressDialog, for the permission-grant path.
     */
    private static void showSavedDialogAfterGrant(Context context, BaseFragment baseFragment, Object result) throws Exception {

        LottieLoadingDialog dialog = new LottieLoadingDialog(context);

        baseFragment.showDialog(dialog);
        dialog.play();
    }

    /**
     * Runs the save after the permission request returns, without reading grantResults.
     * saveImageToPictures checks the permissions again and shows the failure toast if any are
     * still missing; in that case nothing is emitted and no dialog appears.
     */
    private static void handleStoragePermission(File f, Context context, BaseFragment baseFragment, int requestCode, String[] permissions, int[] grantResults) {
        Observable.create((ObservableEmitter<Object> e) -> saveAndEmitEmptyFileAfterGrant(f, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showSavedDialogAfterGrant(context, baseFragment, result));
    }

    /**
     * Vertical menus use fixed 100×30 cells; horizontal ones fit each label to its text, with 8dp
     * side padding and height 30.
     */
    private void addMenuItem(int orientation, LinearLayout viewGroup, TextView textView) {
        if(orientation == LinearLayout.VERTICAL){
            viewGroup.addView(textView, LayoutHelper.createLinear(100, 30));
        }else {
            textView.setPadding(AndroidUtilities.dp(8),0,AndroidUtilities.dp(8),0);
            viewGroup.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 30));
        }
    }

    private void onSaveFileItemClick(BaseFragment baseFragment, Context context, File fileIfExist, View view) {
        baseFragment.dismissCurrentDialog();
        saveImageToGallery(context, baseFragment, fileIfExist);
    }

    /**
     * Opens the share screen with the IsMoments flag and one image location for the file: a
     * content URI from FileProvider, the path, and isVideo when the type is 2. Chats picked there
     * receive the file through forwardMomentsToChats. A null file shows the download prompt
     * instead.
     */
    @SuppressLint("CheckResult")
    public void shareMomentFile(BaseFragment fragmentActivity, MomentFileDM momentFileDM, Context mContext, File fileIfExist) {
        if (fileIfExist != null) {

            ShareToFragment fragment = new ShareToFragment();
            Bundle args = new Bundle();
            args.putBoolean("IsMoments", true);
            fragment.setArguments(args);

            ArrayList<SendMessagesHelper.ImageLocation> imageList = new ArrayList<>();

            SendMessagesHelper.ImageLocation item = new SendMessagesHelper.ImageLocation();
            // getUriForFile throws if the authority or the file's folder is not configured for the
            // provider.
            item.uri = FileProvider.getUriForFile(mContext, "org.welnovel.messenger.web.provider", fileIfExist);
            item.isVideo = momentFileDM.getType() == 2;
            item.path = fileIfExist.getPath();

            imageList.add(item);

            fragment.setCallback(dialogIds -> {

                forwardMomentsToChats(mContext, fragmentActivity, imageList, dialogIds);

            });
            fragmentActivity.presentFragment(fragment);

        } else {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(mContext);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload));
            builder.show();
        }
    }

    /**
     * Adds a Share row that dismisses the sheet, opens the share screen and closes the viewer.
     */
    private void addShareItem(MomentFileDM momentFileDM, Context context, BaseFragment baseFragment, File fileIfExist, LinearLayout viewGroup) {
        TextView shareItem = new TextView(context);
        shareItem.setTextSize(AndroidUtilities.dp(5));
        shareItem.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        shareItem.setText(LocaleController.getString("Share", R.string.Share));
        shareItem.setTextColor(Theme.getColor("moment_itemContentText"));
        shareItem.setOnClickListener((view -> {
            onShareFileClicked(baseFragment, momentFileDM, context, fileIfExist, view);
        }));
        viewGroup.addView(shareItem, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50));
    }

    private void onShareFileClicked(BaseFragment baseFragment, MomentFileDM momentFileDM, Context context, File fileIfExist, View view) {
        baseFragment.dismissCurrentDialog();
        shareMomentFile(baseFragment, momentFileDM, context, fileIfExist);
        MomentMediaViewer.getInstance().close(false);
    }

    /**
     * Downloads url at original size through Glide on an AsyncTask thread, blocking on get, and
     * stores the cached file's absolute path under headerUrl in the app preferences. Failures are
     * swallowed and leave the preference unchanged; nothing happens on completion.
     */
    public void downloadHeaderImage(String url, Context context) {
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                File resource = null;
                try {
                    resource = Glide.with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    //resource就是下载后保存到本地的下载图片

                    SharedPreferences.Editor editor = AppConfig.INSTANCE.getPreferences().edit();
                    editor.putString("headerUrl", resource.getAbsolutePath());
                    editor.apply();
                } catch (Exception e) {

                }
                return resource;
            }

            @Override
            protected void onPostExecute(File mFile) {

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    /**
     * Downloads url at original size through Glide and copies it into an images folder under the
     * public Pictures directory as "<millis>.jpg", whatever its format. The media scanner is then
     * asked to index it as image/jpeg. A failed copy skips the scan, and any exception is
     * swallowed.
     */
    @SuppressLint("StaticFieldLeak")
    public void downloadCircleImage(String url, Context context) {
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                File resource = null;
                try {
                    resource = Glide.with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)//指定下载大小
                            .get();//强制等待

                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                    File appDir = new File(file, "/Potato/Circle/Circle Images/");
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File des = new File(appDir, fileName);
                    if (!copyFile(resource, des)) {
                        return resource;
                    }
                    MediaScannerConnection.scanFile(context, new String[]{des.getAbsolutePath()}, new String[]{"image/jpeg"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                } catch (Exception e) {

                }
                return resource;
            }

            @Override
            protected void onPostExecute(File mFile) {

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    /**
     * Opens the share screen for text; for the chats picked there, postDelayedSend sends the text
     * 400 ms later.
     */
    public void shareMoment(LaunchActivity context, String text) {
        ShareToFragment fragment = new ShareToFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsMoments", true);
        fragment.setArguments(args);

        fragment.setCallback(dialogIds -> {

            postDelayedSend(context, text, dialogIds);

        });
        context.presentFragment(fragment);
    }

    private static void postDelayedSend(LaunchActivity context, String text, ArrayList<Long> dialogIds) {
        AndroidUtilities.runOnUIThread(() -> {
            sendMomentsToChat(context, dialogIds, text);
        }, 400);
    }


    /**
     * Shows a loading animation on the top fragment when there is one, and sends text as a message
     * to each picked chat with the selected account. It then plays the animation, even if showing
     * the dialog failed.
     */
    private static void sendMomentsToChat(LaunchActivity context, ArrayList<Long> dialogIds, String text) {
        LottieLoadingDialog dialog = new LottieLoadingDialog(context);

        try {
            context.getActionBarLayout().getLastFragment().showDialog(dialog);
        } catch (Exception e) {

        }
        for (long id : dialogIds) {
            SendMessagesHelper.getInstance(UserConfig.selectedAccount).sendMessage(text, id, null, null, true, null, null, null);

        }
        dialog.play();
    }

    /**
     * Callback for loadUserInfo, returning null as its Unit result. When paid is true, the
     * wallet's blocked hint is shown. Otherwise the code goes to WalletUtils.handlePayCode with a
     * callback that closes the viewer.
     */
    private Unit onPaymentChecked(BaseFragment baseFragment, String result, Boolean paid) {
        if (paid) {
            CharSequence str = WalletRequestManager.Companion.getInstance(baseFragment.getCurrentAccount()).getBlockedHintText();
            baseFragment.showAlert(str);
        } else {
            WalletUtils.handlePayCode(baseFragment, result, false, new ViewerCloseCallback(MomentMediaHelper.this));
        }
        return null;
    }

    /**
     * Shows a loading animation and sends the image list to every picked chat, using the
     * fragment's account.
     */
    private static void forwardMomentsToChats(Context context, BaseFragment baseFragment, ArrayList<SendMessagesHelper.ImageLocation> imageList, ArrayList<Long> dialogIds) {
        LottieLoadingDialog dialog = new LottieLoadingDialog(context);

        baseFragment.showDialog(dialog);
        for (long id : dialogIds) {
            SendMessagesHelper.getInstance(baseFragment.getCurrentAccount()).sendMessages(imageList, id, null, null, false, false);
        }
        dialog.play();
    }

    /**
     * Popup callbacks: onItemSelected receives the PopupMenuItem id, and onDismiss runs when the
     * popup closes.
     */
    public interface PopupListener{
        void onItemSelected(int itemId);
        void onDismiss();
    }


    /**
     * Callback parameter of the self-handling showMomentFileMenu variant.
     */
    public interface ResultCallback{
        void onResult();
    }

    /**
     * Receives row clicks from the listener-based showMomentFileMenu.
     */
    public interface OptionClickListener {

        /**
         * @param view
         * @param index : index == 0:save  1:share  2:delete
         */
        void onOptionClick(View view, int index);
    }

    /**
     * Routes scanned text. Empty text, or text without the 13-character prefix tested here, goes
     * to handleQrResult. Prefixed text is Base64-decoded after the prefix and decrypted with
     * Utilities.aesDecrypt. If that gives bytes, they are opened as text in QrLoginActivity and
     * the viewer is closed; a null result is logged and ends the call.
     */
    public void handleScanResult(String result, BaseFragment fragment) {
        if (TextUtils.isEmpty(result) || !result.startsWith("PotatoWebSDK:")) {
            handleQrResult(result, fragment);
        } else {
            byte[] bytes = Base64.decode(result.substring(13), Base64.NO_WRAP);
            byte[] aesKey = Utilities.aesDecrypt(bytes, "YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B");
            if (aesKey == null) {
                FileLog.d("scan qrCode result is null");
                return;
            }

            String result1 = new String(aesKey);
            FileLog.d("result:$result1");
            QrLoginActivity qrLoginFragment = new QrLoginActivity();
            Bundle b = new Bundle();
            b.putString("text", result1);
            qrLoginFragment.setArguments(b);

            fragment.presentFragment(qrLoginFragment, true);

            MomentMediaViewer.getInstance().close(false);
        }
    }

    /**
     * Closes the viewer unless the text starts with the colon-terminated pay prefix tested first;
     * in that flow it can be closed later through ViewerCloseCallback. Then the 8-character scheme
     * prefix opens a checkout page in VirtualCurrencyActivity, with the rest URL-encoded as
     * content and type=qr. Either payment prefix starts a wallet user-info load handled by
     * onPaymentChecked, and anything else is opened as a URL.
     */
    void handleQrResult(String result, BaseFragment fragment) {
        if(!result.startsWith("PotatoPay:")){
            MomentMediaViewer.getInstance().close(false);
        }
        if(!TextUtils.isEmpty(result) && result.startsWith("pcpay://")){
            String content = result.substring(8);
            Bundle args = new Bundle();
            args.putString("url", UrlConfig.getInstance().getCheckoutBaseUrl() + "render?content=" + Uri.encode(content) + "&type=qr");
            VirtualCurrencyActivity currencyFragment = new VirtualCurrencyActivity(args);
            fragment.presentFragment(currencyFragment);

        } else if(!TextUtils.isEmpty(result)
                && (result.startsWith("PotatoPay:") || result.startsWith("PotatoPayByBitCoin:"))){
            WalletRequestManager.Companion.getInstance(fragment.getCurrentAccount()).loadUserInfo(paid -> onPaymentChecked(fragment, result, paid));
        }else {
            BrowserUtils.openUrl(fragment.getParentActivity(), result);
        }
    }

}
