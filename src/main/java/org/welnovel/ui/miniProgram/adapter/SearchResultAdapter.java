/*
 * Binds mini-program search results into list rows: each row shows the app's logo as a round
 * image, its title with each case-insensitive occurrence of the current search key coloured, and
 * its description. Tapping a row parses the app's link, reports the open with type 3 when the
 * adapter is flagged as in an activity and type 1 otherwise, then opens the parsed mini program.
 * The search key is read when a row is bound and the flag when a row is tapped, so both should be
 * set before those moments.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.miniProgram.MiniProgramApp;
import org.welnovel.ui.miniProgram.MiniProgramInfo;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.miniProgram.MiniProgramApi;

public class SearchResultAdapter extends BaseAdapter<MiniProgramApp> {

    private static final String TAG = "SearchResultAdapter";

    /**
     * Read inside the click handler rather than at bind time, so a change applies to rows already
     * on screen.
     */
    private boolean inActivity;

    /**
     * Starts empty, so titles are shown as plain text until a key is set; a null key would fail at
     * the length check in highlightKeyword.
     */
    private String searchKey = "";

    public SearchResultAdapter() {
        super(R.layout.mini_program_search_result_item);
    }

    public void setInActivity(boolean inActivity) {
        this.inActivity = inActivity;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Pattern.quote makes characters such as "." or "+" in the key match literally. Example: key
     * "ap" on "Map App" colours ranges [1,3) and [4,6), because CASE_INSENSITIVE also matches
     * "Ap". If anything throws, the view keeps its previous text.
     */
    private void highlightKeyword(TextView textView, String keyword, String targetString) {
        if (keyword.length() > 0) {
            try {
                Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(targetString);

                SpannableString spannableString = new SpannableString(targetString);
                while (m.find()) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007ee5")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                textView.setText(spannableString);
            } catch (Exception e) {
            }
        } else {
            textView.setText(targetString);
        }
    }

    @Override
    protected void onBindView(ViewHolder holder, int position) {
        // Rows whose item is null are left exactly as the recycled view had them.
        final MiniProgramApp app = getItem(position);
        if (app != null) {
            RelativeLayout layoutItem = (RelativeLayout) holder.getView(R.id.layoutItem);
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app != null) {
                        MiniProgramInfo info = MiniProgramUtils.parseLink(app.getLink());
                        if (info != null) {
                            // 3 when opened from inside an activity, 1 otherwise; sent to
                            // reportOpen before the mini program is opened.
                            int openType = inActivity ? 3 : 1;
                            MiniProgramApi.reportOpen(info.getAppId(), openType);
                            MiniProgramUtils.openMiniProgram(info);
                        }
                    }
                }
            });
            layoutItem.setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemBG"));
            holder.getView(R.id.bottomLine).setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemLine"));
            BackupImageView ivImg = (BackupImageView) holder.getView(R.id.iv_img);
            ivImg.setRoundRadius(AndroidUtilities.dp(60.0f));
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            TextView tvMemo = (TextView) holder.getView(R.id.tv_memo);
            tvName.setTextColor(Theme.getColor("miniProgramRecentUserText"));
            ivImg.setImagePath(app.getLogo(), null, null);
            highlightKeyword(tvName, searchKey, app.getTitle());
            tvMemo.setText(app.getDesc());
        }
    }
}
