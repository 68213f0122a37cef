/*
 * This fragment records a voice clip through the shared AudioPlayer instance, shows the elapsed
 * time and an amplitude wave, and lets the user discard or confirm the clip. The record button
 * toggles isRecording. Starting calls startRecording(classGuid), and stopping goes through
 * showIdleState, which stops the recorder and swaps the record button for the cancel and done
 * icons. Progress, start errors, audio errors, too-short results and stops arrive as
 * notifications, which are registered in onFragmentCreate and removed in onFragmentDestroy.
 * Progress events update duration and recordSamples, which the done icon posts with recordDone. A
 * ringing phone also ends recording, through a registered telephony callback on API S and later or
 * a PhoneStateListener below that.
 */
package org.welnovel.ui.moment.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.StringFormatter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.moment.componets.RecordWaveView;

public class VoiceRecordFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TextView timeView;
    private ImageView recordButton;
    private FrameLayout recordWaveContainer;
    private RecordWaveView recordWave;
    private TextView cancelButton;
    private ImageView cancelIcon;
    private ImageView doneIcon;

    /**
     * The singleton obtained in onFragmentCreate. The same object is handed to recordDone
     * receivers.
     */
    private AudioPlayer voiceRecorder;
    /**
     * Set true by the record button toggle after startRecording is called. Every stop path sets it
     * false: the button toggle, a ringing call, the back press, the five-minute cap and the error,
     * too-short and stopped notifications.
     */
    private boolean isRecording;
    private double amplitude;
    /**
     * Whole seconds, rounded to the nearest second, taken from the latest progress event.
     */
    private int duration;
    /**
     * The sample buffer from args[2] of the latest progress event, passed on unchanged with
     * recordDone.
     */
    private short[] recordSamples;

    private NotificationCenter notificationCenter;

    /**
     * Returns the screen to its pre-record layout without touching the recorder or deleting the
     * recorded file.
     */
    private void resetUi() {
        cancelIcon.setVisibility(View.GONE);
        doneIcon.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);

        timeView.setText("00:00:00");
        recordWave.animateAmplitude(0.0f);
    }

    /**
     * Used only below API S. A ringing call ends an active recording through the same path as the
     * record button.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (isRecording) {
                    isRecording = false;
                    showIdleState();
                }
            }
        }
    };

    /**
     * Non-null only while a callback is registered on API S and later. It is the handle that
     * unregisterPhoneListener needs.
     */
    private AudioPlayer.CallStateCallback callStateCallback;

    /**
     * This uses the application context, so it still works from onFragmentDestroy. On API S and
     * later it unregisters only a stored callback. Below that, listening with LISTEN_NONE stops
     * the state updates.
     */
    private void unregisterPhoneListener() {
        TelephonyManager manager = (TelephonyManager) ApplicationLoader.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (callStateCallback != null) {
                manager.unregisterTelephonyCallback(callStateCallback);
                callStateCallback = null;
            }
        } else {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void registerPhoneListener() {
        // Unregistering first keeps repeated createView calls from stacking listeners.
        // getParentActivity must be non-null here.
        unregisterPhoneListener();
        TelephonyManager manager = (TelephonyManager) getParentActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioPlayer.CallStateCallback callStateCallback = new AudioPlayer.CallStateCallback() {
                    @Override
                    public void onCallStateChanged(int state) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            if (isRecording) {
                                isRecording = false;
                                showIdleState();
                            }
                        }
                    }
                };
                // The callback is registered only when READ_PHONE_STATE is granted. Otherwise the
                // field stays null, and on API S and later a call does not stop the recording.
                if (ContextCompat.checkSelfPermission(ApplicationLoader.appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    manager.registerTelephonyCallback(ContextCompat.getMainExecutor(ApplicationLoader.appContext), callStateCallback);
                    this.callStateCallback = callStateCallback;
                }
            } else {
                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Callers set isRecording false themselves. This method only stops the recorder and switches
     * the UI to the done or discard choice.
     */
    private void showIdleState() {
        recordButton.setImageResource(R.drawable.record_start);
        voiceRecorder.stopRecording(1);
        cancelIcon.setVisibility(View.VISIBLE);
        doneIcon.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        recordWave.animateAmplitude(0);
    }

    @Override
    public boolean onBackPressed() {
        // The current recording file is deleted on a back press while idle. While recording, back only
        // stops and returns false, and super is not called. When idle, back is passed to the base
        // fragment.
        if (!isRecording && voiceRecorder != null && voiceRecorder.getRecordingPath() != null) {
            File discardedFile = new File(voiceRecorder.getRecordingPath());
            if (discardedFile.exists()) {
                discardedFile.delete(); // Delete the file if it exists
            }
        }
        if (isRecording) {
            isRecording = false;
            showIdleState();
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // This must run before createView, because every click handler and unregister path uses
        // voiceRecorder and notificationCenter.
        voiceRecorder = AudioPlayer.getInstance();
        notificationCenter = getNotificationCenter();
        notificationCenter.addObserver(this, NotificationCenter.recordProgressChanged);
        notificationCenter.addObserver(this, NotificationCenter.recordStartError);
        notificationCenter.addObserver(this, NotificationCenter.audioRecordError);
        notificationCenter.addObserver(this, NotificationCenter.recordTooShort);
        notificationCenter.addObserver(this, NotificationCenter.recordStopped);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        unregisterPhoneListener();
        notificationCenter.removeObserver(this, NotificationCenter.recordProgressChanged);
        notificationCenter.removeObserver(this, NotificationCenter.recordStartError);
        notificationCenter.removeObserver(this, NotificationCenter.audioRecordError);
        notificationCenter.removeObserver(this, NotificationCenter.recordTooShort);
        notificationCenter.removeObserver(this, NotificationCenter.recordStopped);
    }

    /**
     * This probes the microphone by opening a 44.1 kHz stereo 16-bit AudioRecord and starting it.
     * It returns true only if the record reaches RECORDSTATE_RECORDING. In that case the probe is
     * stopped; it is released either way.
     */
    public boolean isMicrophoneAvailable(final Context context) {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            // A failed start is only logged here. The recording-state check below decides the
            // result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setAllowOverlayTitle(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        fragmentView = inflater.inflate(R.layout.activity_record, null);

        // Some view ids are resolved from other packages' R classes, so the inflated layout must
        // contain views with those ids.
        timeView = fragmentView.findViewById(org.litepal.R.id.time);
        recordButton = fragmentView.findViewById(R.id.record);
        recordWaveContainer = fragmentView.findViewById(R.id.recordwaveContainer);
        recordWave = fragmentView.findViewById(R.id.recordWave);
        cancelButton = fragmentView.findViewById(com.gen.mh.webapps.R.id.back);
        cancelButton.setText(LocaleController.getString("Cancel", R.string.Cancel));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
        // The top margin equals the status bar height, so the button sits below the status bar.
        layoutParams.setMargins(AndroidUtilities.dp(20), AndroidUtilities.statusBarHeight, AndroidUtilities.dp(20), AndroidUtilities.dp(20)); // left, top, right, bottom
        cancelButton.setLayoutParams(layoutParams);

        cancelIcon = fragmentView.findViewById(R.id.cancle);
        doneIcon = fragmentView.findViewById(R.id.done);

        // Cancel button logic
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // This stops the recorder first, then deletes the file at the recorder's recording
            // path if a path is set, and closes the fragment.
            private void discardRecording(DialogInterface dialogInterface, int i) {
                // Discard the recording
                voiceRecorder.stopRecording(1);
                if (voiceRecorder != null && voiceRecorder.getRecordingPath() != null) {
                    File discardedFile = new File(voiceRecorder.getRecordingPath());
                    if (discardedFile.exists()) {
                        discardedFile.delete(); // Delete the file if it exists
                    }
                }
                finishFragment(); // Close this fragment
            }

            @Override
            public void onClick(View view) {
                // While recording, the user must confirm in a dialog, and the positive button runs
                // discardRecording. When idle, the file is deleted without a prompt.
                if (isRecording) {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setPositiveButton(StringFormatter.prepareAlert("AppName", R.string.AppName, builder, "AreYouSureDiscard", R.string.AreYouSureDiscard, "OK", R.string.OK), (dialogInterface, i) -> discardRecording(dialogInterface, i));
                    builder.show();
                } else {
                    if (voiceRecorder != null && voiceRecorder.getRecordingPath() != null) {
                        File discardedFile = new File(voiceRecorder.getRecordingPath());
                        if (discardedFile.exists()) {
                            discardedFile.delete(); // Delete the file if it exists
                        }
                    }
                    finishFragment(); // Close this fragment
                }
            }
        });

        // Delete button logic: reset UI
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only resets the UI. The recorded file stays on disk until another discard
                // path deletes it.
                resetUi();
            }
        });

        // Record button logic: start or stop recording
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without RECORD_AUDIO, the click only requests the permission with request code
                // 3, so the user must tap again after granting it.
                if (getParentActivity() != null && getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                    return;
                }

                // Recording is refused during a video or voice call, and a toast is shown for each
                // call type that is active.
                if (AndroidUtilities.isInVideoCall() || AndroidUtilities.isInVoiceCall()) {
                    if (AndroidUtilities.isInVideoCall()) {
                        AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
                    }
                    if (AndroidUtilities.isInVoiceCall()) {
                        AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
                    }
                } else {
                    FileLog.o("isRecord " + isRecording);
                    if (!isRecording) {
                        recordButton.setImageResource(R.drawable.record_stop);
                        voiceRecorder.startRecording(classGuid);
                    } else {
                        showIdleState();
                    }
                    // The flag is flipped after the action, so a start sets it true only after
                    // startRecording has returned. Errors posted through runOnUIThread therefore
                    // reset it afterwards.
                    isRecording = !isRecording;
                }
            }
        });

        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is finished, then recordDone carries the recorder, the duration in
                // seconds and the last sample buffer.
                finishFragment();
                getNotificationCenter().postNotificationName(NotificationCenter.recordDone, voiceRecorder, duration, recordSamples);
            }
        });

        // Register phone call listeners
        registerPhoneListener();

        return fragmentView;
    }

    @Override
    public void finishFragment() {
        recordWave.setVisibility(View.GONE);
        super.finishFragment();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.recordProgressChanged) {
            // args[0] is elapsed milliseconds. For example, 125600 gives 125 s and a remainder of
            // 600, which rounds up to 126 s, with hundredths of 60. The display then reads
            // "02:06:60".
            long duration = (Long) args[0] / 1000;
            long ms = (Long) args[0] % 1000;
            if (ms >= 500) {
                duration += 1;
            }
            // The third time field is hundredths of a second, 0 to 99, taken from the unrounded
            // remainder.
            int milliseconds = (int) ms / 10;
            recordSamples = (short[]) args[2];
            // Recording stops at five minutes
            if (duration >= 300 && milliseconds >= 0) {
                String timeStr = String.format("%02d:%02d:%02d", 5, 0, 0);
                this.duration = (int) duration;
                timeView.setText(timeStr);
                showIdleState();
                isRecording = false;
            } else {
                String timeStr = String.format("%02d:%02d:%02d", duration / 60, duration % 60, milliseconds);
                timeView.setText(timeStr);
                this.duration = (int) duration;
                amplitude = (Double) args[1];
                // args[1] is a Double amplitude, scaled by 1/100 before it drives the wave.
                float normalizedAmplitude = (float) (amplitude / 100.0);
                recordWave.animateAmplitude(normalizedAmplitude);
            }
        } else if (id == NotificationCenter.recordStartError || id == NotificationCenter.audioRecordError) {
            // This is posted to the UI thread and resets only the flag and the button image. It
            // then shows an error dialog.
            AndroidUtilities.runOnUIThread(() -> {
                isRecording = false;
                recordButton.setImageResource(R.drawable.record_start);
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.getString("AudioException", R.string.AudioException));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show();
            });
        } else if (id == NotificationCenter.recordTooShort) {
            // This is like resetUi, but it leaves the wave as it is and shows a too-short dialog.
            AndroidUtilities.runOnUIThread(() -> {
                isRecording = false;
                recordButton.setImageResource(R.drawable.record_start);
                timeView.setText("00:00:00");
                cancelIcon.setVisibility(View.GONE);
                doneIcon.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.getString("AudioTooShort", R.string.AudioTooShort));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show();
            });
        } else if (id == NotificationCenter.recordStopped) {
            // A recorder-initiated stop runs directly and shows the same idle state as a manual
            // stop.
            isRecording = false;
            showIdleState();
        }
    }
}
