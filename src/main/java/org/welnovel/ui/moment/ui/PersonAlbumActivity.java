/*
 * Shows one user's album. It is a list with a cover header, a camera entry row, one row per moment
 * and a footer, under an action bar that lies over the cover and turns opaque once the list
 * scrolls past 200 dp. createView builds the list and calls loadHeader, which queries the cover
 * and loads the first page; later pages come from loadMore or loadMoreWith when the footer row
 * scrolls into view. Updates arrive as NotificationCenter events, registered in onFragmentCreate
 * and removed in onFragmentDestroy. The moments list is shared by this page, AlbumAdapter and
 * AlbumMediaCallback, and adapter rows are offset from it by 2.
 */
package org.welnovel.ui.moment.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ToastUtils2;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.NullProvider;
import org.welnovel.ui.ViewHolderFactory;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.cells.MomentAlbumCell;
import org.welnovel.ui.moment.cells.MomentCameraEntryView;
import org.welnovel.ui.moment.cells.MomentContentCell;
import org.welnovel.ui.moment.cells.MomentFeedCell;
import org.welnovel.ui.moment.cells.MomentHeaderCell;
import org.welnovel.ui.moment.componets.MomentFooterView;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.CoordinateDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.view.LinkTextView;
import org.welnovel.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;

public class PersonAlbumActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = "PersonAlbumActivity";
    /**
     * Set by the TLRPC.User constructor or looked up from the uid argument in onFragmentCreate; it
     * stays null when neither supplies a user.
     */
    private TLRPC.User user;
    /**
     * Taken from the uid argument, then overwritten by user.id whenever a user is known.
     */
    private int userId;
    private TextView messageView;
    /**
     * Moments in display order; moment i is drawn at adapter row i + 2. AlbumAdapter,
     * AlbumMediaCallback and the notification handlers all read and change this list in place.
     */
    ArrayList<MomentDM> moments = new ArrayList<>();
    RecyclerListView recyclerView;
    AlbumAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * True while a loadMore or loadMoreWith request is in flight; onScrolled checks it so that
     * reaching the footer starts only one request at a time.
     */
    private boolean isLoadingMore;
    /**
     * Cleared once a momentsLoadMore page arrives empty, which stops scroll-triggered loading.
     */
    private boolean hasMore = true;
    /**
     * Absolute path of the cover file returned by queryCover; the same path is posted with
     * momentCoverLoaded.
     */
    private String coverPath;
    private MomentHeaderCell headerView;
    /**
     * Base height of the header container; updateHeaderOffset adds the current pull offset to it.
     */
    private int coverHeight = AndroidUtilities.dp(380);
    /**
     * Window soft input mode captured on the first onResume and restored in onFragmentDestroy; it
     * stays 0 if the page never resumed.
     */
    private int savedSoftInputMode;
    /**
     * Makes later resumes keep the first captured mode instead of overwriting it.
     */
    private boolean softInputModeSaved;
    /**
     * isHeaderTransparent and isHeaderOpaque record which action bar style is applied, so
     * onScrolled restyles the bar only when the scroll offset crosses the threshold, not on every
     * frame.
     */
    private boolean isHeaderTransparent;
    private boolean isHeaderOpaque;
    /**
     * Set by momentPrivacyMode. With value 2, updatePermissionFooter leaves the empty-album text
     * blank for visibleRange 1.
     */
    private int privacyMode;

    /**
     * Plain centered loadMore label used for the FOOTER_EMPTY row type.
     */
    private View createLoadMoreView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xffcccccc);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(17);
        textView.setText(LocaleController.getString("loadMore", org.welnovel.messenger.web.R.string.loadMore));
        return textView;
    }

    /**
     * The Bundle form: onFragmentCreate reads uid from these arguments.
     */
    public PersonAlbumActivity(Bundle args) {
        super(args);
    }

    /**
     * The User form passes no arguments, so userId comes from user.id in onFragmentCreate.
     */
    public PersonAlbumActivity(TLRPC.User user) {
        this.user = user;
    }

    /**
     * Row layout: 0 is the header, 1 the camera entry, then one FEED_TEXT row per moment, and the
     * footer last. It reads the page's moments list directly, so any change to that list must be
     * followed by a notify call.
     */
    class AlbumAdapter extends RecyclerView.Adapter {

        /**
         * Payloads for notifyItemChanged(0, ...). COVER hands coverUrl to setCover as it is.
         * COVER_FILE treats coverUrl as a local file path and decodes it with the 800 by 800
         * arguments.
         */
        static final String COVER_PAYLOAD = "cover";
        static final String COVER_FILE_PAYLOAD = "coverfile";
        /**
         * A copy of the page's userId taken when the adapter is created. The CAMERA row,
         * refreshFooter and buildDateSpan use this copy, while the header and camera binding
         * compare the page's own field.
         */
        private int userId;
        Context context;
        private String coverUrl;
        /**
         * setFooterState does nothing unless this is true and a footer view exists.
         */
        private boolean footerEnabled = true;

        /**
         * The footer row most recently created in onCreateViewHolder. It is null until that row
         * exists, and footer updates made before then are dropped.
         */
        private View footerView;
        private boolean isLoading = true;
        private boolean isFirstPage = true;
        /**
         * Read and written by AlbumMediaCallback to gate loading from the viewer: cleared while a
         * request runs, then set from whether the returned page was non-empty.
         */
        boolean hasMoreData = true;

        AlbumAdapter(Context context, int userId) {
            this.context = context;
            this.userId = userId;
        }

        /**
         * Gives AlbumMediaCallback access to the page's fields and fragment methods.
         */
        PersonAlbumActivity getActivity() {
            return PersonAlbumActivity.this;
        }

        /**
         * Flattens moments into one item per file, skipping audio moments and moments without
         * files. mediaIndex is the file's position within its moment and totalCount is that
         * moment's file count; a moment with three images yields mediaIndex 0, 1, 2, each with
         * totalCount 3. Items follow moment order, so one index selects both an item and its file.
         */
        final List<MediaItem> buildMediaItems() {
            final List<MediaItem> mediaItems = new ArrayList<>();
            for (int i = 0; i < moments.size(); i++) {
                final MomentDM momentDM = moments.get(i);
                if (momentDM.isAudioMoment()) {
                    continue;
                }
                List<MomentFileDM> files = momentDM.getFiles();
                if (files.size() > 0) {
                    for (int j = 0; j < files.size(); j++) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.mediaIndex = j;
                        mediaItem.itemType = files.get(j).getType();
                        mediaItem.totalCount = files.size();
                        mediaItem.momentFile = files.get(j);
                        mediaItem.momentDM = momentDM;
                        mediaItems.add(mediaItem);
                    }
                }
            }
            return mediaItems;
        }

        /**
         * Builds the footer row with two states that setFooterState switches between. One is the
         * centered loadMore text, 50 high. The other is a permission container, hidden at first,
         * holding a LinkTextView above a divider line. The ids set here are how setFooterState
         * finds these views again.
         */
        private View createFooterView(Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView momentFooterText = new TextView(context);
            momentFooterText.setId(org.welnovel.messenger.web.R.id.momentfootertext);
            momentFooterText.setText(LocaleController.getString("loadMore", org.welnovel.messenger.web.R.string.loadMore));
            momentFooterText.setTextColor(0xffcccccc);
            momentFooterText.setGravity(Gravity.CENTER);
            linearLayout.addView(momentFooterText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

            LinearLayout permissionContainer = new LinearLayout(context);
            permissionContainer.setOrientation(LinearLayout.VERTICAL);
            permissionContainer.setId(org.welnovel.messenger.web.R.id.albumpermissioncontainer);

            LinkTextView permissionText = new LinkTextView(context);
            permissionText.setTextColor(0xffcccccc);
            permissionText.setId(org.welnovel.messenger.web.R.id.albumpermissiontext);
            permissionContainer.addView(permissionText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 60, 20, 60, 0));

            View viewBottom = new View(context);
            viewBottom.setBackgroundColor(Theme.getColor("divider"));
            permissionContainer.addView(viewBottom, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 50, 20, 50, 20));
            linearLayout.addView(permissionContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            permissionContainer.setVisibility(View.GONE);

            return linearLayout;
        }

        /**
         * Creates a new footer view for each time the viewer is opened.
         */
        final MomentFooterView createBottomLayout() {
            return new MomentFooterView(context);
        }

        @NonNull
        private Bundle buildMomentBundle(int position) {
            final MomentDM momentDM = moments.get(position - 2);
            Bundle bundle = new Bundle();
            bundle.putLong("mid", momentDM.getMid());
            bundle.putInt("uid", (int) momentDM.getUid());
            return bundle;
        }

        final void openMoment(int position) {
            final Bundle args = buildMomentBundle(position);
            presentFragment(new MomentDetailActivity(args));
        }

        /**
         * Shows a dialog with one tappable line, wired only for the own album. Tapping it opens
         * ChangeCoverFragment and dismisses the dialog.
         */
        private void showChangeCoverDialog(View headView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            TextView textView = new TextView(getParentActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText(LocaleController.getString("ChangeCover", org.welnovel.messenger.web.R.string.ChangeCover));
            textView.setTextColor(Color.BLACK);
            textView.setMinHeight(AndroidUtilities.dpValue(50));
            builder.setView(textView);
            AlertDialog ad = builder.create();
            ad.show();
            textView.setOnClickListener(l -> {
                presentFragment(new ChangeCoverFragment());
                ad.dismiss();
            });
        }

        /**
         * Link moments open the ordinary detail page; mid is stored through putSerializable as a
         * boxed Long.
         */
        private void openUrlMoment(MomentDM dm, View view) {
            Bundle args = new Bundle();
            args.putSerializable("mid",dm.getMid());
            args.putInt("uid", (int) dm.getUid());
            presentFragment(new MomentDetailActivity(args));
        }

        /**
         * Game moments open the same detail page in the same way as link moments.
         */
        private void openGameMoment(MomentDM dm, View view) {
            Bundle args = new Bundle();
            args.putSerializable("mid",dm.getMid());
            args.putInt("uid", (int) dm.getUid());
            presentFragment(new MomentDetailActivity(args));
        }

        /**
         * Picks the footer for another user's album once privacy settings arrive. With more pages
         * it shows loadMore. For a non-mutual contact it shows the text for strangerView 10 or 11,
         * or empty text for any other value, in the permission container. For a mutual contact it
         * first checks the invisible list, then the visibleRange.
         */
        private void updatePermissionFooter(boolean isHaveMore, TLRPC.User user, SettingDM setting) {
            if (isHaveMore) {
                setFooterState(false, LocaleController.getString("loadMore", org.welnovel.messenger.web.R.string.loadMore));
            } else {
                if (!user.mutual_contact) {
                    String permissionFooterText = "";
                    switch (setting.getStrangerView()) {
                        case 10:
                            permissionFooterText = LocaleController.getString("albumPermissionSeven", org.welnovel.messenger.web.R.string.albumPermissionSeven);
                            break;
                        case 11:
                            permissionFooterText = LocaleController.getString("albumPermissionFifteen", org.welnovel.messenger.web.R.string.albumPermissionFifteen);
                            break;
                    }
                    setFooterState(true, permissionFooterText);
                } else {
                    boolean isBlack = false;
                    // invisible is a comma-separated list of user ids, and a single id without a
                    // comma becomes a one-element array. Example: "12,34" with client id 34
                    // matches, so the permission container shows with its text hidden.
                    if (!TextUtils.isEmpty(setting.getInvisible())) {
                        String mimvisibles = setting.getInvisible();
                        String[] invisibles = new String[0];
                        if (mimvisibles.contains(",")) {
                            invisibles = setting.getInvisible().split(",");
                        } else {
                            invisibles = new String[]{mimvisibles};
                        }
                        ArrayList<String> listBlack = new ArrayList<>(Arrays.asList(invisibles));
                        if (listBlack.contains("" + getUserConfig().getClientUserId())) {
                            setFooterState(true, "");
                            isBlack = true;
                        }
                    }
                    if (!isBlack) {
                        String permissionFooterText = "";
                        switch (setting.getVisibleRange()) {
                            case 1:
                                if (moments.size() > 0) {
                                    permissionFooterText = LocaleController.getString("noMoreData", org.welnovel.messenger.web.R.string.noMoreData);
                                } else {
                                    if (privacyMode == 2) {
                                        break;
                                    }
                                    permissionFooterText = LocaleController.getString("personalbumemptytext", org.welnovel.messenger.web.R.string.personalbumemptytext);
                                }
                                break;
                            case 2:
                                permissionFooterText = LocaleController.getString("albumPermissionHalfayear", org.welnovel.messenger.web.R.string.albumPermissionHalfayear);
                                break;
                            case 3:
                                permissionFooterText = LocaleController.getString("albumPermissionMonth", org.welnovel.messenger.web.R.string.albumPermissionMonth);
                                break;
                        }
                        // The permission container shows for any range other than 1, or for range
                        // 1 with an empty album; range 1 with moments shows noMoreData as plain
                        // text. Example: range 1, zero moments and privacyMode 2 leave the text
                        // empty, so the container shows with its text hidden.
                        setFooterState(setting.getVisibleRange() != 1 || moments.size() == 0, permissionFooterText);
                    }
                }
            }
        }

        /**
         * A failed settings load shows noMoreData as plain footer text.
         */
        private void onPermissionError(Throwable e) {
            setFooterState(false, LocaleController.getString("noMoreData", org.welnovel.messenger.web.R.string.noMoreData));
        }

        /**
         * true shows the permission container, and hides its text when str is empty; false shows
         * str in the plain footer text. Each branch hides the other view, so only one of the two
         * is visible.
         */
        private void setFooterState(boolean isHavePermission, String str) {
            if (footerEnabled && footerView != null) {
                final LinearLayout momentpermissionContainer = footerView.findViewById(org.welnovel.messenger.web.R.id.albumpermissioncontainer);
                final TextView momentfootertext = footerView.findViewById(org.welnovel.messenger.web.R.id.momentfootertext);
                if (isHavePermission) {
                    momentpermissionContainer.setVisibility(View.VISIBLE);
                    momentfootertext.setVisibility(View.GONE);
                    final TextView permissionText = momentpermissionContainer.findViewById(org.welnovel.messenger.web.R.id.albumpermissiontext);
                    if (TextUtils.isEmpty(str)) {
                        permissionText.setVisibility(View.GONE);
                    } else {
                        permissionText.setVisibility(View.VISIBLE);
                        permissionText.setText(str);
                    }
                } else {
                    momentpermissionContainer.setVisibility(View.GONE);
                    momentfootertext.setVisibility(View.VISIBLE);
                    momentfootertext.setText(str);
                }
            }
        }

        public void setFirstPage(boolean firstPage) {
            isFirstPage = firstPage;
        }

        /**
         * true shows loadMore. Otherwise, for the own album or an unknown user, an empty album
         * shows momentemptytext in the permission container, while a non-empty one shows an empty
         * plain footer. For other users the privacy settings are loaded first and
         * updatePermissionFooter decides.
         */
        void refreshFooter(boolean isHaveMore) {
            if (!isHaveMore) {
                final TLRPC.User user = getMessagesController().getUser(userId);
                if (userId == getUserConfig().getClientUserId() || user == null) {
                    final String footerText = moments.size() > 0 ? "" : LocaleController.getString("momentemptytext", org.welnovel.messenger.web.R.string.momentemptytext);
                    setFooterState(moments.size() == 0, footerText);
                } else {
                    getMomentsController().loadPrivacySettings(userId, new EmptySettingListener(), setting -> {
                        // isHaveMore is false on this path, so updatePermissionFooter takes its
                        // no-more branch.
                        updatePermissionFooter(isHaveMore, user, setting);
                    }, this::onPermissionError);
                }
            } else {
                setFooterState(false, LocaleController.getString("loadMore", org.welnovel.messenger.web.R.string.loadMore));
            }
        }

        /**
         * Only stores the value; the header uses it after a full bind or a notifyItemChanged with
         * a cover payload.
         */
        void setCoverUrl(String headUrl) {
            coverUrl = headUrl;
        }

        /**
         * One file of one moment, as built by buildMediaItems; itemType copies the file's type.
         */
        class MediaItem implements Serializable {
            int mediaIndex;
            int totalCount;
            int itemType;
            MomentFileDM momentFile;
            MomentDM momentDM;
        }

        /**
         * The adapter's own row types are negative, so they cannot clash with the page's HEADER to
         * FEED values, which run from 0 to 4.
         */
        private static final int FOOTER_EMPTY = -3;

        private static final int FOOTER_IN_CONTENT = -2;

        private static final int EMPTY = -1;


        public void setLoading(boolean loading) {
            isLoading = loading;
        }

        /**
         * Example: 4 moments give 7 rows, with the header at 0, the camera at 1, moments at rows 2
         * to 5 and the footer at 6.
         */
        @Override
        public int getItemCount() {
            // header, camera entry and footer around the moments
            return moments.size() + 2 + 1;
        }

        /**
         * Every row between the camera entry and the footer is FEED_TEXT; the content layout is
         * chosen in onBindViewHolder. With no moments, row 2 is the footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return HEADER;
            if (position == 1) return CAMERA;
            if (position == getItemCount() - 1) return FOOTER_IN_CONTENT;
            return FEED_TEXT;
        }

        /**
         * Partial rebind of the header. An empty payload list falls through to the full bind;
         * otherwise only the first payload is used, cast to String.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String payload = (String) payloads.get(0);
                switch (payload) {
                    case COVER_PAYLOAD:
                        ((MomentHeaderCell) holder.itemView).setCover(coverUrl);
                        break;
                    case COVER_FILE_PAYLOAD:
                        ((MomentHeaderCell) holder.itemView).setBackgroundBitmap(MomentMediaHelper.getInstance().decodeScaledBitmap(new File(coverUrl), 800, 800));
                        break;
                }

            }
        }

        /**
         * Each new footer row is kept in footerView so setFooterState can update it. The camera
         * row is an entry view only on the own album and an EmptyCell otherwise. Any other type
         * returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case FOOTER_IN_CONTENT: {
                    View view = createFooterView(context);
                    footerView = view;
                    return ViewHolderFactory.create(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, view, view);
                }
                case FOOTER_EMPTY: {
                    View view = createLoadMoreView(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dpValue(100)));
                    return new RecyclerListView.ListHolder(view);
                }
                case EMPTY: {
                    View view = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.layout_moment_empty, parent, false);
                    return new RecyclerListView.ListHolder(view);
                }
                case HEADER: {
                    View view = new MomentHeaderCell(context, null,null,null);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(350)));
                    return new RecyclerListView.ListHolder(view);
                }
                case FEED_TEXT: {
                    View view = new MomentFeedCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    return new RecyclerListView.ListHolder(view);
                }
                case MY_CONTENT: {
                    View view = new MomentAlbumCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    return new RecyclerListView.ListHolder(view);
                }
                case CAMERA: {
                    View view;
                    if (userId == getUserConfig().getClientUserId()) {
                        view = new MomentCameraEntryView(context);
                    } else {
                        view = new EmptyCell(context);
                    }
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    return new RecyclerListView.ListHolder(view);
                }
                case FEED: {
                    View view = new MomentContentCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    return new RecyclerListView.ListHolder(view);
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == HEADER) {
                final MomentHeaderCell header = (MomentHeaderCell) holder.itemView;
                // Kept so that the userInfoDidLoad handler can set the subtitle once the full user
                // arrives.
                headerView = header;
                header.setUserAvatar(user, "50_50");
                header.setName(MomentMediaHelper.getInstance().getUserDisplayName(user));
                header.setContainerHeight(AndroidUtilities.dpValue(380));
                header.setCover(coverUrl);
                // The result arrives as userInfoDidLoad, which didReceivedNotification uses to set
                // the header subtitle.
                getMessagesController().loadFullUser(user, ConnectionsManager.generateClassGuid(), true, null);
                if (PersonAlbumActivity.this.userId == getUserConfig().getClientUserId()) {
                    header.getBackgroundView().setOnClickListener(this::showChangeCoverDialog);
                }
            } else if (holder.getItemViewType() == FEED_TEXT) {
                final MomentFeedCell feedCell = (MomentFeedCell) holder.itemView;
                final MomentDM momentDM = moments.get(position - 2);
                // First moment row: on the own album, a post for which isToday holds shows no
                // date. In every other case the date shows, and the year label stays hidden.
                if (position == 2) {
                    if (PersonAlbumActivity.this.userId == getUserConfig().getClientUserId() && MomentMediaHelper.getInstance().isToday(momentDM.getPostTime())) {
                        feedCell.setDateVisible(false);
                        feedCell.setYearVisible(false);
                    } else {
                        feedCell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(momentDM.getPostTime(), userId));
                        feedCell.setDateVisible(true);
                        feedCell.setYearVisible(false);
                    }
                } else {
                    // Later rows compare with the moment above. The same year with the other two
                    // parts equal hides the date; the same year with either part different shows
                    // it. A different year shows a year title as well as the date.
                    final MomentDM previous = moments.get(position - 3);
                    int[] previousDate = MomentMediaHelper.getInstance().splitDate(previous.getPostTime());
                    int[] date = MomentMediaHelper.getInstance().splitDate(momentDM.getPostTime());
                    // index 2 holds the year; a new year gets its own label
                    if (date[2] == previousDate[2]) {
                        feedCell.setYearVisible(false);
                        if (date[1] == previousDate[1] && date[0] == previousDate[0]) {
                            feedCell.setDateVisible(false);
                        } else {
                            feedCell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(momentDM.getPostTime(), userId));
                            feedCell.setDateVisible(true);
                        }
                    } else {
                        feedCell.setYearVisible(true);
                        feedCell.setTitleText(new SpannableStringBuilder(date[2] + LocaleController.getString("year", org.welnovel.messenger.web.R.string.year)));
                        feedCell.setDateText(MomentMediaHelper.getInstance().buildDateSpan(momentDM.getPostTime(), userId));
                        feedCell.setDateVisible(true);
                    }
                }
                CoordinateDM coordinate = momentDM.getCoordinate();
                // Uses the place name when present, else the address.
                feedCell.setLocation(!TextUtils.isEmpty(coordinate.getName()) ? coordinate.getName() : coordinate.getAddress());
                if (momentDM.isAudioMoment()) {
                    feedCell.collapseSummary();
                } else {
                    feedCell.expandSummary();
                }
                // Flags 4 and 8 use layout 5 through bindContent. Other moments with files use
                // layout 1. Moments without files use layout 4 for textTp 6, which binds url
                // fields, or 7, which binds game fields, and layout 0 otherwise.
                if (momentDM.getFlags() != 4 && momentDM.getFlags() != 8) {
                    if (momentDM.getFiles().size() > 0) {
                        feedCell.setViewType(1);
                        feedCell.setSummaryText(momentDM.getText(), 1);
                        int size = moments.get(position - 2).getFiles().size();
                        // The tag joins the keys of at most the first four files, so six files use
                        // the keys of files 0 to 3. bindFiles runs only when this key differs from
                        // the cell's tag, so rebinding the same moment skips it.
                        int count = size <= 4 ? size : 4;
                        String mediaKey = joinThumbnailKeys(momentDM.getFiles(), count);
                        if (feedCell.getTag() == null || !feedCell.getTag().equals(mediaKey)) {
                            feedCell.setRecordTag(mediaKey);
                            feedCell.bindFiles(momentDM.getFiles());
                        }
                    } else {
                        if (momentDM.getTextTp() == 6) {
                            feedCell.setViewType(4);
                            feedCell.bindUrlWithFile(momentDM.getUrl(), momentDM.getUrlContent(), momentDM.getUrlFileKey(), momentDM.getUrlFileName(),
                                    view -> openUrlMoment(momentDM, view));
                        } else if (momentDM.getTextTp() == 7) {
                            feedCell.setViewType(4);
                            feedCell.bindUrl(momentDM.getGameUrl(), momentDM.getGameContent(), momentDM.getGameIcon(), view -> openGameMoment(momentDM, view));
                        } else {
                            feedCell.setViewType(0);
                        }
                        feedCell.setContentText(momentDM.getText(), momentDM);
                    }
                } else {
                    feedCell.setViewType(5);
                    feedCell.bindContent(momentDM);
                }
                // A new callback on each bind, so a recycled cell reports the row it now shows.
                feedCell.setDelegate(new AlbumMediaCallback(this, position));
            } else if (holder.getItemViewType() == CAMERA) {
                // Only the own album gets a camera click delegate; on other albums the row is an
                // EmptyCell set to zero height.
                if (PersonAlbumActivity.this.userId == getUserConfig().getClientUserId()) {
                    ((MomentCameraEntryView) holder.itemView).setClickDelegate(new MomentCameraEntryView.CameraClickListener() {

                        @Override
                        public void onCameraClick() {
                            Bundle args = new Bundle();
                            args.putInt("from", 1);
                            // The composer is opened with from set to 1, as it is when a capture
                            // opens it in didReceivedNotification. A finished upload calls
                            // loadHeader, which reloads the cover and the first page.
                            MomentsSendActivity activity = new MomentsSendActivity(args);
                            activity.setUploadListener(new MomentsSendActivity.UploadFinishedListener() {
                                @Override
                                public void onFinished() {
                                    loadHeader();
                                }
                            });
                            presentFragment(activity);
                        }
                    });
                } else {
                    ((EmptyCell) holder.itemView).setHeight(AndroidUtilities.dpValue(0));
                }
            }
        }
    }

    /**
     * Concatenates, with no separator, the thumbnail key of each of the first count files, falling
     * back to the file key when the thumbnail key is empty. count must not exceed the list size.
     */
    private String joinThumbnailKeys(List<MomentFileDM> iamges, int count) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String file_key = iamges.get(i).getThumbnailFileKey();
            if (TextUtils.isEmpty(file_key)) {
                file_key = iamges.get(i).getFileKey();
            }
            sb.append(file_key);
        }
        return sb.toString();
    }

    /**
     * While the header row is the first visible row, returns how far its top lies above the list
     * top. Otherwise returns 300 dp, which is past the 200 dp threshold used for the action bar.
     * Example: a header top at -150 dp gives 150 dp, so the bar stays transparent.
     */
    private int getScrollOffset() {
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            return -layoutManager.findViewByPosition(0).getTop();
        } else {
            return AndroidUtilities.dpValue(300);
        }
    }

    /**
     * Row view types shared with AlbumAdapter; getItemViewType only ever returns HEADER, CAMERA,
     * FEED_TEXT or the footer type.
     */
    static final int HEADER = 0;
    static final int FEED_TEXT = 1;
    static final int MY_CONTENT = 2;
    static final int CAMERA = 3;
    static final int FEED = 4;

    /**
     * Returns the ceiling of the size divided by 10, with a minimum of 1. Examples: 0 gives 1, 10
     * gives 1, 11 gives 2 and 25 gives 3.
     */
    private int getPageCount(int moments_ize) {
        int pageCount;
        if (moments_ize % 10 == 0) {
            pageCount = (moments_ize / 10);
        } else {
            pageCount = (int) (moments_ize / 10 + 1);
        }
        if (pageCount == 0) {
            pageCount = 1;
        }
        return pageCount;
    }

    /**
     * Stretches the header by the pull offset from the swipe layout: offsetHeight receives the
     * offset, and the container height becomes coverHeight plus the offset. When child 0 is not a
     * MomentHeaderCell, the cast throws and the exception is caught with no effect.
     */
    private void updateHeaderOffset(int i) {
        try {
            MomentHeaderCell view = ((MomentHeaderCell) recyclerView.getChildAt(0));
            view.offsetHeight(i);
            view.setContainerHeight(coverHeight + i);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the cover query, then starts the first-page load at once without waiting for it. The
     * cover result reaches the adapter through momentCoverLoaded, carrying either the file path
     * or, on error, "err" posted from the UI thread.
     */
    private void loadHeader() {
        getMomentsController().queryCover(userId, file -> {
            if (BuildInfo.DEBUG_MODE) {
                FileLog.d("invoke queryCover " + file.getName());
            }
            coverPath = file.getAbsolutePath();
            // Handled in didReceivedNotification, which stores the path as coverUrl and rebinds
            // the header with COVER_PAYLOAD.
            getNotificationCenter().postNotificationName(NotificationCenter.momentCoverLoaded, coverPath);
            return null;
        }, e -> {
            AndroidUtilities.runOnUIThread(this::onCoverError);
            return null;
        });

        loadMoments();
    }

    private void onCoverError() {
        getNotificationCenter().postNotificationName(NotificationCenter.momentCoverLoaded, "err");
    }

    /**
     * Requests the first page, with last id 0 and page 1, and replaces the whole list with the
     * result. It then puts the footer in its no-more state and redraws. A failure shows a toast on
     * the UI thread.
     */
    private void loadMoments() {
        getMomentsController().loadUserMoments(userId, true, true, 0, 1, new Function1<List<MomentDM>, Unit>() {
            @Override
            public Unit invoke(List<MomentDM> momentDMS) {
                moments.clear();
                moments.addAll(momentDMS);
                if (adapter != null) {
                    adapter.refreshFooter(false);
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        }, e -> {
            if (BuildInfo.DEBUG_MODE) {
                FileLog.d("loadUserMoments failed " + e.getMessage());
                e.printStackTrace();
            }
            AndroidUtilities.runOnUIThread(PersonAlbumActivity::showLoadMoreFailed);
            return null;
        });
    }

    private static void showLoadMoreFailed() {
        ToastUtils2.showToast("loadMoreFailed", org.welnovel.messenger.web.R.string.loadMoreFailed, ApplicationLoader.appContext, 0);
    }

    /**
     * Posts momentHeaderTransparent true when the list is within 200 dp of the top.
     */
    private void onPauseFragment() {
        if (getScrollOffset() <= AndroidUtilities.dpValue(200))
            getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, true);
    }

    /**
     * Switches the footer to loadMore text, then requests the page after the last moment. The
     * result goes out as momentsLoadMore, whose handler appends it; a failure only clears
     * isLoadingMore. Example: 20 moments give getPageCount(19) = 2 and the mid of moments[19]; an
     * empty list gives page 1 and last id 0.
     */
    public void loadMore() {
        isLoadingMore = true;
        if (adapter != null) {
            adapter.refreshFooter(true);
        }
        long lastId = 0;
        int pageIndex = getPageCount(moments.size() > 0 ? moments.size() - 1 : 0);
        if (moments.size() > 0) {
            lastId = moments.get(moments.size() - 1).getMid();
        }
        getMomentsController().loadUserMoments(userId, false, true, lastId, pageIndex, list -> {
            if (BuildInfo.DEBUG_MODE) {
                FileLog.d("loadUserMoments more" + list.size());
            }
            isLoadingMore = false;
            getNotificationCenter().postNotificationName(NotificationCenter.momentsLoadMore, list);
            return null;
        }, e -> {
            isLoadingMore = false;
            return null;
        });
    }

    /**
     * Sends the same request as loadMore. On success it calls onLoadedListener with the page
     * before posting momentsLoadMore; an exception thrown by the listener is printed and does not
     * stop the post. On failure the listener is not called.
     */
    public void loadMoreWith(Consumer<List<MomentDM>> onLoadedListener) {
        isLoadingMore = true;
        if (adapter != null) {
            adapter.refreshFooter(true);
        }
        long lastId = 0;
        int pageIndex = getPageCount(moments.size() > 0 ? moments.size() - 1 : 0);
        if (moments.size() > 0) {
            lastId = moments.get(moments.size() - 1).getMid();
        }
        getMomentsController().loadUserMoments(userId, false, true, lastId, pageIndex, list -> {
            if (BuildInfo.DEBUG_MODE) {
                FileLog.d("loadUserMoments more" + list.size());
            }
            isLoadingMore = false;
            try {
                onLoadedListener.accept(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getNotificationCenter().postNotificationName(NotificationCenter.momentsLoadMore, list);
            return null;
        }, e -> {
            isLoadingMore = false;
            return null;
        });
    }

    @Override
    public boolean onFragmentCreate() {
        // Resolves userId from the uid argument first, then from user.id when a user is known, so
        // a passed user wins over the argument.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("uid", 0);
            if (user == null) {
                user = getMessagesController().getUser(userId);
            }
        }
        if (user != null) {
            userId = user.id;
        }

        // Registers every event this page handles; onFragmentDestroy removes the same fifteen.
        getNotificationCenter().addObserver(this, NotificationCenter.momentsLoadMore);
        getNotificationCenter().addObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.momentUpvoted);
        getNotificationCenter().addObserver(this, NotificationCenter.momentUpvoteCanceled);
        getNotificationCenter().addObserver(this, NotificationCenter.momentCommentUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.momentCommentDeleted);
        getNotificationCenter().addObserver(this, NotificationCenter.coverImageSelected);
        getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.momentCoverLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.momentScrollToItem);
        getNotificationCenter().addObserver(this, NotificationCenter.momentPauseMedia);
        getNotificationCenter().addObserver(this, NotificationCenter.momentPrivacyMode);
        getNotificationCenter().addObserver(this, NotificationCenter.momentsReload);
        getNotificationCenter().addObserver(this, NotificationCenter.momentPhotoTaken);
        getNotificationCenter().addObserver(this, NotificationCenter.momentVideoRecorded);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Restores the mode captured on the first resume.
        getParentActivity().getWindow().setSoftInputMode(savedSoftInputMode);
        getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsLoadMore);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentUpvoted);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentUpvoteCanceled);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentCommentUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentCommentDeleted);
        getNotificationCenter().removeObserver(this, NotificationCenter.coverImageSelected);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentCoverLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentScrollToItem);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentPauseMedia);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentPrivacyMode);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentsReload);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentPhotoTaken);
        getNotificationCenter().removeObserver(this, NotificationCenter.momentVideoRecorded);
        getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posts false first; onPauseFragment then posts true when the list is near the top, so the
        // last value sent matches the header's state.
        getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, false);
        onPauseFragment();
    }

    @Override
    public View createView(Context context) {
        // Builds a FrameLayout that holds the inflated list layout with the action bar drawn above
        // it. It then attaches the adapter and the scroll listener, and calls loadHeader last.
        setPageName(context, "album");
        actionBar.setOccupyStatusBar(false);
        actionBar.setAllowOverlayTitle(false);
        if (userId == getUserConfig().getClientUserId()) {
            actionBar.setTitleColor(Theme.getColor(Theme.TITLE_COLOR));
        }
        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.TITLE_COLOR), false);
        actionBar.setItemsColor(Theme.getColor(Theme.TITLE_COLOR), false);
        actionBar.setTitle(LocaleController.getString("album", org.welnovel.messenger.web.R.string.Album));
        // The own album gets a Message item with id 2 in the action bar menu.
        if (userId == getUserConfig().getClientUserId()) {
            final ActionBarMenu menu = actionBar.getMenu();
            messageView = new TextView(context);
            messageView.setText(LocaleController.getString("Message", org.welnovel.messenger.web.R.string.Message));
            messageView.setTextSize(16);
            messageView.setTextColor(Theme.getColor(Theme.TITLE_COLOR));
            messageView.setGravity(Gravity.CENTER_VERTICAL);
            menu.addItem(2, messageView);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 finishes the page. Ids 1 and 2 both open MomentMessageFragment, and id 2
                // passes type 1.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new MomentMessageFragment(null));
                } else if (id == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    presentFragment(new MomentMessageFragment(bundle));
                }
            }
        });
        // Starts fully transparent over the cover; onScrolled sets the alpha to 255 past 200 dp.
        actionBar.getBackground().setAlpha(0);

        fragmentView = new FrameLayout(context);

        View contentView = LayoutInflater.from(context).inflate(org.welnovel.messenger.web.R.layout.layout_album, null);

        ((FrameLayout) fragmentView).addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The bar lies over the cover in this page's own view, not above it.
        actionBar.setAddToContainer(false);
        ((FrameLayout) fragmentView).addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(org.welnovel.messenger.web.R.id.swipeToLoadLayout);
        // Pull-to-refresh is off; the layout only reports its pull offset, which
        // updateHeaderOffset uses to stretch the header.
        swipeRefreshLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerListView) contentView.findViewById(org.welnovel.messenger.web.R.id.swipe_target);
        swipeRefreshLayout.setOnScrollOffsetListener(offset -> {
            updateHeaderOffset(offset);
        });
        recyclerView.setVerticalScrollBarEnabled(false);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getColorForId(5));
        // The adapter copies userId when it is created, so it has to be built after
        // onFragmentCreate has resolved that id.
        adapter = new AlbumAdapter(context, userId);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Past 200 dp the bar is restyled opaque once per crossing, while
                // momentHeaderTransparent false is posted on every scroll event in that range.
                // Between 0 and 200 dp, 0 excluded, the transparent style is applied and posted
                // once per crossing. At offset 0 neither branch runs and the style stays as it
                // was.
                if (getScrollOffset() > AndroidUtilities.dpValue(200)) {
                    if (!isHeaderOpaque) {
                        isHeaderOpaque = true;
                        isHeaderTransparent = false;
                        if (BuildInfo.DEBUG_MODE) {
                            FileLog.d("scrow >300" + getScrollOffset());
                        }
                        actionBar.getBackground().setAlpha(255);
                        actionBar.setItemsBackgroundColor(Theme.getColor("location_momentLocationCancle"), false);
                        actionBar.setBackButtonDrawable(Theme.getTintedDrawable(recyclerView.getContext(), org.welnovel.messenger.web.R.drawable.ic_ab_back, Theme.getColor("location_momentLocationCancle")));
                        actionBar.setTitleColor(Theme.getColor("location_momentLocationCancle"));
                        actionBar.setItemsColor(Theme.getColor("moment_blackTextColor"), false);
                        if (messageView != null) {
                            messageView.setTextColor(Theme.getColor("location_momentLocationCancle"));
                        }
                    }
                    getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, false);
                } else if (getScrollOffset() <= AndroidUtilities.dpValue(200) && getScrollOffset() > 0) {
                    if (!isHeaderTransparent) {
                        isHeaderTransparent = true;
                        isHeaderOpaque = false;
                        actionBar.getBackground().setAlpha(0);
                        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.TITLE_COLOR_ALT), false);
                        actionBar.setBackButtonImage(org.welnovel.messenger.web.R.drawable.ic_ab_back);
                        actionBar.setTitleColor(Theme.getColor(Theme.TITLE_COLOR_ALT));
                        actionBar.setItemsColor(Theme.getColor(Theme.TITLE_COLOR), false);
                        if (messageView != null) {
                            messageView.setTextColor(Theme.getColor(Theme.TITLE_COLOR_ALT));
                        }
                        getNotificationCenter().postNotificationName(NotificationCenter.momentHeaderTransparent, true);
                    }
                }
                // Loads the next page when the footer row is visible, no load is running and more
                // pages remain. dy != 0 skips the zero-delta onScrolled call that RecyclerView
                // makes after a layout.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (!isLoadingMore) {
                        if (dy != 0 && hasMore) {
                            loadMore();
                        }
                    }
                }
            }
        });
        loadHeader();

        return fragmentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 19 with a granted first result opens VideoCaptureFragment; other codes and
        // denials do nothing here.
        if (requestCode == 19) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presentFragment(new VideoCaptureFragment());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams attrs = getParentActivity().getWindow().getAttributes();
        // Captures the mode only on the first resume, before resetWindowKeyboard runs.
        if (!softInputModeSaved) {
            savedSoftInputMode = attrs.softInputMode;
            softInputModeSaved = true;
        }

        AndroidUtilities.resetWindowKeyboard(getParentActivity(), classGuid);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.userInfoDidLoad) {
            // args[1] is the full user. Only a result for this album's user updates the subtitle,
            // and only after the header has been bound.
            TLRPC.UserFull userFull = (TLRPC.UserFull) args[1];
            if (headerView != null && userId == userFull.user.id) {
                headerView.setSubtitle(userFull.about);
            }
        } else if (id == NotificationCenter.momentCommentUpdated) {
            // Replaces a comment by its aid. The matching comment is looked up in getTextComments,
            // then removed from getComments, and the new one is appended there, so a comment with
            // no match is simply added. An unknown moment id changes nothing.
            long momentId = (long) args[0];
            CommentDM comment = (CommentDM) args[1];

            MomentDM momentDM = null;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM current = moments.get(i);
                if (current.getMid() == momentId) {
                    momentDM = current;
                    break;
                }
            }
            if (momentDM == null) {
                return;
            }
            List<CommentDM> comments = momentDM.getTextComments();

            for (int k = 0; k < comments.size(); k++) {
                CommentDM current = comments.get(k);
                if (current.getAid() == comment.getAid()) {
                    momentDM.getComments().remove(current);
                    break;
                }
            }
            momentDM.getComments().add(comment);
        } else if (id == NotificationCenter.momentCommentDeleted) {
            // Removes the comment with the given aid from the moment with the given mid; unknown
            // ids change nothing.
            long momentId = (long) args[0];
            long commentId = (long) args[1];
            MomentDM momentDM = null;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM current = moments.get(i);
                if (current.getMid() == momentId) {
                    momentDM = current;
                    break;
                }
            }
            if (momentDM == null) {
                return;
            }
            List<CommentDM> comments = momentDM.getTextComments();
            for (int k = 0; k < comments.size(); k++) {
                CommentDM current = comments.get(k);
                if (current.getAid() == commentId) {
                    momentDM.getComments().remove(current);
                    break;
                }
            }
        } else if (id == NotificationCenter.momentUpvoted) {
            // A nonzero args[0] means args[1] is a moment id, passed to takeOwnAddComment. Zero
            // means args[1] is a CommentDM applied across the list. The upvote-cancel branch below
            // splits on args[0] in the same way.
            int account_ = (int) args[0];
            if (account_ != 0) {
                long momentId = (long) args[1];
                MomentDM momentDM = null;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM current = moments.get(i);
                    if (current.getMid() == momentId) {
                        momentDM = current;
                        break;
                    }
                }
                if (momentDM != null) {
                    getMomentsController().takeOwnAddComment(momentDM);
                }
                return;
            }
            CommentDM comment = (CommentDM) args[1];
            getMomentsController().applyVoteToList(moments, comment);
        } else if (id == NotificationCenter.momentUpvoteCanceled) {
            int account_ = (int) args[0];
            if (account_ != 0) {
                long momentId = (long) args[1];
                MomentDM momentDM = null;
                for (int i = 0; i < moments.size(); i++) {
                    MomentDM current = moments.get(i);
                    if (current.getMid() == momentId) {
                        momentDM = current;
                        break;
                    }
                }
                if (momentDM != null) {
                    getMomentsController().revertCancelUpvote(momentDM);
                }
                return;
            }
            CommentDM comment = (CommentDM) args[1];
            getMomentsController().removeCommentLocally(moments, comment);
        } else if (id == NotificationCenter.momentsLoadMore) {
            // Appends the page. An empty page clears hasMore and puts the footer in its no-more
            // state; a non-empty one keeps loadMore showing.
            List<MomentDM> list = (List<MomentDM>) args[0];
            moments.addAll(list);
            if (list.size() == 0) {
                hasMore = false;
            }
            if (adapter != null) {
                adapter.refreshFooter(list.size() == 0 ? false : true);
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.momentDeleted) {
            Log.d(TAG, "momentDeleteMom: ");
            // Removes the first moment with this mid, and rebuilds the footer only when the list
            // becomes empty. When AlbumMediaCallback has already removed the moment, no match is
            // found and nothing changes.
            long momentId = (long) args[0];
            for (int i = 0; i < moments.size(); i++) {
                MomentDM current = moments.get(i);
                if (current.getMid() == momentId) {
                    moments.remove(current);
                    if (moments.size() == 0) {
                        adapter.refreshFooter(false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (id == NotificationCenter.coverImageSelected) {
            // args[0] is a local file path. The header shows it at once through COVER_FILE_PAYLOAD
            // while the upload runs, with upload errors ignored.
            String headUrl = (String) args[0];
            if (BuildInfo.DEBUG_MODE) {
                FileLog.d("changecover albumactivity" + headUrl);
            }
            File file = new File(headUrl);
            if (adapter != null) {
                adapter.setCoverUrl(headUrl);
                adapter.notifyItemChanged(0, AlbumAdapter.COVER_FILE_PAYLOAD);
            }
            getMomentsController().updateCover(file, new NullProvider(), new ExceptionIgnoringCallback());
        } else if (id == NotificationCenter.momentCoverLoaded) {
            // The value may be "err" from onCoverError; it is stored as coverUrl and passed to
            // setCover all the same.
            String headUrl = (String) args[0];
            if (adapter != null) {
                adapter.setCoverUrl(headUrl);
                adapter.notifyItemChanged(0, AlbumAdapter.COVER_PAYLOAD);
            }
        } else if (id == NotificationCenter.momentScrollToItem) {
            long momentId = (long) args[0];
            // The target row is index + 2. Index 0 covers both a mid that is not found and the
            // first moment, and in either case no scroll happens.
            int index = 0;
            for (int i = 0; i < moments.size(); i++) {
                MomentDM current = moments.get(i);
                if (current.getMid() == momentId) {
                    index = i;
                    break;
                }
            }
            if (index == 0) {
                return;
            }
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(recyclerView, null, index + 2);
            }
        } else if (id == NotificationCenter.momentPauseMedia) {
            MomentMediaViewer.getInstance().pauseVideo();
        } else if (id == NotificationCenter.momentPrivacyMode) {
            // Read by updatePermissionFooter when it chooses the empty-album text.
            privacyMode = (Integer) args[0];
        } else if (id == NotificationCenter.momentsReload) {
            // Reloads the first page and replaces the whole list.
            loadMoments();
        } else if (id == NotificationCenter.momentPhotoTaken || id == NotificationCenter.momentVideoRecorded) {
            // The capture this page opened (VideoCaptureFragment) goes into a new moment, as one
            // taken in the composer; the composer hears it only once it is open.
            Bundle composerArgs = new Bundle();
            composerArgs.putInt("from", 1);
            MomentsSendActivity composer = new MomentsSendActivity(composerArgs);
            // When the upload finishes, loadHeader reloads the cover and the first page.
            composer.setUploadListener(this::loadHeader);
            if (presentFragment(composer)) {
                // Passes the same notification id and args on, unchanged.
                composer.didReceivedNotification(id, account, args);
            }
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Maps theme keys to the list background, the parts of the action bar and named fields of
        // the cell classes, so that a theme change recolors them.
        return new ThemeDescription[]{
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_windowBackgroundColor"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(recyclerView, 0, new Class[]{MomentHeaderCell.class}, new String[]{"textView"}, null, null, null, "momment_headerNameColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentHeaderCell.class}, null, new Drawable[]{Theme.avatarPhotoDrawable, Theme.avatarBroadcastDrawable}, null, "avatar_text"),


                new ThemeDescription(recyclerView, 0, new Class[]{MomentAlbumCell.class}, new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),

                new ThemeDescription(recyclerView, 0, new Class[]{MomentCameraEntryView.class}, new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentFeedCell.class}, new String[]{"dateTextView"}, null, null, null, "moment_blackTextColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentCameraEntryView.class}, new String[]{"cameraImage"}, null, null, null, "moment_albumCameraIconColor"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{MomentCameraEntryView.class}, new String[]{"cameraImage"}, null, null, null, "moment_albumBackgroundIconColor"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUND, new Class[]{MomentAlbumCell.class}, new String[]{"rightContainer"}, null, null, null, "moment_albumBackgroundGray"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentAlbumCell.class}, new String[]{"shareTextView"}, null, null, null, "moment_contentTextColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentAlbumCell.class}, new String[]{"contentView"}, null, null, null, "moment_contentTextColorGray"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentFeedCell.class}, new String[]{"onlyText"}, null, null, null, "moment_contentTextColor"),
                new ThemeDescription(recyclerView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{MomentFeedCell.class}, new String[]{"onlyText"}, null, null, null, "moment_albumBackgroundGray"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentFeedCell.class}, new String[]{"contentView"}, null, null, null, "moment_contentTextColor"),
                new ThemeDescription(recyclerView, 0, new Class[]{MomentFeedCell.class}, new String[]{"countView"}, null, null, null, "moment_contentTextColorGray"),
        };
    }
}
