/*
 * Shows a link or game preview card: a text line, a rounded thumbnail, and a click that forwards
 * the URL to the listener. bind picks either the game or the link fields from the item's view
 * type, then downloads the thumbnail by key through MomentsProtoController and sets it when the
 * file arrives. If the key or the name is missing, a placeholder drawable is shown. Any exception
 * thrown while binding is printed and logged instead of propagating.
 */
package org.welnovel.ui.moment.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;

public class UrlViewHolder extends MomentViewHolder {
    public ConstraintLayout urlBodyLayout;
    public BackupImageView urlImageView;
    public TextView urlContentView;

    public UrlViewHolder(View itemView) {
        super(itemView, 6);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");

        viewStub.setLayoutResource(R.layout.viewstub_urlbody_list);
        View inflate = viewStub.inflate();

        ConstraintLayout urlLayout = inflate.findViewById(R.id.urlBody);
        // When the inflated layout has no urlBody view, none of the three view fields are set.
        if (urlLayout != null) {
            urlBodyLayout = urlLayout;
            urlImageView = inflate.findViewById(R.id.urlImageIv);
            // Gives the thumbnail corners a 6dp radius, converted to pixels for the current
            // density.
            urlImageView.setRoundRadius(AndroidUtilities.dp(6));
            urlContentView = inflate.findViewById(R.id.urlContentTv);
        }
    }

    @Override
    public void bind(MomentDM momentDM) {
        // Any failure below, including unset views, is caught, printed and written to FileLog, so
        // the list keeps drawing.
        try {
            // 0. 判断是不是游戏, 注意先于其他
            boolean isGame = getItemViewType() == 7;
            // 1. 显示文字内容
            urlContentView.setText(isGame ? momentDM.getGameContent() : momentDM.getUrlContent());
            // Colors come from the theme on each bind, so a theme change takes effect on the next
            // rebind.
            urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
            urlBodyLayout.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));
            // 2. 监听点击事件
            urlBodyLayout.setOnClickListener(v -> onBodyClick(isGame, momentDM, v));
            // 3. 加载缩略图
            MomentFileDM fileDM = new MomentFileDM();
            // In game mode (view type 7) the icon value serves as both key and name, with ".png"
            // added to the name, so icon "abc" gives key "abc" and name "abc.png".
            String fileName = isGame ? momentDM.getGameIcon() + ".png" : momentDM.getUrlFileName();
            fileDM.setFileName(fileName);
            String fileKey = isGame ? momentDM.getGameIcon() : momentDM.getUrlFileKey();
            fileDM.setFileKey(fileKey);
            // The download needs both key and name; if either is empty, the static empty-link
            // image is used and nothing is fetched.
            if (TextUtils.isEmpty(fileDM.getFileKey()) || TextUtils.isEmpty(fileDM.getFileName())) {
                urlImageView.setImageResource2(R.drawable.img_url_empty);
            } else {
                // loadThumbnail receives the downloaded File, download errors are printed, and the
                // third callback does nothing; isGame is passed through as the last argument.
                MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount)
                        .downloadFile(fileDM
                                , this::loadThumbnail
                                , e -> {
                                    e.printStackTrace();
                                    return null;
                                }
                                , v -> null
                                , 0
                                , isGame);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.log("UrlViewHolder " + e.toString());
        }
    }

    private void onBodyClick(boolean isGame, MomentDM dm, View v) {
        if (listener != null) {
            // The URL is the game URL or the link URL depending on mode, while the game content is
            // passed as the third argument in both modes.
            listener.onLinkClick(isGame, isGame ? dm.getGameUrl() : dm.getUrl(), dm.getGameContent());
        }
    }

    private Unit loadThumbnail(File file) {
        // Loads the local file into the rounded image view with the "100_100" filter string and
        // returns null for Unit.
        urlImageView.setImagePath(file.getPath(), "100_100", null);
        return null;
    }

}
