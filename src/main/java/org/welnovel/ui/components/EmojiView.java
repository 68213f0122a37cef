/*
 * Builds a keyboard-style panel with an emoji grid, a recent-GIF grid, a favorite-sticker grid and
 * a sticker-pack grid, held as ViewPager pages whose order initViews fixes: emoji first, then GIFs
 * and the two sticker pages only when enabled. A horizontal tab strip (TabAdapter) maps tab
 * positions computed by reloadStickerSets onto those pages, and scrollToPage keeps the highlighted
 * tab in step as the lists scroll. Picks leave through EmojiListener and EmojiDelegate, while data
 * comes from MediaDataController and Emoji and is refreshed on visibility changes and on
 * NotificationCenter events received while attached. Vertical drags on any grid go through
 * handleScrollDrag to a DragListener so the host can resize the panel, and long-pressing a
 * toneable emoji opens a ScrollTrackingPopup with a SkinToneView whose choice is saved per
 * account.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.EmojiData;
import org.welnovel.messenger.EmojiStore;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.StickerPositionInfo;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.AddStickersCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.GifCell;
import org.welnovel.ui.Cells.StickerEmojiCell;
import org.welnovel.ui.Cells.StickerSetHeaderCell;
import org.welnovel.ui.DragDismissHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.SelectionSet;
import org.welnovel.ui.myviews.TabToggleView;

/**
 * Every constructor funnels into the six-argument one. Stickers, recent-document and emoji load
 * notifications reach this view only after it is attached, because onAttachedToWindow is where the
 * observers are added.
 */
@SuppressLint("ViewConstructor")
public class EmojiView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * 最大高度，拖动到此高度后，明确为展开状态
     */
    public final static int MAX_HEIGHT = AndroidUtilities.dp(345);

    /**
     * PopupWindow's private scroll-change listener field, looked up once by reflection in the
     * static block. It is null when the platform class has no such field, and ScrollTrackingPopup
     * then keeps the default popup behaviour.
     */
    private static final Field scrollListenerField;
    /**
     * Written into that private field so the popup's built-in scroll tracking does nothing until
     * registerListener re-adds the saved listener to an anchor.
     */
    private static final ViewTreeObserver.OnScrollChangedListener EMPTY_SCROLL_LISTENER = EmojiView::noop;
    /**
     * Account index read once at construction; every MediaDataController, NotificationCenter and
     * MessagesController lookup in this view uses it, so a later account switch is not followed by
     * an existing panel.
     */
    public int currentAccount = UserConfig.selectedAccount;
    private final int backgroundColor = 0xb3323232;
    private SharedPreferences preferences = AppConfig3.Companion.getInstance().getPreferences();
    public int initialTab = 2;
    /**
     * Section titles indexed like the nine section icons: index 0 is the recents title and index
     * k+1 belongs to EmojiData.dataColored group k. SectionAdapter.sectionTitle shifts by one when
     * there are no recents.
     */
    public String[] sectionTitles = new String[]{
            LocaleController.getString("FrequentlyUsed", R.string.FrequentlyUsed),
            LocaleController.getString("SmileysAndPeople", R.string.SmileysAndPeople),
            LocaleController.getString("AnimalsAndNature", R.string.AnimalsAndNature),
            LocaleController.getString("FoodAndDrink", R.string.FoodAndDrink),
            LocaleController.getString("Sport", R.string.Sport),
            LocaleController.getString("TravelAndPlaces", R.string.TravelAndPlaces),
            LocaleController.getString("Objects", R.string.Objects),
            LocaleController.getString("Symbols", R.string.Symbols),
            LocaleController.getString("Flags", R.string.Flags)
    };
    private EmojiView.DismissListener dismissListener;
    private EmojiView.DragListener dragListener;
    private EmojiView.EmojiListener listener;
    private EmojiView.EmojiDelegate emojiDelegate;
    /**
     * Receives sticker picks made through the DragDismissHelper preview on the favorites and
     * sticker-pack lists. It calls listener directly, so a listener must be set before those lists
     * are touched.
     */
    private DragDismissHelper.Listener stickerClickHandler = new DragDismissHelper.Listener() {
        @Override
        public void onStickerSetChosen(TLRPC.TL_inputStickerSet stickerSet) {
            // A null set means no pack was chosen, so nothing is forwarded to the host.
            if (stickerSet == null) {
                return;
            }
            listener.onStickerSetAdded(null, stickerSet);
        }

        @Override
        public void onStickerChosen(TLRPC.Document document, StickerPositionInfo positionInfo) {
            listener.onStickerSelected(document, positionInfo);
        }
    };
    private ImageView backspaceView;
    private FrameLayout tabsFrame;
    private LinearLayout tabsLayout;
    private int emojiSize;
    /**
     * Reused buffer for getLocationOnScreen while placing the skin-tone popup and mapping the
     * finger to a tone slot.
     */
    private int[] locationBuffer = new int[2];
    private SectionAdapter sectionAdapter;
    private GifAdapter gifsAdapter;
    private FavoritesAdapter favoritesAdapter;
    private ArrayList<TLRPC.StickerSetCovered> stickerSets = new ArrayList<>();
    private ArrayList<TLRPC.Document> recentDocuments = new ArrayList<>();
    private ArrayList<TLRPC.Document> recentStickers = new ArrayList<>();
    private boolean gifsEnabled;
    private boolean stickersEnabled;
    /**
     * Tab positions in the strip. Emoji is always 0, GIFs and favorites are -1 when absent, and
     * pack tabs start at stickerSetsStart; reloadStickerSets recomputes all of them together.
     */
    private int emojiPosition;
    private int gifsPosition;
    private int favoritesPosition;
    private int stickerSetsStart;         //开始位置

    private RecyclerListView stickersList;
    private RecyclerListView gifsList;
    private SkinToneView skinToneView;
    private ScrollTrackingPopup popupWindow;         //长按查看各种肤色
    /**
     * Popup size in pixels, also used by EmojiImageView to keep the popup 5dp inside both screen
     * edges.
     */
    private int popupWidth;
    private boolean backspacePressed;     //删除按钮是否按下
    private boolean backspaceLongPressed; //是否为长按
    private int chatId;
    private int emojiPage = -1;
    private boolean inEncryptedChat;
    private int popupHeight;
    /**
     * True between handleScrollDrag calling onDragStart and the matching release or cancel; it
     * stops a second onDragStart within one gesture.
     */
    private boolean dragging;
    private ViewPager viewPager;           //面板
    private ArrayList<View> pageViews = new ArrayList<>();
    private FrameLayout contentFrame;
    /**
     * Alternate look: a fixed dark background for the section icon row and no divider lines on it
     * or on the tab bar.
     */
    private boolean knockMode;
    private StickerPacksAdapter stickerPacksAdapter;
    private RecyclerListView favoritesList;
    private StickerGridLayoutManager gifsLayoutManager;
    private GridLayoutManager favoritesLayoutManager;
    private GridLayoutManager stickersLayoutManager;
    /**
     * Columns of the emoji grid, width divided by gridCellWidth; set first from the display width
     * and corrected in onSizeChanged.
     */
    private int spanCount;
    /**
     * Pager indices assigned in initViews in page order; -1 means that page was never created, so
     * comparisons with getCurrentItem are then always false.
     */
    private int gifsPage = -1;
    private int favoritesPage = -1;
    private int stickerPacksPage = -1;
    private boolean photoEditMode;
    /**
     * The top tab bar exists only when both GIFs and stickers are enabled, or in photo edit mode;
     * without it tabAdapter, tabStrip and recentsList stay null and the tab code skips itself.
     */
    private boolean showTabBar;
    private RecyclerListView.OnItemClickListener stickersClickListener;
    private Paint counterPaint;
    /**
     * Horizontal RecyclerView that holds the page tab strip; tabStrip is its layout manager and
     * tabAdapter its adapter.
     */
    private RecyclerView recentsList;
    private LinearLayoutManager tabStrip;
    private TabAdapter tabAdapter;
    private RecyclerListView.OnItemClickListener favoritesClickListener;
    private TextView sectionTitle;
    private RecyclerView sectionList;
    private GridLayoutManager sectionLayoutManager;
    private int gridCellWidth;  //每个表情的宽度
    /**
     * Tracks which tab cell is drawn as selected; TabAdapter updates it on every bind.
     */
    private SelectionSet pageSelection = new SelectionSet();
    //禁言提示
    private TextView restrictedText;
    /**
     * Chat details from the caller; its id is sent with onAddStickersClick, so it must be non-null
     * whenever an add-stickers row can be tapped.
     */
    private TLRPC.ChatFull info;

    static {
        // Runs once per class load; when the field is missing the exception is logged and
        // scrollListenerField stays null, which makes replaceScrollListener do nothing.
        Field field = null;
        try {
            field = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            FileLog.x(e);
        }
        scrollListenerField = field;
    }

    /**
     * Defaults photoEditMode and knockMode to false.
     */
    public EmojiView(boolean needStickers, boolean needGif, final Context context, final TLRPC.ChatFull info) {
        this(needStickers, needGif, false, context, info);
    }

    /**
     * Defaults photoEditMode to false.
     */
    public EmojiView(boolean needStickers, boolean needGif, final Context context, final TLRPC.ChatFull info,
                     boolean knockMode) {
        this(needStickers, needGif, false, context, info, knockMode);
    }

    /**
     * Defaults knockMode to false.
     */
    public EmojiView(boolean needStickers, boolean needGif, boolean photoEditMode, final Context context, final TLRPC.ChatFull info) {
        this(needStickers, needGif, photoEditMode, context, info, false);
    }

    /**
     * All views are built before Emoji.init and the first sectionAdapter.reload, because reload
     * notifies the adapter that initSectionTabs creates; counterPaint is made afterwards, which
     * the unread-dot drawing allows for.
     */
    public EmojiView(boolean needStickers, boolean needGif, boolean photoEditMode,
                     final Context context, final TLRPC.ChatFull info, boolean knockMode) {
        super(context);
        this.knockMode = knockMode;
        gifsEnabled = needGif;
        stickersEnabled = needStickers;
        this.photoEditMode = photoEditMode;
        // Precedence groups this as (needGif && needStickers) || photoEditMode, so photo edit mode
        // always gets the tab bar.
        this.showTabBar = needGif && needStickers || photoEditMode;
        this.info = info;
        initViews();

        Emoji.init();
        sectionAdapter.reload();
        counterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        counterPaint.setColor(getResources().getColor(R.color.color_unreadCounter_small));

        if (needStickers) {
            // Type 2 recent stickers feed the favorites page and the favorite flag on sticker
            // cells.
            recentStickers = MediaDataController.getInstance(currentAccount).getRecentStickers(2);
        }

        if (needGif) {
            // Fills recentDocuments and the GIF adapter; it may also rebuild tab positions when
            // the list switched between empty and non-empty.
            reloadRecentDocuments();
        }

        // Page 0 is always the emoji page; false skips the scroll animation.
        viewPager.setCurrentItem(0, false);
        if (tabAdapter != null) {
            // Highlights the emoji tab, then rebuilds positions; reloadStickerSets ends in
            // tabAdapter.refresh, which clamps the selection and rebinds the strip.
            tabAdapter.selectedPosition = emojiPosition;
            reloadStickerSets();
        }
    }

    // 去掉末尾的零宽连接序列，加上肤色后再接回
    private static String applySkinTone(String emoji, String skin) {
        String tone;
        int length = emoji.length();
        // A joiner two chars from the end means joiner plus one UTF-16 unit; three from the end
        // means joiner plus two units such as a surrogate pair. That tail is cut, the tone goes
        // after the base, and the tail is re-attached, so base B, joiner, X becomes B, tone,
        // joiner, X. Shorter strings or ones without a joiner there just get the tone appended.
        if (length > 2 && emoji.charAt(emoji.length() - 2) == '\u200D') {
            tone = emoji.substring(emoji.length() - 2);
            emoji = emoji.substring(0, emoji.length() - 2);
        } else if (length > 3 && emoji.charAt(emoji.length() - 3) == '\u200D') {
            tone = emoji.substring(emoji.length() - 3);
            emoji = emoji.substring(0, emoji.length() - 3);
        } else {
            tone = null;
        }
        String result = emoji + skin;
        return tone != null ? result + tone : result;
    }

    /**
     * Body of EMPTY_SCROLL_LISTENER; it must stay empty so the popup ignores scroll changes until
     * registerListener puts the real listener on an anchor.
     */
    private static void noop() {

    }

    /**
     * Builds the sticker-pack grid page: a list whose touches feed both the DragDismissHelper
     * preview and the panel resize drag, a span lookup that lets headers fill a whole row, and a
     * scroll listener that moves the tab highlight to the pack on screen.
     */
    private void initStickersList() {
        stickersList = new RecyclerListView(getContext(), null, null) {

            // Raw Y of the previous event, reset on ACTION_DOWN; handleScrollDrag subtracts it to
            // get the movement of each event.
            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    this.lastY = event.getRawY();
                return super.dispatchTouchEvent(event);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Computed before the OR, so the helper sees every event even when RecyclerView
                // would already intercept; either one can take the gesture from the child cells.
                boolean dragIntercepted = DragDismissHelper.getInstance().interceptTouch(event, stickersList, EmojiView.this.getMeasuredHeight(), stickerClickHandler);
                return super.onInterceptTouchEvent(event) || dragIntercepted;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // A drag down to shrink the panel is allowed only when the first item is fully
                // visible, that is, when the list is at its top.
                boolean direction = stickersLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                // The result is ignored, so the list still handles and scrolls with the event
                // while the panel is dragged.
                EmojiView.this.handleScrollDrag(this.lastY, event, direction);
                lastY = event.getRawY();
                return super.onTouchEvent(event);
            }
        };
        RecyclerListView contentView = stickersList;
        // Starts with 5 columns; StickerPacksAdapter.refresh resets the span count from the real
        // width.
        contentView.setLayoutManager(stickersLayoutManager = new GridLayoutManager(getContext(), 5));
        stickersLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-row spans go to the trailing filler at rowCount and to every non-document
                // item such as pack headers; stickers and blank padding cells take one column
                // each.
                if (position == stickerPacksAdapter.rowCount || stickerPacksAdapter.itemByPosition.get(position) != null && !(stickerPacksAdapter.itemByPosition.get(position) instanceof TLRPC.Document)) {
                    return stickerPacksAdapter.spanCount;
                } else {
                    return 1;
                }
            }
        });
        contentView.setClipToPadding(false);
        contentView.setAdapter(stickerPacksAdapter = new StickerPacksAdapter(getContext()));
        // An OnTouchListener runs before onTouchEvent; every touch and the list's click listener
        // go to DragDismissHelper.handleTouch, and when that returns true the list's own
        // onTouchEvent is skipped for the event.
        this.stickersList.setOnTouchListener((view, event) -> onStickersTouch(view, event));
        stickersClickListener = (view, position) -> onStickerClick(view, position);
        contentView.setOnItemClickListener(stickersClickListener);
        contentView.setGlowColor(Theme.getColor("chat_emojiPanelBackground"));
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events are followed only while this page is the current one, so offscreen
                // layout passes do not move the tab highlight.
                if (viewPager.getCurrentItem() != stickerPacksPage) {
                    return;
                }
                int position = stickersLayoutManager.findFirstVisibleItemPosition();
                int section = stickerPacksAdapter.sectionIndexOf(position);
                // -2 means the first visible position has no section, such as the filler after the
                // last row, and is ignored. Otherwise the pack index is offset by
                // stickerSetsStart: pack 3 with stickerSetsStart 2 highlights tab 5.
                if (section < -1) {
                    return;
                }
                scrollToPage(stickerSetsStart + section);
            }
        });
    }

    /**
     * Creates every page in a fixed order and records each page index, then sets up the pager
     * adapter, page-change reporting, the optional tab bar, the emoji section icons, the
     * restriction hint and the skin-tone popup. pageViews order must keep matching those indices.
     */
    private void initViews() {
        // Photo edit mode uses the same translucent dark color as the backgroundColor field;
        // otherwise the themed keyboard background.
        setBackgroundColor(photoEditMode ? 0xb3323232 : Theme.getColor("key_keyboard_popu_bg_color"));

        // Emoji size in pixels, 32dp or 40dp on tablets; it sizes grid rows and the tone slots of
        // the popup.
        emojiSize = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 40 : 32);

        // Photo edit mode adds a handle at the top that closes the panel; contentFrame gets a 30dp
        // top margin to leave room for it.
        if (photoEditMode) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.btn_shooting_pull);
            addView(imageView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10f, 0, 0));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                    // The dismiss listener runs before the view hides itself, so it still sees the
                    // panel visible.
                    setVisibility(GONE);
                }
            });
        }
        addView(contentFrame = new FrameLayout(getContext()), LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM, 0, photoEditMode ? 30 : 0, 0, 0));
        // Returning false while forbidding ancestor interception means swipes never change pages;
        // pages change only through setCurrentItem from the tab and page methods.
        viewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // 禁止ViewPager拦截滑动
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        // Keeps up to ten pages on each side alive, more than the four pages there can be, so each
        // list keeps its scroll position across page changes.
        viewPager.setOffscreenPageLimit(10);
        // The 44dp top margin leaves room for the tab bar that initTabBar adds at the top of
        // contentFrame.
        contentFrame.addView(viewPager, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, showTabBar ? 44 : 0, 0, 0));
        initSectionTabs();

        // The emoji page, tabsFrame with the section grid and icon row, is always index 0.
        emojiPage = 0;
        pageViews.add(tabsFrame);

        // Following pages get consecutive indices; with GIFs off and stickers on, favorites is 1
        // and sticker packs 2.
        int index = 1;
        if (gifsEnabled) {
            initGifs();
            gifsPage = index++;
            pageViews.add(gifsList);
        }

        if (stickersEnabled) {
            initFavorites();
            favoritesPage = index++;
            pageViews.add(favoritesList);
            initStickersList();
            stickerPacksPage = index++;
            pageViews.add(stickersList);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Page views belong to pageViews and are reused, so destroying a page only
                // detaches it.
                View view = pageViews.get(position);
                if (view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) (view.getParent());
                    parent.removeView(view);
                }
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pageViews.get(position);
                // A view can have only one parent, and a page may still be attached from an
                // earlier instantiate, so it is detached first.
                if (view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) (view.getParent());
                    parent.removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports three visibility flags on each page change; stickers count as visible on
                // both the GIF page and the sticker-pack page.
                if (listener != null) {
                    if (position == gifsPage) {
                        listener.onGifsVisible(true);
                    } else {
                        listener.onGifsVisible(false);
                    }
                    if (position != gifsPage && position != stickerPacksPage) {
                        listener.onStickerPanelVisible(false);
                    } else {
                        listener.onStickerPanelVisible(true);
                    }
                    if (position == emojiPage) {
                        listener.onEmojiPageVisible(true);
                    } else {
                        listener.onEmojiPageVisible(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only with the tab bar; otherwise tabAdapter stays null and scrollToPage,
        // selectPageForPosition and the tab steps of the constructor do nothing.
        if (showTabBar) {
            initTabBar();
        }


        // Nine section icons; the tag is the icon index read by onSectionTabClick, and icon 0
        // stands for the recents section.
        Drawable[] emoticons = {Theme.emojiTabIcon1, Theme.emojiTabIcon2, Theme.emojiTabIcon3, Theme.emojiTabIcon4, Theme.emojiTabIcon5, Theme.emojiTabIcon6, Theme.emojiTabIcon7, Theme.emojiTabIcon8, Theme.emojiTabIcon9};
        for (int a = 0; a < 9; a++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(emoticons[a]);
            imageView.setTag(a);
            imageView.setOnClickListener(v -> onSectionTabClick(v));
            imageView.setBackground(Theme.createSelectorDrawable(false));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Zero width with weight 1 splits the row into equal parts.
            tabsLayout.addView(imageView, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }

        // Hidden restriction hint, shown and faded out again by showRestrictionHint.
        restrictedText = new TextView(getContext());
        restrictedText.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(3), Theme.getColor("chat_gifSaveHintBackground")));
        restrictedText.setTextColor(Theme.getColor("chat_gifSaveHintText"));
        restrictedText.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(7), AndroidUtilities.dp(8), AndroidUtilities.dp(7));
        restrictedText.setGravity(Gravity.CENTER_VERTICAL);
        restrictedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        restrictedText.setVisibility(INVISIBLE);
        addView(restrictedText, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        skinToneView = new SkinToneView(getContext());
        // Width fits six tone slots of the emoji size plus 30dp of margins, 32*6+10+20 = 222dp on
        // phones; height is 56dp, 64dp on tablets.
        popupWindow = new ScrollTrackingPopup(skinToneView, popupWidth = AndroidUtilities.dp((AndroidUtilities.isTablet() ? 40 : 32) * 6 + 10 + 20), popupHeight = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 64 : 56));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // Focusable content receives key events, which onMenuKey uses to close the popup on the
        // menu key.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener((v, keyCode, event) -> onMenuKey(v, keyCode, event));
    }

    /**
     * True when the pager shows the favorites page; reloadRecentStickers and onVisibilityChanged
     * use it to decide whether favoritesAdapter needs a refresh now.
     */
    private boolean isGifsPage() {
        return viewPager.getCurrentItem() == favoritesPage;
    }

    /**
     * False whenever stickers are disabled, since stickerPacksPage is then -1 and getCurrentItem
     * is never negative.
     */
    private boolean isStickersPage() {
        return viewPager.getCurrentItem() == stickerPacksPage;
    }

    /**
     * Same routing as onStickersTouch but for the favorites list and its click listener.
     */
    private boolean onFavoritesTouch(View view, MotionEvent event) {
        return DragDismissHelper.getInstance().handleTouch(event, favoritesList, getMeasuredHeight(), favoritesClickListener, stickerClickHandler);
    }

    /**
     * Clears DragDismissHelper state, then sends the sticker once; disable marks the cell so a
     * repeated tap on it is ignored. Requires listener to be set.
     */
    private void onFavoritesClick(View view, int position) {
        if (!(view instanceof StickerEmojiCell)) {
            return;
        }
        DragDismissHelper.getInstance().reset();

        StickerEmojiCell cell = (StickerEmojiCell) view;
        if (cell.isDisabled()) {
            return;
        }
        cell.disable();
        listener.onStickerSelected(cell.getSticker(), cell.getPositionInfo());
    }

    /**
     * The bounds check drops a click that refers to a position no longer in recentDocuments.
     */
    private void onGifClick(View view, int position) {

        if (position >= 0 && position < recentDocuments.size()) {
            if (listener != null) {
                listener.onGifSelected(recentDocuments.get(position), ((GifCell) view).getPositionInfo());
            }
        }
    }

    /**
     * Removes the GIF from recents and reloads; when the list becomes empty the GIF tab disappears
     * as well.
     */
    private void onDeleteConfirmed(TLRPC.Document document, DialogInterface dialogInterface, int i) {
        MediaDataController.getInstance(currentAccount).removeRecentGif(document);
        reloadRecentDocuments();
    }

    /**
     * A long press asks for confirmation before removing a recent GIF and returns true once the
     * dialog is shown; out-of-range positions return false.
     */
    private boolean onGifLongClick(View view, int position) {
        if (position >= 0 && position < recentDocuments.size()) {
            TLRPC.Document document = recentDocuments.get(position);
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(view.getContext());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(LocaleController.getString("DeleteGif", R.string.DeleteGif));
            // Captured for the dialog callback, which runs later on this same panel.
            EmojiView emojiView = this;
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK).toUpperCase(), (dialogInterface, i) -> emojiView.onDeleteConfirmed(document, dialogInterface, i));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.show().setCanceledOnTouchOutside(true);
            return true;
        }
        return false;
    }

    /**
     * Click handler for the icon inside starView in the tab bar; forwards to
     * listener.onBackspaceClick when a listener is set.
     */
    private void onBackspaceClick(View view) {
        if (listener != null) {
            listener.onBackspaceClick();
        }
    }

    /**
     * Click handler for the secondary icon in the right tab-bar group.
     */
    private void onSecondaryClick(View view) {
        if (listener != null) {
            listener.onSecondaryClick();
        }
    }

    /**
     * The helper's result decides whether the list's own touch handling runs for this event.
     */
    private boolean onStickersTouch(View view, MotionEvent event) {
        return DragDismissHelper.getInstance().handleTouch(event, stickersList, getMeasuredHeight(), this.stickersClickListener, stickerClickHandler);
    }

    /**
     * Same single-send rule as onFavoritesClick; it also reports to emojiDelegate with pack id 0,
     * the sticker's emoji text (null for a null document) and exists false.
     */
    private void onStickerClick(View view, int position) {
        if (!(view instanceof StickerEmojiCell)) {
            return;
        }
        DragDismissHelper.getInstance().reset();
        StickerEmojiCell cell = (StickerEmojiCell) view;
        if (cell.isDisabled()) {
            return;
        }
        cell.disable();
        if (listener != null) {
            listener.onStickerSelected(cell.getSticker(), cell.getPositionInfo());
        }
        if (emojiDelegate != null) {
            TLRPC.Document document = cell.getSticker();
            String emoji = document != null ? MessageObject.getStickerEmoji(document) : null;
            emojiDelegate.onStickerSelected(0L, cell.getSticker(), emoji, false);
        }
    }

    /**
     * Icon tags run 0 to 8 with 0 for recents. Without recents the adapter has no recents section,
     * so tag k maps to section k-1; tag 0 then gives section -1, sectionStart returns -1 and
     * nothing scrolls.
     */
    private void onSectionTabClick(View v) {
        int position;
        if (sectionAdapter.recentEmojis.size() > 0) {
            position = sectionAdapter.sectionStart((Integer) v.getTag());
        } else {
            position = sectionAdapter.sectionStart((Integer) v.getTag() - 1);
        }

        // Offset 0 puts the section's title row at the top edge of the grid.
        if (position >= 0 && position < sectionAdapter.getItemCount()) {
            sectionLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Consumes only the release of a non-repeated menu key, and only while the popup is showing.
     */
    private boolean onMenuKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * 选中标签Tab
     */
    private void onTabSelected(View v, int position) {
        // Absent tabs keep position -1, which a tapped position never equals, so any position past
        // emoji, GIFs and favorites is a sticker pack.
        if (position == emojiPosition) {
            //进入表情列表
            if (viewPager.getCurrentItem() != emojiPage) {
                // trackGifsOpened posts stickersPageClosed when leaving the sticker-pack page, so
                // it has to run before setCurrentItem changes the current page.
                trackGifsOpened();
                viewPager.setCurrentItem(emojiPage, false);
                scrollToPage(position);
            }
        } else if (position == gifsPosition) {
            //进入GIF列表
            if (viewPager.getCurrentItem() != gifsPage) {
                trackGifsOpened();
                viewPager.setCurrentItem(gifsPage, false);
                scrollToPage(position);
            }
        } else if (position == favoritesPosition) {
            //进入收藏贴纸列表
            if (viewPager.getCurrentItem() != favoritesPage) {
                viewPager.setCurrentItem(favoritesPage, false);
            }
            // Favorites are rebuilt on every selection, even when the page was already showing, so
            // changes to recentStickers show up.
            favoritesAdapter.refresh();
            scrollToPage(position);
        } else {
            //进入贴纸列表
            if (viewPager.getCurrentItem() != stickerPacksPage) {
                viewPager.setCurrentItem(stickerPacksPage, false);
            }
            stickerPacksAdapter.refresh();
            scrollToPage(position);
            // The pack's first position comes from keyBySection using the tapped view's tag;
            // refresh fills that map with StickerSetCovered keys, and an unmapped tag gives -1.
            int section = stickerPacksAdapter.positionOfPack(v.getTag());
            stickersLayoutManager.scrollToPositionWithOffset(section, 0);
        }
    }

    /**
     * 延时，长按删除
     */
    private void scheduleLongPress(final int delay) {
        // Repeats while backspacePressed stays true: first after the given delay (350ms from
        // ACTION_DOWN), then each time 100ms sooner but never below 50ms, e.g. 350, 250, 150, 50,
        // 50. Each run gives haptic feedback when the listener or delegate can backspace and sets
        // backspaceLongPressed so the release skips its own feedback.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Release clears backspacePressed, which ends the chain at its next run.
                if (!backspacePressed) {
                    return;
                }
                if (listener != null && listener.canBackspace()) {
                    backspaceView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                if (emojiDelegate != null && emojiDelegate.canBackspace()) {
                    backspaceView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                backspaceLongPressed = true;
                scheduleLongPress(Math.max(50, delay - 100));
            }
        }, delay);
    }

    /**
     * Turns vertical moves on a list into DragListener calls for resizing the panel and reports
     * whether it handled the event; every caller ignores that result. It does nothing when
     * dragging is globally disabled, on a phone in landscape, or without a drag listener.
     */
    private boolean handleScrollDrag(float lastY, MotionEvent e, boolean direction) {
        if (AndroidUtilities.dragDisabled) {
            return false;
        }
        // Phone in landscape: the display is wider than it is tall.
        if (!AndroidUtilities.isTablet() && AndroidUtilities.displaySize.y < AndroidUtilities.displaySize.x)
            return false;
        if (dragListener == null) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw screen movement since the previous event; negative means the finger moved up.
            float dy = e.getRawY() - lastY;
            int height = getMeasuredHeight();
            // Starts a drag when the panel is below MAX_HEIGHT and the finger moves up, or when it
            // is at full height, the list is at its top and the finger moves down. Height 300dp
            // with dy -12 starts a drag; height 345dp with dy -12 returns false in the next
            // branch.
            if (!dragging && (height < EmojiView.MAX_HEIGHT && dy < 0 || height >= MAX_HEIGHT && direction && dy > 0)) {
                //启动
                dragging = true;
                dragListener.onDragStart();
            } else if (height >= EmojiView.MAX_HEIGHT && dy < 0) {
                //最大
                return false;
            }
            // onDragMove receives the movement of this event only, not the distance since the drag
            // started.
            if (dragging) {
                //移动
                dragListener.onDragMove((int) dy);
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && dragging) {
            //松手
            dragListener.onDragRelease(0);
            // Release always reports velocity 0 and ends the drag.
            if (dragging) {
                dragging = false;
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL && dragging) {
            // A cancelled gesture ends the drag through onDragCancel instead of onDragRelease.
            dragListener.onDragCancel();
            if (dragging) {
                dragging = false;
            }
        }
        return true;
    }

    /**
     * 刷新我的表情
     */
    private void refreshAll() {
        // The pack grid is rebuilt only while it is showing; a hidden page is rebuilt when its tab
        // is selected or the panel becomes visible.
        if (stickerPacksAdapter != null && isStickersPage()) {
            stickerPacksAdapter.refresh();
        }
        // Closes any open sticker preview after data reloads, then clears the helper's touch
        // state.
        if (DragDismissHelper.getInstance().isOpen()) {
            DragDismissHelper.getInstance().close();
        }
        DragDismissHelper.getInstance().reset();
    }

    /**
     * 滚动到指定标签页
     */
    private void scrollToPage(int position) {
        // No-op without the tab bar. Sets the highlighted tab, then scrolls the strip only when
        // that tab is not fully visible, e.g. tab 12 while tabs 3 to 9 are fully shown.
        if (this.tabAdapter != null) {
            tabAdapter.selectedPosition = position;
            tabAdapter.refresh();
            if (position < tabStrip.findFirstCompletelyVisibleItemPosition() || position > tabStrip.findLastCompletelyVisibleItemPosition()) {
                recentsList.scrollToPosition(position);
            }
        }
    }

    private void trackStickersOpened() {
        if (isStickersPage()) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersPageOpened);
        }
    }

    /**
     * Posts stickersPageClosed only when the sticker-pack page is the current one; onTabSelected
     * calls it before switching to the emoji or GIF page.
     */
    private void trackGifsOpened() {
        if (viewPager.getCurrentItem() == stickerPacksPage) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.stickersPageClosed);
        }
    }

    /**
     * Picks the page for the highlighted tab after positions were recomputed: a negative selection
     * gives page -1, and anything past favorites maps to the sticker-pack page. It calls
     * setCurrentItem without the false flag that the tab handlers pass.
     */
    private void selectPageForPosition() {
        if (tabAdapter == null) {
            return;
        }
        int page;
        if (tabAdapter.selectedPosition < 0) {
            page = -1;
        } else if (tabAdapter.selectedPosition == emojiPosition) {
            page = (emojiPage);
        } else if (tabAdapter.selectedPosition == gifsPosition) {
            page = gifsPage;
        } else if (tabAdapter.selectedPosition == favoritesPosition) {
            page = favoritesPage;
        } else {
            page = (stickerPacksPage);
        }
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * @param position 当前滚动到的分组
     */
    private void highlightSection(int position) {
        // Tints the icon at the given index active and all others inactive; an index past the last
        // icon, or -1, leaves every icon inactive.
        for (int a = 0; a < tabsLayout.getChildCount(); a++) {
            ImageView view = (ImageView) tabsLayout.getChildAt(a);
            if (a == position) {
                view.setColorFilter(Theme.getColor("key_keyboard_icon_active_color"));
            } else {
                view.setColorFilter(Theme.getColor("key_keyboard_emoji_tab_icon_color"));
            }
        }
    }

    /**
     * Refreshes favorites when they are showing, then rebuilds tabs only if the list switched
     * between empty and non-empty, since only then does the favorites tab appear or vanish. With
     * favoritesPosition -1 and one new sticker, tabs are rebuilt and the pager follows the
     * selected tab.
     */
    private void reloadRecentStickers() {
        recentStickers = MediaDataController.getInstance(currentAccount).getRecentStickers(2);
        if (favoritesAdapter != null && isGifsPage()) {
            favoritesAdapter.refresh();
        }
        boolean empty = recentStickers == null || recentStickers.isEmpty();
        if (empty && favoritesPosition != -1 || !empty && favoritesPosition == -1) {
            reloadStickerSets();
            selectPageForPosition();
        }
    }

    /**
     * Same pattern for recent GIFs: the GIF adapter always gets the new list, and tabs are rebuilt
     * only when the GIF tab must appear or disappear.
     */
    private void reloadRecentDocuments() {
        recentDocuments = MediaDataController.getInstance(currentAccount).getRecentDocuments();
        if (gifsAdapter != null) {
            gifsAdapter.setDocuments(recentDocuments);
        }
        boolean empty = recentDocuments == null || recentDocuments.isEmpty();
        if (empty && gifsPosition != -1 || !empty && gifsPosition == -1) {
            reloadStickerSets();
            selectPageForPosition();
        }
    }

    /**
     * Recomputes which packs get tabs and where each kind of tab sits. Positions are handed out in
     * order: emoji 0, then GIFs and favorites if they have content, then packs from
     * stickerSetsStart. With recent GIFs and no favorites: emoji 0, GIFs 1, packs from 2.
     */
    private void reloadStickerSets() {
        stickerSets.clear();
        MediaDataController mediaDataController = MediaDataController.getInstance(currentAccount);

        ArrayList<TLRPC.StickerSetCovered> allStickerSets = mediaDataController.getStickerSets(0);
        for (int a = 0; a < allStickerSets.size(); a++) {
            TLRPC.StickerSetCovered stickerSet = allStickerSets.get(a);
            // Archived packs and packs without documents get neither a tab nor a grid section.
            if (stickerSet.set.archived) {
                continue;
            }
            if (stickerSet.documents == null || stickerSet.documents.isEmpty()) {
                continue;
            }

            stickerSets.add(stickerSet);
        }
        gifsPosition = -1;
        favoritesPosition = -1;
        stickerSetsStart = -1;
        int lastPosition = 0;
        emojiPosition = lastPosition++;
        if (gifsEnabled && recentDocuments != null && !recentDocuments.isEmpty()) {
            gifsPosition = lastPosition++;
        }
        if (stickersEnabled && recentStickers != null && !recentStickers.isEmpty()) {
            favoritesPosition = lastPosition++;
        }
        // With no packs and an empty favorites list, the sticker-pack page is left for the page
        // before it, or page 0.
        if (stickerSets.isEmpty() && recentStickers != null && recentStickers.isEmpty()) {
            if (currentPage() == stickerPacksPage) {
                viewPager.setCurrentItem(stickerPacksPage - 1 > 0 ? stickerPacksPage - 1 : 0);
            }
        }

        // Has to be set before tabAdapter.refresh, which counts items as stickerSetsStart plus the
        // pack count.
        stickerSetsStart = lastPosition;
        if (tabAdapter != null) {
            tabAdapter.refresh();
        }
    }

    /**
     * Edits the given list in place, so the caller's list, here recentStickers itself, shrinks.
     * Sticker documents with one fixed id that are not favorite emoji are dropped; in an encrypted
     * chat every stored favorite-emoji document is dropped too.
     */
    private void filterRecentDocuments(ArrayList<TLRPC.Document> stickers) {
        if (stickers == null) {
            return;
        }
        for (int a = 0; a < stickers.size(); a++) {
            boolean delete = MessageObject.isStickerDocument(stickers.get(a)) && !EmojiStore.getInstance().isFavoriteEmoji(stickers.get(a)) && stickers.get(a).id == 10705211871851521L;
            if (delete) {
                stickers.remove(stickers.get(a));
            }
        }
        if (inEncryptedChat) {
            // Favorites are read from the app config preferences through EmojiStore; nothing more
            // is removed when either is missing.
            AppConfig3 actionbarConfig = MediaDataController.getInstance(currentAccount).getAppConfig();
            if (actionbarConfig != null && actionbarConfig.getPreferences() != null) {
                SharedPreferences preferences = actionbarConfig.getPreferences();
                ArrayList<TLRPC.Document> favoriteEmojiDocuments = EmojiStore.getInstance().getFavoriteEmojiDocuments(preferences, currentAccount);
                if (favoriteEmojiDocuments != null) {
                    for (TLRPC.Document document : favoriteEmojiDocuments) {
                        if (stickers.contains(document)) {
                            stickers.remove(document);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the emoji page: an emoji grid with a floating section title above a 45dp row of
     * section icons, plus the scroll listener that keeps that title and the icon highlight in step
     * with the grid.
     */
    private void initSectionTabs() {
        tabsFrame = new FrameLayout(getContext());
        // Column width: 50dp on phones, 60dp on tablets; 1080px at 3x density gives 1080/150 = 7
        // columns.
        if (AndroidUtilities.isTablet()) {
            gridCellWidth = AndroidUtilities.dp(60);
        } else {
            gridCellWidth = AndroidUtilities.dp(50);
        }

        sectionList = new RecyclerView(getContext()) {
            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getRawY();
                }
                return super.dispatchTouchEvent(event);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Same drag logic as the sticker lists: shrinking by dragging down is allowed only
                // at the top of the grid.
                boolean direction = sectionLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                EmojiView.this.handleScrollDrag(this.lastY, event, direction);
                lastY = event.getRawY();
                return super.onTouchEvent(event);
            }
        };
        sectionAdapter = new SectionAdapter();
        // First guess from the display width; onSizeChanged corrects it from the grid's measured
        // width.
        spanCount = AndroidUtilities.displaySize.x / gridCellWidth;
        sectionList.setPadding(0, AndroidUtilities.dp(7), 0, 0);

        sectionLayoutManager = new GridLayoutManager(getContext(), spanCount);
        sectionLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows (type 0) span the whole row; each emoji takes one column.
                if (sectionAdapter.getItemViewType(position) == 0) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        sectionList.setLayoutManager(sectionLayoutManager);
        sectionList.setAdapter(sectionAdapter);
        // The 45dp bottom margin leaves room for the icon row.
        tabsFrame.addView(sectionList, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 45));

        // Floating copy of the current section title over the top of the grid; it starts GONE, and
        // the scroll listener updates its text and vertical offset.
        sectionTitle = new TextView(getContext());
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sectionTitle.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(3), AndroidUtilities.dp(7), AndroidUtilities.dp(3));
        sectionTitle.setVisibility(GONE);
        sectionTitle.setBackgroundColor(Theme.getColor("key_keyboard_popu_bg_color"));
        sectionTitle.setTypeface(Typeface.DEFAULT_BOLD);
        sectionTitle.setTextColor(Theme.getColor("key_section_text_color1"));

        tabsFrame.addView(sectionTitle, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 45));

        tabsLayout = new LinearLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // Bottom divider of the icon row, the dark variant in photo edit mode, and none in
                // knock mode.
                if (!knockMode) {
                    canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(0.5f), getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(0.5f), photoEditMode ? Theme.getDarkDividerPaint(1.0f) : Theme.getDividerPaint(1.0f));
                }
            }
        };
        if (knockMode) {
            tabsLayout.setBackgroundColor(Color.parseColor("#31313f"));
        } else {
            tabsLayout.setBackgroundColor(photoEditMode ? 0 : Theme.getColor("key_keyboard_emoji_tab_color"));
        }
        // LinearLayout skips onDraw by default, so this is needed for the divider to be drawn.
        tabsLayout.setWillNotDraw(false);
        tabsLayout.setPadding(0, 0, 0, AndroidUtilities.dp(1));
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabsFrame.addView(tabsLayout, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 45, Gravity.BOTTOM));
        // On each scroll: find the section of the first visible item, highlight its icon, set the
        // floating title, and push the title up when the next section's title row reaches it.
        sectionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastSection;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first = sectionLayoutManager.findFirstVisibleItemPosition();
                int last = sectionLayoutManager.findLastVisibleItemPosition();

                int section = sectionAdapter.sectionOf(first);
                // Icon indices count recents as 0, so without recents adapter section k is icon
                // k+1.
                if (sectionAdapter.recentEmojis.size() > 0) {
                    highlightSection(section);
                } else {
                    highlightSection(section + 1);
                }

                // A new section drops any push-up offset left from the previous one.
                if (lastSection != section) {
                    if (sectionTitle.getTop() != 0) {
                        sectionTitle.setTranslationY(0);
                    }
                } else {
                    // Within the same section, if the next title row is on screen and its top lies
                    // inside the floating title's height, the title moves up by the overlap: row
                    // top 10px and title height 30px give -20px.
                    int start = sectionAdapter.sectionStart(section + 1);
                    View view = sectionLayoutManager.findViewByPosition(start);
                    if (start > first && start < last && view != null && view.getTop() > 0 && view.getTop() < sectionTitle.getMeasuredHeight()) {
                        sectionTitle.setTranslationY(view.getTop() - sectionTitle.getMeasuredHeight());
                    }
                }
                lastSection = section;

                sectionTitle.setText(sectionAdapter.sectionTitle(section));
            }
        });
    }

    /**
     * Builds the recent-GIF page: a justified grid whose rows come from each GIF's aspect ratio,
     * 2dp gaps between cells, tap to send and long press to remove.
     */
    private void initGifs() {
        gifsList = new RecyclerListView(getContext(), null, null) {

            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    this.lastY = event.getRawY();
                return super.dispatchTouchEvent(event);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean direction = gifsLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                EmojiView.this.handleScrollDrag(this.lastY, event, direction);
                lastY = event.getRawY();
                return super.onTouchEvent(event);
            }
        };
        RecyclerListView contentView = gifsList;
        contentView.setClipToPadding(false);
        // getItemSize supplies each GIF's natural size, and the layout manager decides row breaks
        // and span sizes from it.
        gifsLayoutManager = new StickerGridLayoutManager(getContext(), 100) {

            // One reused ItemSize; its values hold only until the next call.
            private ItemSize size = new ItemSize();

            @Override
            protected ItemSize getItemSize(int position) {

                // Reads recentDocuments directly, so it has to hold the same documents as the
                // adapter; reloadRecentDocuments updates both together.
                TLRPC.Document document = recentDocuments.get(position);
                // Falls back to the thumbnail size, then to 100x100; the first image-size or video
                // attribute overrides both.
                size.width = document.thumb != null && document.thumb.w != 0 ? document.thumb.w : 100;
                size.height = document.thumb != null && document.thumb.h != 0 ? document.thumb.h : 100;
                for (int b = 0; b < document.attributes.size(); b++) {
                    TLRPC.DocumentAttribute attribute = document.attributes.get(b);
                    if (attribute instanceof TLRPC.DocumentAttributeImageSize || attribute instanceof TLRPC.DocumentAttributeVideo) {
                        size.width = (float) attribute.w;
                        size.height = (float) attribute.h;
                        break;
                    }
                }
                return size;
            }
        };
        contentView.setLayoutManager(gifsLayoutManager);
        gifsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gifsLayoutManager.getSpanSizeAt(position);
            }
        });
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.top = 0;
                outRect.bottom = 0;

                int position = parent.getChildAdapterPosition(view);
                // 2dp above every row except the first, and 2dp right of every cell except the
                // last one in its row.
                if (!gifsLayoutManager.isFirstRow(position)) {
                    outRect.top = AndroidUtilities.dp(2);
                }
                outRect.right = !gifsLayoutManager.isLastInRow(position) ? AndroidUtilities.dp(2) : 0;
            }
        });
        contentView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        contentView.setAdapter(gifsAdapter = new GifAdapter(getContext()));
        EmojiView emojiView = this;
        contentView.setOnItemClickListener((view, position) -> emojiView.onGifClick(view, position));
        contentView.setOnItemLongClickListener((view, position) -> emojiView.onGifLongClick(view, position));
    }

    /**
     * Builds the favorite-sticker page with the same touch routing, span rules and row layout as
     * the sticker-pack grid, backed by FavoritesAdapter.
     */
    private void initFavorites() {
        favoritesList = new RecyclerListView(getContext(), null, null) {

            private float lastY;

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    this.lastY = event.getRawY();
                return super.dispatchTouchEvent(event);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                boolean dragIntercepted = DragDismissHelper.getInstance().interceptTouch(event, favoritesList, EmojiView.this.getMeasuredHeight(), stickerClickHandler);
                return super.onInterceptTouchEvent(event) || dragIntercepted;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean direction = favoritesLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                EmojiView.this.handleScrollDrag(this.lastY, event, direction);
                lastY = event.getRawY();
                return super.onTouchEvent(event);
            }
        };
        RecyclerListView contentView = favoritesList;
        contentView.setLayoutManager(favoritesLayoutManager = new GridLayoutManager(getContext(), 5));
        favoritesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == favoritesAdapter.rowCount || favoritesAdapter.itemByPosition.get(position) != null && !(favoritesAdapter.itemByPosition.get(position) instanceof TLRPC.Document)) {
                    return favoritesAdapter.spanCount;
                } else {
                    return 1;
                }
            }
        });
        contentView.setClipToPadding(false);
        contentView.setAdapter(favoritesAdapter = new FavoritesAdapter(getContext()));
        this.favoritesList.setOnTouchListener((view, event) -> onFavoritesTouch(view, event));
        favoritesClickListener = (view, position) -> onFavoritesClick(view, position);
        contentView.setOnItemClickListener(favoritesClickListener);
        contentView.setGlowColor(Theme.getColor("chat_emojiPanelBackground"));
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (viewPager.getCurrentItem() != favoritesPage) {
                    return;
                }
                int position = favoritesLayoutManager.findFirstVisibleItemPosition();
                int section = favoritesAdapter.sectionIndexOf(position);
                // Any mapped position keeps the favorites tab highlighted; only unmapped positions
                // such as the trailing filler are skipped.
                if (section < -1) {
                    return;
                }
                scrollToPage(favoritesPosition);
            }
        });
    }

    /**
     * Builds the 44dp top bar: a left group with a mode icon that draws an unread dot, the page
     * tab strip in the middle, and a right group with a secondary icon, a divider and backspace.
     * In photo edit mode both side groups are hidden.
     */
    private void initTabBar() {
        int take = 44;
        LinearLayout layout = new LinearLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Bottom divider except in photo edit and knock modes.
                if (!photoEditMode && !knockMode) {
                    canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), Theme.getDividerPaint(AndroidUtilities.dp(0.5f)));
                }
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Keeps ancestors from taking horizontal swipes meant for the tab strip.
                EmojiView.this.getParent().requestDisallowInterceptTouchEvent(true);
                return super.onInterceptTouchEvent(ev);
            }
        };
        layout.setWillNotDraw(false);
        layout.setPadding(0, photoEditMode ? 0 : AndroidUtilities.dp(1f), 0, 0);
        layout.setBackgroundColor(photoEditMode ? 0xff000000 : Theme.getColor("key_keyboard_main_tab_bg_color"));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        contentFrame.addView(layout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, take, Gravity.TOP));

        LinearLayout left = new LinearLayout(getContext());
        if (photoEditMode) {
            left.setVisibility(GONE);
        }
        layout.addView(left, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        FrameLayout rightLinearLayout = new FrameLayout(getContext());
        layout.addView(rightLinearLayout, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT, 1.0f));

        View shadow = new View(getContext());
        if (photoEditMode) {
            shadow.setVisibility(GONE);
        }
        int color = Theme.getColor("key_keyboard_shadow_color");
        shadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.argb(0xff, Color.red(color), Color.green(color), Color.blue(color)), Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))}));

        recentsList = new RecyclerView(getContext());
        // Orientation 0 is horizontal in LinearLayoutManager.
        recentsList.setLayoutManager(tabStrip = new LinearLayoutManager(getContext(), 0, false));
        recentsList.setAdapter(tabAdapter = new TabAdapter());
        recentsList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 5 pixels on every side, not density-scaled.
                outRect.top = 5;
                outRect.left = 5;
                outRect.right = 5;
                outRect.bottom = 5;
            }
        });
        rightLinearLayout.addView(recentsList, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Positions are computed as soon as the strip's adapter exists, so its first bind sees
        // real positions.
        reloadStickerSets();

        LinearLayout right = new LinearLayout(getContext());
        if (photoEditMode) {
            right.setVisibility(GONE);
        }
        layout.addView(right, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        TabToggleView starView = new TabToggleView(getContext());
        StateListDrawable bg = new StateListDrawable();
        // The checked state shows the tab highlight color; otherwise transparent.
        bg.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Theme.getColor("key_keyboard_main_tab_icon_bg_color")));
        bg.addState(new int[]{-android.R.attr.checked}, new ColorDrawable(0));
        starView.setBackground(bg);
        left.addView(starView, LayoutHelper.createLinear(take, take));

        ImageView unReadView = new ImageView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                EmojiView emojiView = EmojiView.this;
                // Draws a small dot near the top right while unread stickers exist; counterPaint
                // is created in the constructor after initViews, hence the null check.
                if (!MediaDataController.getInstance(emojiView.currentAccount).getUnreadStickers().isEmpty() && emojiView.counterPaint != null)
                    canvas.drawCircle(getWidth() - AndroidUtilities.dp(10), AndroidUtilities.dp(10), AndroidUtilities.dp(2), emojiView.counterPaint);
            }
        };
        starView.addView(unReadView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        unReadView.setClickable(true);
        unReadView.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        unReadView.setScaleType(ImageView.ScaleType.CENTER);
        unReadView.setImageDrawable(Theme.modeIcon);
        EmojiView emojiView = this;
        unReadView.setOnClickListener(v -> emojiView.onBackspaceClick(v));

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(Theme.secondaryIcon);
        right.addView(imageView, LayoutHelper.createLinear(take, take));
        imageView.setOnClickListener(v -> emojiView.onSecondaryClick(v));

        View splitView = new View(getContext());
        splitView.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
        right.addView(splitView, LayoutHelper.createLinear(1, LayoutParams.MATCH_PARENT, 0, 7, 0, 7));

        // Backspace button: a press starts the 350ms repeat chain in scheduleLongPress, and a
        // release before the first repeat gives one haptic tap. It always returns true so it keeps
        // getting the rest of the gesture.
        backspaceView = new AppCompatImageView(getContext()) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backspacePressed = true;
                    backspaceLongPressed = false;
                    scheduleLongPress(350);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    // Release or cancel ends the repeat chain at its next run.
                    backspacePressed = false;
                    if (!backspaceLongPressed) {
                        if (listener != null && listener.canBackspace()) {
                            backspaceView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        if (emojiDelegate != null && emojiDelegate.canBackspace()) {
                            backspaceView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                    }
                }
                super.onTouchEvent(event);
                return true;
            }
        };
        backspaceView.setClickable(true);
        backspaceView.setBackgroundDrawable(Theme.createSelectorDrawable(false));
        backspaceView.setImageDrawable(Theme.backspaceIcon);
        backspaceView.setScaleType(ImageView.ScaleType.CENTER);
        right.addView(backspaceView, LayoutHelper.createLinear(take, take));
    }

    /**
     * stickersDidLoad with type 0 rebuilds tabs and the pack grid; recentDocumentsDidLoad reloads
     * GIFs when its first argument is true, or favorites when its type is 2; emojiDidLoad recounts
     * the emoji grid.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.stickersDidLoad) {
            if ((Integer) args[0] == 0) {
                reloadStickerSets();
                refreshAll();
            }
        } else if (id == NotificationCenter.recentDocumentsDidLoad) {
            boolean gif = (Boolean) args[0];
            int type = (Integer) args[1];
            if (gif) {
                reloadRecentDocuments();
            } else {
                if (type == 2) {
                    reloadRecentStickers();
                }
            }
        } else if (id == NotificationCenter.emojiDidLoad) {
            sectionAdapter.reload();
        }
    }

    /**
     * Rebinds the emoji grid without recounting its items.
     */
    public void onStickersRefresh() {
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Removes this view from the same notifications onAttachedToWindow subscribes to, under the
     * same enabled checks.
     */
    public void registerNotifications() {
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiDidLoad);
        if (stickersEnabled) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.stickersDidLoad);
        }
        if (gifsEnabled || stickersEnabled) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.recentDocumentsDidLoad);
        }
    }

    /**
     * Standalone mode jumps to the emoji page and tab; otherwise the current page stays and only
     * GIF and sticker visibility are reported again.
     */
    public void selectEmojiPage(boolean standalone) {
        if (standalone) {
            viewPager.setCurrentItem(emojiPage, false);
            scrollToPage(emojiPosition);
        } else {
            if (viewPager.getCurrentItem() == gifsPage) {
                if (listener != null) {
                    listener.onGifsVisible(true);
                }
            } else {
                if (listener != null) {
                    listener.onGifsVisible(false);
                }
            }
            if (viewPager.getCurrentItem() != gifsPage && !isStickersPage()) {
                if (listener != null) {
                    listener.onStickerPanelVisible(false);
                }
            } else if (listener != null) {
                listener.onStickerPanelVisible(true);
            }
        }
    }

    public void setChatInfo(TLRPC.ChatFull chatFull) {
        info = chatFull;
    }

    public void setEmojiDelegate(EmojiDelegate emojiViewDelegate) {
        emojiDelegate = emojiViewDelegate;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setEncryptedChat(boolean enc) {
        inEncryptedChat = enc;
    }


    public void setListener(EmojiView.EmojiListener emojiListener) {
        listener = emojiListener;
    }

    /**
     * Callers outside a chat store 0; showRestrictionHint looks the chat up by this id.
     */
    public void setChatId(boolean isChat, int id) {
        if (isChat) {
            chatId = id;
        } else {
            chatId = 0;
        }
    }

    /**
     * Jumps to the GIF page; gifsPosition is -1 when there are no recent GIFs, and
     * TabAdapter.refresh then clamps the highlight to 0.
     */
    public void showGifs() {
        if (!gifsEnabled) {
            return;
        }
        viewPager.setCurrentItem(gifsPage);
        scrollToPage(gifsPosition);
    }

    /**
     * Subscriptions follow the enabled features, the same checks registerNotifications uses for
     * removal.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiDidLoad);
        if (stickersEnabled) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.stickersDidLoad);
        }
        if (gifsEnabled || stickersEnabled) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.recentDocumentsDidLoad);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the skin-tone popup so it does not stay up after the panel leaves its window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes matter: columns are width over cell width, with the display width as
        // fallback before the grid is measured, e.g. 720px / 150px = 4 columns.
        if (w != oldw) {
            int width = sectionList.getMeasuredWidth();
            if (width == 0) {
                width = AndroidUtilities.displaySize.x;
            }
            spanCount = width / gridCellWidth;
            sectionLayoutManager.setSpanCount(spanCount);
            // Grids that are showing are refreshed now; hidden ones rebuild when they are shown or
            // selected.
            if (viewPager.getCurrentItem() == emojiPage) {
                if (sectionAdapter != null) {
                    sectionAdapter.notifyDataSetChanged();
                }
            }

            if (isStickersPage()) {
                if (stickerPacksAdapter != null) {
                    stickerPacksAdapter.refresh();
                }
            }
        }
    }

    /**
     * Each time the panel becomes visible: reload emoji recents, refresh whichever sticker grid is
     * showing, ask MediaDataController for recent stickers, sticker sets and GIFs, and report
     * again whether the emoji page is showing.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            sectionAdapter.reload();

            if (stickersEnabled) {
                recentStickers = MediaDataController.getInstance(currentAccount).getRecentStickers(2);
                if (isStickersPage()) {
                    if (stickerPacksAdapter != null) {
                        stickerPacksAdapter.refresh();
                    }
                }
                if (isGifsPage()) {
                    if (favoritesAdapter != null) {
                        favoritesAdapter.refresh();
                    }
                }
                MediaDataController.getInstance(currentAccount).loadRecentStickersSet(0);
                MediaDataController.getInstance(currentAccount).refreshRecentStickers();
                // The last argument follows whether the chat is encrypted.
                MediaDataController.getInstance(currentAccount).loadStickers(2, false, true, false, !inEncryptedChat);
            }
            if (gifsEnabled) {
                reloadRecentDocuments();
                MediaDataController.getInstance(currentAccount).loadStickers(0, true, true, false, !inEncryptedChat);
            }

            if (viewPager.getCurrentItem() == emojiPage) {
                if (listener != null) {
                    listener.onEmojiPageVisible(true);
                }
            } else {
                if (listener != null) {
                    listener.onEmojiPageVisible(false);
                }
            }
        }
    }

    /**
     * Records the emoji in recents and saves them; when the panel is hidden or another page is
     * current, Emoji.loadRecentEmojis runs in between.
     */
    public void sendEmoji(String emoji) {
        Emoji.addRecentEmoji(emoji);
        if (getVisibility() != View.VISIBLE || viewPager.getCurrentItem() != emojiPage) {
            Emoji.loadRecentEmojis();
        }
        Emoji.saveRecentEmojis();
    }

    /**
     * A null document is ignored; otherwise recent GIFs are reloaded, which may add or remove the
     * GIF tab.
     */
    public void onRecentDocumentChanged(TLRPC.Document stickerDocument) {
        if (stickerDocument == null) {
            return;
        }
        reloadRecentDocuments();
    }

    /**
     * 显示禁言提示
     */
    public boolean showRestrictionHint() {
        // Returns true without restarting the animation while the hint is already up.
        if (restrictedText.getVisibility() == VISIBLE) {
            return true;
        }
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        // Shows only for a chat with banned rights: fade in over 300ms, wait 5 seconds, fade out
        // over 300ms, then hide. Returns false when no restriction applies.
        if (chat != null && chat.banned_rights != null) {

            if (AndroidUtilities.isForeverBanned(chat.banned_rights.until_date)) {
                restrictedText.setText(LocaleController.getString("AttachStickersRestrictedForever", R.string.AttachStickersRestrictedForever));
            } else {
                // A temporary ban includes its formatted end date.
                restrictedText.setText(LocaleController.formatString("AttachStickersRestricted", R.string.AttachStickersRestricted, LocaleController.formatDate(chat.banned_rights.until_date)));
            }

            restrictedText.setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(restrictedText, "alpha", new float[]{0.0f, 1.0f})
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (restrictedText == null) {
                                return;
                            }
                            AnimatorSet animatorSet = new AnimatorSet();
                            // With a single value the animator runs from the current alpha to 0.
                            animatorSet.playTogether(
                                    ObjectAnimator.ofFloat(restrictedText, "alpha", new float[]{0.0f})
                            );
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (restrictedText != null) {
                                        restrictedText.setVisibility(INVISIBLE);
                                    }
                                }
                            });
                            animatorSet.setDuration(300);
                            animatorSet.start();
                        }
                    }, 5000);
                }
            });
            animatorSet.setDuration(300);
            animatorSet.start();
            return true;
        }
        return false;
    }

    /**
     * emoji更新，刷新数据
     */
    public void refreshEmojiData() {
        // Reloads emoji data first, then recounts the grid from it.
        Emoji.reloadEmojis();
        sectionAdapter.reload();
    }

    public int currentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Callbacks from the panel to its host. Page changes report GIF, sticker and emoji visibility
     * separately, and within this class canBackspace only gates haptic feedback on the backspace
     * button.
     */
    public interface EmojiListener {

        void onEmojiSelected(String symbol);

        void onStickerSelected(TLRPC.Document sticker, StickerPositionInfo position);

        void onStickerPanelVisible(boolean visible);

        void onEmojiPageVisible(boolean visible);

        void onStickerSetAdded(TLRPC.StickerSet stickerSet, TLRPC.TL_inputStickerSet inputStickerSet);

        void onStickerSetRemoved(TLRPC.CoveredStickerSet stickerSet);

        void onStickerSetArchived(TLRPC.CoveredStickerSet stickerSet);

        void onGifSelected(TLRPC.Document document, StickerPositionInfo position);

        void onGifsVisible(boolean visible);

        void onBackspaceClick();

        void onSecondaryClick();

        boolean canBackspace();

        void onEmojiLongPressEnd();

        void onAddStickersClick(int chatId);

    }

    /**
     * Panel resize callbacks from handleScrollDrag: onDragStart once per gesture, onDragMove with
     * each event's movement in pixels, then onDragRelease (velocity always 0 here) or
     * onDragCancel.
     */
    public interface DragListener {

        void onDragStart();

        void onDragMove(int px);

        void onDragRelease(float velocity);

        void onDragCancel();
    }

    /**
     * Called by the photo-edit handle just before the panel hides itself.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Second receiver with no-op defaults, so implementers override only what they use; this class
     * calls four of its methods: onStickerSelected, onEmojiSelected, onEmojiLongPressEnd and
     * canBackspace.
     */
    public interface EmojiDelegate {

        default boolean isExpanded() {
            return false;
        }

        default int getPanelHeight() {
            return 0;
        }

        default float getPanelAlpha() {
            return 0.0f;
        }

        default boolean isSearching() {
            return false;
        }

        default boolean isSearchActive() {
            return false;
        }

        default void onSectionChanged(int position) {
        }

        default void onStickerSelected(long packId, TLRPC.Document sticker, String query, boolean exists) {
        }

        default void onEmojiSelected(String emoji) {
        }

        default void onGifsOpened(int gifType) {
        }

        default void onGifSend(View parentView, Object result, String query, Object parent, boolean notify, int scheduleDate) {
        }

        default void onEmojiPanelShown() {
        }

        default void onEmojiPanelHidden() {
        }

        default void onStickerSend(View parentView, TLRPC.Document sticker, String query, Object parent, boolean notify, int scheduleDate) {
        }

        default void onStickerSetSelected(TLRPC.CoveredStickerSet set) {
        }

        default void onStickerSetInstalled(TLRPC.StickerSet set, TLRPC.TL_inputStickerSet stickerSet) {
        }

        default void onStickerSetRemoved(TLRPC.CoveredStickerSet set) {
        }

        default void onEmojiLongPressEnd() {
        }

        default void onFrozenPacksChanged(ArrayList<TLRPC.StickerSetCovered> packs) {
        }

        default boolean isPhotoEdit() {
            return false;
        }

        default void onGifsVisible() {

        }

        default long getCurrentChatId() {
            return 0;
        }

        default void onChatChanged(long chatId) {

        }

        default boolean isSharing() {
            return false;
        }

        default boolean canBackspace() {
            return false;
        }
    }

    /**
     * Points at a sticker by pack and document id; findDocument searches the pack's list in order
     * and returns null when the pack, its list or a match is missing.
     */
    public static class StickerRef {

        public TLRPC.StickerSetCovered stickerSet;
        public long documentId;
        public String emoji;

        public TLRPC.Document findDocument() {
            if (stickerSet != null && stickerSet.documents != null) {
                for (int i = 0; i < stickerSet.documents.size(); i++) {
                    TLRPC.Document document = stickerSet.documents.get(i);
                    if (document != null && document.id == documentId)
                        return document;
                }
            }
            return null;
        }
    }

    /**
     * Times a press-and-hold and sends typing status for a dialog and thread: onPress arms it when
     * isHoldEnabled, onHold calls send action 10 whenever more than 2 seconds passed since the
     * clock was last reset, and cancelHold sends action 2 if action 10 ever went out.
     */
    public static abstract class HoldTimer {

        boolean holdSent;
        boolean pressed = false;
        long holdStartMs = -1;
        private final int currentAccount;
        private final long dialogId;
        private final int threadId;

        public HoldTimer(int currentAccount, long dialogId, int threadId) {
            this.currentAccount = currentAccount;
            this.dialogId = dialogId;
            this.threadId = threadId;
        }

        public abstract boolean isHoldEnabled();

        /**
         * Resets the clock so the next hold starts counting again from its first onHold.
         */
        private void cancelHold() {
            if (holdSent) {
                MessagesController.getInstance(currentAccount).sendTyping(dialogId, threadId, 2);
            }
            holdStartMs = -1;
        }

        public void onPress() {
            // A press while holding is disabled cancels any hold in progress.
            pressed = isHoldEnabled();
            if (!pressed) {
                cancelHold();
            }
        }

        public void onHold() {
            if (!pressed) {
                return;
            }
            // The first call starts the clock; later calls send once more than 2000ms passed and
            // restart it. Calls at 0, 1500, 2100 and 4300ms send at 2100 and 4300.
            if (holdStartMs == -1) {
                holdStartMs = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - holdStartMs > 2000) {
                    holdSent = true;
                    holdStartMs = System.currentTimeMillis();
                    MessagesController.getInstance(currentAccount).sendTyping(dialogId, threadId, 10);
                }
            }
        }
    }

    /**
     * Plain mutable holder for a pack, its documents and display flags.
     */
    public static class StickerPackInfo {

        public int index;
        public TLRPC.StickerSet set;
        public boolean loaded;
        public boolean expanded, visible, changed;
        public int count;
        public ArrayList<TLRPC.Document> documents = new ArrayList<>();
    }

    /**
     * Adapter for the recent-GIF page; it keeps its own list filled by setDocuments.
     */
    private class GifAdapter extends RecyclerListView.SelectionAdapter {

        private ArrayList<TLRPC.Document> documents = new ArrayList<>();
        private Context context;

        GifAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Copies the given documents into the adapter's own list, so later edits to the caller's
         * list stay unseen until the next call.
         */
        public void setDocuments(ArrayList<TLRPC.Document> documents2) {
            documents.clear();
            notifyDataSetChanged();
            documents.addAll(documents2);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list changes.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.Document document = documents.get(position);
            if (document != null) {
                ((GifCell) holder.itemView).setDocument(document, false);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GifCell view = new GifCell(context);
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Favorites laid out as one section: position 0 holds the list itself and binds as a header,
     * the stickers follow, blank cells pad the last row, and one trailing filler comes last.
     * itemByPosition, sectionByPosition, sectionByKey and keyBySection map positions to items and
     * rows, rows to the section key, and the key to its first position.
     */
    private class FavoritesAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        private int rowCount;
        private int spanCount;

        private HashMap<Integer, Object> sectionByKey = new HashMap<>();
        private HashMap<Object, Integer> keyBySection = new HashMap<>();
        private HashMap<Integer, Object> itemByPosition = new HashMap<>();
        private HashMap<Integer, Integer> sectionByPosition = new HashMap<>();

        FavoritesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        public Object getItemAt(int position) {
            return itemByPosition.get(position);
        }

        /**
         * First position of the section with the given key, -1 when absent; FavoritesAdapter's
         * only key is "fav".
         */
        public int positionOfPack(Object index) {
            Integer integer = keyBySection.get(index);
            if (integer == null) {
                return -1;
            }
            return integer;
        }

        /**
         * Returns -2 for an unmapped position, -1 for a row under a String key such as "fav",
         * otherwise the pack's index in stickerSets. It also sets spanCount from the width at 72dp
         * per column if refresh has not run yet.
         */
        public int sectionIndexOf(int position) {
            if (spanCount == 0) {
                int width = getMeasuredWidth();
                if (width == 0) {
                    width = AndroidUtilities.displaySize.x;
                }
                spanCount = width / AndroidUtilities.dp(72);
            }
            Integer section = sectionByPosition.get(position);
            if (section == null) {
                return -2;
            }
            Object pack = sectionByKey.get(section);
            if (pack instanceof String) {
                return -1;
            }
            return stickerSets.indexOf((TLRPC.StickerSetCovered) pack);
        }

        @Override
        public int getItemCount() {
            // The extra item after rowCount is the filler; a never-refreshed layout has no items.
            return rowCount != 0 ? rowCount + 1 : 0;
        }

        /**
         * Type 0 for a sticker, 3 for a String item (add-stickers row), 2 for any other object
         * such as a pack or the favorites list as header, and 1 for blank padding and the filler.
         */
        @Override
        public int getItemViewType(int position) {
            Object pack = itemByPosition.get(position);
            if (pack != null) {
                if (pack instanceof TLRPC.Document) {
                    return 0;
                }
                if (pack instanceof String) {
                    return 3;
                }
                return 2;
            } else {
                return 1;
            }
        }

        /**
         * Rebuilds the layout from recentStickers after filtering it in place. With 7 stickers and
         * 5 columns: 2 rows, header at 0, stickers at 1 to 7, blanks at 8 to 10, rowCount 11 and
         * the filler at 11, so 12 items.
         */
        public void refresh() {
            int width = getMeasuredWidth();
            if (width == 0) {
                width = AndroidUtilities.displaySize.x;
            }
            // 72dp per column; 1080px at 3x density gives 1080/216 = 5 columns.
            spanCount = width / AndroidUtilities.dp(72);
            favoritesLayoutManager.setSpanCount(spanCount);

            sectionByKey.clear();
            keyBySection.clear();
            sectionByPosition.clear();
            itemByPosition.clear();
            rowCount = 0;
            int section = 0;

            filterRecentDocuments(recentStickers);
            ArrayList<TLRPC.Document> recents = recentStickers;

            keyBySection.put("fav", rowCount);
            // Float division before ceil, so 7/5 = 1.4 rounds up to 2 rows.
            int rows = (int) Math.ceil((float) recents.size() / spanCount);
            itemByPosition.put(rowCount, recents);
            sectionByPosition.put(rowCount, 0);
            for (int j = 0; j < recents.size(); j++) {
                itemByPosition.put(rowCount + j + 1, recents.get(j));
                // Row index 0 is the header, then 1 + j / columns, so with 5 columns stickers 0 to
                // 4 are row 1 and 5 to 9 row 2.
                sectionByPosition.put(rowCount + j + 1, (1 + (j / spanCount)));
            }
            for (int j = 0; j < rows + 1; j++) {
                sectionByKey.put(section++, "fav");
            }
            // Header plus full rows; padding positions stay unmapped and bind as 82dp blank cells.
            rowCount = rows * spanCount + 1 + rowCount;

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    TLRPC.Document sticker = (TLRPC.Document) itemByPosition.get(position);
                    StickerEmojiCell cell = (StickerEmojiCell) holder.itemView;
                    cell.setSticker(sticker, false);
                    // Every sticker here comes from recentStickers, so each gets the favorite
                    // mark.
                    cell.setFavorite(recentStickers.contains(sticker));
                    break;
                }
                case 1: {
                    EmptyCell cell = (EmptyCell) holder.itemView;
                    // Only the trailing filler is sized specially, from the section of the
                    // position just before it: an unmapped padding cell there gives 1px. Every
                    // other blank is 82dp, matching the height of a sticker row.
                    if (position == rowCount) {
                        Integer section = sectionByPosition.get(position - 1);
                        if (section == null) {
                            cell.setHeight(1);
                            break;
                        }
                        Object pack = sectionByKey.get(section);
                        List<TLRPC.Document> documents = null;

                        if (pack instanceof TLRPC.StickerSetCovered) {
                            documents = ((TLRPC.StickerSetCovered) pack).documents;
                        } else if (pack instanceof String) {
                            documents = recentStickers;
                        }

                        if (documents == null) {
                            cell.setHeight(1);
                        } else if (documents.isEmpty()) {
                            cell.setHeight(AndroidUtilities.dp(8));
                        } else {
                            // Fills what is left of the pager: its height minus 82dp per row of
                            // the section, at least 1px. A 900px pager with 10 stickers in 5
                            // columns at 3x gives 900 - 246*2 = 408px.
                            int height = viewPager.getHeight();
                            int rows = (int) Math.ceil((float) documents.size() / spanCount);
                            height -= AndroidUtilities.dp(82) * rows;
                            cell.setHeight(height > 0 ? height : 1);
                        }
                    } else {
                        cell.setHeight(AndroidUtilities.dp(82));
                    }
                    break;
                }
                case 2: {
                    StickerSetHeaderCell cell = (StickerSetHeaderCell) holder.itemView;
                    Object pack = itemByPosition.get(position);
                    if (pack instanceof TLRPC.StickerSetCovered) {
                        TLRPC.StickerSet set = ((TLRPC.StickerSetCovered) pack).set;
                        if (set != null) {
                            cell.setText(set.title, 0);
                        }
                    } else if (pack == recentStickers) {
                        cell.setText(LocaleController.getString("FavoriteStickers", R.string.FavoriteStickers), 0);
                    }
                    break;
                }
                case 3: {
                    AddStickersCell cell = (AddStickersCell) holder.itemView;
                    cell.setDividerVisible(position == rowCount - 1);
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new StickerEmojiCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // Forces each sticker cell to exactly 82dp tall, the row height the
                            // filler math assumes.
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new EmptyCell(context);
                    break;
                case 2:
                    view = new StickerSetHeaderCell(context);
                    break;
                case 3:
                    view = new AddStickersCell(context);
                    ((AddStickersCell) view).setAddClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // Sends info.id, so info must be set when this row can be tapped.
                                listener.onAddStickersClick(info.id);
                            }
                        }
                    });
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                default:
                    view = null;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Same layout scheme as FavoritesAdapter but over stickerSets, with one header and its rows
     * per pack; keyBySection gives each pack's header position, which onTabSelected uses to scroll
     * to a pack.
     */
    private class StickerPacksAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        private int rowCount;
        private int spanCount;

        private HashMap<Integer, Object> sectionByKey = new HashMap<>();
        private HashMap<Object, Integer> keyBySection = new HashMap<>();
        private HashMap<Integer, Object> itemByPosition = new HashMap<>();
        private HashMap<Integer, Integer> sectionByPosition = new HashMap<>();

        StickerPacksAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        public Object getItemAt(int position) {
            return itemByPosition.get(position);
        }

        public int positionOfPack(Object index) {
            Integer integer = keyBySection.get(index);
            if (integer == null) {
                return -1;
            }
            return integer;
        }

        public int sectionIndexOf(int position) {
            if (spanCount == 0) {
                int width = getMeasuredWidth();
                if (width == 0) {
                    width = AndroidUtilities.displaySize.x;
                }
                spanCount = width / AndroidUtilities.dp(72);
            }
            Integer section = sectionByPosition.get(position);
            if (section == null) {
                return -2;
            }
            Object pack = sectionByKey.get(section);
            if (pack instanceof String) {
                return -1;
            }
            return stickerSets.indexOf((TLRPC.StickerSetCovered) pack);
        }

        @Override
        public int getItemCount() {
            return rowCount != 0 ? rowCount + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            Object pack = itemByPosition.get(position);
            if (pack != null) {
                if (pack instanceof TLRPC.Document) {
                    return 0;
                }
                if (pack instanceof String) {
                    return 3;
                }
                return 2;
            } else {
                return 1;
            }
        }

        public void refresh() {
            int width = getMeasuredWidth();
            if (width == 0) {
                width = AndroidUtilities.displaySize.x;
            }
            spanCount = width / AndroidUtilities.dp(72);
            stickersLayoutManager.setSpanCount(spanCount);

            sectionByKey.clear();
            keyBySection.clear();
            sectionByPosition.clear();
            itemByPosition.clear();
            rowCount = 0;
            int section = 0;

            ArrayList<TLRPC.StickerSetCovered> packages = stickerSets;
            for (int i = 0; i < packages.size(); i++) {
                TLRPC.StickerSetCovered pack = packages.get(i);
                List<TLRPC.Document> documents = pack.documents;

                // The key is stored before the empty check, so an empty pack maps to the position
                // where the next pack's header will start.
                keyBySection.put(pack, rowCount);
                if (documents.isEmpty()) {
                    continue;
                }

                int rows = (int) Math.ceil((float) documents.size() / spanCount);

                itemByPosition.put(rowCount, pack);
                sectionByPosition.put(rowCount, section);

                for (int j = 0; j < documents.size(); j++) {
                    itemByPosition.put(rowCount + j + 1, documents.get(j));
                    // Rows are numbered across packs: a pack starting at row s uses s for its
                    // header and s+1 onward for its sticker rows, and the next pack starts at s +
                    // rows + 1.
                    sectionByPosition.put(rowCount + j + 1, section + 1 + (j / spanCount));
                }

                for (int j = 0; j < rows + 1; j++) {
                    sectionByKey.put(section++, pack);
                }

                // Advances by the header plus full rows. With 5 columns, packs of 7 and 3 give
                // header 0, stickers 1 to 7, blanks 8 to 10, header 11, stickers 12 to 14, blanks
                // 15 and 16, rowCount 17 and the filler at 17.
                rowCount = rows * spanCount + 1 + rowCount;
            }

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    TLRPC.Document sticker = (TLRPC.Document) itemByPosition.get(position);
                    StickerEmojiCell cell = (StickerEmojiCell) holder.itemView;
                    cell.setSticker(sticker, false);
                    // Marks stickers that are also in recentStickers as favorites.
                    cell.setFavorite(recentStickers.contains(sticker));
                    break;
                }
                case 1: {
                    EmptyCell cell = (EmptyCell) holder.itemView;
                    if (position == rowCount) {
                        Integer section = sectionByPosition.get(position - 1);
                        if (section == null) {
                            cell.setHeight(1);
                            break;
                        }
                        Object pack = sectionByKey.get(section);
                        List<TLRPC.Document> documents = null;

                        if (pack instanceof TLRPC.StickerSetCovered) {
                            documents = ((TLRPC.StickerSetCovered) pack).documents;
                        } else if (pack instanceof String) {
                            documents = recentStickers;
                        }

                        if (documents == null) {
                            cell.setHeight(1);
                        } else if (documents.isEmpty()) {
                            cell.setHeight(AndroidUtilities.dp(8));
                        } else {
                            // The filler takes the pager height left after the last pack's rows
                            // when the position before it is a sticker; otherwise it is 1px.
                            int height = viewPager.getHeight();
                            int rows = (int) Math.ceil((float) documents.size() / spanCount);
                            height -= AndroidUtilities.dp(82) * rows;
                            cell.setHeight(height > 0 ? height : 1);
                        }
                    } else {
                        cell.setHeight(AndroidUtilities.dp(82));
                    }
                    break;
                }
                case 2: {
                    StickerSetHeaderCell cell = (StickerSetHeaderCell) holder.itemView;
                    Object pack = itemByPosition.get(position);
                    if (pack instanceof TLRPC.StickerSetCovered) {
                        TLRPC.StickerSet set = ((TLRPC.StickerSetCovered) pack).set;
                        if (set != null) {
                            cell.setText(set.title, 0);
                        }
                    } else if (pack == recentStickers) {
                        cell.setText(LocaleController.getString("FavoriteStickers", R.string.FavoriteStickers), 0);
                    }
                    break;
                }
                case 3: {
                    AddStickersCell cell = (AddStickersCell) holder.itemView;
                    cell.setDividerVisible(position == rowCount - 1);
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new StickerEmojiCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new EmptyCell(context);
                    break;
                case 2:
                    view = new StickerSetHeaderCell(context);
                    break;
                case 3:
                    view = new AddStickersCell(context);
                    ((AddStickersCell) view).setAddClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAddStickersClick(info.id);
                            }
                        }
                    });
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                default:
                    view = null;
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * One emoji cell. Its tag holds the emoji without any tone; a click sends it with the
     * account's saved tone, a long press on a toneable emoji opens the tone popup, and while that
     * popup is up onTouchEvent follows the finger to pick a tone and sends it on release.
     */
    public class EmojiImageView extends AppCompatImageView {

        private Emoji.EmojiSpan span;

        /**
         * startX and startY are the long-press point, -10000 when cleared; downX and downY are the
         * last touch point recorded in onTouchEvent.
         */
        private float startX;
        private float startY;
        private float downX;
        private float downY;

        /**
         * True while the tone popup owns this cell's touch stream.
         */
        private boolean pressed;

        /**
         * Set when bound from the recents section: sending skips the saved tone, and tone choices
         * made there are not stored.
         */
        private boolean fromRecent = false;

        public EmojiImageView(Context context) {
            super(context);

            EmojiImageView emojiView = this;
            setOnClickListener(v -> emojiView.onEmojiClick(v));
            setOnLongClickListener(v -> emojiView.onEmojiLongClick(v));

            setBackgroundDrawable(Theme.createSelectorDrawable(false));
            setScaleType(ScaleType.CENTER);
        }

        private void onEmojiClick(View view) {
            sendEmojiText(null);
        }

        private boolean onEmojiLongClick(View view) {
            String emoji = (String) view.getTag();

            // Only emoji in EmojiData.emojiColoredList get the popup; other long presses fall
            // through and, in the recents section, end the long press through the listener and the
            // delegate.
            if (EmojiData.emojiColoredList.contains(emoji)) {
                pressed = true;
                startX = downX;
                startY = downY;

                // Preselects the saved tone: the five tone strings map to slots 1 to 5 in the
                // order SkinToneView draws them, and no saved tone selects slot 0, the plain
                // emoji.
                String skinTone = Emoji.emojiColor[UserConfig.selectedAccount].get(emoji);
                if (skinTone != null) {
                    switch (skinTone) {
                        case "\uD83C\uDFFB":
                            skinToneView.setSelectedTone(1);
                            break;
                        case "\uD83C\uDFFC":
                            skinToneView.setSelectedTone(2);
                            break;
                        case "\uD83C\uDFFD":
                            skinToneView.setSelectedTone(3);
                            break;
                        case "\uD83C\uDFFE":
                            skinToneView.setSelectedTone(4);
                            break;
                        case "\uD83C\uDFFF":
                            skinToneView.setSelectedTone(5);
                            break;
                    }
                } else {
                    skinToneView.setSelectedTone(0);
                }

                view.getLocationOnScreen(locationBuffer);

                // x is the distance from the popup's left edge to the selected slot, so that slot
                // lands over the cell; it is then clamped so the popup stays 5dp inside the
                // screen. At 3x with emojiSize 96px and slot 2, x is 192+21 = 213px; a cell at
                // 100px gives 100-213 < 15, so x becomes 85 and the popup starts at 15px.
                int x = emojiSize * skinToneView.getArrowPosition() + AndroidUtilities.dp(skinToneView.getArrowPosition() * 4 - (AndroidUtilities.isTablet() ? 5 : 1));
                if (locationBuffer[0] - x < AndroidUtilities.dp(5)) {
                    x += locationBuffer[0] - x - AndroidUtilities.dp(5);
                } else if ((locationBuffer[0] - x + popupWidth) > AndroidUtilities.displaySize.x - AndroidUtilities.dp(5)) {
                    x += locationBuffer[0] - x + popupWidth - (AndroidUtilities.displaySize.x - AndroidUtilities.dp(5));
                }
                int xOffset = -x;

                int y = 0;
                // A cell clipped above the list has a negative top; that value goes into y and is
                // subtracted in the vertical offset.
                if (view.getTop() < 0) {
                    y = view.getTop();
                }

                // Arrow center inside the popup: 22dp (30dp on tablets) plus x, the distance from
                // the popup's left edge to the cell, plus half a dp.
                skinToneView.setEmoji(emoji, AndroidUtilities.dp(AndroidUtilities.isTablet() ? 30 : 22) - xOffset + (int) AndroidUtilities.dpf(0.5f));

                // Focusable while shown so onMenuKey gets key events; ScrollTrackingPopup.dismiss
                // turns focus off again.
                popupWindow.setFocusable(true);
                // Moves the popup from below the anchor to above it: minus the cell and popup
                // heights, plus half the gap between cell height and emoji size.
                popupWindow.showAsDropDown(view, xOffset, -view.getMeasuredHeight() - popupHeight + (view.getMeasuredHeight() - emojiSize) / 2 - y);

                // Stops the list from intercepting the moves that choose a tone.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            // A long press on a recent emoji ends here and reports onEmojiLongPressEnd; listener
            // must be set for this.
            if (fromRecent) {
                listener.onEmojiLongPressEnd();
                if (emojiDelegate != null) {
                    emojiDelegate.onEmojiLongPressEnd();
                }
            }
            return false;
        }

        /**
         * Without an override, sends the tag with the account's saved tone (skipped for recents),
         * records it in recents and notifies both receivers with the normalized text. With an
         * override it only notifies and leaves recents untouched.
         */
        private void sendEmojiText(String overrideEmoji) {
            String emoji = overrideEmoji != null ? overrideEmoji : (String) getTag();

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(emoji);

            if (overrideEmoji == null) {
                if (!fromRecent) {
                    String skinTone = Emoji.emojiColor[UserConfig.selectedAccount].get(emoji);
                    if (skinTone != null) {
                        emoji = applySkinTone(emoji, skinTone);
                    }
                }
                sendEmoji(emoji);
                if (listener != null) {
                    listener.onEmojiSelected(Emoji.normalizeEmoji(emoji));
                }
                if (emojiDelegate != null) {
                    emojiDelegate.onEmojiSelected(Emoji.normalizeEmoji(emoji));
                }
            } else {
                if (listener != null) {
                    listener.onEmojiSelected(Emoji.normalizeEmoji(overrideEmoji));
                }
                if (emojiDelegate != null) {
                    emojiDelegate.onEmojiSelected(Emoji.normalizeEmoji(emoji));
                }
            }
        }

        public Emoji.EmojiSpan getSpan() {
            return span;
        }

        public void setSpan(Emoji.EmojiSpan value) {
            span = value;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the grid column; height is fixed at 40dp regardless of the
            // emojiSize layout height.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, AndroidUtilities.dp(40));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While the popup is up: release or cancel closes it and sends the emoji with the
            // chosen slot; moves pick a slot unless the finger is still near the long-press point.
            if (pressed) {
                boolean done = false;
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();

                        // getArrowPosition returns the selected slot; slot 0 means no tone.
                        int showedTone = skinToneView.getArrowPosition();
                        String skinTone = null;
                        switch (showedTone) {
                            case 1:
                                skinTone = "\uD83C\uDFFB";
                                break;
                            case 2:
                                skinTone = "\uD83C\uDFFC";
                                break;
                            case 3:
                                skinTone = "\uD83C\uDFFD";
                                break;
                            case 4:
                                skinTone = "\uD83C\uDFFE";
                                break;
                            case 5:
                                skinTone = "\uD83C\uDFFF";
                                break;
                        }

                        String code = (String) getTag();
                        // Grid emoji store the choice for the account, or clear it for slot 0,
                        // redraw, send and save; recents send the toned form without storing
                        // anything.
                        if (!fromRecent) {
                            if (skinTone != null) {
                                Emoji.emojiColor[UserConfig.selectedAccount].put(code, skinTone);
                                code = applySkinTone(code, skinTone);
                            } else {
                                Emoji.emojiColor[UserConfig.selectedAccount].remove(code);
                            }
                            setImageDrawable(Emoji.getEmojiDrawable(code));
                            sendEmojiText(null);

                            Emoji.saveEmojiColor();
                        } else if (skinTone != null) {
                            sendEmojiText(applySkinTone(code, skinTone));
                        } else {
                            sendEmojiText(code);
                        }
                    }
                    pressed = (false);
                    // -10000 marks that no long-press point is held, so later moves always update
                    // the slot.
                    startX = -10000;
                    startY = -10000;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (startX != -10000) {
                        // Moves within slop of the long-press point are ignored, so small jitter
                        // keeps the preselected tone; once the finger leaves that area the point
                        // is cleared for the rest of the press.
                        if (Math.abs(startX - event.getX()) > AndroidUtilities.touchSlop(0.2F, true)
                                || Math.abs(startY - event.getY()) > AndroidUtilities.touchSlop(0.2F, false)) {
                            startX = -10000;
                            startY = -10000;
                        } else {
                            done = true;
                        }
                    }
                    if (!done) {
                        getLocationOnScreen(locationBuffer);
                        // Finger x relative to the popup content, minus its 3dp inset, divided by
                        // the slot pitch (emoji size plus 4dp) and clamped to 0 to 5. At 3x with a
                        // 96px emoji the pitch is 108px, so 250px past the popup's left gives
                        // (250-9)/108 = 2.
                        float x = locationBuffer[0] + event.getX();
                        skinToneView.getLocationOnScreen(locationBuffer);
                        x -= locationBuffer[0] + AndroidUtilities.dp(3);
                        int selection = (int) (x / (emojiSize + AndroidUtilities.dp(4)));
                        if (selection < 0) {
                            selection = 0;
                        } else if (selection > 5) {
                            selection = 5;
                        }
                        skinToneView.setSelectedTone(selection);
                    }
                }
            }

            // Recorded on every event so a long press can use the last touch point.
            downX = event.getX();
            downY = event.getY();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Strip of page tabs: positions below stickerSetsStart are the emoji, GIF and favorites tabs
     * that exist, followed by one tab per pack in stickerSets order.
     */
    private class TabAdapter extends RecyclerView.Adapter {

        /**
         * Highlighted tab; -1 until the first refresh clamps it into range.
         */
        private int selectedPosition = -1;

        /**
         * Maps a strip position to its pack by subtracting stickerSetsStart; positions outside the
         * packs, or an empty list, give null.
         */
        private TLRPC.StickerSetCovered getStickerSetAt(int position) {
            if (stickerSets != null && stickerSets.size() != 0) {
                position -= stickerSetsStart;
                if (position >= 0 && position <= stickerSets.size() - 1) {
                    return stickerSets.get(position);
                }
            }
            return null;
        }

        private void onTabClick(int position, View v) {
            onTabSelected(v, position);
        }

        @Override
        public int getItemCount() {
            // stickerSetsStart 2 with 5 packs gives 7 tabs.
            return stickerSetsStart + stickerSets.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Fixed tabs are checked first; reloadStickerSets gives them consecutive positions
            // below stickerSetsStart.
            if (position == emojiPosition) {
                return 0;
            } else if (position == gifsPosition) {
                return 1;
            } else if (position == favoritesPosition) {
                return 2;
            } else if (position >= stickerSetsStart) {
                return 3;
            }
            return -1;
        }

        /**
         * Clamps the highlight to 0..count-1 before rebinding; with 7 tabs a selection of 9
         * becomes 6.
         */
        public void refresh() {
            if (selectedPosition < 0) {
                selectedPosition = 0;
            } else if (selectedPosition > getItemCount() - 1) {
                selectedPosition = getItemCount() - 1;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MainTabItemView cell = (MainTabItemView) holder.itemView;
            switch (getItemViewType(position)) {
                case 0:
                    cell.setIcon(photoEditMode ? getResources().getDrawable(R.drawable.btn_d_expression_48x48) : Theme.emojiIcon);
                    break;
                case 1:
                    cell.setIcon(Theme.gifIcon);
                    break;
                case 2:
                    cell.setIcon(photoEditMode ? getResources().getDrawable(R.drawable.btn_d_love_48x48) : Theme.stickerIcon);
                    break;
                case 3:
                    TLRPC.StickerSetCovered pack = getStickerSetAt(position);
                    // A pack tab gets its cover only for an unarchived pack with documents, which
                    // reloadStickerSets already filters for.
                    if (pack != null && !pack.set.archived) {
                        List<TLRPC.Document> documents = pack.documents;
                        if (documents != null && !documents.isEmpty()) {
                            cell.setStickerSet(pack);
                        }
                    }
                    break;
            }

            if (position == selectedPosition) {
                pageSelection.setSelected(cell, true);
            } else {
                pageSelection.setSelected(cell, false);
            }
            // The click listener is set again on each bind with the bound position, so it matches
            // after notifyDataSetChanged.
            cell.setOnClickListener(v -> TabAdapter.this.onTabClick(position, v));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new MainTabItemView(parent.getContext(), photoEditMode);
            // Each tab is 33dp square, plus the 5px decoration on every side.
            view.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(33), AndroidUtilities.dp(33)));
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * Flat emoji grid over sections: an optional recents section, then one section per
     * EmojiData.dataColored group, each a title row plus its emoji. Positions are resolved by
     * summing section sizes, so each lookup walks the sections from the start.
     */
    private class SectionAdapter extends RecyclerView.Adapter {

        private int itemCount;
        private List<String> recentEmojis = new ArrayList<>();

        /**
         * Without recents, indices shift by one in sectionTitles because index 0 there is the
         * recents title; -1 or out-of-range sections give an empty string.
         */
        private String sectionTitle(int section) {
            if (section < 0) {
                return "";
            }
            if (recentEmojis.size() > 0 && section < sectionTitles.length) {
                return sectionTitles[section];
            }
            if (recentEmojis.size() <= 0 && (section + 1) < sectionTitles.length) {
                return sectionTitles[section + 1];
            }
            return "";
        }

        /**
         * First position of a section, -1 for an invalid one; 3 recents and 20 emoji in the first
         * group put section 1 at 4 and section 2 at 25.
         */
        public int sectionStart(int section) {
            if (section < 0 || section > sectionCount() - 1) {
                return -1;
            }

            int index = 0;
            for (int a = 0; a < section; a++) {
                index += sectionSize(a);
            }
            return index;
        }

        /**
         * Reloads recents for the current account and recounts: each section adds its emoji plus
         * one title row, and an empty recents list adds no section at all.
         */
        public void reload() {
            Emoji.loadRecentEmojis();

            recentEmojis.clear();
            // A copy, so changes in Emoji show only after the next reload.
            recentEmojis.addAll(Emoji.recentEmojis[UserConfig.selectedAccount]);

            int index = 0;

            if (recentEmojis.size() > 0) {
                index = index + recentEmojis.size() + 1; //1 for title
            }

            for (int a = 0; a < EmojiData.dataColored.length; a++) {
                index = index + EmojiData.dataColored[a].length + 1; //1 for title
            }

            itemCount = index;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The first row of each section is its title (type 0); an out-of-range position gets
            // -1 from positionInSection and so type 1.
            return positionInSection(position) == 0 ? 0 : 1;
        }

        /**
         * Size including the title row; 0 for an invalid section.
         */
        public int sectionSize(int section) {
            if (section < 0 || section > sectionCount() - 1) {
                return 0;
            }

            int index;
            if (recentEmojis.size() > 0) {
                if (section == 0) {
                    index = recentEmojis.size();
                } else {
                    index = EmojiData.dataColored[section - 1].length;
                }
            } else {
                index = EmojiData.dataColored[section].length;
            }
            index = index + 1; // title
            return index;
        }

        public int positionInSection(int position) {
            int section = sectionOf(position);
            if (section < 0) {
                return -1;
            }

            int index = 0;
            for (int a = 0; a < section; a++) {
                index += sectionSize(a);
            }
            return position - index;
        }

        /**
         * Walks cumulative sizes: with sizes 4 and 21, position 3 is section 0, positions 4 to 24
         * are section 1, and 25 past the end gives -1.
         */
        public int sectionOf(int position) {
            if (position < 0) {
                return -1;
            }

            int index = 0;

            for (int a = 0; a < sectionCount(); a++) {
                index += sectionSize(a);
                if (position < index) {
                    return a;
                }
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding errors are only printed, and the cell keeps whatever it showed before.
            try {
                int type = getItemViewType(position);
                if (type == 0) {
                    TextView titleView = (TextView) holder.itemView;
                    titleView.setText(sectionTitle(sectionOf(position)));
                } else if (type == 1) {
                    EmojiImageView imageView = (EmojiImageView) holder.itemView;

                    int section = sectionOf(position);
                    // Index among the section's emoji, skipping the title row.
                    int row = positionInSection(position) - 1;
                    if (section < 0 || position < 0) {
                        return;
                    }
                    String emoji;
                    String tag;
                    if (recentEmojis.size() > 0) {
                        // After this shift, -1 means the recents section, and 0 upward index into
                        // EmojiData.dataColored.
                        section--;
                    }
                    // Recents show and tag their stored text as is; grid emoji keep the plain
                    // emoji as tag and show it with the saved tone applied.
                    if (section == -1) {
                        tag = emoji = recentEmojis.get(row);
                        imageView.fromRecent = (true);
                    } else {
                        emoji = EmojiData.dataColored[section][row];
                        tag = emoji;
                        String skinTone = Emoji.emojiColor[UserConfig.selectedAccount].get(emoji);
                        if (skinTone != null) {
                            emoji = applySkinTone(emoji, skinTone);
                        }
                        imageView.fromRecent = (false);
                    }

                    imageView.setImageDrawable(Emoji.getEmojiDrawable(emoji));
                    imageView.setContentDescription(emoji);
                    imageView.setTag(tag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = new EmojiImageView(parent.getContext());
                // Layout height is emojiSize, though EmojiImageView.onMeasure reports 40dp.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, emojiSize));
            } else {
                view = new TextView(parent.getContext());
                ((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                view.setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(3), AndroidUtilities.dp(7), AndroidUtilities.dp(3));
                ((TextView) view).setTextColor(Theme.getColor("key_section_text_color1"));
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        public int sectionCount() {
            // The dataColored groups plus one more when recents exist.
            return EmojiData.dataColored.length + (recentEmojis.size() > 0 ? 1 : 0);
        }
    }

    /*
      长按弹出的肤色选择视图
    */
    private class SkinToneView extends View {

        private Paint tonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF toneRect = new RectF();

        private Drawable backgroundDrawable;
        private Drawable arrowDrawable;
        private String emoji;       //emoji表情
        private int arrowPosition;  //箭头位置
        private int selectedTone;   //选择的肤色

        public SkinToneView(Context context) {
            super(context);
            backgroundDrawable = getResources().getDrawable(R.drawable.stickers_back_all);
            arrowDrawable = getResources().getDrawable(R.drawable.stickers_back_arrow);
        }

        public String getEmoji() {
            return emoji;
        }

        /**
         * Returns the selected slot, not arrowPosition; callers treat it as the slot index 0 to 5.
         */
        public int getArrowPosition() {
            return selectedTone;
        }

        /**
         * x is the arrow's center in pixels from this view's left edge.
         */
        public void setEmoji(String value, int x) {
            emoji = value;
            arrowPosition = x;
            // Fill color of the rounded highlight behind the selected slot.
            tonePaint.setColor(0x2f000000);
            invalidate();
        }

        /**
         * Skips invalidate when the slot is unchanged.
         */
        public void setSelectedTone(int tone) {
            if (selectedTone == tone) {
                return;
            }
            selectedTone = tone;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The background is 52dp tall (60dp on tablets); the arrow sits below it from 47.5dp,
            // 8dp high and 18dp wide around arrowPosition.
            backgroundDrawable.setBounds(0, 0, getMeasuredWidth(), AndroidUtilities.dp(AndroidUtilities.isTablet() ? 60 : 52));
            backgroundDrawable.draw(canvas);

            arrowDrawable.setBounds(arrowPosition - AndroidUtilities.dp(9),
                    AndroidUtilities.dp(AndroidUtilities.isTablet() ? 55.5f : 47.5f),
                    arrowPosition + AndroidUtilities.dp(9),
                    AndroidUtilities.dp((AndroidUtilities.isTablet() ? 55.5f : 47.5f) + 8));
            arrowDrawable.draw(canvas);

            if (emoji != null) {
                for (int i = 0; i < 6; i++) {
                    // Slot i starts at emojiSize * i + (5 + 4i)dp, so slots are one emoji plus 4dp
                    // apart, the same pitch EmojiImageView uses to map the finger back to a slot.
                    int x = emojiSize * i + AndroidUtilities.dp(5 + 4 * i);
                    int y = AndroidUtilities.dp(9f);
                    if (selectedTone == i) {
                        // The highlight reaches 3.5dp above and 3dp below the emoji, with 4dp
                        // corners.
                        toneRect.set(x, y - (int) AndroidUtilities.dpf(3.5f), x + emojiSize, y + emojiSize + AndroidUtilities.dp(3f));
                        canvas.drawRoundRect(toneRect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), tonePaint);
                    }

                    String emoji = this.emoji;
                    // Slot 0 shows the plain emoji; slots 1 to 5 add the five tone strings in
                    // order through applySkinTone.
                    if (i != 0) {
                        String tone;
                        switch (i) {
                            case 1:            //浅
                                tone = "\uD83C\uDFFB";
                                break;
                            case 2:
                                tone = "\uD83C\uDFFC";
                                break;
                            case 3:
                                tone = "\uD83C\uDFFD";
                                break;
                            case 4:
                                tone = "\uD83C\uDFFE";
                                break;
                            case 5:            //深
                                tone = "\uD83C\uDFFF";
                                break;
                            default:
                                tone = "";
                                break;
                        }
                        //获取表情
                        emoji = applySkinTone(emoji, tone);
                    }

                    // A missing drawable is skipped, leaving that slot blank.
                    Drawable drawable = Emoji.getEmojiDrawable(emoji);
                    if (drawable != null) {
                        drawable.setBounds(x, y, x + emojiSize, y + emojiSize);
                        drawable.draw(canvas);
                    }
                }
            }
        }
    }

    /*
      通过反射替换PopupWindow自带的滚动监听，只在以锚点弹出时才跟随滚动
    */
    private class ScrollTrackingPopup extends PopupWindow {

        /**
         * The popup's own listener taken from the private field; it is re-added only for anchored
         * shows and updates.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        /**
         * Observer that currently holds scrollListener, or null.
         */
        private ViewTreeObserver observer;

        ScrollTrackingPopup(View contentView, int width, int height) {
            super(contentView, width, height);
            replaceScrollListener();
        }

        /**
         * Saves the platform listener and swaps in the empty one; any reflection error leaves
         * scrollListener null, which turns registration off.
         */
        private void replaceScrollListener() {
            if (scrollListenerField != null) {
                try {
                    this.scrollListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField.get(this);
                    scrollListenerField.set(this, EMPTY_SCROLL_LISTENER);
                } catch (Exception e) {
                    this.scrollListener = null;
                }
            }
        }

        private void registerListener(View anchor) {
            if (this.scrollListener != null) {
                // Uses the anchor's observer only while the anchor is attached; when the observer
                // changes, the listener moves from the old live observer to the new one.
                ViewTreeObserver vto = anchor.getWindowToken() != null ? anchor.getViewTreeObserver() : null;
                if (vto != observer) {
                    if (observer != null && observer.isAlive()) {
                        observer.removeOnScrollChangedListener(this.scrollListener);
                    }
                    if ((observer = vto) != null) {
                        vto.addOnScrollChangedListener(this.scrollListener);
                    }
                }
            }
        }

        private void unregisterListener() {
            if (this.scrollListener != null && observer != null) {
                if (observer.isAlive()) {
                    observer.removeOnScrollChangedListener(this.scrollListener);
                }
                observer = null;
            }
        }

        @Override
        public void dismiss() {
            // Focus goes off before dismissing; dismiss errors are swallowed so the listener is
            // still removed.
            setFocusable(false);
            try {
                super.dismiss();
            } catch (Exception ignored) {
            }
            unregisterListener();
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            try {
                // Registration comes after a successful show; a failed show is only logged and
                // leaves nothing registered.
                super.showAsDropDown(anchor, xoff, yoff);
                registerListener(anchor);
            } catch (Exception e) {
                FileLog.x(e);
            }
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            // An unanchored show drops scroll tracking.
            unregisterListener();
        }

        @Override
        public void update(View anchor, int xoff, int yoff, int width, int height) {
            super.update(anchor, xoff, yoff, width, height);
            // Anchored updates register with the given anchor again.
            registerListener(anchor);
        }

        @Override
        public void update(View anchor, int width, int height) {
            super.update(anchor, width, height);
            registerListener(anchor);
        }
    }
}
