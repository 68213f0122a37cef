/*
 * Builds one list row for a moment post and fills it from a MomentDM and a user. The row holds an
 * avatar, a clickable name, text with emoji, an optional emoji or downloaded media image, a
 * location, a date, a state icon, a delete link, a "more" dots button and a block of upvoter names
 * and comments. The constructor's type picks the layout. MODE_NORMAL nests upvotes and comments in
 * a bubble under the text, with an arrow and a confirm-delete overlay. MODE_THUMB puts separate
 * upvote and comment panels below the whole row. bind stores the moment first and then runs the
 * update methods in a fixed order, each reading that field. Most taps are forwarded to a
 * MomentActionDelegate.
 */
package org.welnovel.ui.moment.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AD.AdMarkView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.componets.CommentListView;
import org.welnovel.ui.moment.componets.MomentContentView;
import org.welnovel.ui.moment.componets.SupportListView;
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener;
import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler;
import org.welnovel.ui.moment.db.dbmodel.CommentDM;
import org.welnovel.ui.moment.db.dbmodel.CoordinateDM;
import org.welnovel.ui.moment.db.dbmodel.MomentDM;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.EmojiParser;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.view.DeleteMenuView;
import org.welnovel.ui.moment.view.NumberTextView;

/**
 * As a vertical LinearLayout its first child is rootLayout, which holds the avatar column, the
 * content column, the divider, the delete overlay and the ad mark; MODE_THUMB appends
 * supportLayout as a second child beneath it.
 */
public class MomentItemView extends LinearLayout {

    /**
     * Layout modes passed to the constructor; the one-argument and boolean constructors default to
     * MODE_NORMAL (0).
     */
    public static final int MODE_NORMAL = 0;

    public static final int MODE_THUMB = 1;

    /**
     * initDots builds its anonymous dots view from this field rather than from a parameter, so the
     * constructor must assign it before initViews runs.
     */
    private Context context;

    private BackupImageView avatarView;

    private LinearLayout contentLayout;

    private TextView nameView;

    private TextView dateView;

    private TextView locationView;

    private LinearLayout bottomLayout;

    private MomentContentView contentView;

    private TextView deleteView;

    private DividerCell commentDivider;

    private LinearLayout supportLayout;

    public CommentListView commentListView;

    private SupportListView supportListView;

    private DividerCell supportDivider;

    private ImageView arrowView;

    private FrameLayout rootLayout;

    private Resources resources;

    private ImageView cycleImageView;

    private FrameLayout dotsView;

    /**
     * Empty slot below the text; its right margin is 0 in URL mode and 50dp otherwise, fixed when
     * initViews runs.
     */
    private ViewStub stubView;

    private AdMarkView adView;

    private boolean darkTheme;

    /**
     * The moment shown by the row. It is null until bind, yet nearly every click handler, getter
     * and update method reads it, so they depend on bind having run.
     */
    private MomentDM moment;

    private FrameLayout upvoteLayout;

    private FrameLayout commentLayout;

    private FrameLayout hideableView;

    private NumberTextView firstNumberView;

    private NumberTextView secondNumberView;

    /**
     * Captured when the view is created; each own-moment check compares the moment's uid with this
     * account's client user id.
     */
    private int currentAccount = UserConfig.selectedAccount;

    private LinearLayout locationLayout;

    private MomentActionDelegate delegate;

    private NameClickListener nameClickListener;

    private TextView stateView;

    public boolean expandedFlag;

    private DeleteMenuView deleteMenuView;

    /**
     * Starts at -1, but every constructor overwrites it before initViews branches on it; a value
     * other than MODE_NORMAL or MODE_THUMB builds no support, comment or delete-menu views.
     */
    private int type = -1;

    private PopupWindow unusedPopup;

    /**
     * Created on the first qualifying avatar long-press and reused after that; its listener reads
     * the moment field when an item is picked, so it always acts on the moment bound at that time.
     */
    private PopupWindow optionsPopup;

    /**
     * The ids 4 and 5 are the cases switched on in the popup listener in initViews, so both places
     * must change together.
     */
    private MomentMediaHelper.PopupMenuItem[] menuItems = {
            new MomentMediaHelper.PopupMenuItem(4, LocaleController.getString("dontLookHisMoment", org.welnovel.messenger.web.R.string.dontLookHisMoment)),
            new MomentMediaHelper.PopupMenuItem(5, LocaleController.getString("Report", org.welnovel.messenger.web.R.string.Report))};

    /**
     * Expansion state of the content text. updateContent feeds it to MomentContentView on each
     * bind, and the expand listener writes it back. It belongs to this view, not to the moment.
     */
    private boolean expanded = false;

    private boolean isUrlMode = false;

    /**
     * Target of the name span made by setName; setUser installs a span that calls the delegate
     * instead, and whichever of the two ran last owns nameView's text.
     */
    public interface NameClickListener {
        void onNameClick();
    }

    private long lastTimestamp = 0;

    /**
     * Same as the three-argument constructor with isUrlMode false and type MODE_NORMAL.
     */
    public MomentItemView(Context context) {
        this(context, false, 0);
    }

    /**
     * Receives the row's user actions. Every call site checks the delegate for null first, so taps
     * are silently ignored until setDelegate is called. User ids are passed as int, cast from the
     * moment's long uid.
     */
    public interface MomentActionDelegate {
        void onDeleteMoment(long mid, File audioFile);

        void onUpvoteUserClick(int uid);

        void onMomentSelected(long mid);

        void onCommentUserClick(int uid);

        void onUpvoteToggled(MomentDM moment, boolean upvote, MomentItemView cell);

        void onAvatarClick(int uid);

        void onUserNameClick(TLRPC.User user);

        void onReportUser(int uid);

        void onDownvoteToggled(MomentDM moment, boolean downvote, MomentItemView cell);

        void onRefreshRequested();

        void onMoreClick(View view, long mid);

        void onStateClick(String state, String stateList);

        void onCommentClick(int position, CommentDM commentDM, long mid);

        void onContentCollapsed();

        void onHideUserMoments(int uid);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        rootLayout = new FrameLayout(context);
        addView(rootLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        FrameLayout avatarContainer = new FrameLayout(context);
        // A 64dp left column holds the 44dp round avatar; the content column starts at a 65dp left
        // margin, just past it.
        rootLayout.addView(avatarContainer, LayoutHelper.createFrame(64, LayoutHelper.MATCH_PARENT, Gravity.LEFT, 0, 22, 0, 0));

        avatarView = new BackupImageView(context);
        avatarContainer.addView(avatarView, LayoutHelper.createFrame(44, 44, Gravity.TOP, 10, 0, 0, 0));
        avatarView.setRoundRadius(AndroidUtilities.dp(21));
        avatarView.setId(R.id.avatarIamge);
        // Reports the moment's author, not the user passed to setUser, so it follows whatever
        // moment is currently bound.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onAvatarClick((int) moment.getUid());
                }
            }
        });
        avatarView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An unbound row or an ad consumes the long-press by returning true without
                // showing a menu.
                if (moment == null || moment.getAdDetailInfo() != null) return true;
                // Only MODE_NORMAL rows for someone else's moment get the hide/report menu; own
                // moments and other modes return false, reporting the long-press as unhandled.
                if (type == MODE_NORMAL) {
                    if (moment.getUid() != UserConfig.getInstance(currentAccount).getClientUserId()) {
                        if (optionsPopup == null) {
                            optionsPopup = MomentMediaHelper.getInstance().createOrientedPopup(getContext(), menuItems, new MomentMediaHelper.PopupListener() {
                                @Override
                                public void onItemSelected(int id) {
                                    if (delegate != null) {
                                        switch (id) {
                                            case 4:
                                                delegate.onHideUserMoments((int) moment.getUid());
                                                break;
                                            case 5:
                                                delegate.onReportUser((int) moment.getUid());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            }, 1);
                        }

                        int[] location = new int[2];
                        v.getLocationOnScreen(location);

                        // show the menu above the avatar when there is room, otherwise below it
                        if (location[1] > AndroidUtilities.dp(130)) {
                            // With density 3 (dp(130) = 390px), an avatar at y = 400 puts the menu
                            // at 400 − dp(72) = 184, while one at y = 300 puts it at 300 + dp(32)
                            // = 396; both are shifted dp(35) right of the avatar's left edge.
                            optionsPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] + AndroidUtilities.dp(35), location[1] - AndroidUtilities.dp(72));
                        } else {
                            optionsPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] + AndroidUtilities.dp(35), location[1] + AndroidUtilities.dp(32));
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        contentLayout = new LinearLayout(context);
        // The 10dp bottom padding keeps the last block of the column away from the commentDivider
        // drawn at the bottom of rootLayout.
        contentLayout.setPadding(0, 0, 0, AndroidUtilities.dp(10));
        rootLayout.addView(contentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 65, 22, 11, 0));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        nameView = new TextView(context);
        contentLayout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 0, 50, 0));
        nameView.setTextColor(Theme.getColor("location_momentLocationCancle"));
        nameView.setId(R.id.name);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        contentView = new MomentContentView(context);
        contentLayout.addView(contentView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));
        contentView.setId(org.litepal.R.id.content);
        contentView.setContentTextColorRes(Theme.getColor("moment_itemContentText"));

        stubView = new ViewStub(context);
        // isUrlMode is read here only, so changing it after construction has no effect on the
        // layout.
        contentLayout.addView(stubView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, isUrlMode ? 0 : 50, 0));
        stubView.setId(R.id.viewStub);

        cycleImageView = new ImageView(context);
        // Starts hidden; callers reach it through getCycleImageView to fill and show it.
        contentLayout.addView(cycleImageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 60, 0));
        cycleImageView.setId(R.id.adCycleImage);
        cycleImageView.setVisibility(GONE);

        // The location text sits in its own horizontal row so that its single line ellipsizes at
        // the end with a 20dp right gap.
        locationLayout = new LinearLayout(context);
        locationLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(locationLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0));

        locationView = new TextView(context);
        locationLayout.addView(locationView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 20, 0));
        locationView.setTextSize(12);
        locationView.setSingleLine();
        locationView.setEllipsize(TextUtils.TruncateAt.END);
        locationView.setTextColor(Theme.getColor(Theme.key_momentLocationText));
        locationView.setId(R.id.locationText);

        // LinearLayout first places the date, state icon, delete link and dots in a row; the
        // override then moves the dots, which initDots adds last, to the far right.
        bottomLayout = new LinearLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (dotsView != null) {
                    // pin the "more" dots to the right edge of the row
                    int left = getMeasuredWidth() - AndroidUtilities.dp(11) - dotsView.getMeasuredWidth();
                    int right = getMeasuredWidth() - AndroidUtilities.dp(11);
                    // Top stays 0 and the height is the dots' own measured height; for example,
                    // width 1000px, dp(11) = 33 and a 90px-wide dots view give left 877 and right
                    // 967.
                    dotsView.layout(left, 0, right, dotsView.getMeasuredHeight());
                }
            }
        };
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 10, 0, 0));

        dateView = new TextView(context);
        bottomLayout.addView(dateView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 20));
        dateView.setGravity(Gravity.CENTER_VERTICAL);
        dateView.setTextColor(Theme.getColor("moment_dateTextColor"));
        dateView.setId(R.id.date);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        stateView = new TextView(context);
        // A single space carries the permission icon as an ImageSpan, so the view shows only the
        // icon.
        SpannableString stateSpannable = new SpannableString(" ");
        stateSpannable.setSpan(new ImageSpan(context, R.drawable.icon_quanxian), 0, stateSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same transparent color for both states, so pressing gives no visual highlight.
        StateListDrawable clear = MomentMediaHelper.getInstance().createSelectorDrawable(Color.TRANSPARENT, Color.TRANSPARENT);
        stateView.setBackgroundDrawable(clear);
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // The state list is joined with commas, so ["a","b"] arrives as "a,b" next to
                    // the raw state string.
                    delegate.onStateClick(moment.getState(), TextUtils.join(",", moment.getStateList()));
                }
            }
        });
        stateView.setText(stateSpannable);
        bottomLayout.addView(stateView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));
        stateView.setVisibility(GONE);

        deleteView = new TextView(context);
        deleteView.setGravity(Gravity.CENTER);
        bottomLayout.addView(deleteView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 15, 0, 0, 0));
        // The whole label is one clickable span handled by LinkMovementHandler, so deleting goes
        // through the span's onClick, not through a View click listener.
        SpannableString deleteSpannable = new SpannableString(LocaleController.getString("Delete", R.string.MomentDelete));
        ClickableSpanListener deleteSpan = new ClickableSpanListener(Theme.getColor("location_momentLocationCancle")) {

            // The confirm callback for MODE_NORMAL. For audio moments the delegate also gets the
            // local copy of the first attached file; for other moments it gets null.
            private void deleteMoment() {
                if (delegate != null) {
                    delegate.onDeleteMoment(moment.getMid(), moment.isAudioMoment() ? moment.getFiles().get(0).getFileIfExist() : null);
                }
            }

            @Override
            public void onClick(View widget) {
                // Modes other than MODE_NORMAL have no deleteMenuView, so they report the delete
                // at once; MODE_NORMAL passes deleteMoment to showDeleteMenu as the overlay's
                // listener.
                if (type != MODE_NORMAL) {
                    if (delegate != null) {
                        delegate.onDeleteMoment(moment.getMid(), moment.isAudioMoment() ? moment.getFiles().get(0).getFileIfExist() : null);
                    }
                } else {
                    showDeleteMenu(() -> deleteMoment());
                }
            }
        };
        deleteSpannable.setSpan(deleteSpan, 0, deleteSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        deleteView.setText(deleteSpannable);
        deleteView.setMovementMethod(new LinkMovementHandler(-2697514));
        deleteView.setTextColor(Theme.getColor("moment_deleteTextColor"));
        deleteView.setId(R.id.deleteText);
        // The size is scaled by AndroidUtilities.getScaledTextSize and applied in dip units.
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getScaledTextSize(22));
        // Called after deleteView is added, so the dots become the last child of bottomLayout,
        // which its onLayout override then pins right.
        initDots();

        switch (type) {
            case MODE_NORMAL:
                // A small pointer, tinted with the comment background color, between the bottom
                // row and the bubble; updateVisibility shows it only together with supportLayout.
                arrowView = new ImageView(context);
                contentLayout.addView(arrowView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 10, 0, 0, 0));
                arrowView.setImageDrawable(Theme.createTintedDrawable(context, R.drawable.bg_arrow, Theme.getColor("moment_commentBackgroundColor")));

                supportLayout = new LinearLayout(context);
                // In this mode the bubble lives inside the content column, so it lines up with the
                // text rather than with the avatar.
                contentLayout.addView(supportLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 11, 10));
                supportLayout.setOrientation(LinearLayout.VERTICAL);
                supportLayout.setBackgroundDrawable(Theme.commentBackgroundDrawable);
                supportLayout.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(5), AndroidUtilities.dp(0), AndroidUtilities.dp(5));

                supportListView = new SupportListView(context);
                supportLayout.addView(supportListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 5, 5, 5, 5));
                supportListView.setTextColor(Theme.getColor("moment_itemContentText"));
                supportListView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                supportListView.setId(R.id.supportList);
                supportListView.setShowStartImage(true);
                supportListView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                supportListView.setLineSpacing(0, 1.1f);
                supportListView.setOnItemClickListener(new SupportListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (delegate != null) {
                            // position indexes moment.upvoteList() followed by
                            // moment.downvoteList(), the lists handed to setComments() in
                            // updateSupportList().
                            int ups = moment.getUpvoteCount();
                            delegate.onUpvoteUserClick((position < ups ? moment.upvoteList().get(position) : moment.downvoteList().get(position - ups)).getUid());
                        }
                    }
                });
                // Separates the upvoter names from the comments; updateVisibility and
                // updateDivider show it only when both exist.
                supportDivider = new DividerCell(context);
                supportDivider.setDividerColor(Theme.getColor("divider"));
                supportLayout.addView(supportDivider, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 5, 5, 5, 5));

                commentListView = new CommentListView(context);
                supportLayout.addView(commentListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 5, 0, 5, 0));
                commentListView.setOrientation(LinearLayout.VERTICAL);
                commentListView.setId(R.id.commentListView);
                commentListView.setUserNameClickListener(new CommentListView.OnUserNameClickListener() {
                    @Override
                    public void onUserNameClick(int id) {
                        if (delegate != null) {
                            delegate.onCommentUserClick(id);
                        }
                    }
                });
                commentListView.setItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (delegate != null) {
                            // position indexes getTextComments(), the same list updateCommentList
                            // passes to setComments.
                            delegate.onCommentClick(position, moment.getTextComments().get(position), moment.getMid());
                        }
                    }
                });
                commentDivider = new DividerCell(context);
                // A one-pixel line along the bottom of rootLayout that separates consecutive rows.
                rootLayout.addView(commentDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
                commentDivider.setDividerColor(Theme.getColor("divider"));
                // A full-size overlay used by showDeleteMenu; it exists only in this mode, which
                // is why the delete span confirms only here.
                deleteMenuView = new DeleteMenuView(context);
                rootLayout.addView(deleteMenuView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                break;
            case MODE_THUMB:
                supportLayout = new LinearLayout(context);
                // Added to this outer layout rather than to contentLayout, so the panels span the
                // full row width below the avatar and the text.
                addView(supportLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 11, 10, 11, 10));
                supportLayout.setOrientation(LinearLayout.VERTICAL);
                supportLayout.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(5), AndroidUtilities.dp(0), AndroidUtilities.dp(5));

                upvoteLayout = new FrameLayout(context);
                upvoteLayout.setBackgroundDrawable(Theme.commentBackgroundDrawable);
                supportLayout.addView(upvoteLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

                ImageView zanImage = new ImageView(context);
                zanImage.setImageResource(R.drawable.btn_zan_unselect);
                upvoteLayout.addView(zanImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 10, 10, 0, 0));

                supportListView = new SupportListView(context);
                upvoteLayout.addView(supportListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 40, 10, 10, 5));
                supportListView.setTextColor(Theme.getColor("moment_supportTextColor"));
                // Size comes in pixels from a dimension resource, which is why resources must be
                // assigned before initViews.
                supportListView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.px26));
                supportListView.setId(R.id.supportList);
                supportListView.setLineSpacing(0, 1.1f);
                supportListView.setShowAllUp(true);
                // Fixed at construction to the screen width minus 72dp, matching the panel's side
                // margins and the icon column.
                supportListView.setTextWidth(AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dpToPx(72));
                supportListView.setOnItemClickListener(new SupportListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (delegate != null) {
                            // With 3 upvotes, position 2 maps to upvoteList().get(2) and position
                            // 4 to downvoteList().get(1).
                            int ups = moment.getUpvoteCount();
                            delegate.onUpvoteUserClick((position < ups ? moment.upvoteList().get(position) : moment.downvoteList().get(position - ups)).getUid());
                        }
                    }
                });

                commentLayout = new FrameLayout(context);
                commentLayout.setBackgroundDrawable(Theme.commentBackgroundDrawable);
                supportLayout.addView(commentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 5, 0, 0));

                ImageView commentImage = new ImageView(context);
                commentImage.setImageResource(R.drawable.btn_pinglun);
                commentLayout.addView(commentImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 10, 10, 0, 10));

                // Same wiring as the MODE_NORMAL list, but with its own view id.
                commentListView = new CommentListView(context);
                commentLayout.addView(commentListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 37, 5, 10, 5));
                commentListView.setOrientation(LinearLayout.VERTICAL);
                commentListView.setId(R.id.commentThumbListView);
                commentListView.setUserNameClickListener(new CommentListView.OnUserNameClickListener() {
                    @Override
                    public void onUserNameClick(int id) {
                        if (delegate != null) {
                            delegate.onCommentUserClick(id);
                        }
                    }
                });
                commentListView.setItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (delegate != null) {
                            delegate.onCommentClick(position, moment.getTextComments().get(position), moment.getMid());
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Runs last, so the ad mark is the final child of rootLayout and draws over the earlier
        // children at the top-end corner.
        initAdView(context);
    }

    /**
     * Download error and progress callbacks ignore their argument and return null as the Kotlin
     * Unit result.
     */
    private static Unit onPlayError(Throwable error) {
        return null;
    }

    private static Unit onPlayProgress(Float progress) {

        return null;
    }

    /**
     * Picks auto-repeat mode 1 when AppConfig's repeat setting is on and 3 otherwise, loads the
     * downloaded file's path into the content image and then shows it.
     */
    private Unit playFile(File file) {
        if (AppConfig.INSTANCE.isRepeatEnabled()) {
            contentView.getBackupImage().getImageReceiver().setAutoRepeat(1);
        } else {
            contentView.getBackupImage().getImageReceiver().setAutoRepeat(3);
        }
        contentView.getBackupImage().setImagePath(file.getPath(), "", null);
        contentView.getBackupImage().setVisibility(View.VISIBLE);

        return null;
    }

    /**
     * The moment is captured before the download starts, and the success callback plays the file
     * only if this view is still bound to that same object. This stops a late download from
     * painting into a row rebound to another moment.
     */
    private void loadAudio(MomentFileDM photoInfo) {

        final MomentDM boundMoment = moment;
        MomentsProtoController.Companion.getInstance(currentAccount).downloadFile(photoInfo, file -> boundMoment == moment ? playFile(file) : null,
                error -> onPlayError(error),
                progress -> onPlayProgress(progress),
                1);
    }

    /**
     * Only the signed-in user's own moments get a delete link.
     */
    private void updateDeleteVisibility() {
        deleteView.setVisibility(moment.getUid() == UserConfig.getInstance(currentAccount).getClientUserId() ? VISIBLE : GONE);
    }

    /**
     * The image covers only the first of two spaces, aligned to the baseline; the second space
     * stays as a gap after the icon.
     */
    private SpannableString buildUnlikeSign() {
        SpannableString unlikeSign = new SpannableString("  ");
        unlikeSign.setSpan(new ImageSpan(ApplicationLoader.appContext, R.drawable.moments_unlike_sign, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return unlikeSign;
    }

    /**
     * A latitude of exactly 0 counts as no location. A coordinate with name N and address A shows
     * "N • A", and an empty name shows only A.
     */
    private void updateLocation() {
        if (moment.getCoordinate().getLat() != 0) {
            locationView.setVisibility(VISIBLE);
            CoordinateDM coordinate = moment.getCoordinate();
            String textLabel;
            if (TextUtils.isEmpty(coordinate.getName())) {
                textLabel = coordinate.getAddress();
            } else {
                textLabel = coordinate.getName() + " • " + coordinate.getAddress();
            }
            locationView.setText(textLabel);
        } else {
            locationView.setVisibility(GONE);
        }
    }

    /**
     * Hides and clears the image first, so a recycled row never keeps the previous moment's
     * picture. Only flags 4 (at once) and 8 (after the download) show it again.
     */
    private void updateImage() {
        contentView.getBackupImage().setVisibility(View.GONE);
        contentView.getBackupImage().setImageDrawable2(null);
        // Flags 4 shows what follows the last space (as updateContent keeps it) as a single emoji
        // drawable and stays hidden when no drawable matches. Flags 8 loads the first attached
        // file instead.
        if (moment.getFlags() == 4 && moment.getFlags() != 8) {
            // With text "a b c" the token is "c"; with no space, lastIndexOf returns -1 and the +1
            // makes it 0, so the whole trimmed text is used.
            String text = moment.getText().trim();
            Drawable drawable = Emoji.getEmojiDrawable(Emoji.fixEmoji(text.substring(text.lastIndexOf(" ") + 1)));
            if (drawable != null) {
                contentView.getBackupImage().setVisibility(View.VISIBLE);
                // Setting the callback lets the drawable's invalidateSelf reach the image view,
                // which redraws animated emoji.
                drawable.setCallback(contentView.getBackupImage());
                contentView.getBackupImage().setImageDrawable2(drawable);
            } else {
                contentView.getBackupImage().setVisibility(View.GONE);
            }
        }
        if (moment.getFlags() == 8 && moment.getFlags() != 4) {
            // A moment with no files, or a null first file, keeps the image hidden instead of
            // starting a download.
            if (moment.getFiles().size() > 0 && moment.getFiles().get(0) != null) {
                loadAudio(moment.getFiles().get(0));
            } else {
                contentView.getBackupImage().setVisibility(View.GONE);
            }
        }
    }

    /**
     * The icon shows only on the user's own moments whose state is not "1".
     */
    private void updateStateView() {
        stateView.setVisibility(!moment.getState().equals("1") && moment.getUid() == UserConfig.getInstance(currentAccount).getClientUserId() ? View.VISIBLE : View.GONE);
    }

    private void updateContent() {
        // Trimmed text decides visibility, so whitespace-only text hides the content view.
        String text = moment.getText().trim();
        if (!TextUtils.isEmpty(text)) contentView.setVisibility(View.VISIBLE);
        else contentView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text)) {
            if (moment.getFlags() == 4 || moment.getFlags() == 8) {
                // Any colon in flag-4 or flag-8 text turns on the localized post-status label;
                // text without one clears the label.
                if (text.contains(":")) {
                    String head = text.substring(0, text.indexOf(":") + 1);
                    contentView.setUpdateStatus(LocaleController.getString("postStatu", org.welnovel.messenger.web.R.string.postStatu));
                } else {
                    contentView.setUpdateStatus("");
                }
                // Flags 4 keep only the last space-separated token, the same one updateImage turns
                // into an emoji. Flags 8 keep everything after the first colon, so "x:y:z" becomes
                // "y:z".
                if (text.contains(" ") && moment.getFlags() == 4) text = text.substring(text.lastIndexOf(" ") + 1);
                if (moment.getFlags() == 8 && text.contains(":")) text = text.substring(text.indexOf(":") + 1);
            } else {
                contentView.setUpdateStatus("");
            }
            // Only flags 2 swap the fixed prefix literal for the localized postSignatures string;
            // other flags keep the text as it is.
            text = moment.getFlags() == 2 && text.contains("更新签名:") ?
                    text.replace("更新签名:", LocaleController.getString("postSignatures", org.welnovel.messenger.web.R.string.postSignatures)) : text;
            SpannableStringBuilder charSequence = EmojiParser.parse(text, null);
            // Emoji are sized to 20dp using the shared content text paint's font metrics, so they
            // match the surrounding text's line height.
            Emoji.replaceEmoji(charSequence, Theme.contentTextPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
            boolean isSelectable = Emoji.isTextSelectable();
            if (!TextUtils.isEmpty(charSequence)) {
                // The stored expansion state is applied before setContent, and the listener is
                // replaced on each bind, so it always writes to this view.
                contentView.setExpanded(isExpanded());
                contentView.setExpandListener(new MomentContentView.ExpandListener() {
                    @Override
                    public void onExpandChanged(boolean expanded) {
                        // The delegate hears only about collapsing; expanding just updates the
                        // local flag.
                        if (MomentItemView.this.delegate != null && !expanded) {
                            MomentItemView.this.delegate.onContentCollapsed();
                        }
                        MomentItemView.this.setExpanded(expanded);
                    }
                });
                contentView.setContent(charSequence);
                contentView.setTextSelectable(isSelectable);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDots() {
        dotsView = new FrameLayout(context) {

            private Paint paint = new Paint();

            boolean colorReady;

            private int dotRadius = AndroidUtilities.dp(2);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The paint is configured once, on the first draw, so it takes the theme color
                // current at that moment and keeps it afterwards.
                if (!colorReady) {
                    colorReady = true;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    paint.setColor(Theme.getColor("location_momentLocationCancle"));
                }
                int centerX = getMeasuredWidth() / 2;
                float centerY = (float) getMeasuredHeight() / 2;
                // Three 2dp-radius dots: one at the center and one 4 radii (8dp) to each side; at
                // density 2 that is a 4px radius with 16px offsets.
                canvas.drawCircle(centerX, centerY, dotRadius, paint);
                canvas.drawCircle(centerX - dotRadius * 4, centerY, dotRadius, paint);
                canvas.drawCircle(centerX + dotRadius * 4, centerY, dotRadius, paint);
            }
        };
        dotsView.setBackground(MomentMediaHelper.createSelectorDrawable(AndroidUtilities.dp(5), Theme.getColor(Theme.key_momentPressedColor)));
        // ViewGroups skip onDraw by default, so without this call the dots would never be painted.
        dotsView.setWillNotDraw(false);
        bottomLayout.addView(dotsView, LayoutHelper.createLinear(30, 20));
        dotsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dots view itself is passed, so the delegate can anchor a menu to it.
                if (delegate != null) delegate.onMoreClick(v, moment.getMid());
            }
        });
    }

    /**
     * Formats a counter for display: zero becomes a blank, and large values are shortened to "w"
     * units with one decimal place.
     */
    private String formatCount(int count) {
        String countText = count + "";

        // Zero shows as a single space rather than "0", keeping the text non-empty.
        if (count == 0) countText = " ";
        // counts of ten thousand and more are shown in units of "w" (ten thousands)
        if (count >= 10000) {
            // Integer division drops the hundreds first: 12345 / 1000 = 12, and 12 / 10 gives
            // "1.2w"; 10000 gives "1.0w" and 123456 gives "12.3w".
            countText = count / 1000 * 1.0f / 10 + "w";
        }

        return countText;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void initAdView(Context context) {
        // Starts hidden; callers reach it through getAdView to fill and show it.
        adView = new AdMarkView(context, null);
        adView.setVisibility(GONE);
        rootLayout.addView(adView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END, 0, 20, 10, 0));
    }

    /**
     * Both flags come straight from the bound moment, so they need bind first.
     */
    public boolean isUpvote() {
        return moment.isUpvote();
    }

    public boolean isDownvote() {
        return moment.isDownvote();
    }

    /**
     * Until the moment is published, the delete link and the dots button are disabled.
     */
    public void updatePublishState() {
        deleteView.setEnabled(moment.isPublish());
        dotsView.setEnabled(moment.isPublish());
    }

    /**
     * Only the upvote count and the comment count decide visibility, so a moment with downvotes
     * alone shows no support block.
     */
    public void updateVisibility() {

        if (type == MODE_NORMAL) {
            // In MODE_NORMAL the bubble and its arrow appear if either kind of entry exists, while
            // the divider appears only when both do.
            boolean any = hasUpvote() || hasComments();
            supportLayout.setVisibility(any ? VISIBLE : GONE);
            arrowView.setVisibility(any ? VISIBLE : GONE);
            supportDivider.setVisibility(hasUpvote() && hasComments() ? VISIBLE : GONE);
        } else {
            // In MODE_THUMB each panel is toggled on its own.
            upvoteLayout.setVisibility(hasUpvote() ? VISIBLE : GONE);
            commentLayout.setVisibility(hasComments() ? VISIBLE : GONE);
        }

    }

    public void updateTime() {
        setPostTime(moment.getPostTime());
    }

    public void setPostTime(long postTime) {
        // A zero or negative time leaves dateView's current text unchanged, which on a recycled
        // row is the previous moment's date.
        if (postTime <= 0) return;
        dateView.setText(MomentMediaHelper.getInstance().formatPostTimeShort(postTime));
    }

    public void setDelegate(MomentActionDelegate delegate) {
        this.delegate = delegate;
    }

    public void updateDivider() {
        // Only MODE_NORMAL has a supportDivider; MODE_THUMB separates its panels by margins.
        if (this.type == MODE_NORMAL) {
            supportDivider.setVisibility(hasUpvote() && hasComments() ? VISIBLE : GONE);
        }
    }

    /**
     * Empty hook called by bind between the support and comment updates.
     */
    public void onBindExtra() {

    }

    public void setExpanded(boolean expanded) {

        this.expanded = expanded;
    }

    public void animateUpvote(boolean isShow) {
        // Passes the inverse of the current upvote flag as the previous value, so it expects the
        // moment to be toggled already; animateSupport has no body here.
        animateSupport(isShow, !moment.isUpvote());
    }

    public void animateSupport(boolean show, boolean prevValue) {
    }

    /**
     * Every update step reads the moment field, so it is assigned first. updateSupportList can
     * show upvoteLayout in MODE_THUMB, and updateVisibility runs last to settle all container
     * visibility from the same counts.
     */
    public void bind(MomentDM momentDM, TLRPC.User user) {
        moment = momentDM;

        setUser(user);
        // The call receives true when the moment is someone else's.
        setDividerVisible(momentDM.getUid() != UserConfig.getInstance(currentAccount).getClientUserId());
        updateTime();
        updateLocation();
        updateDeleteVisibility();
        updateStateView();
        updateContent();
        updateImage();
        updatePublishState();
        updateDivider();
        updateSupportList();
        onBindExtra();
        updateCommentList();
        updateVisibility();
    }

    public void setName(String name) {
        // Makes the whole name one clickable span that calls nameClickListener, replacing the
        // delegate-bound span set by setUser.
        SpannableString nameSpan = new SpannableString(name);
        ClickableSpanListener spanListener = new ClickableSpanListener(Theme.getColor("location_momentLocationCancle")) {
            @Override
            public void onClick(View widget) {
                if (nameClickListener != null) {
                    nameClickListener.onNameClick();
                }
            }
        };
        nameSpan.setSpan(spanListener, 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(nameSpan);
        nameView.setMovementMethod(new LinkMovementHandler(-2697514));
    }

    public void setUser(TLRPC.User user) {
        // A null user shows the placeholder name and makes the avatar INVISIBLE rather than GONE,
        // so its 44dp slot keeps the text aligned.
        String name = "Unknow";
        if (user != null) {
            name = MomentMediaHelper.getInstance().getUserDisplayName(user);
            TLRPC.FileLocation userPhoto = UserObjectUtils.getUserPhoto(user, false);
            avatarView.setVisibility(View.VISIBLE);
            AvatarDrawable drawable = new AvatarDrawable(user, false);
            // Loads the user's photo with the "50_50" filter and draws an AvatarDrawable built
            // from the user in its place.
            avatarView.setImageWithThumb(userPhoto, "50_50", drawable);
        } else {
            avatarView.setVisibility(View.INVISIBLE);
        }
        SpannableString nameSpan = new SpannableString(name);
        ClickableSpanListener spanListener = new ClickableSpanListener(Theme.getColor("location_momentLocationCancle")) {
            @Override
            public void onClick(View widget) {
                if (delegate != null) {
                    // Passes the user captured when setUser ran, which is null for the placeholder
                    // name.
                    delegate.onUserNameClick(user);
                }
            }
        };
        nameSpan.setSpan(spanListener, 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(nameSpan);
        nameView.setMovementMethod(new LinkMovementHandler(-2697514));
    }

    public void setDividerVisible(boolean visible) {
        // Does nothing while hideableView is null.
        if (hideableView != null) hideableView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * MODE_NORMAL toggles the list itself, and MODE_THUMB toggles its whole upvote panel. Both
     * pass upvotes and downvotes in the order that the item click handlers index.
     */
    public void updateSupportList() {
        if (hasUpvote()) {
            if (type == MODE_NORMAL) supportListView.setVisibility(VISIBLE);
            else upvoteLayout.setVisibility(VISIBLE);
            supportListView.setComments(moment.upvoteList(), moment.downvoteList());
        } else {
            if (type == MODE_NORMAL) supportListView.setVisibility(GONE);
            else upvoteLayout.setVisibility(GONE);
        }
    }

    public void updateCommentList() {
        if (hasComments()) {
            commentListView.setVisibility(VISIBLE);
            // Clears the list before setting the new one, even when the new one is the same
            // comment list object.
            commentListView.setComments(null);
            commentListView.setComments(moment.getTextComments());
        } else {
            commentListView.setVisibility(GONE);
        }
    }

    public void animateDownvote(boolean show) {
        animateDownvoteState(show, !moment.isDownvote());
    }

    public void animateDownvoteState(boolean show, boolean prevState) {

    }

    /**
     * Runs updateVisibility first and then toggles the inner lists. In MODE_THUMB, supportListView
     * lives inside upvoteLayout, which updateVisibility has already set.
     */
    public void refreshSupport() {
        updateVisibility();
        if (hasUpvote() || hasComments()) {
            supportListView.setVisibility(hasUpvote() ? VISIBLE : GONE);
            commentListView.setVisibility(!hasComments() ? GONE : VISIBLE);
        }
    }

    public void setItemClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Needs deleteMenuView, which only MODE_NORMAL creates. x is the middle of deleteView in
     * window coordinates, so a link at 600 that is 80 wide gives 640. y adds rootLayout's top,
     * bottomLayout's top and half its height.
     */
    public void showDeleteMenu(DeleteMenuView.OnDeleteListener deleteListener) {
        deleteMenuView.setDeleteListener(deleteListener);
        int[] location = new int[2];
        deleteView.getLocationInWindow(location);
        deleteMenuView.showAt(location[0] + deleteView.getWidth() / 2, ((View) contentLayout.getParent()).getTop() + bottomLayout.getTop() + bottomLayout.getHeight() / 2);
    }

    public ImageView getCycleImageView() {
        return cycleImageView;
    }

    public AdMarkView getAdView() {
        return adView;
    }

    public BackupImageView getAvatarView() {
        return avatarView;
    }

    public MomentContentView getContentView() {
        return contentView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public boolean hasDownvote() {
        return moment.getDownvoteCount() > 0;
    }

    public boolean hasUpvote() {
        return moment.getUpvoteCount() > 0;
    }

    public boolean hasComments() {
        // Counts only the text comments, the same list shown by commentListView.
        return moment.getTextComments().size() > 0;
    }

    public void hideAll() {
        // Null checks cover modes that never build deleteMenuView, arrowView or supportLayout. The
        // avatar, name and content stay visible. bind never shows bottomLayout or dotsView again,
        // so they stay hidden on later binds.
        if (deleteMenuView != null) deleteMenuView.setVisibility(GONE);
        if (supportLayout != null) supportLayout.setVisibility(GONE);
        if (stateView != null) stateView.setVisibility(GONE);
        if (dotsView != null) dotsView.setVisibility(GONE);
        if (deleteView != null) deleteView.setVisibility(GONE);
        if (arrowView != null) arrowView.setVisibility(GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(GONE);
        if (locationView != null) locationView.setVisibility(GONE);
    }

    public MomentItemView(Context context, boolean isUrlMode) {
        this(context, isUrlMode, 0);
    }

    public MomentItemView(Context context, int type) {
        this(context, false, type);
    }

    /**
     * Sets type, isUrlMode, context and resources before initViews, because initViews and initDots
     * read all four.
     */
    public MomentItemView(Context context, boolean isUrlMode, int type) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        this.type = type;
        this.isUrlMode = isUrlMode;

        // Runs before initViews, which reads shared Theme drawables such as
        // commentBackgroundDrawable.
        Theme.createCommonResources(context);

        this.context = context;
        resources = context.getResources();
        // Stores the theme's dark flag once, at construction.
        darkTheme = Theme.isDarkTheme();

        initViews(context);
    }
}
