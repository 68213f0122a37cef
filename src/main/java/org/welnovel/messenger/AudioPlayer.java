package org.welnovel.messenger;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.telephony.TelephonyCallback;

import java.io.File;

import org.welnovel.ui.moment.AudioPlaybackListener;

/**
 * Plays one recording at a time (a moment's or the composer's), to the speaker or, in earpiece
 * mode, to the earpiece. While it plays, its view is told how far (in percent) and the account's
 * listeners hear audioProgressChanged (index, percent), then audioPlayFinished (index).
 */
public class AudioPlayer {

    /** Told when a phone call rings or is answered, so that recording or playing can stop. */
    public abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    private static volatile AudioPlayer instance;

    private MediaPlayer player;
    private File playingFile;
    private AudioPlaybackListener listener;
    private int account;
    private int index;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean completed = true;
    private boolean earpiece;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                reportProgress(player.getDuration() > 0 ? player.getCurrentPosition() * 100f / player.getDuration() : 0);
                AndroidUtilities.runOnUIThread(this, 100);
            }
        }
    };

    private MediaRecorder recorder;
    private String recordingPath;
    private long recordStartTime;
    private int recordAccount;
    private short[] recordSamples = new short[0];

    /**
     * While recording: every 50 ms the account hears recordProgressChanged (elapsed ms, loudness
     * 0..100, the loudness samples so far).
     */
    private final Runnable recordProgressTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int max;
            try {
                max = recorder.getMaxAmplitude();
            } catch (Exception e) {
                max = 0;
            }
            short[] samples = new short[recordSamples.length + 1];
            System.arraycopy(recordSamples, 0, samples, 0, recordSamples.length);
            samples[recordSamples.length] = (short) Math.min(max, Short.MAX_VALUE);
            recordSamples = samples;
            NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordProgressChanged,
                    System.currentTimeMillis() - recordStartTime, max * 100.0 / Short.MAX_VALUE, samples);
            AndroidUtilities.runOnUIThread(this, 50);
        }
    };

    /**
     * Records the microphone into a new AAC file in the cache (getRecordingPath); the selected
     * account hears recordProgressChanged while it records, or recordStartError when it cannot start.
     */
    public void startRecording(int guid) {
        stopPlayback();
        if (recorder != null) {
            return;
        }
        recordAccount = UserConfig.selectedAccount;
        File dir = ApplicationLoader.appContext.getCacheDir();
        recordingPath = new File(dir, "moment_voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recordSamples = new short[0];
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setOutputFile(recordingPath);
            mediaRecorder.setOnErrorListener((mr, what, extra) -> {
                releaseRecorder();
                NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.audioRecordError, guid);
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            FileLog.e(e);
            mediaRecorder.release();
            NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordStartError, guid);
            return;
        }
        recorder = mediaRecorder;
        recordStartTime = System.currentTimeMillis();
        AndroidUtilities.runOnUIThread(recordProgressTask, 50);
    }

    /**
     * Stops recording. With send 0 the file is deleted; otherwise it is kept, unless it is shorter
     * than a second, which deletes it and tells recordTooShort. Does nothing when not recording.
     */
    public void stopRecording(int send) {
        if (recorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - recordStartTime;
        releaseRecorder();
        if (send == 0 || duration < 1000) {
            File file = new File(recordingPath);
            if (file.exists()) {
                file.delete();
            }
            if (send != 0) {
                NotificationCenter.getInstance(recordAccount).postNotificationName(NotificationCenter.recordTooShort);
            }
        }
    }

    private void releaseRecorder() {
        AndroidUtilities.cancelRunOnUIThread(recordProgressTask);
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            FileLog.e(e);
        }
        mediaRecorder.release();
    }

    /** The file of the last recording (null before any). */
    public String getRecordingPath() {
        return recordingPath;
    }

    public static AudioPlayer getInstance() {
        AudioPlayer local = instance;
        if (local == null) {
            synchronized (AudioPlayer.class) {
                local = instance;
                if (local == null) {
                    instance = local = new AudioPlayer();
                }
            }
        }
        return local;
    }

    /** Loads the file for the view (and the item index); it starts once setPlayWhenReady(true). */
    public void play(int account, File file, AudioPlaybackListener listener, int index) {
        stopPlayback();
        this.account = account;
        this.listener = listener;
        this.index = index;
        playingFile = file;
        completed = false;
        prepared = false;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(earpiece ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> finish());
        player.setOnErrorListener((mp, what, extra) -> {
            FileLog.e("audio " + file + " not played: " + what + "/" + extra);
            finish();
            return true;
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepareAsync();
        } catch (Exception e) {
            FileLog.e(e);
            finish();
        }
    }

    private void start() {
        player.start();
        AndroidUtilities.cancelRunOnUIThread(progressTask);
        AndroidUtilities.runOnUIThread(progressTask);
    }

    private void reportProgress(float percent) {
        if (listener != null) {
            listener.setProgress((int) percent);
        }
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.audioProgressChanged, index, percent);
    }

    private void finish() {
        AndroidUtilities.cancelRunOnUIThread(progressTask);
        if (!completed) {
            completed = true;
            if (listener != null) {
                listener.setProgress(0);
            }
            NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.audioPlayFinished, index);
        }
        release();
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (player == null || !prepared) {
            return;
        }
        if (play && !player.isPlaying()) {
            start();
        } else if (!play && player.isPlaying()) {
            player.pause();
        }
    }

    /** Pauses the file when it plays, plays it on when it is paused. */
    public void togglePlay(File file) {
        if (isPlayingFile(file)) {
            setPlayWhenReady(!player.isPlaying());
        }
    }

    /** Plays the file on from where it was paused. */
    public void resume(File file) {
        if (isPlayingFile(file)) {
            setPlayWhenReady(true);
        }
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /** Stops what plays, as if it had ended. */
    public void stopPlayback() {
        if (player != null) {
            finish();
        }
    }

    /** Frees the player; nothing is loaded after. */
    public void release() {
        AndroidUtilities.cancelRunOnUIThread(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playingFile = null;
    }

    /** Sends the sound to the earpiece (true) or the speaker, from now on. */
    public void setEarpieceMode(boolean earpiece) {
        this.earpiece = earpiece;
        AudioManager audioManager = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpiece);
    }

    public File getPlayingFile() {
        return playingFile;
    }

    public boolean isPlayingFile(File file) {
        return playingFile != null && file != null && playingFile.getAbsolutePath().equals(file.getAbsolutePath());
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Loaded and stopped part way. */
    public boolean isPaused() {
        return player != null && prepared && !player.isPlaying() && !completed;
    }

    /** Nothing is loaded, or what was loaded has ended. */
    public boolean isCompleted() {
        return completed;
    }
}
