/*
 * Builds the audio body of a moment row and binds the moment's first file to it. inflateBody runs
 * once from the base constructor and swaps the view stub for a horizontal row holding the play
 * control and the duration text. bind then fills that row for each moment the holder shows. A tap
 * reads the player state at that moment and passes the file, the play view (as the playback
 * listener) and the row position to the shared callback, which does the playing.
 */
package org.welnovel.ui.moment.viewholder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.AudioPlayView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

/**
 * Moment row with a voice clip: a round play control (it shows the playing progress) and the
 * clip's length. A tap plays the clip, or pauses it while it plays.
 */
public class AudioHolder extends MomentViewHolder {
    public LinearLayout audioLayout;
    public AudioPlayView playView;
    public TextView timeView;

    public AudioHolder(View itemView) {
        super(itemView, 3);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");

        // The new row takes the stub's place, with the same parent, child index and layout params,
        // so it sits where the layout declared the stub. removeViewInLayout drops the stub without
        // asking for a fresh layout pass.
        ViewGroup parent = (ViewGroup) viewStub.getParent();
        int index = parent.indexOfChild(viewStub);
        ViewGroup.LayoutParams params = viewStub.getLayoutParams();
        parent.removeViewInLayout(viewStub);

        audioLayout = new LinearLayout(itemView.getContext());
        audioLayout.setOrientation(LinearLayout.HORIZONTAL);
        audioLayout.setGravity(Gravity.CENTER_VERTICAL);
        playView = new AudioPlayView(itemView.getContext());
        // The play view keeps a reference back to this holder.
        playView.setAudioHolder(this);
        playView.setImageResource(playView.getContext(), R.drawable.btn_play, false, false);
        audioLayout.addView(playView, LayoutHelper.createLinear(44, 44));
        timeView = new TextView(itemView.getContext());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeView.setTextColor(Theme.getColor("moment_contentTextColor"));
        audioLayout.addView(timeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10, 0, 0, 0));
        parent.addView(audioLayout, index, params);
    }

    @Override
    public void bind(MomentDM momentDM) {
        // With no files the body is hidden, and no new click listener is set.
        if (momentDM.getFiles().isEmpty()) {
            audioLayout.setVisibility(View.GONE);
            return;
        }
        audioLayout.setVisibility(View.VISIBLE);
        final MomentFileDM fileDM = momentDM.getFiles().get(0);
        // The shown text is the file's duration string. A null duration clears the text rather
        // than leaving the previous moment's.
        timeView.setText(fileDM.getVideoDuration() != null ? fileDM.getVideoDuration() : "");
        // A recycled holder may still show another clip's progress, so the progress starts again
        // from zero.
        playView.setProgress(0f);
        audioLayout.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // The file and the player state are read at tap time, not at bind time, so the choice
            // follows what is playing now.
            File file = fileDM.getFileIfExist();
            AudioPlayer player = AudioPlayer.getInstance();
            // a tap on the clip that plays pauses it; any other tap plays (or resumes) it
            boolean playingThis = file != null && player.isPlayingFile(file) && player.isPlaying();
            // The position is taken at tap time. The last argument is true when the clip should
            // play or resume.
            listener.onAudioPlay(momentDM.isPublish(), fileDM, playView, getAdapterPosition(), !playingThis);
        });
    }
}
