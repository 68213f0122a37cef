package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

/**
 * The pictures of a moment as a grid: one picture alone at a larger size, four in two rows of two,
 * otherwise rows of three. Each picture is its file on this device or downloaded through the
 * account's moments controller; a tap reports the picture's view and index.
 */
public class MultiImageView extends ViewGroup {

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    private static final int SPACING_DP = 4;
    private static final int SINGLE_DP = 180;

    private final ArrayList<BackupImageView> imageViews = new ArrayList<>();
    private OnImageClickListener onImageClickListener;
    private String imageTag;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The key of the pictures shown, set by the row to skip reloading the same ones. */
    public String getImageTag() {
        return imageTag;
    }

    public void setImageTag(String tag) {
        imageTag = tag;
    }

    public ArrayList<BackupImageView> getImageView() {
        return imageViews;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    public void setImages(List<MomentFileDM> files) {
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < files.size(); i++) {
            final int position = i;
            final BackupImageView imageView = new BackupImageView(getContext());
            imageView.setOnClickListener(v -> {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(v, position);
                }
            });
            imageViews.add(imageView);
            addView(imageView);
            MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(files.get(i), file -> {
                imageView.setImagePath(file.getPath(), null, null);
                return null;
            }, e -> {
                FileLog.e(e);
                return null;
            });
        }
        requestLayout();
    }

    private int columns() {
        int count = imageViews.size();
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int spacing = AndroidUtilities.dp(SPACING_DP);
        if (imageViews.size() == 1) {
            return Math.min(width, AndroidUtilities.dp(SINGLE_DP));
        }
        return (width - spacing * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = imageViews.size();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int size = cellSize(width);
        int columns = columns();
        int rows = (count + columns - 1) / columns;
        int spacing = AndroidUtilities.dp(SPACING_DP);
        int childSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (BackupImageView imageView : imageViews) {
            imageView.measure(childSpec, childSpec);
        }
        setMeasuredDimension(width, rows * size + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        int columns = columns();
        int spacing = AndroidUtilities.dp(SPACING_DP);
        for (int i = 0; i < imageViews.size(); i++) {
            int left = (i % columns) * (size + spacing);
            int top = (i / columns) * (size + spacing);
            imageViews.get(i).layout(left, top, left + size, top + size);
        }
    }
}
