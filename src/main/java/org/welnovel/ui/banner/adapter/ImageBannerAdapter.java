/*
 * Image-only banner adapter. It builds each page in code as a center-cropped ImageView that fills
 * its parent, and leaves binding of the data to subclasses.
 */
package org.welnovel.ui.banner.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import holder.ImageViewHolder;

public abstract class ImageBannerAdapter<T> extends BaseBannerAdapter<T, ImageViewHolder> {

    public ImageBannerAdapter(List<T> mData) {
        super(mData);
    }

    @Override
    public ImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(imageView);
    }

}
