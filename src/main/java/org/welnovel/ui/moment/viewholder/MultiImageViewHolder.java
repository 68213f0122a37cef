/*
 * Binds a moment's image files into a MultiImageView, which is hidden when the list is empty, and
 * forwards image taps to the listener with a copy of the file list. bind compares the view's image
 * tag with a string built from the files through updateImages, so the images are reset only when
 * the file set changes. The tag is the concatenated file keys, or the concatenated base file names
 * while every key is empty. A matching tag skips both setImages and the click listener, so the
 * view keeps what an earlier bind gave it.
 */
package org.welnovel.ui.moment.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.moment.componets.MultiImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

public class MultiImageViewHolder extends MomentViewHolder {
    public MultiImageView multiImageView;
    private String tag;

    public MultiImageViewHolder(View itemView) {
        super(itemView, 1);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
        // inflateBody must run with a real stub before bind, because bind reads multiImageView
        // without a null check.
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");

        viewStub.setLayoutResource(R.layout.viewstub_imgbody);
        View view = viewStub.inflate();
        multiImageView = view.findViewById(R.id.multiImageView);
    }

    @Override
    public void bind(MomentDM momentDM) {
        // The tag lives on the view, so it persists across binds of the same holder and tells
        // which file set is currently shown.
        String tag = multiImageView.getImageTag();
        List<MomentFileDM> momentFiles = momentDM.getFiles();
        if (updateImages(tag, momentFiles, multiImageView)) {
            // Visibility and images are only touched when updateImages reports a change; an
            // unchanged tag leaves the earlier state as it is.
            boolean hasImages = momentFiles.size() > 0;
            multiImageView.setVisibility(hasImages ? View.VISIBLE : View.GONE);
            if (hasImages) {
                multiImageView.setImages(momentFiles);
                // The lambda captures this bind's list, so a later bind with new files replaces
                // the listener along with the images.
                multiImageView.setOnImageClickListener((v, i) -> onImageClick(momentFiles, v, i));
            }
        }
    }

    private void onImageClick(List momentFiles, View v, int pos) {
        if (listener != null) {
            // The listener receives a new ArrayList holding the same file objects, so changes to
            // that list do not reach momentDM's list.
            ArrayList datas = new ArrayList<>(momentFiles);
            listener.onImagesClick(multiImageView.getImageView(), datas, pos);
        }
    }

    // Updates the view's tag from the file keys (or names) and returns whether the images must be reloaded.
    private boolean updateImages(String tag, List<MomentFileDM> imageDataList, MultiImageView imageView) {
        // With no tag yet, the tag is built and a reload is always requested, even when the list
        // is empty and the tag ends up empty.
        if (TextUtils.isEmpty(tag)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < imageDataList.size(); i++) {
                String key = imageDataList.get(i).getFileKey();
                if (TextUtils.isEmpty(key)) {
                    key = imageDataList.get(i).getFileName();
                    // Only the part after the last slash is kept, so "/sdcard/pics/a.jpg"
                    // contributes "a.jpg".
                    if (key.contains("/")) {
                        key = key.substring(key.lastIndexOf("/") + 1);
                    }
                }
                builder.append(key);
            }
            imageView.setImageTag(builder.toString());
            return true;
        }

        // builder collects keys and nameBuilder collects base names, for comparison with the tag.
        StringBuilder builder = new StringBuilder();
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < imageDataList.size(); i++) {
            String key = imageDataList.get(i).getFileKey();
            String name = imageDataList.get(i).getFileName();
            if (name.contains("/")) {
                name = name.substring(name.lastIndexOf("/") + 1);
            }
            builder.append(key);
            nameBuilder.append(name);
        }

        // Every key is empty, so the files are matched by base names alone: the same names mean no
        // reload, different names replace the tag and reload.
        if (TextUtils.isEmpty(builder.toString())) {
            if (tag.equals(nameBuilder.toString()))
                return false;
            imageView.setImageTag(nameBuilder.toString());
            return true;
        }
        // The tag still holds the base names of these same files but keys now exist, so the tag
        // moves over to the keys without a reload. For example, tag "a.jpgb.jpg" with keys "k1"
        // and "k2" becomes "k1k2" and returns false.
        if (tag.equals(nameBuilder.toString())) {
            imageView.setImageTag(builder.toString());
            return false;
        }

        // The keys are compared last; only a tag that matches neither names nor keys triggers a
        // reload.
        if (tag.equals(builder.toString()))
            return false;
        imageView.setImageTag(builder.toString());
        return true;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
