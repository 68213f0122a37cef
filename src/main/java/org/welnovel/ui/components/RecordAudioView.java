/*
 * Drives a hold-to-record voice button: a press held for 300 ms asks the delegate to start, begins
 * recording through MediaController and plays an entry animation, and releasing the finger either
 * sends or cancels. While recording, finger moves are turned into a 0..1 slide-to-cancel progress
 * that fades the send hint, grows a trash animation and swaps the timer style. Observers for
 * recording notifications are registered when the start animation begins and removed in
 * stopRecording, so callbacks only arrive during a recording session. The fields recordPending,
 * recording, animatorSet and recordState together gate which touch and notification paths may act.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.CellFactory;

@SuppressLint("ViewConstructor")
public class RecordAudioView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "RecordAudioView";
    private View circleView;
    private FrameLayout hintContainer;
    private TextView timerView;
    private AnimatorSet animatorSet;
    private LottieAnimationView deleteWaveView;
    private LottieAnimationView trashAnimationView;
    private TextView sendHintView;
    private FrameLayout recordButton;
    private TextView tipTextView;
    private LottieAnimationView recordAnimationView;

    /**
     * Set on a held press and cleared only when stopRecording finishes; stopRecording returns at
     * once while it is false, and the delayed start checks it so a released finger cannot start
     * recording.
     */
    private boolean recordPending;
    /**
     * True only after delegate.onStart() accepted; cleared when the stop animation ends or in the
     * non-animated stop.
     */
    private boolean recording;
    /**
     * Natural height of the tip text, captured on the first measure; -1 until then. The start and
     * stop animations collapse the tip to 0 and restore it to this value.
     */
    private int maxHeight = -1;
    /**
     * 0 while idle, 1 once the start animation has ended; recordingStateChanged only stops a
     * recording that reached state 1.
     */
    private int recordState = 0;

    /**
     * Refreshed from the delegate on every ACTION_DOWN; when false, MOVE, UP and CANCEL fall
     * through to the default handling.
     */
    private boolean canRecord;
    /**
     * Built once per pending press and reposted with a 300 ms delay; UP/CANCEL and some
     * notifications cancel it.
     */
    private Runnable startRecordRunnable;

    private int currentAccount = UserConfig.selectedAccount;
    private long dialogId;
    private RecordAudioDelegate delegate;

    public RecordAudioView(@NonNull Context context, MessageObject replyingMessageObject) {
        this(context, replyingMessageObject, false);
    }

    @SuppressLint("SetTextI18n")
    public RecordAudioView(@NonNull Context context, MessageObject replyingMessageObject, boolean fromKnock) {
        super(context);
        this.fromKnock = fromKnock;
        setClickable(true);
        ViewGroup container = new FrameLayout(context);
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Red stroked ring around the button whose opacity follows slideProgress, so it appears
        // only while sliding to cancel.
        circleView = new View(context) {
            Paint paint = new Paint();

            {
                paint.setColor(0xffff3b30);
                paint.setStrokeWidth(AndroidUtilities.dp(2));
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Alpha peaks at 45%: at slideProgress 0.5 this is (int)(0.5 * 0.45 * 255) = 57.
                paint.setAlpha((int) (slideProgress * 0.45 * 255));
                // Radius is half the width minus 1dp so the 2dp stroke stays inside the view; for
                // the 180dp view that is 89dp.
                canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, getMeasuredWidth() / 2f - AndroidUtilities.dp(1), paint);
            }
        };
        container.addView(circleView, LayoutHelper.createFrame(180, 180, Gravity.CENTER));
        // Picks the night or day animation asset; a load failure leaves the view without a
        // composition and only prints the stack trace.
        recordAnimationView = new LottieAnimationView(context);
        try {
            LottieComposition composition = null;

            if (Theme.isNightTheme()) {
                composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/recording_night.json").getValue();
            } else {
                composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/recording.json").getValue();
            }
            if (composition != null) {
                recordAnimationView.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loops forever but starts invisible at zero scale; startRecordAnimation fades and scales
        // it in.
        recordAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        recordAnimationView.setAlpha(0f);
        recordAnimationView.setScaleX(0f);
        recordAnimationView.setScaleY(0f);
        recordAnimationView.playAnimation();
        container.addView(recordAnimationView, LayoutHelper.createFrame(170, 170, Gravity.CENTER));
        GradientDrawable shape = new GradientDrawable();
        // Knock mode uses a fixed button color instead of the themed one.
        if (fromKnock) {
            shape.setColor(Color.parseColor("#707094"));
        } else {
            shape.setColor(Theme.getColor("key_keyboard_record_button_color"));
        }
        // Half of the 113dp button size, turning the rounded rectangle into a circle.
        shape.setCornerRadius(AndroidUtilities.dp(113f / 2f));
        recordButton = new FrameLayout(context) {
            MotionEvent pendingEvent;

            // Runs after the 300 ms hold. It bails out if the press was released (recordPending
            // false), recording already runs, an animation is still playing, or the original down
            // point lies outside the button's on-screen rectangle.
            private void startRecordingIfAllowed(MotionEvent e, MessageObject replyingMessageObject) {
                if (recordPending) {
                    Rect rect = new Rect();
                    getGlobalVisibleRect(rect);
                    if (isRecording()) {
                        return;
                    }
                    if (animatorSet == null && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                        MediaController.setRecordingActive(true);
                        // The delegate has the final say; on refusal the global recording flag set
                        // just above is turned back off.
                        boolean ok = delegate.onStart();
                        if (ok) {
                            recording = true;
                            // Triggers the click listener after 50 ms, giving haptic feedback when
                            // recording begins.
                            postRecordClick();
                            startRecordAnimation();
                            MediaController.getInstance().startRecording(currentAccount, dialogId, replyingMessageObject);
                        } else {
                            MediaController.setRecordingActive(false);
                        }
                    }
                }
            }

            // Hops onto the UI thread queue once more before checking state, so the check sees any
            // UP already processed.
            private void postStartRecording(MotionEvent run, MessageObject replyingMessageObject) {
                AndroidUtilities.runOnUIThread(() -> startRecordingIfAllowed(run, replyingMessageObject));
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouchEvent(MotionEvent e) {
                int action = e.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Returning true even when recording is refused keeps the gesture with this
                    // view, but canRecord false makes later events of the gesture skip the record
                    // logic.
                    canRecord = delegate.canRecord();
                    if (!canRecord) {
                        return true;
                    }
                    pendingEvent = e;
                    // During a video or voice call a toast is shown and no recording is scheduled.
                    if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
                        if (AndroidUtilities.isInVideoCall()) {
                            AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
                        }
                        if (AndroidUtilities.isInVoiceCall()) {
                            AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
                        }
                        return true;
                    }
                    // Only the first press of a session creates the runnable; while a recording is
                    // pending the existing runnable is reposted.
                    if (!recordPending && !isRecording()) {
                        recordPending = true;
                        // Copied because the framework reuses the passed event object after this
                        // call returns; the copy is read later inside the runnable.
                        MotionEvent downEvent = MotionEvent.obtain(e);
                        startRecordRunnable = () -> {
                            postStartRecording(downEvent, replyingMessageObject);
                        };
                    }
                    // Recording starts only if the finger is still held down after the delay
                    AndroidUtilities.runOnUIThread(startRecordRunnable, 300);
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE && canRecord) {
                    // Slide tracking waits until the start animation has ended and cleared
                    // animatorSet.
                    if (recordPending && isRecording() && animatorSet == null) {
                        updateSlideProgress(e);
                    }
                } else if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && canRecord) {
                    // Order matters: sendOrCancelRecording reads slideProgress and recordDuration,
                    // which stopRecording then resets to 0.
                    AndroidUtilities.cancelRunOnUIThread(startRecordRunnable);
                    sendOrCancelRecording();
                    stopRecording(true, false);
                    return true;
                }
                return super.onTouchEvent(e);
            }
        };
        recordButton.setHapticFeedbackEnabled(true);
        recordButton.setSoundEffectsEnabled(false);
        // Clicks come only from postRecordClick; the listener just plays haptic feedback.
        recordButton.setOnClickListener(RecordAudioView::performHaptic);
        recordButton.setBackground(shape);
        container.addView(recordButton, LayoutHelper.createFrame(113, 113, Gravity.CENTER));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        recordButton.addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_voice);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        linearLayout.addView(imageView);

        tipTextView = new TextView(context);
        tipTextView.setTextColor(0xffffffff);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipTextView.setText(LocaleController.getString("TouchFoRecord", R.string.TouchFoRecord));
        timerView = CellFactory.createTextView(linearLayout, tipTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 6.0f, 0, 0), context);

        timerView.setText("00:00");
        timerView.setPadding(0, 0, 0, AndroidUtilities.dp(10));

        // Tints the shared timer drawable with the theme color via MULTIPLY; knock mode uses its
        // own drawable instead.
        Theme.recordTimerDrawable.setColorFilter(Theme.getColor("key_keyboard_record_timer_bg_scolor"), PorterDuff.Mode.MULTIPLY);
        if (fromKnock) {
            timerView.setBackground(Theme.recordTimerKnockDrawable);
        } else {
            timerView.setBackground(Theme.recordTimerDrawable);
        }
        timerView.setGravity(Gravity.CENTER);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        timerView.setTextColor(Theme.getColor("key_keyboard_record_timer_text_scolor"));
        // Pivot at the horizontal center and bottom of the 90x55dp timer, so scale animations grow
        // upward from its bottom edge.
        timerView.setPivotX(AndroidUtilities.dp(45));
        timerView.setPivotY(AndroidUtilities.dp(55));
        // Starts collapsed; startRecordAnimation bounces scaleY from 0 to 1 and widens scaleX from
        // 0.6.
        timerView.setScaleY(0f);
        timerView.setScaleX(0.6f);
        addView(timerView, LayoutHelper.createFrame(90, 55));

        hintContainer = new FrameLayout(context);
        // Shifted down by the 35dp bar height so it starts hidden. It is never added to this view;
        // the owner places it via getHintContainer.
        hintContainer.setTranslationY(AndroidUtilities.dp(35));

        View hintBar = new View(context);
        hintBar.setBackgroundColor(Theme.getColor("key_keyboard_record_hint_bar_color"));
        hintContainer.addView(hintBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 35, Gravity.BOTTOM));

        sendHintView = new TextView(context);
        sendHintView.setText(LocaleController.getString("AudioSendHint", R.string.AudioSendHint));
        sendHintView.setTextColor(Theme.getColor("key_global_general_text_color"));
        sendHintView.setGravity(Gravity.CENTER);
        hintContainer.addView(sendHintView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 35, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        deleteWaveView = new LottieAnimationView(context);
        try {
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(context, "json/anim/delete_wave.json").getValue();
            if (composition != null) {
                deleteWaveView.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deleteWaveView.setRepeatCount(LottieDrawable.INFINITE);
        // Loops only a fixed frame range of the wave asset; its alpha follows slideProgress.
        deleteWaveView.setMinAndMaxFrame(29, 79);
        deleteWaveView.playAnimation();
        deleteWaveView.setAlpha(0f);
        hintContainer.addView(deleteWaveView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 35, Gravity.BOTTOM));


        trashAnimationView = new LottieAnimationView(context);
        try {
            LottieComposition composition = null;
            if (Theme.isNightTheme()) {
                composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/ashbin_night.json").getValue();
            } else {
                composition = LottieCompositionFactory.fromAssetSync(getContext(), "json/anim/ashbin.json").getValue();
            }
            if (composition != null) {
                trashAnimationView.setComposition(composition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plays no loop; its progress is set by hand from slideProgress and by the stop animation.
        trashAnimationView.setRepeatCount(0);
        hintContainer.addView(trashAnimationView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 90, Gravity.BOTTOM));
    }

    /**
     * Turns the finger position, relative to the button center, into slideProgress. Example: a
     * finger 65dp from center gives (65 - 35) / 60 = 0.5; 95dp or more clamps to 1, and 35dp or
     * less gives 0.
     */
    private void updateSlideProgress(MotionEvent event) {
        float x = recordButton.getMeasuredWidth() / 2f;
        float y = recordButton.getMeasuredHeight() / 2f;
        // Distance of the finger beyond 35dp from the button center, mapped to a 0..1 cancel progress over 60dp
        double distance = Math.sqrt(Math.pow(Math.abs(event.getX() - x), 2) + Math.pow(Math.abs(event.getY() - y), 2)) - AndroidUtilities.dp(35);
        if (distance > 0) {
            slideProgress = distance / AndroidUtilities.dp(60);
            if (slideProgress > 1) {
                slideProgress = 1;
            }
            // thresholdReached makes the haptic click fire once per crossing into full progress;
            // it rearms as soon as progress drops below 1.
            if (slideProgress < 1) {
                thresholdReached = false;
            }
            if (!thresholdReached && slideProgress == 1) {
                thresholdReached = true;
                try {
                    postRecordClick();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        } else {
            slideProgress = 0;
        }
        updateSlideViews();
    }

    /**
     * FLAG_IGNORE_GLOBAL_SETTING asks for feedback even when the system setting is off; one
     * manufacturer's devices get VIRTUAL_KEY feedback instead of LONG_PRESS.
     */
    private static void performHaptic(View v) {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            } else {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public View getHintContainer() {
        return hintContainer;
    }

    private long recordDuration;

    public boolean isRecording() {
        return recording;
    }

    /**
     * Performs a click so the click listener's haptic feedback plays.
     */
    private void clickRecordButton() {
        recordButton.performClick();
    }

    /**
     * Resets the hint text and trash progress from any earlier session, then runs all entry
     * animations together with an accelerating interpolator.
     */
    private void startRecordAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        sendHintView.setText(LocaleController.getString("AudioSendHint", R.string.AudioSendHint));
        trashAnimationView.setProgress(0f);
        recordAnimationView.playAnimation();
        ValueAnimator[] viewList = new ValueAnimator[]{
                ObjectAnimator.ofFloat(hintContainer, "translationY", AndroidUtilities.dp(35), 0).setDuration(100),
                ObjectAnimator.ofFloat(timerView, "scaleY", 0f, 1.2f, 0.9f, 1.1f, 1f).setDuration(400),
                ObjectAnimator.ofFloat(timerView, "scaleX", 0.6f, 1f).setDuration(100),
                ObjectAnimator.ofFloat(recordButton, "scaleX", 1f, 0.8f, 0.85f).setDuration(200),
                ObjectAnimator.ofFloat(recordButton, "scaleY", 1f, 0.8f, 0.85f).setDuration(200),
                ObjectAnimator.ofFloat(recordAnimationView, "alpha", 0, 1f).setDuration(200),
                ObjectAnimator.ofFloat(recordAnimationView, "scaleX", 0, 1).setDuration(200),
                ObjectAnimator.ofFloat(recordAnimationView, "scaleY", 0, 1).setDuration(200),
                ObjectAnimator.ofInt(tipTextView, "maxHeight", new int[]{maxHeight, 0}).setDuration(200)
        };
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.playTogether(viewList);
        // Clearing animatorSet here is what unlocks slide tracking in ACTION_MOVE and lets a new
        // start pass the animatorSet check.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet = null;
                recordState = 1;
            }
        });
        animatorSet.start();
        // Five events are observed on the current account and recordingStateChanged on account 0;
        // stopRecording removes exactly this set, so the two lists must stay in step.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recordStartError);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recordInterrupted);

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recordDiscarded);
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.recordingStateChanged);
    }

    /**
     * Ends a session and restores the idle look. With animate the views return over about 200 ms
     * and the state flags clear only when the animation ends; without it everything resets at
     * once. remove true leaves the hint text untouched. Does nothing unless a press is pending.
     */
    @SuppressLint("SetTextI18n")
    private void stopRecording(boolean animate, boolean remove) {
        if (!recordPending) {
            return;
        }
        // Marks recording inactive right away, even while the closing animation still runs.
        MediaController.setRecordingActive(false);

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Captured before slideProgress is reset so the trash animation can still tell a
        // slide-cancel from a normal stop.
        boolean slidToCancel = slideProgress == 1;
        slideProgress = 0;
        circleView.invalidate();
        if (animate) {
            if (!remove) {
                // Recordings shorter than 500 ms show the too-short text, matching the 500 ms
                // limit in sendOrCancelRecording.
                sendHintView.setText(LocaleController.getString(recordDuration >= 500 ? "AudioSendHint" : "RecordAudioTooShort", recordDuration >= 500 ? R.string.AudioSendHint : R.string.RecordAudioTooShort));
            }
            animatorSet = new AnimatorSet();
            // The trash animator plays from a fixed start point to its end after a slide-cancel;
            // otherwise it rewinds from its current progress to 0.
            ValueAnimator[] viewList = new ValueAnimator[]{
                    ObjectAnimator.ofFloat(hintContainer, "translationY", 0, AndroidUtilities.dp(35)),
                    ObjectAnimator.ofFloat(timerView, "scaleY", 1f, 0f).setDuration(200),
                    ObjectAnimator.ofFloat(timerView, "scaleX", 1f, 0.6f).setDuration(200),
                    ObjectAnimator.ofFloat(recordButton, "scaleX", 0.8f, 1.05f, 1f).setDuration(200),
                    ObjectAnimator.ofFloat(recordButton, "scaleY", 0.8f, 1.05f, 1f).setDuration(200),
                    ObjectAnimator.ofFloat(recordAnimationView, "alpha", 1, 0f).setDuration(200),
                    ObjectAnimator.ofFloat(recordAnimationView, "scaleX", 1f, 0).setDuration(200),
                    ObjectAnimator.ofFloat(recordAnimationView, "scaleY", 1f, 0).setDuration(200),
                    ObjectAnimator.ofInt(tipTextView, "maxHeight", new int[]{0, maxHeight}).setDuration(200),
                    ObjectAnimator.ofFloat(trashAnimationView, "progress", slidToCancel ? 0.64705884f : trashAnimationView.getProgress()
                            , slidToCancel ? 1f : 0f).setDuration(200)
            };
            animatorSet.playTogether(viewList);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                private void resetHintTranslation() {
                    hintContainer.setTranslationY(AndroidUtilities.dp(35));
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onAnimationEnd(Animator animation) {
                    animatorSet = null;
                    if (!remove) {
                        AndroidUtilities.runOnUIThread(this::resetHintTranslation);
                    }
                    recording = false;

                    timerView.setText("00:00");
                    trashAnimationView.setProgress(0f);
                    recordAnimationView.cancelAnimation();
                    updateSlideViews();
                    if (delegate != null) {
                        delegate.onStop();
                    }
                    recordPending = false;
                    recordState = 0;
                }
            });
            animatorSet.start();
        } else {
            // Immediate reset used when the view is hidden, bypassing any animation.
            hintContainer.setTranslationY(AndroidUtilities.dp(35));
            timerView.setScaleX(0);
            timerView.setScaleY(0.6f);
            recordButton.setScaleX(1);
            recordButton.setScaleY(1);
            recordAnimationView.setAlpha(0f);
            recordAnimationView.setScaleX(0f);
            recordAnimationView.setScaleY(0f);
            animatorSet = null;
            if (tipTextView != null) {
                recording = false;
                tipTextView.setMaxHeight(maxHeight);
            }
            timerView.setText("00:00");
            trashAnimationView.setProgress(0f);
            recordPending = false;
            recordState = 0;
            updateSlideViews();
            if (delegate != null) {
                delegate.onStop();
            }
        }
        // Observers are removed on both the animated and the immediate path, before the closing
        // animation ends.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recordStartError);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recordProgressChanged);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recordInterrupted);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recordStopped);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recordDiscarded);
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.recordingStateChanged);

        // Zeroed last, so callers must read the duration through sendOrCancelRecording before
        // calling this.
        recordDuration = 0;
    }


    /**
     * Repaints every slide-dependent view from slideProgress: the cancel timer style only at
     * exactly 1, wave alpha = progress, send hint alpha = 1 - progress, and trash progress scaled
     * by a fixed factor.
     */
    private void updateSlideViews() {
        if (slideProgress == 1) {
            timerView.setBackground(Theme.recordTimerCancelDrawable);
            timerView.setTextColor(Theme.getColor("key_keyboard_record_timer_text_ecolor"));
        } else {
            timerView.setBackground(fromKnock ? Theme.recordTimerKnockDrawable : Theme.recordTimerDrawable);
            timerView.setTextColor(Theme.getColor("key_keyboard_record_timer_text_scolor"));
        }
        circleView.invalidate();
        deleteWaveView.setAlpha((float) slideProgress);
        sendHintView.setAlpha((float) (1 - slideProgress));
        trashAnimationView.setProgress((float) (slideProgress * 0.3235294222831726));
    }

    private boolean thresholdReached;

    private double slideProgress;
    /**
     * The 50 ms delay lets the current touch event finish before the synthetic click.
     */
    private void postRecordClick() {
        recordButton.postDelayed(this::clickRecordButton, 50);
    }

    /**
     * Below full slide the recording is stopped with code 1 and the delegate told to send only if
     * at least 500 ms were recorded; at full slide it is stopped with code 0 and no send callback.
     */
    public void sendOrCancelRecording() {
        if (slideProgress < 1) {
            // Example: a 400 ms recording still stops with code 1, but onSend is not called.
            if (delegate != null && recordPending && recordDuration >= 500) {
                delegate.onSend();
            }
            MediaController.getInstance().stopRecording(1);
        } else {
            MediaController.getInstance().stopRecording(0);
        }
    }

    public void setDelegate(RecordAudioDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps scrolling parents from stealing the gesture while the finger slides around the
        // button.
        requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Callbacks to the owner: canRecord gates each press, onStart may refuse a start, onSend fires
     * before a kept recording stops, onStop after the view resets, onShow when the view becomes
     * visible.
     */
    public interface RecordAudioDelegate {
        boolean canRecord();

        void onShow();

        void onSend();

        boolean onStart();

        void onStop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the timer horizontally with its bottom edge at a quarter of the height; for a
        // 400px tall view its bottom sits at y = 100.
        int cx = (right - left) / 2;
        int cy = (bottom - top) / 4;
        int halfWidth = timerView.getMeasuredWidth() / 2;
        timerView.layout(cx - halfWidth, cy - timerView.getMeasuredHeight(), cx + halfWidth, cy);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the tip height only once, while the tip is still uncollapsed, so later animated
        // collapses never overwrite it.
        if (maxHeight < 0) {
            maxHeight = tipTextView.getMeasuredHeight();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (delegate != null) {
                delegate.onShow();
            }
        } else {
            // Hiding during a session sends or cancels it first, then resets without animation.
            if (recordPending) {
                sendOrCancelRecording();
                stopRecording(false, true);
            }
        }
    }

    /**
     * Second at which typing status was last sent, so each multiple of 5 seconds sends at most
     * once.
     */
    private long lastSentSecond;

    /**
     * Knock mode changes the button color, the timer background and caps recording at 60 s instead
     * of 300 s.
     */
    private boolean fromKnock;


    /**
     * Handles events that are only observed between startRecordAnimation and stopRecording.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.recordStopped) {
            // Only a stop carrying 0 as its second argument closes this view.
            if (args != null && args.length > 1) {
                int chatGuid = (int) args[1];
                if (chatGuid == 0) {
                    stopRecording(true, true);
                }
            }
        } else if (id == NotificationCenter.recordInterrupted || id == NotificationCenter.recordDiscarded) {
            // A discard closes without changing the hint text; an interruption also updates the
            // hint for a short or kept recording.
            if (id == NotificationCenter.recordDiscarded) {
                stopRecording(true, true);
            } else {
                stopRecording(true, false);
            }
        } else if (id == NotificationCenter.recordProgressChanged) {
            // args[0] is elapsed milliseconds; for example 65432 gives 65 s and the text "01:05".
            recordDuration = (Long)args[0];
            long lastTime = recordDuration / 1000;
            String timeString = String.format("%02d:%02d", new Object[]{Long.valueOf(lastTime / 60), Long.valueOf(lastTime % 60)});
            // Typing status goes out when the second changes to a multiple of 5, such as 5, 10,
            // 15.
            if (lastSentSecond != lastTime) {
                if (lastTime % 5 == 0) {
                    MessagesController.getInstance(currentAccount).sendTyping(dialogId, 1, 0);
                    lastSentSecond = lastTime;
                }
            }
            if (timerView != null) {
                timerView.setText(timeString);
            }
            // At the cap the recording is stopped with the send code, which later arrives back
            // here as a stop notification.
            if (lastTime >= (!fromKnock ? 300 : 60)) {
                AndroidUtilities.cancelRunOnUIThread(startRecordRunnable);
                MediaController.getInstance().stopRecording(1);
            }
        } else if (id == NotificationCenter.recordStartError) {
            stopRecording(true, true);
            // Error code 1 shows the microphone-busy toast; any other value shows the generic
            // audio error.
            if (args != null && args.length > 0 && (int) args[0] == 1) {
                AndroidUtilities.showErrorToast(LocaleController.getString("MicBusy", R.string.MicBusy));
            } else {
                AndroidUtilities.showErrorToast(LocaleController.getString("AudioException", R.string.AudioException));
            }
        } else if (id == NotificationCenter.recordingStateChanged) {
            AndroidUtilities.cancelRunOnUIThread(startRecordRunnable);
            // With no active recording only a fully started session (state 1) is closed; otherwise
            // the current recording is sent or cancelled.
            if (MediaController.getInstance().getRecordingAudio() == null) {
                if (recordState == 1) {
                    stopRecording(true, false);
                }
            } else {
                sendOrCancelRecording();
            }
        }
    }
}
