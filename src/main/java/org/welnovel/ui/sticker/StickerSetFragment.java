/*
 * Shows one sticker set as a screen with four parts: a header with the cover, title, count and an
 * add toggle; a four-column grid of the set's stickers; a rounded footer; and a full-window
 * preview overlay for a tapped sticker. Set data comes from the arguments and the local cache
 * first. If that misses, loadStickerSet sends a server request, and LoadSetRunnable applies its
 * result on the UI thread. The shared fields stickerSetData, coverInfo and currentSet feed the
 * header, adapter and preview. The stickersDidLoad notification refreshes them after an install.
 */
package org.welnovel.ui.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDrawables;
import org.welnovel.ui.Cells.StickerEmojiCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.myviews.SwitchToggleView;
import org.welnovel.ui.DialogsActivity;

public class StickerSetFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Chat the sticker is sent to directly. The value 0, which Bundle gives when "did" is missing,
     * makes sendDocument open a chat picker instead.
     */
    private long dialogId;

    /**
     * Set whose title the action bar shows and whose id decides the add toggle. It comes from
     * coverInfo when present, else from stickerSetData. didReceivedNotification fills it later if
     * it is still null.
     */
    private TLRPC.StickerSet currentSet;
    private TLRPC.TL_stickerSetCovered coverInfo;

    private LottieLoadingDialog progressDialog;
    private StickerSetHeader header;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    StickerAdapter adapter;
    private StickerPreviewView previewView;
    LoadingView loadingView;
    /**
     * Full set with its documents. It is null until found in the cache or loaded, which leaves the
     * loading view up and the grid empty. It is package-visible so LoadSetRunnable can assign it.
     */
    TLRPC.StickerSetCovered stickerSetData = null;
    /**
     * Set by installSet so that updateAddState keeps showing the progress mode while the set is
     * not reported installed.
     */
    private boolean adding;

    @Override
    public boolean onFragmentCreate() {
        // Paired with removeObserver in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.stickersDidLoad);

        Bundle args = getArguments();
        // Bundle.getLong returns 0 for a missing key, so an absent id makes the lookup miss and
        // leaves the field null.
        long coveredId = args.getLong("coveredId");
        coverInfo = getMediaDataController().getStickerSetCovered(coveredId);
        long stickerSetId = args.getLong("stickerSetId");
        stickerSetData = getMediaDataController().getStickerSetById(stickerSetId);

        dialogId = args.getLong("did", 0);
        // The set from coverInfo wins. The set from stickerSetData is used only when no cover was
        // found.
        if (coverInfo != null) {
            currentSet = coverInfo.set;
        } else if (currentSet == null && stickerSetData != null) {
            currentSet = stickerSetData.set;
        }

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.stickersDidLoad);
        // The preview lives in the activity's decor view, not in fragmentView, so it must be
        // detached here or it would stay in the window after the fragment is gone.
        if (previewView != null && previewView.getParent() != null) {
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        if (currentSet != null) {
            if (currentSet.title != null) {
                actionBar.setTitle(currentSet.title);
            } else if (currentSet.short_name != null) {
                actionBar.setTitle(currentSet.short_name);
            }
        }

        // Overflow ids 1 and 2 are matched in onItemClick below; id -1 is the back button.
        ActionBarMenuItem menuItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_other);
        menuItem.addSubItem(1, R.drawable.icon_sticker_more_transpond, LocaleController.getString("Forward", R.string.Forward), Theme.getColor("key_global_light_color"));
        menuItem.addSubItem(2, R.drawable.icon_sticker_more_share, LocaleController.getString("ShareFile", R.string.ShareFile), Theme.getColor("key_global_light_color"));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    forwardSet();
                } else if (id == 2) {
                    shareLink();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("key_sticker_window_bg_color"));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClickable(true);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        header = new StickerSetHeader(context);
        linearLayout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 0, 15, 0));

        recyclerView = new RecyclerView(context);
        recyclerView.setWillNotDraw(false);
        layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Sticker cells (type 1) take one of the four columns, and the footer (type 2)
                // takes a whole row. For example, with 10 stickers, positions 0–9 fill rows of 4,
                // 4 and 2, and position 10 is the footer on its own row.
                return adapter.getItemViewType(position) != 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(Theme.getColor("key_sticker_list_bg_color"));
        linearLayout.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 15, 0, 15, 0));

        // Added to the decor view so the dimmed overlay covers the whole window, action bar
        // included. It starts hidden and transparent so that show can fade it in.
        previewView = new StickerPreviewView(context);
        previewView.setVisibility(View.GONE);
        previewView.setAlpha(0);
        ((ViewGroup) getParentActivity().getWindow().getDecorView()).addView(previewView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        loadingView = new LoadingView(context);
        loadingView.setVisibility(View.GONE);
        frameLayout.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // The spinner shows only when onFragmentCreate found nothing. loadStickerSet or
        // LoadSetRunnable hides it once data is there.
        if (stickerSetData == null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        progressDialog = new LottieLoadingDialog(context);

        fragmentView = frameLayout;

        // adapter and loadingView must exist before loadStickerSet, which touches both. update
        // runs first so cached stickers show at once.
        adapter.update();
        loadStickerSet();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // header is null until createView runs. The set is bound here, and rebound each time the
        // screen resumes.
        if (header != null) header.bindSet();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Reacts only to stickersDidLoad whose first argument is 0. The set id is taken from
        // stickerSetData first, falling back to coverInfo.
        if (id == NotificationCenter.stickersDidLoad && args.length > 0 && (Integer) args[0] == 0) {
            long setId = 0;
            if (stickerSetData != null && stickerSetData.set != null) {
                setId = stickerSetData.set.id;
            } else if (coverInfo != null && coverInfo.set != null) {
                setId = coverInfo.set.id;
            }
            if (id > 0) {
                // Re-reading the set from the cache picks up its new install state, which the
                // header toggle and the preview's add button then reflect.
                stickerSetData = getMediaDataController().getStickerSetById(setId);
                if (header != null) header.updateAddState();
                if (previewView != null) previewView.updateAddButton();

                // Fills in the title late when neither source had a set at creation time.
                if (currentSet == null && stickerSetData != null && stickerSetData.set != null) {
                    currentSet = stickerSetData.set;
                    if (currentSet.title != null) {
                        actionBar.setTitle(currentSet.title);
                    } else if (currentSet.short_name != null) {
                        actionBar.setTitle(currentSet.short_name);
                    }
                }
            }
        }

    }

    private void loadStickerSet() {
        // Without coverInfo nothing is requested, and the screen relies on the stickerSetData
        // found in onFragmentCreate.
        if (coverInfo == null) return;

        TLRPC.TL_inputStickerSet stickerset;
        // A nonzero id selects the id form of the input; id 0 falls back to addressing the set by
        // its short name.
        if (coverInfo.set.id != 0) {
            stickerset = new TLRPC.TL_inputStickerSetID();
            stickerset.id = coverInfo.set.id;
        } else {
            stickerset = new TLRPC.TL_inputStickerSetShortName();
            stickerset.short_name = coverInfo.set.short_name;
        }
        stickerset.access_hash = coverInfo.set.access_hash;

        // Cache lookups run before any network call: first by name, only when the input carries
        // one, then by id. The request below is sent only if both miss.
        if (stickerSetData == null && stickerset.short_name != null) {
            stickerSetData = getMediaDataController().getStickerSetByName(stickerset.short_name);
        }
        if (stickerSetData == null) {
            stickerSetData = getMediaDataController().getStickerSetById(stickerset.id);
        }
        if (stickerSetData == null) {
            TLRPC.TL_getStickerSet req = new TLRPC.TL_getStickerSet();
            req.stickerset = stickerset;
            // The reply goes to onStickerSetLoaded, which defers all view work to the UI thread.
            getConnectionsManager().sendRequest(req, (response, error) -> onStickerSetLoaded(response, error));
        } else {
            if (adapter != null) adapter.update();
        }

        if (stickerSetData != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void onStickerSetLoaded(TlObject response, TLRPC.TL_error error) {
        // Posts to the UI thread because LoadSetRunnable changes views and the adapter.
        AndroidUtilities.runOnUIThread(new LoadSetRunnable(this, error, response));
    }

    /**
     * 安装贴纸
     */
    private void installSet() {
        // Nothing can be installed until the full set is loaded.
        if (stickerSetData == null) return;

        adding = true;
        // adding is set before the header switches to mode 1. This way, later updateAddState calls
        // keep the progress state rather than the active Add state until the set is reported
        // installed.
        getMediaDataController().toggleStickerSet(stickerSetData.set, 2, this, false);
        if (header != null) header.addButton.switchMode(1, true);
    }

    private void forwardSet() {
        if (stickerSetData == null) return;
        // Refreshes MessagesController.linkHost for the selected account before the link is built
        // from it and the set's short name.
        MessagesController.updateLinkHost(UserConfig.selectedAccount);
        String url = "https://" + MessagesController.linkHost + "/addstickers/" + stickerSetData.set.short_name;
        Bundle args = new Bundle();
        // The picker is opened in select-only mode. It reports the chosen chats to the delegate,
        // which sends the link to each one.
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 0);
        DialogsActivity fragment = new DialogsActivity(args);
        fragment.setDelegate((fr, list, message, b) -> sendLinkToDialogs(url, fr, list, message, b));
        presentFragment(fragment);
    }

    private void sendLinkToDialogs(String url, DialogsActivity fragment, final ArrayList list, final CharSequence message, boolean param) {
        // Closes the picker first, then sends to each chosen chat; the list holds dialog ids as
        // Long.
        progressDialog.show();
        fragment.finishFragment();
        for (int a = 0; a < list.size(); a++) {
            if (url.length() != 0) {
                // Splits the text into pieces of at most 4096 characters, one message each. A
                // 50-character link gives ceil(50/4096) = 1 message. A 5000-character text gives 2
                // messages, covering 0–4096 and 4096–5000.
                int count = (int) Math.ceil(url.length() / 4096.0f);
                for (int i = 0; i < count; i++) {
                    CharSequence[] result = new CharSequence[1];
                    result[0] = url.subSequence(i * 4096, Math.min((i + 1) * 4096, url.length()));
                    SendMessagesHelper.getInstance(currentAccount).sendMessage(result[0].toString(), (Long) list.get(a), null, null, true, null, null, null);
                }
            }
        }
        // play is called only after the loop has queued a message for every chosen chat.
        progressDialog.play();
    }

    private void sendDocumentToDialogs(TLRPC.Document document, DialogsActivity fragment, final ArrayList list, final CharSequence message, boolean param) {

        progressDialog.show();
        fragment.finishFragment();

        for (int a = 0; a < list.size(); a++) {
            // Sends the same document to each picked dialog id.
            getSendMessagesHelper().sendSticker(document, (Long) list.get(a), null);
        }
        progressDialog.play();
    }

    private void shareLink() {
        if (stickerSetData == null) return;
        MessagesController.updateLinkHost(UserConfig.selectedAccount);
        String url = "https://" + MessagesController.linkHost + "/addstickers/" + stickerSetData.set.short_name;

        // Hands the same link to the system share sheet as plain text.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getParentActivity().startActivity(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)));
    }

    private void sendDocument(TLRPC.Document document) {
        // With no target chat, the user picks chats. Otherwise the sticker goes straight to
        // dialogId and the stack is popped back to the ChatActivity.
        if (dialogId == 0) {
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            args.putInt("dialogsType", 0);
            DialogsActivity fragment = new DialogsActivity(args);
            fragment.setDelegate((fr, list, message, b) -> sendDocumentToDialogs(document, fr, list, message, b));
            presentFragment(fragment);
        } else {
            getSendMessagesHelper().sendSticker(document, dialogId, null);
            parentLayout.popToFragment(ChatActivity.class);
        }
    }

    private void showPreview(TLRPC.Document document) {
        previewView.show(document);
    }

    @Override
    public boolean onBackPressed() {
        // While the preview is up, back only starts its fade-out and returns false instead of the
        // base behaviour, so the fragment stays open.
        if (previewView != null && previewView.isShowing()) {
            previewView.hide();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * Top section holding the round cover image, title, sticker count and add toggle, painted over
     * a panel in the list colour. bindSet fills it from coverInfo or stickerSetData.
     * updateAddState keeps the toggle in line with the install state and the adding flag.
     */
    private class StickerSetHeader extends LinearLayout {
        /**
         * 贴纸图片
         */
        private final BackupImageView image;
        /**
         * 贴纸包标题
         */
        private final TextView titleView;
        /**
         * 贴纸数量
         */
        private final TextView countView;
        /**
         * 添加贴纸按钮
         */
        private final SwitchToggleView addButton;
        private final Paint paint;

        public StickerSetHeader(@NonNull Context context) {
            super(context);
            // Needed for onDraw to run, since a LinearLayout skips drawing by default.
            setWillNotDraw(false);
            paint = new Paint();
            paint.setAntiAlias(true);

            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);

            image = new BackupImageView(context);
            FrameLayout frameLayout = new FrameLayout(context);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(Theme.getColor("key_sticker_list_bg_color"));
            frameLayout.setBackground(shapeDrawable);
            frameLayout.addView(image, LayoutHelper.createFrame(75, 75, Gravity.CENTER));
            // The 85dp circle in the list colour frames the 75dp image. Its lower part overlaps
            // the panel that onDraw paints from 55dp down.
            addView(frameLayout, LayoutHelper.createLinear(85, 85, 0, 0, 0, 0));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Theme.getColor("key_global_general_text_color"));
            addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 10, 10, 10, 0));

            countView = new TextView(context);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            countView.setTextColor(0xff787878);
            countView.setEllipsize(TextUtils.TruncateAt.END);
            addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 10, 0, 10, 0));

            addButton = new SwitchToggleView(context);
            addButton.setTextColors(Theme.getColor("key_sticker_addbtn_active_text_color"), Theme.getColor("key_sticker_addbtn_unactive_text_color"));
            addButton.setBgColors(Theme.getColor("key_global_light_color"), Theme.getColor("key_sticker_addbtn_unactive_bg_color"));
            addButton.setTexts(LocaleController.getString("Add", R.string.Add), LocaleController.getString("Added", R.string.Added));
            addButton.setProgressColor(Theme.getColor("key_global_light_color"));
            addButton.setProgressBgColor(Theme.getColor("key_sticker_add_progress_bg_color"));
            addButton.setOnClickListener(this::onAddClick);
            addView(addButton, LayoutHelper.createLinear(57, 24, 0, 5, 0, 20));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fills from 55dp to the bottom in the list colour, with 6dp-radius top corners (arcs
            // in 12dp boxes spanning 55–67dp), so the round cover frame seems to rise out of the
            // list. It is drawn before super.onDraw, so it sits behind the children.
            paint.setColor(Theme.getColor("key_sticker_list_bg_color"));
            Path path = new Path();
            path.moveTo(0, getMeasuredHeight());
            path.lineTo(getMeasuredWidth(), getMeasuredHeight());
            path.lineTo(getMeasuredWidth(), AndroidUtilities.dp(61));
            path.arcTo(new RectF(getMeasuredWidth() - AndroidUtilities.dp(12), AndroidUtilities.dp(55), getMeasuredWidth(), AndroidUtilities.dp(67)), 0, -90);
            path.lineTo(AndroidUtilities.dp(6), AndroidUtilities.dp(55));
            path.arcTo(new RectF(0, AndroidUtilities.dp(55), AndroidUtilities.dp(12), AndroidUtilities.dp(67)), -90, -90);
            path.lineTo(0, getMeasuredHeight());
            canvas.drawPath(path, paint);

            super.onDraw(canvas);
        }

        private void onAddClick(View view) {
            // Only the active state starts an install. updateAddState makes the toggle inactive
            // once the set is installed or while adding.
            if (addButton.isActive()) {
                installSet();
            }
        }

        public void bindSet() {
            TLRPC.StickerSet set = null;
            // coverInfo takes priority; the first sticker of stickerSetData is used as the cover
            // only when there is no coverInfo.
            if (coverInfo != null) {
                // Animated covers load as animations only when the app config allows it, otherwise
                // their webp thumbnail is shown. A static cover without a thumbnail location falls
                // back to the first entry of covers.
                if (MessageObject.isAnimatedSticker(coverInfo.cover)) {
                    if (AppConfig.instance.isAnimatedStickersEnabled()) {
                        image.setImageWithLocation(coverInfo.cover, null, MessageObject.getStickerLocation(coverInfo.cover), coverInfo.cover.size);
                    } else {
                        image.setImageWithExtension(coverInfo.cover.thumb.location, null, "webp", null);
                    }
                } else {
                    if (coverInfo.cover != null && coverInfo.cover.thumb != null && coverInfo.cover.thumb.location != null) {
                        image.setImageWithExtension(coverInfo.cover.thumb.location, null, "webp", null);
                    } else if (!coverInfo.covers.isEmpty()) {
                        image.setImageWithExtension(coverInfo.covers.get(0).thumb.location, null, "webp", null);
                    }
                }

                set = coverInfo.set;
            } else {
                if (stickerSetData != null) {
                    if (stickerSetData.documents != null && stickerSetData.documents.size() > 0) {
                        TLRPC.Document document = stickerSetData.documents.get(0);
                        if (MessageObject.isAnimatedSticker(document)) {
                            if (AppConfig.instance.isAnimatedStickersEnabled()) {
                                image.setImageWithLocation(document, null, MessageObject.getStickerLocation(document), document.size);
                            } else {
                                image.setImageWithExtension(document.thumb.location, null, "webp", null);
                            }
                        } else if (document.thumb != null) {
                            image.setImageWithExtension(document.thumb.location, null, "webp", null);
                        }
                    }

                    set = stickerSetData.set;
                }
            }

            // The title prefers the set title, then its short name. The add state is refreshed
            // only when a set is known.
            if (set != null) {
                if (set.title != null) {
                    titleView.setText(set.title);
                } else if (set.short_name != null) {
                    titleView.setText(set.short_name);
                }
                updateAddState();
            }

            // The count needs the documents, so it stays empty until stickerSetData arrives;
            // StickerAdapter.update also sets it.
            if (stickerSetData != null && stickerSetData.documents != null) {
                countView.setText(LocaleController.formatPluralString("Stickers", stickerSetData.documents.size()));
            }
        }

        public void updateAddState() {
            // Three states are possible. Installed shows mode 0, inactive. An install in progress
            // shows mode 1, inactive, at half progress. Otherwise the toggle is mode 0 and active,
            // so a tap installs.
            if (currentSet != null && getMediaDataController().isStickerPackInstalled(currentSet.id)) {
                addButton.switchMode(0, false);
                addButton.setActive(false);
            } else {
                if (adding) {
                    addButton.switchMode(1, false);
                    addButton.setActive(false);

                    addButton.setProgress(0.5f);
                } else {
                    addButton.switchMode(0, false);
                    addButton.setActive(true);
                }
            }
        }
    }

    /**
     * Holds the set's documents plus one footer row. stickerSetData is copied into items only by
     * update, so update must run after that field changes.
     */
    class StickerAdapter extends RecyclerView.Adapter {
        private ArrayList<TLRPC.Document> items = new ArrayList<>();

        private StickerAdapter() {
        }

        @Override
        public int getItemCount() {
            // An empty set shows no footer either. Otherwise one extra position is the footer, so
            // 10 stickers give 11 items.
            if (items == null || items.isEmpty()) {
                return 0;
            } else {
                return items.size() + 1;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            try{
                if (getItemViewType(position) == 1) {
                    // The bounds check keeps the footer and stale positions from indexing past
                    // items. Any binding error is logged instead of breaking the list.
                    if (position >= 0 && position < items.size()) {
                        StickerEmojiCell cell = (StickerEmojiCell) holder.itemView;
                        cell.setSticker(items.get(position), false);
                    }
                }
            }catch (Exception e){
                FileLog.w("StickerDetail",e);
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell;
            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Type 2 is the 30dp footer drawn below the stickers; type 1 is a clickable sticker
            // cell that opens the preview.
            if (viewType == 2) {
                cell = new View(parent.getContext()) {

                    private Paint paint = new Paint();

                    {
                        paint.setAntiAlias(true);
                    }

                    @Override
                    protected void onDraw(Canvas canvas) {
                        // Paints the window colour from 14dp down, curving through 6dp arcs to
                        // 20dp at each side. The list colour above therefore ends with rounded
                        // bottom corners, matching the header's rounded top.
                        paint.setColor(Theme.getColor("key_sticker_window_bg_color"));
                        Path path = new Path();
                        path.moveTo(0, AndroidUtilities.dp(14));
                        path.arcTo(new RectF(0, AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(20)), -180, -90);
                        path.lineTo(getMeasuredWidth() - AndroidUtilities.dp(6), AndroidUtilities.dp(20));
                        path.arcTo(new RectF(getMeasuredWidth() - AndroidUtilities.dp(12), AndroidUtilities.dp(8), getMeasuredWidth(), AndroidUtilities.dp(20)), -270, -90);
                        path.lineTo(getMeasuredWidth(), getMeasuredHeight());
                        path.lineTo(0, getMeasuredHeight());
                        path.lineTo(0, AndroidUtilities.dp(14));

                        canvas.drawPath(path, paint);
                    }
                };
                layoutParams.height = AndroidUtilities.dp(30);
            } else {
                cell = new StickerEmojiCell(parent.getContext());
                cell.setOnClickListener(this::onItemClick);
            }
            cell.setLayoutParams(layoutParams);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer. With 0 items the count is 0, so no position reaches
            // this.
            return position == getItemCount() - 1 ? 2 : 1;
        }

        private void onItemClick(View view) {
            StickerEmojiCell cell = (StickerEmojiCell) view;
            showPreview(cell.getSticker());
        }

        public void update() {
            // A null stickerSetData empties the grid.
            final ArrayList<TLRPC.Document> documents = stickerSetData != null ? stickerSetData.documents : new ArrayList<TLRPC.Document>();

            // The count is read before clearing, so the removal covers the old stickers and the
            // footer. For example, going from 8 to 12 stickers removes 9 positions and inserts 13.
            int oldItemsCount = getItemCount();
            items.clear();
            notifyItemRangeRemoved(0, oldItemsCount);

            items.addAll(documents);
            notifyItemRangeInserted(0, getItemCount());
            // header is null if update runs before createView builds it.
            if (header != null)
                header.countView.setText(LocaleController.formatPluralString("Stickers", items.size()));
        }
    }

    /**
     * Dimmed overlay with a card showing one sticker and its Send and Add buttons. show and hide
     * fade the alpha over 200ms, and the view becomes GONE only when the fade-out ends.
     */
    private class StickerPreviewView extends FrameLayout {
        private BackupImageView image;
        private TextView addButton;
        private TextView sendButton;
        private View divider;
        private ObjectAnimator alphaAnimator;
        private ImageView closeButton;
        private TLRPC.Document document;

        public StickerPreviewView(@NonNull Context context) {
            super(context);
            setBackgroundColor(0x72323232);
            setAlpha(0);

            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setCornerRadius(ThemeDrawables.getCornerRadius("key_sticker_list_bg_color", shapeDrawable, 10f));

            FrameLayout bgLayout = new FrameLayout(context);
            // The clickable card takes taps inside it, so only taps on the dimmed backdrop reach
            // onDismissClick.
            bgLayout.setClickable(true);
            bgLayout.setBackground(shapeDrawable);
            addView(bgLayout, LayoutHelper.createFrame(270, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            image = new BackupImageView(context);
            image.setImageSize(AndroidUtilities.dp(80), AndroidUtilities.dp(80));
            image.setImageAnimated(true);
            bgLayout.addView(image, LayoutHelper.createFrame(80, 80, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 44, 0, 44));

            divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_sticker_preview_divider"));
            bgLayout.addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP, 0, 168, 0, 0));

            LinearLayout toolbar = new LinearLayout(context);
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            bgLayout.addView(toolbar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP, 0, 169, 0, 0));

            addButton = new TextView(context);
            addButton.setTextSize(16);
            addButton.setGravity(Gravity.CENTER);
            addButton.setBackground(Theme.getSelectorDrawable(false));
            addButton.setTextColor(Theme.getColor("key_global_general_text_color"));
            toolbar.addView(addButton, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));

            // divider is reassigned to the vertical line between the buttons. updateAddButton
            // therefore toggles this line, not the horizontal one above the toolbar.
            divider = new View(context);
            divider.setBackgroundColor(Theme.getColor("key_sticker_preview_divider"));
            toolbar.addView(divider, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT));

            sendButton = new TextView(context);
            sendButton.setTextSize(16);
            sendButton.setBackground(Theme.getSelectorDrawable(false));
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setTextColor(Theme.getColor("key_global_general_text_color"));
            sendButton.setText(LocaleController.getString("Send", R.string.Send));
            toolbar.addView(sendButton, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));

            closeButton = new ImageView(context);
            closeButton.setImageResource(R.drawable.ic_close_white);
            closeButton.setColorFilter(Theme.getColor("key_sticker_preview_close_btn_color"));
            bgLayout.addView(closeButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 7, 7, 0, 0));

            setOnClickListener(this::onDismissClick);
            closeButton.setOnClickListener(this::onDismissClick);
            sendButton.setOnClickListener(this::onSendClick);

            updateAddButton();
        }

        private void onCancelClick(View view) {
            hide();
        }

        private void onDismissClick(View view) {
            hide();
        }

        private void onSendClick(View view) {
            hide();
            sendDocument(document);
        }

        private void onAddToSetClick(View view) {
            hide();
            installSet();
        }

        public void hide() {
            // Cancelling a running fade first keeps two animators from driving alpha at once.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }
            // Fades from 1 to 0 even if the view was partway through fading in.
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(200);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    StickerPreviewView.this.setVisibility(View.GONE);
                }
            });
            alphaAnimator.start();
        }

        public boolean isShowing() {
            // Stays true during the fade-out, since GONE is set only when that animation ends.
            return getVisibility() == VISIBLE;
        }

        public void show(TLRPC.Document document) {
            this.document = document;
            // Refreshed on every show because the install state may have changed since the view
            // was built.
            updateAddButton();
            TLRPC.FileLocation thumbFile = MessageObject.getStickerLocation(document);
            // With animations disabled, the webp thumbnail is shown instead.
            if (AppConfig.instance.isAnimatedStickersEnabled()) {
                image.setImageWithLocation(document, null, thumbFile, image.getMeasuredWidth());
            } else {
                image.setImageWithExtension(document.thumb.location, null, "webp", null);
            }
            setVisibility(View.VISIBLE);
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).setDuration(200);
            alphaAnimator.start();
        }

        public void updateAddButton() {
            // Once the set is installed, Add and its divider are hidden and Send, weighted 1,
            // fills the toolbar. Otherwise Add is shown and wired to installSet.
            if (stickerSetData != null && stickerSetData.set != null && getMediaDataController().isStickerPackInstalled(stickerSetData.set.id)) {
                addButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                addButton.setText(LocaleController.getString("AddToSticker", R.string.AddToSticker));
                addButton.setBackground(Theme.getSelectorDrawable(false));
                addButton.setOnClickListener(this::onAddToSetClick);
            }
        }
    }
}
