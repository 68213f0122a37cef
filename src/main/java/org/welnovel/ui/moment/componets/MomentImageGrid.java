/*
 * Renders up to four moment thumbnails inside a 71dp square and picks an arrangement from the
 * image count. setImages stores the list and calls layoutImages. That method adds one ImageView
 * per shown image at fixed dp offsets and passes each one to loadImage, which starts a Glide
 * request sized to that cell. Each image uses its primary URL, or its secondary URL when the
 * primary is empty.
 */
package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.model.MomentImage;

public class MomentImageGrid extends FrameLayout {
    /**
     * layoutImages reads this field, not its own parameter; setImages assigns the field first, so
     * both refer to the same list.
     */
    public List<MomentImage> imageUrls;  //图片路径

    public MomentImageGrid(@NonNull Context context) {
        super(context);
        if (imageUrls == null)
            imageUrls = new ArrayList<>();
    }

    //当图片路径集合有值时触发
    private void layoutImages(List<MomentImage> imagePaths) {
        if (imagePaths == null && imagePaths.size() == 0) {
            return;
        }
        int imageSize = imagePaths.size();
        // Cells are 35dp with a 36dp step, which leaves a 1dp gap. Two images sit side by side at
        // x 0 and 36. Three images put one tall left cell beside two stacked squares at y 0 and
        // 36.
        if (imageSize == 1) {
            ImageView imageVIew = new ImageView(getContext());
            addView(imageVIew, LayoutHelper.createFrame(71,71));
            loadImage(imageVIew,!TextUtils.isEmpty(imageUrls.get(0).getPrimaryUrl())?imageUrls.get(0).getPrimaryUrl():imageUrls.get(0).getSecondaryUrl(),71,71);
        } else if (imageSize == 2) {
            for (int i = 0; i < imageSize; i++) {
                ImageView imageVIew = new ImageView(getContext());
                addView(imageVIew,LayoutHelper.createFrame(35,71,Gravity.LEFT, i*36,0,0,0));
                loadImage(imageVIew,!TextUtils.isEmpty(imageUrls.get(i).getPrimaryUrl())?imageUrls.get(i).getPrimaryUrl():imageUrls.get(i).getSecondaryUrl(),35,71);
            }
        } else if (imageSize == 3) {
            for (int i = 0; i < imageSize; i++) {
                ImageView imageVIew = new ImageView(getContext());

                String imagePath =  TextUtils.isEmpty(imageUrls.get(i).getPrimaryUrl())?imageUrls.get(i).getSecondaryUrl():imageUrls.get(i).getPrimaryUrl();
                if (i == 0) {
                    addView(imageVIew, LayoutHelper.createFrame(35, 71));
                    loadImage(imageVIew,imagePath,35,71);
                } else if (i == 1) {
                    addView(imageVIew, LayoutHelper.createFrame(35,35,Gravity.LEFT,36,0,0,0));
                    loadImage(imageVIew,imagePath,35,35);
                } else if (i == 2) {
                    addView(imageVIew, LayoutHelper.createFrame(35,35,Gravity.LEFT,36,36,0,0));
                    loadImage(imageVIew,imagePath,35,35);

                }

            }
        } else if (imageSize >= 4) {
            // Only the first four images are shown, in a 2x2 grid. For i = 3, x is (3 % 2) * 36 =
            // 36 and y is (3 / 2) * 36 = 36, the bottom-right cell.
            for (int i = 0; i < 4; i++) {
                ImageView imageVIew = new ImageView(getContext());
                addView(imageVIew, LayoutHelper.createFrame(35,35,Gravity.LEFT,(i%2)*36,(i/2)*36,0,0));
                loadImage(imageVIew,!TextUtils.isEmpty(imageUrls.get(i).getPrimaryUrl())?imageUrls.get(i).getPrimaryUrl():imageUrls.get(i).getSecondaryUrl(),35,35);
            }
        }
    }

    /**
     * The override turns the cell's dp size into pixels, so Glide decodes at the cell size and
     * centre-crops to fill it. The placeholder shows until the image has loaded.
     */
    private void loadImage(ImageView imageView, String imagePath,int width,int height) {
        Glide.with(getContext())
                .load(imagePath)

                //居中裁剪并缩放到目标尺寸
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.nophotos)
                        .override(AndroidUtilities.dp(width),AndroidUtilities.dp(height))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * A null list throws. Views are added on each call and none are removed here, so each call
     * places a new set of images over any already present.
     */
    public void setImages(List<MomentImage> imageUrls) throws IllegalArgumentException {
        if (imageUrls == null) {
            throw new IllegalArgumentException("image url list is null...");
        }
        this.imageUrls = imageUrls;
        layoutImages(imageUrls);
    }

}
