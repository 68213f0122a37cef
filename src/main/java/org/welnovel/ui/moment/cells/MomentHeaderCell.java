/*
 * Builds a profile header from a 320dp frame and a subtitle below it. The frame holds a background
 * image, a cover overlay, a name line and a round 76dp avatar at the bottom right; the subtitle
 * stays hidden until set. The cell's own height comes only from setContainerHeight, which
 * onMeasure forces as an exact size. offsetHeight stretches the inner frame relative to its
 * first-seen height. The background view's string tag records the cover path last applied, so
 * setCover skips repeat calls for the same path.
 */
package org.welnovel.ui.moment.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import org.appspot.apprtc.LogUtil;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;

public class MomentHeaderCell extends LinearLayout {

    private static final String                         TAG = "MomHeaderCell";
    private final BackupImageView                       backgroundView;

    private final BackupImageView                       avatarView;
    private final TextView                              nameView;
    private final TextView                              subtitleView;
    private       int                                   height;
    private       int                                   baseHeight = -1;
    FrameLayout container;

    public void onCoverUrl(String url) {

    }

    public MomentHeaderCell(Context context){
        this(context,null,null ,null);
    }


    public MomentHeaderCell(Context context, Bitmap bgBmp, Bitmap avatarBmp, String cover) {
        super(context);
        setOrientation(VERTICAL);

        container = new FrameLayout(context);
        addView(container, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 320));

        backgroundView = new BackupImageView(context);
        if (bgBmp != null) {
            setBackgroundBitmap(bgBmp);
        }
        // The 20dp bottom margin leaves a strip below the image, which the bottom-aligned avatar
        // overlaps.
        container.addView(backgroundView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 20));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.layout_momentbgcover);
        // The overlay has the same bounds as the background and is drawn above it because it is
        // added later.
        container.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 20));

        nameView = new TextView(context);
        if (!TextUtils.isEmpty(cover)) {
            nameView.setText(cover);
        }
        nameView.setTextColor(0xffffffff);
        nameView.setSingleLine();
        nameView.setMaxWidth(400);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                context.getResources().getDimension(R.dimen.px16));
        // The 101dp right margin keeps the name left of the avatar, which takes 76dp plus its 13dp
        // margin.
        container.addView(
                nameView,
                LayoutHelper.createFrame(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.RIGHT,
                        0,
                        0,
                        101,
                        30));


        avatarView = new BackupImageView(context);
        avatarView.setClipToCircle(true);
        // This is the initial corner radius; setUserAvatar replaces it with 50dp.
        avatarView.setRoundRadius(38);
        container.addView(avatarView, LayoutHelper.createFrame(76, 76, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 13, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(14);
        subtitleView.setSingleLine();
        subtitleView.setMaxWidth(AndroidUtilities.dpToPx(300));
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Theme.getColor(Theme.key_momentHeaderSubtitle));
        addView(subtitleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 10, 0, 20));
        // The subtitle is hidden until setSubtitle is called; while GONE it takes no space below
        // the frame.
        subtitleView.setVisibility(GONE);
    }

    public BackupImageView getAvatarView() {
        return avatarView;
    }

    public BackupImageView getBackgroundView() {
        return backgroundView;
    }


    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public void setBackgroundImageResource(int rid) {
        backgroundView.setImageResource2(rid);
    }

    public void loadBackgroundFile(File file) {
        String fileName = file.getName();
        // The file loads only when no tag is set or the tag equals the file's name; otherwise the
        // call is ignored. The bitmap is decoded scaled against 600 by 600 bounds.
        if(backgroundView.getStringTag() == null || fileName.equals(backgroundView.getStringTag())) {
            Bitmap bitmap = MomentMediaHelper.getInstance().decodeScaledBitmap(file, 600, 600);
            backgroundView.setImageBitmap(bitmap);
        }
    }

    public void setContainerHeight(int height) {
        // The height is stored for onMeasure, and requestLayout makes it take effect.
        this.height = height;
        requestLayout();
    }

    public void setCover(String fileNmae) {
        LogUtil.log("setCover ",fileNmae);
        String tag = backgroundView.getStringTag();
        // Empty paths and the path already tagged return early. The tag is updated before the
        // existence check, so a missing file is not retried for the same path either.
        if (!TextUtils.isEmpty(fileNmae)&&!fileNmae.equals(tag)) {
            backgroundView.setStringTag(fileNmae);
            File file = new File(fileNmae);
            if (file.exists()) {
                int[] size = MomentMediaHelper.getInstance().computeScaledSize(file, 1000, 1000);
                RequestOptions requestOptions = new RequestOptions().override(size[0], size[1]);
                backgroundView.setImagePath(file.getPath(), null, null);
            }else {
                // A missing file falls back to the bundled cover drawable.
                backgroundView.setImageResource2(R.drawable.crcle_friends_cover_bg);
            }
        }
    }

    public void setUserAvatar(TLRPC.User user, String smallKey) {
        TLRPC.FileLocation loc = UserObjectUtils.getUserPhoto(user, false);
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        // The user's photo location, the small key and a drawable built from the user are passed
        // together to setImageWithThumb.
        avatarView.setImageWithThumb(loc, smallKey, avatarDrawable);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
    }

    public void offsetHeight(int offset) {
        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The first call records the frame's starting height, and offsets apply to that base
            // instead of adding up: base 640 with offset 50 gives 690, and a later offset of 0
            // goes back to 640. No layout is requested here.
            if (baseHeight == -1) {
                baseHeight = layoutParams.height;
            }
            layoutParams.height = baseHeight + offset;
        }
    }


    public void setSubtitle(String str){
        subtitleView.setVisibility(VISIBLE);
        subtitleView.setText(str);
    }
    public void setName(CharSequence str){
        // Bold text at 16sp replaces the constructor's text style for every name set this way.
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(16);
        nameView.setText(str);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the value from setContainerHeight, which is 0 until that method
        // is first called; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
