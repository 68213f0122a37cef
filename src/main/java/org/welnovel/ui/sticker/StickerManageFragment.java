/*
 * Shows the account's installed sticker sets in a reorderable list and lets the user open,
 * forward, share or remove each set, and toggle sticker looping. onFragmentCreate starts the
 * sticker and usage loads and subscribes to their notifications. didReceivedNotification then
 * refills StickerSetAdapter from the stickers controller and stores the usage map that every set
 * row receives. createView must run before any row menu works, because it builds the list, the
 * popup menu, the progress dialog and the snack bar. Dragging rows reorders the adapter's list in
 * place, and the final order is saved when the drag ends.
 */
package org.welnovel.ui.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import kotlin.Unit;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.SendMessagesHelper;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBarMenuItem2;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.StickerSetCell;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.Switch;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ClickableLinkSpan;
import org.welnovel.ui.DialogsActivity;

public class StickerManageFragment extends org.welnovel.ui.ActionBar.BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    @Override
    public boolean onFragmentCreate() {
        // A missing "did" argument reads as 0. The value is only passed on to the set details
        // screen.
        dialogId = getArguments().getLong("did", 0);

        getStickersController().loadStickers(0);
        // Both observers are registered here and removed in onFragmentDestroy, so notifications
        // can arrive before createView has built the adapter.
        getNotificationCenter().addObserver(this, NotificationCenter.stickersDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.stickerUsageDidLoad);

        getStickersController().loadStickerUsage(1);
        return true;
    }
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.stickersDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.stickerUsageDidLoad);
    }
    private RecyclerView recyclerView;
    private StickerSetAdapter stickerAdapter;
    /**
     * Usage amounts keyed by sticker set id. It stays null until a stickerUsageDidLoad
     * notification delivers the map, and each bound set row receives it.
     */
    private HashMap<Long, TlTypes.StickerUsageAmount> stickerSetsById;
    private int selectedPosition;  // 当前选中条目的位置
    private long dialogId;

    /**
     * Lays out a fixed frame around the sets: adapter position 0 is the loop header, 1 is the
     * section title, 2 through size+1 are sets, and the last position is the hint footer.
     */
    private class StickerSetAdapter extends RecyclerView.Adapter {
        private ArrayList<TLRPC.StickerSetCovered> stickerSets = new ArrayList<>();
        /**
         * Offset between list indexes and adapter positions. onBindViewHolder and the drag
         * callback use the literal 2 for the same offset.
         */
        private int headerCount = 2; // 有两个headers

        private void onStickerSetClick(TLRPC.StickerSetCovered stickerSet, View view) {
            openStickerSetDetails(stickerSet);
        }
        /**
         * Takes an adapter position, not a list index. The set is removed only when the position
         * maps into the list.
         */
        private void removeStickerSetAt(int position) {
            if (position - headerCount >=0 && position - headerCount <stickerSets.size()) {
                stickerSets.remove(position - headerCount);
            }
            if(position >=0 && position < getItemCount()) {
                notifyItemRemoved(position);
            }
        }
        /**
         * Takes a list index in the range 0 to size inclusive, and notifies at index plus
         * headerCount. An index of -1, as returned by removeStickerSet for an unknown set, is
         * ignored.
         */
        private  void insertStickerSet(TLRPC.StickerSetCovered stickerSet, int position) {
            if (position >= 0 && position <= stickerSets.size()) {
                stickerSets.add(position, stickerSet);
                notifyItemInserted(position + headerCount);
            }
        }
        /**
         * Returns the set's former list index, or -1 if it was not in the list.
         * uninstallStickerSet keeps this index so restoreStickerSetAt can put the set back in the
         * same place.
         */
        private int removeStickerSet(TLRPC.StickerSetCovered stickerSet) {
            int position = stickerSets.indexOf(stickerSet);
            if (position >= 0) {
                stickerSets.remove(stickerSet);
                notifyItemRemoved(position + headerCount);
            }
            return position;
        }

        /**
         * Replaces the whole list with the controller's current type-0 sets and rebinds every row.
         * Any order the user dragged locally is dropped unless it was saved.
         */
        public void reloadStickerSets() {
            ArrayList<TLRPC.StickerSetCovered> newSets = getStickersController().getStickerSets(0);
            stickerSets.clear();
            stickerSets.addAll(newSets);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: with 4 sets the count is 7, the sets sit at positions 2 to 5, and the
            // footer sits at 6.
            return stickerSets.size() + 3; // 自定义header + section header + hint footer + stickers
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order, so even an empty list still yields the two headers and the
            // footer: count 3, with the footer at position 2.
            if (position == 0) {
                return 0; // 自定义header
            } else if (position == 1) {
                return 1; // section header
            } else if (position == getItemCount() - 1) {
                return 3; // hint footer
            }
            return 2; // sticker set
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The loop header needs no binding. Its switch state is read from AppConfig only when
            // the header view is created.
            if (viewType == 0) {

            } else if (viewType == 1) {

                TextView cell = (TextView) holder.itemView;
                cell.setText(LocaleController.getString("AddedStickers", R.string.AddedStickers));
            } else if (viewType == 2) {
                StickerSetCell cell = (StickerSetCell) holder.itemView;
                TLRPC.StickerSetCovered stickerSet = stickerSets.get(position - 2);
                // The middle argument is true for every set except the last. With 3 sets,
                // positions 2, 3 and 4 give true, true and false.
                cell.setStickerSet(stickerSet, position - 2 < stickerSets.size() - 1,stickerSetsById);
                cell.setOnClickListener(view -> onStickerSetClick(stickerSet, view));
                // The options button passes the list index and the set, which showStickerSetMenu
                // stores for the popup's actions.
                cell.setOnOptionsClick(
                view -> showStickerSetMenu(position - 2, stickerSet, view)
                );
            }
        }



        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

            if (viewType == 0) {// 自定义Header
                view = createLoopHeader(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                 }else if (viewType == 1) {
                view = new TextView(parent.getContext());
                ((TextView) view).setGravity(Gravity.BOTTOM | Gravity.LEFT);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                view.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(15), AndroidUtilities.dp(15), AndroidUtilities.dp(5));
                view.setBackgroundColor(Theme.getColor("key_sticker_window_bg_color"));
                ((TextView) view).setTextColor(Theme.getColor("key_sticker_section_title_text_color"));
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else  if (viewType == 3) {
                view = new TextView(parent.getContext());
                ((TextView) view).setTextColor(Theme.getColor("key_global_hint_label_text_color"));
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                ((TextView) view).setGravity(Gravity.CENTER);
                ((TextView) view).setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(15), AndroidUtilities.dp(15), AndroidUtilities.dp(15));
                ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Only the first "@stickers" in the localized hint becomes a link. If the token is
                // missing, or building the span throws, the plain text is shown instead.
                String text = LocaleController.getString("StickerHint", R.string.StickerHint);
                int index = text.indexOf("@stickers");
                if (index != -1) {
                    try {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                        spannableStringBuilder.setSpan(new ClickableLinkSpan("@stickers") {
                            @Override
                            public void onClick(View widget) {
                                // Opens the public "stickers" username from this fragment.
                                getMessagesController().openByUserName("stickers", StickerManageFragment.this, 1);
                            }
                        }, index, index + 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ((TextView) view).setText(spannableStringBuilder);
                    } catch (Exception e) {
                        FileLog.x(e);
                        ((TextView) view).setText(text);
                    }


                } else {
                    ((TextView) view).setText(text);
                }

            }else {
                // Every other view type, in practice type 2, gets a set cell with the theme's
                // selector background.
                view = new StickerSetCell(parent.getContext(), 1);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackground(Theme.getSelectorDrawable(true));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }



    private ActionBarPopupWindow popupWindow;
    private TLRPC.StickerSetCovered selectedStickerSet;

    /**
     * Builds the three-item options popup once, from createView. Each item dismisses the popup
     * before acting on selectedStickerSet, which showStickerSetMenu sets.
     */
    private void createMenuWindow(Context context) {
        LinearLayout popupLayout = new LinearLayout(context);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        popupLayout.setMinimumWidth(AndroidUtilities.dp(150));
        // mutate gives this popup its own drawable state, so the multiply tint does not change
        // other users of menu_bg.
        Drawable drawable = context.getResources().getDrawable(R.drawable.menu_bg).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"), PorterDuff.Mode.MULTIPLY));
        popupLayout.setBackground(drawable);

        // 添加菜单项
        ActionBarMenuItem2 forwardItem = new ActionBarMenuItem2(context);
        forwardItem.setTextAndIcon(LocaleController.getString("Forward", R.string.Forward), null, R.drawable.icon_sticker_more_transpond);
        forwardItem.setTextColor(Theme.getColor("key_global_light_color"));
        popupLayout.addView(forwardItem);

        ActionBarMenuItem2 shareItem = new ActionBarMenuItem2(context);
        shareItem.setTextAndIcon(LocaleController.getString("ShareFile", R.string.Share), null, R.drawable.icon_sticker_more_share);
        shareItem.setTextColor(Theme.getColor("key_global_light_color"));
        popupLayout.addView(shareItem);

        ActionBarMenuItem2 deleteItem = new ActionBarMenuItem2(context);
        deleteItem.setTextAndIcon(LocaleController.getString("Delete", R.string.Delete), null, R.drawable.icon_sticker_more_delete);
        deleteItem.setTextColor(0xFFFF3B30);
        deleteItem.setIconColor(0xFFFF3B30);
        popupLayout.addView(deleteItem);

        popupWindow = new ActionBarPopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setFocusable(true);

        // 设置点击监听
        forwardItem.setOnClickListener(v -> {
            popupWindow.dismiss();
            forwardStickerSet();
        });
        shareItem.setOnClickListener(v -> {
            popupWindow.dismiss();
            shareStickerSet();
        });
        deleteItem.setOnClickListener(v -> {
            popupWindow.dismiss();
            uninstallStickerSet(selectedStickerSet);
        });
    }
    /**
     * Sets that have no documents are left untouched, because the snack bar needs the first
     * document as its thumbnail.
     */
    private  void uninstallStickerSet(TLRPC.StickerSetCovered stickerSet) {
        FileLog.o("uninstallsticker id="+stickerSet.set.id);
        if (stickerSet.documents == null || stickerSet.documents.isEmpty()) {
            return;
        }

        // 获取贴纸集的第一个文档作为缩略图
        TLRPC.Document thumbDocument = stickerSet.documents.get(0);
        // The row is removed from the list right away. The two callbacks given to SnackView either
        // reinstall the set through the controller or reinsert it at the saved index, and
        // SnackView decides when each one runs.
        int position = stickerAdapter.removeStickerSet(stickerSet);
        SnackView.Companion.showTextOnlyWithDuration(snackView,
                LocaleController.formatString("stickerRemovedHint", R.string.stickerRemovedHint,stickerSet.set.title)
                ,null,thumbDocument,true
                ,() -> {
                    reinstallStickerSet(stickerSet);
                    return null;
                },() -> {
                    restoreStickerSetAt(stickerSet, position);
                    return null;
                });

    }

    /**
     * Calls toggleStickerSet with the set, 0, null and true. It returns null because Kotlin
     * callers expect Unit.
     */
    private Unit reinstallStickerSet(TLRPC.StickerSetCovered stickerSet) {
        getStickersController().toggleStickerSet(stickerSet.set, 0, null, true);
        return null;
    }
    private  Unit restoreStickerSetAt(TLRPC.StickerSetCovered stickerSet, int position) {
        // 在指定位置重新插入贴纸集
        stickerAdapter.insertStickerSet(stickerSet, position);
        return null;
    }

    private org.welnovel.ui.components.dialog.LottieLoadingDialog progressDialog;

    /**
     * Closes the dialog picker, then sends the link as a text message to each chosen dialog, split
     * into chunks of at most 4096 characters. An empty link sends nothing.
     */
    private void sendLinkToDialogs(String link, DialogsActivity dialogsActivity, ArrayList<Long> did, CharSequence charSequence, boolean param) {
        progressDialog.show();
        progressDialog.play();
        dialogsActivity.finishFragment();

        for (int i = 0; i < did.size(); i++) {
            if (link.length() != 0) {
                // Example: a 5000-character link gives ceil(5000 / 4096) = 2 chunks, covering
                // characters 0 to 4096 and 4096 to 5000.
                int token_count = (int) Math.ceil(link.length() / 4096.0f);
                for (int a = 0; a < token_count; a++) {
                    CharSequence message = link.subSequence(a * 4096, Math.min((a + 1) * 4096, link.length()));
                    SendMessagesHelper.getInstance(currentAccount).sendMessage(message.toString(), did.get(i), null, null, true, null, null, null);
                }
            }
        }

    }

    /**
     * Builds the set's addstickers web link from the server link prefix and the set's short name,
     * then lets the user pick dialogs in select-only mode to send it to.
     */
    private void forwardStickerSet() {
        MessagesController.getInstance(UserConfig.selectedAccount);
        String linkPrefix = MessagesController.linkPrefix;
        String webLink = "https://" + linkPrefix + "/addstickers/" + selectedStickerSet.set.short_name;
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 0);
        DialogsActivity fragment = new DialogsActivity(args);
        fragment.setDelegate((dialogsActivity, dids, message, param) -> {
            sendLinkToDialogs(webLink, dialogsActivity, dids, message, param);
        });
        presentFragment(fragment);
    }

    /**
     * Offers the same addstickers link to other apps through the system share chooser as plain
     * text.
     */
    private void shareStickerSet() {
        MessagesController.getInstance(UserConfig.selectedAccount);
        String linkPrefix = MessagesController.linkPrefix;
        String url = "https://" + linkPrefix + "/addstickers/" + selectedStickerSet.set.short_name;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getParentActivity().startActivity(Intent.createChooser(shareIntent, LocaleController.getString("ShareFile", R.string.ShareFile)));
    }
    /**
     * Remembers which set the menu's actions will act on, then anchors the popup to the fragment's
     * top-right corner, 8dp from the right edge.
     */
    private void showStickerSetMenu(int position, TLRPC.StickerSetCovered stickerSet, View v) {
        selectedStickerSet = stickerSet;
        selectedPosition = position;
        // 获取view在屏幕中的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // 显示在view的右上方
        int yOffset = location[1] ;
       // popupWindow and fragmentView are both set in createView, so this menu works only after the
       // view exists.
       popupWindow.showAtLocation(fragmentView, Gravity.TOP | Gravity.RIGHT, AndroidUtilities.dp(8), yOffset+AndroidUtilities.dp(20));
    }


    private View createLoopHeader(Context context) {
        FrameLayout layoutContainer = new FrameLayout(context);
        FrameLayout sectionDivider = new FrameLayout(context);
        TextView stickerSection = new TextView(context);
        stickerSection.setGravity(Gravity.CENTER_VERTICAL);
        stickerSection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        stickerSection.setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
        stickerSection.setBackgroundColor(Theme.getColor("key_sticker_list_bg_color"));
        stickerSection.setTextColor(Theme.getColor("key_global_general_text_color"));
        stickerSection.setText(LocaleController.getString("LoopForStickers", R.string.LoopForStickers));
        sectionDivider.addView(stickerSection);

        TextView lineView = new TextView(context);
          lineView.setBackgroundColor(Theme.getColor("key_sticker_window_bg_color"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = AndroidUtilities.dp(1);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(AndroidUtilities.dp(15),AndroidUtilities.dp(43),0,0);
        lineView.setLayoutParams(params);
        sectionDivider.addView(lineView);

        Switch switchButton = new Switch(context);

        // The switch handles its own clicks and takes no focus, so touching the row elsewhere does
        // not toggle it.
        switchButton.setDuplicateParentStateEnabled(false);
        switchButton.setFocusable(false);
        switchButton.setFocusableInTouchMode(false);
        switchButton.setClickable(true);
        if (org.welnovel.messenger.config.AppConfig.INSTANCE.isStickerLoopEnabled()) {
            switchButton.setChecked(true);
        } else {
            switchButton.setChecked(false);
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips by hand. The persisted setting and the matching enabled or
                // disabled notification always follow the new state.
                if (switchButton.isChecked()) {
                    switchButton.setChecked(false);
                    org.welnovel.messenger.config.AppConfig.INSTANCE.setStickerLoopEnabled(false);
                    getNotificationCenter().postNotificationName(NotificationCenter.stickerLoopDisabled);
                } else {
                    org.welnovel.messenger.config.AppConfig.INSTANCE.setStickerLoopEnabled(true);
                    switchButton.setChecked(true);
                    getNotificationCenter().postNotificationName(NotificationCenter.stickerLoopEnabled);
                }
                // Rebinds every row after the setting changes.
                stickerAdapter.notifyDataSetChanged();
            }
        });

        sectionDivider.addView(switchButton,  LayoutHelper.createFrame(34, 17, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));

        sectionDivider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
        layoutContainer.addView(sectionDivider);
        layoutContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return  layoutContainer;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
       actionBar.setTitle(LocaleController.getString("StickerSet", R.string.StickerSet));

        actionBar.setActionBarMenuOnItemClick(new org.welnovel.ui.ActionBar.ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });



        // 确保使用正确的主题背景色
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("key_sticker_window_bg_color"));

        recyclerView = new RecyclerView(context) ;

        recyclerView.setLayoutManager(new  LinearLayoutManager(context));
        // The adapter must exist before reloadStickerSets, and before any usage notification can
        // reach it.
        stickerAdapter = new StickerSetAdapter();
        recyclerView.setAdapter(stickerAdapter);

        // The arguments -1, -1 stand for match_parent in both directions.
        frameLayout.addView(recyclerView, -1, -1);
        stickerAdapter.reloadStickerSets();

        // fragmentView is the popup's anchor parent as well as the returned view.
        fragmentView = frameLayout;

        // 添加拖动功能（Drag and Drop）
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // 只有贴纸条目可以拖动，headers和footer不能拖动
                int dragFlags = viewHolder.getItemViewType() == 2 && recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                int swipeFlags = 0; // 禁止滑动删除等操作
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // 检查目标位置是否是有效的条目（不是headers或最后的footer）
                if (toPosition < 2 || toPosition >= stickerAdapter.getItemCount() - 1) { // 2是headers数量，getItemCount()-1是footer
                    return false;
                }

                // Moves one step at a time by swapping neighbours in the list. Example: dragging
                // from position 3 to 5 swaps list indexes 1 and 2, then 2 and 3, which carries the
                // set from index 1 to index 3. Dragging back from 5 to 3 swaps 3 and 2, then 2 and
                // 1.
                if (fromPosition < toPosition) {
                    // 向后拖动
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(stickerAdapter.stickerSets, i - 2, i - 1); // 减去两个headers的offset
                    }
                } else {
                    // 向前拖动
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(stickerAdapter.stickerSets, i - 2, i - 3); // 减去两个headers的offset
                    }
                }

                // 通知适配器更新UI
                stickerAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Runs when the touch interaction on a row finishes, and sends the full id order
                // of the list to the controller, so every completed drag is saved.
                super.clearView(recyclerView, viewHolder);
                // 在拖动结束后保存新的排序
                ArrayList<Long> ids = new ArrayList<>();
                for (int i = 0; i < stickerAdapter.stickerSets.size(); i++) {
                    ids.add(stickerAdapter.stickerSets.get(i).set.id);
                }
                getStickersController().reorderStickerSets(ids);

            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The popup and the progress dialog need this context. They have to exist before any
        // options click or forward.
        createMenuWindow(context);
        progressDialog=new org.welnovel.ui.components.dialog.LottieLoadingDialog(context);

        // Add SnackView at the bottom of the frame layout
        snackView = new SnackView(context);
        FrameLayout.LayoutParams snackParams = LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        // Added after the RecyclerView so the snack bar draws above the list at the bottom.
        frameLayout.addView(snackView, snackParams);

        return fragmentView;
    }

    private void openStickerSetDetails(TLRPC.StickerSetCovered stickerSet) {
        // Sets with no inner set are ignored. The details screen receives the set id and the
        // dialog id read at creation.
        if (stickerSet == null || stickerSet.set == null) return ;
        // 创建StickerSetFragment并传递参数
        Bundle args = new Bundle();
        args.putLong("stickerSetId", stickerSet.set.id);
        args.putLong("did", dialogId);
        BaseFragment stickerSetActivity = new StickerSetFragment();
        stickerSetActivity.setArguments(args);

        // 跳转到StickerSetFragment
        presentFragment(stickerSetActivity);
    }



    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.stickersDidLoad) {
            // Refreshes the list, then posts stickerSetsReloaded for other listeners.
            stickerAdapter.reloadStickerSets();
            getNotificationCenter().postNotificationName(NotificationCenter.stickerSetsReloaded);
        } else if (id == NotificationCenter.stickerUsageDidLoad) {
            // Stores the new usage map and rebinds the rows to show it. The null check covers
            // usage arriving before createView has built the adapter.
            stickerSetsById = (HashMap<Long, TlTypes.StickerUsageAmount>) args[0];
            if (stickerAdapter != null) {
                stickerAdapter.reloadStickerSets();
            }
        }
    }
}
