package org.welnovel.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.AudioPlaybackListener;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

/**
 * Holder of one moment row (a MomentItemView). The row's body under the text depends on the
 * moment's kind (1 images, 2 video, 3 audio, 6 link or game, 0 none): the subclass inflates it once
 * into the row's view stub and binds it for each moment; taps on the media go to the callback.
 */
public abstract class MomentViewHolder extends RecyclerView.ViewHolder {

    /** What the row's media asks of the list. */
    public interface Callback {
        void onImagesClick(ArrayList<BackupImageView> imageViews, ArrayList<MomentFileDM> photos, int position);

        void onSaveImage(File file);

        void onVideoPlay(boolean isSilent, MomentFileDM fileDM, BackupImageView imageView);

        void onAudioPlay(boolean isPublish, MomentFileDM fileDM, AudioPlaybackListener listener, int index, boolean isResume);

        default void onLinkClick(boolean isGame, String url, String gameName) {
        }
    }

    public final int bodyType;
    protected Callback listener;

    public MomentViewHolder(View itemView, int bodyType) {
        super(itemView);
        this.bodyType = bodyType;
        inflateBody(bodyType, itemView.findViewById(R.id.viewStub));
    }

    public void setCallback(Callback callback) {
        listener = callback;
    }

    /** Puts the body's views in place of the stub; called once, from the constructor. */
    public abstract void inflateBody(int viewType, ViewStub viewStub);

    /** Shows the moment's media in the body. */
    public abstract void bind(MomentDM momentDM);
}
