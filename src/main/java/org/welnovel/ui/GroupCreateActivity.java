/*
 * Lets the user pick members from recent chat partners, contacts or groups they can manage, shows
 * each pick as a removable chip above the list, and hands the result to a delegate, the chat, or
 * the next group-creation screen. A list tap in onItemClick goes through SpanContainer's add and
 * remove methods. These keep selectedSpans, selectedUsers and selectedGroups in step and animate
 * the chips, and updateDoneButton and updateTitle then show the new counts. Typed text is
 * debounced with a Timer, filtered on Utilities.searchQueue and posted back to the UI thread by
 * whichever adapter is attached. Selected groups are looked up by negative chat id. The
 * notification observers added in onFragmentCreate are removed in onFragmentDestroy.
 */
package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DebugLog;
import org.welnovel.messenger.DialogTextHelper;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.Utilities;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Adapters.HashtagSearchHelper;
import org.welnovel.ui.CallLog.ListUtils;
import org.welnovel.ui.Cells.CellUtils;
import org.welnovel.ui.Cells.ChatCell;
import org.welnovel.ui.CallLog.ListUtils;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.SettingsCell;
import org.welnovel.ui.ptcells.UserCell;
import org.welnovel.ui.Contact.PreferenceStore;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.UserSpanView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.myviews.SectionIndexView;
import org.welnovel.tgnet.ApiTypes;

public class GroupCreateActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

	private static final int SELECTED_FLAG = 1;
    /**
     * Cap on picked users when chatType is 2; once selectedUsers holds this many, the next pick
     * shows an alert instead of adding a chip.
     */
    private static final int MAX_CHANNEL_PICK = 20;


    private SpanContainer spanContainer;
	private EditTextBoldCursor searchField;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private RadioButton recentRadio , contactsRadio;
	/**
	 * Mirrors the Recent radio button; when true, ContactsAdapter shows recentUsers as a flat list
	 * instead of the sectioned contacts.
	 */
	public boolean recentChecked = false;
	/**
	 * Mirrors the Contacts radio button; the ContactsAdapter constructor reads it to choose
	 * between recent users and grouped contacts, and it controls whether the side index is shown.
	 */
	public boolean contactsChecked ;
	private RadioGroup tapRadioGroup;
	private RecyclerListView listView;
	private SectionIndexView sideIndexView;
	private LinearLayoutManager layoutManager;
	/**
	 * Height that SpanContainer reports from onMeasure; while chips animate, an ObjectAnimator
	 * drives it through the kept getter and setter, so the chip area grows and shrinks smoothly.
	 */
	private int containerHeight;
	private AnimatorSet buttonAnimator;
	/**
	 * Y offset of the row the search field sits on, written in SpanContainer.onMeasure and used by
	 * the scroll view to decide which area to bring on screen.
	 */
	private int spanRowOffset;
	private boolean doneButtonVisible;
    /**
     * Mode switch: 2 shows Done from the start, caps picks at MAX_CHANNEL_PICK and adds users
     * straight to chatId; 0 uses maxGroupMembers and the running selectedCount limit; 3 only
     * changes the title.
     */
    private int chatType = 0;

	private View doneButton;
	/**
	 * Inflated only when not adding to a group and chatType is not 2; the layout and measure code
	 * test that same condition before touching it.
	 */
	private View tapView; // tap view to choose from recent chat or contacts

	private boolean isAlwaysShare;
	private boolean isNeverShare;
	private boolean addToGroup;
	private boolean isGroup;
	private boolean isFriend;
	private Boolean isGameGroup = false;

	private boolean checkMessageSync;
	private boolean allowRemove;
	/**
	 * Id of the existing chat used when adding members, when loading full info and when opening
	 * the chat; 0 when the argument is absent.
	 */
	private int chatId;
	/**
	 * Ids already in the chat when adding members; their rows are dimmed and disabled. Outside add
	 * mode they become preselected chips. onParticipantsLoaded may create or extend this list.
	 */
	private List<Integer> initialUserIds;
	
	/**
	 * One-shot flag set by chip removal and consumed by the next scroll request, so that removing
	 * a chip does not scroll the chip area toward the search field.
	 */
	private boolean ignoreScrollRequest;
	
	/**
	 * Chip whose delete button is showing; the first tap on a chip arms it, a second tap removes
	 * it, and touching the search field disarms it.
	 */
	private UserSpanView pendingSpan;
	ContactsAdapter contactsAdapter;
	private ChatSearchAdapter searchAdapter;
	private EmptyView emptyView;
	private Boolean isSuperGroup = false;
	
	private MessageSyncDelegate messageSyncDelegate;

	/**
	 * Starts from the controller default and is replaced in onFragmentCreate by the limit for the
	 * chosen chatType.
	 */
	private int maxMembers = getMessagesController().defaultMaxMembers;
	/**
	 * Groups with more participants than this cannot be picked; their rows get the alternate
	 * background in ChatSearchAdapter.
	 */
	private int maxMergeMembers = getMessagesController().defaultMaxMergeMembers;

	private boolean isInitialSelection = true;
	private boolean searchStarted;
	private boolean searchActive;
	private RelativeLayout tapLayout;
	private View blackLineView;

	private Context context;
	private String friendTitle;
	/**
	 * Full info of the chat being added to, taken from the first matching CHAT_FULL_LOADED; it is
	 * passed on to the message sync delegate.
	 */
	private TLRPC.ChatFull channelFull;

	public GroupCreateActivity() {
		// Uses an empty Bundle so that arguments is never null when onFragmentCreate reads it.
		this(new Bundle());
	}

	/**
	 * Stored and handed to the next screen from onDonePressed.
	 */
	public void setTagFields(ArrayList<Integer> list){
		tagFields = list;
	}

	/**
	 * Picked users keyed by user id; removing or adding a chip updates this map together with
	 * selectedSpans.
	 */
	private final HashMap<Integer, UserSpanView> selectedUsers = new HashMap<>();
	/**
	 * Picked groups keyed by the span's getUserId; lookups elsewhere use -chat.id, so these keys
	 * are negative chat ids.
	 */
	private final HashMap<Integer, UserSpanView> selectedGroups = new HashMap<>();
	/**
	 * All chips in display order; backspace on an empty field removes the last entry, and an empty
	 * list hides the Done button.
	 */
	private ArrayList<UserSpanView> selectedSpans = new ArrayList<>();
	private TLRPC.TLChatParticipants channelParticipants = null;

	private boolean useGlobalSearch = true;
	private boolean useLink = true;
	private boolean singleSelect = false;

	@Override
	public boolean onFragmentCreate() {
		friendTitle = arguments.getString("friendTitle","");
		// Every mode flag is read here once; later code only reads the fields.
		chatType = arguments.getInt("chatType", 0);
		isAlwaysShare = arguments.getBoolean("isAlwaysShare", false);
		isNeverShare = arguments.getBoolean("isNeverShare", false);
		addToGroup = arguments.getBoolean("addToGroup", false);
		checkMessageSync = arguments.getBoolean("checkMessasgeSync", false);
		isGroup = arguments.getBoolean("isGroup", false);
		isFriend = arguments.getBoolean("isFriend", false);
		allowRemove = arguments.getBoolean("isAllowRemove", false);
		chatId = arguments.getInt("chatId");
		initialUserIds = arguments.getIntegerArrayList("ids");
		singleSelect = arguments.getBoolean("singleSelect", false);
		// chatType 0 takes the plain group limit, any other type the supergroup limit.
		maxMembers = chatType == 0 ? getMessagesController().maxGroupMembers : getMessagesController().maxSuperGroupMembers;
		isSuperGroup=arguments.getBoolean("IsSupperGroup",false);
		isGameGroup=arguments.getBoolean("IsGameGroup",false);


		// Members of an existing chat are unknown here, so the full chat is requested; the
		// CHAT_FULL_LOADED branch then fetches its participants.
		if (initialUserIds == null && addToGroup) {
			loadChatInfo();
		}

		// Each observer added here has a matching removeObserver in onFragmentDestroy; keep the
		// two lists in step when adding another.
		getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_DID_LOAD);
		getNotificationCenter().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
		getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_UPDATED);
		getNotificationCenter().addObserver(this, NotificationCenter.CHAT_FULL_LOADED);
		getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
		return true;
	}
	
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_DID_LOAD);
		getNotificationCenter().removeObserver(this, NotificationCenter.UPDATE_INTERFACES);
		getNotificationCenter().removeObserver(this, NotificationCenter.CHAT_INFO_UPDATED);
		getNotificationCenter().removeObserver(this, NotificationCenter.CHAT_FULL_LOADED);
		getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
	}
	
	@Override
	public View createView(Context context) {
		this.context = context;
		// createView can run more than once for one fragment, so search state, chips and the
		// pending chip are reset first.
		searchActive = false;
		searchStarted = false;
		selectedSpans.clear();
		selectedUsers.clear();
		pendingSpan = null;
		// With chatType 2 the Done button is never hidden, so it starts out counted as visible.
		doneButtonVisible = chatType == 2;

		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		updateTitle();
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				// -1 is the back button and 1 is the Done item added below.
				if (id == -1) {
					finishFragment();
				} else if (id == 1) {
					onDonePressed();
				}
			}
		});
		ActionBarMenu menu = actionBar.createMenu();
		// A blank item with id -100 is added first; doneButton is then reassigned to the real item
		// with id 1, which is the one the click listener handles.
		doneButton = menu.addItem(-100, " ");
		if (chatType == 2) {
			doneButton = menu.addItem(1, LocaleController.getString("Done2", R.string.Done2));
		} else {
			doneButton = menu.addItem(1, LocaleController.getString("Next", R.string.Next));
		}

		// The button starts at zero scale and alpha so updateDoneButton can animate it in when the
		// first chip appears.
		if (chatType != 2) {
			doneButton.setScaleX(0.0f);
			doneButton.setScaleY(0.0f);
			doneButton.setAlpha(0.0f);
		}

		// Stacks the chip scroll area, the optional tab bar, and the list with its empty view from
		// top to bottom, and puts the side index on the right, centred vertically.
		fragmentView = new ViewGroup(context) {

			@Override
			protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
				boolean result = super.drawChild(canvas, child, drawingTime);

				// The header shadow is drawn after the empty view, at the bottom edge of the chip
				// area, so it sits above the list content.
				if (child == emptyView) {
					parentLayout.drawHeaderShadow(canvas, scrollView.getMeasuredHeight());
				}
				return result;
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				scrollView.layout(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
				if (!addToGroup && chatType != 2) {
					tapView.layout(0, scrollView.getMeasuredHeight(), tapView.getMeasuredWidth(), scrollView.getMeasuredHeight() + tapView.getMeasuredHeight());
				}
				// The top moves down by the tab bar's height when the bar is shown, but the bottom
				// does not, so the list loses the bar's height from its measured height.
				listView.layout(0, scrollView.getMeasuredHeight() + (!addToGroup && chatType != 2 ? tapView.getMeasuredHeight() : 0), listView.getMeasuredWidth(), scrollView.getMeasuredHeight() + listView.getMeasuredHeight());
				emptyView.layout(0, scrollView.getMeasuredHeight() + (!addToGroup && chatType != 2 ? tapView.getMeasuredHeight() : 0), emptyView.getMeasuredWidth(), scrollView.getMeasuredHeight() + emptyView.getMeasuredHeight());

				// Centres the index vertically; for a 1000px parent and a 600px index, indexTop is
				// 200.
				int indexTop = (b - t - sideIndexView.getMeasuredHeight()) / 2;
				sideIndexView.layout(r - sideIndexView.getMeasuredWidth(), indexTop, r, indexTop + sideIndexView.getMeasuredHeight());
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
				setMeasuredDimension(width, height);
				int maxSize;
				// The chip area may grow to 144dp on tablets or in portrait and to 100dp in phone
				// landscape; beyond that it scrolls.
				if (AndroidUtilities.isTablet() || height > width) {
					maxSize = AndroidUtilities.dp(144);
				} else {
					maxSize = AndroidUtilities.dp(100);
				}
				scrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST));
				if (!addToGroup && chatType != 2) {
					// The tab bar is always exactly 58dp tall.
					tapView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
				}
				// The list and the empty view get whatever height the chip area leaves.
				listView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - scrollView.getMeasuredHeight(), MeasureSpec.EXACTLY));
				emptyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - scrollView.getMeasuredHeight(), MeasureSpec.EXACTLY));
				sideIndexView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			}
		};
		ViewGroup contentView = (ViewGroup) fragmentView;
		contentView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
	    
		scrollView = new ScrollView(context) {
			@Override
			public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
				// Swallows exactly one request after a chip removal, so the removal animation does
				// not make the area jump.
				if (ignoreScrollRequest) {
					ignoreScrollRequest = false;
					return false;
				}
				// Moves the rectangle into the coordinates of the scroll view's content, then
				// recomputes top and bottom from spanRowOffset so the request tracks the search
				// field's row.
				rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
				rectangle.top = DimenUtils.addDp(20.0f, spanRowOffset, rectangle.top);
				rectangle.bottom = DimenUtils.addDp(50.0f, spanRowOffset, rectangle.bottom);
				return super.requestChildRectangleOnScreen(child, rectangle, immediate);
			}
		};
		scrollView.setVerticalScrollBarEnabled(false);
		AndroidUtilities.setViewBackgroundColor(scrollView, Theme.getColor("windowBackgroundWhite"));
		contentView.addView(scrollView);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		spanContainer = new SpanContainer(context);

		linearLayout.addView(spanContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View view = new View(context);
		view.setBackgroundColor(Theme.getColor("key_global_divider"));
		linearLayout.addView(view, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));

        TLRPC.Chat chat = getMessagesController().getChat(chatId);
		// The invite-link row is shown only when adding to an existing chat, useLink is on, and
		// the chat allows sharing its invite link.
		if (useLink && addToGroup && ChatObject.canShareInviteLink(chat)) {
            addInviteLinkRow(context);
		}

		scrollView.addView(linearLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		searchField = new EditTextBoldCursor(context) {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Touching the field cancels a chip that is armed for deletion.
				if (pendingSpan != null) {
					pendingSpan.hideDeleteButton();
					pendingSpan = null;
				}
				return super.onTouchEvent(event);
			}
		};
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		searchField.setHintColor(Theme.getColor("groupcreate_hintText"));
		searchField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		searchField.setCursorColor(Theme.getColor("groupcreate_cursor"));
		searchField.setCursorWidth(1.5f);
		// Filter input without suggestions; setSingleLine below keeps it on one line despite the
		// multi-line flag.
		searchField.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		searchField.setSingleLine(true);
		searchField.setBackgroundDrawable(null);
		searchField.setVerticalScrollBarEnabled(false);
		searchField.setHorizontalScrollBarEnabled(false);
		searchField.setTextIsSelectable(false);
		searchField.setPadding(0, 0, 0, 0);
		// The IME Done action is routed through onEditorAction to onDonePressed.
		searchField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchField.setGravity((LocaleController.isRTL ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
		spanContainer.addView(searchField);

		// The hint follows the mode: chatType 2, add to group, always-share, never-share, or plain
		// selection.
		if (chatType == 2) {
            searchField.setHintText(LocaleController.getString("AddMutual", R.string.AddMutual));
		} else if (addToGroup) {
            searchField.setHintText(LocaleController.getString("SearchMembers", R.string.SearchMembers));
		} else {
            if (isAlwaysShare) {
                if (isGroup)
                    searchField.setHintText(LocaleController.getString("AlwaysAllowPlaceholder", R.string.AlwaysAllowPlaceholder));
				else
                    searchField.setHintText(LocaleController.getString("AlwaysShareWithPlaceholder", R.string.AlwaysShareWithPlaceholder));
			} else if (isNeverShare) {
                if (isGroup)
                    searchField.setHintText(LocaleController.getString("NeverAllowPlaceholder", R.string.NeverAllowPlaceholder));
				else
                    searchField.setHintText(LocaleController.getString("NeverShareWithPlaceholder", R.string.NeverShareWithPlaceholder));
			} else {
                searchField.setHintText(LocaleController.getString("PleaseSelectContact", R.string.PleaseSelectContact));
			}
		}

		// 设置EditText的SelectionActionMode
		searchField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			// Returning false cancels the selection action mode, so no copy and paste toolbar
			// appears over the field.
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
		});

		searchField.setOnEditorActionListener(this::onEditorAction);

		searchField.setOnKeyListener(new View.OnKeyListener() {

			// Records at key-down whether the field was already empty, so deleting the last typed
			// character does not also delete a chip. Typing "a" then backspace: down sees length
			// 1, nothing is removed. A second backspace: down sees 0, and on release the last chip
			// goes.
			private boolean backspaceOnEmpty;

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						backspaceOnEmpty = searchField.length() == 0;
					} else if (event.getAction() == KeyEvent.ACTION_UP && backspaceOnEmpty && !selectedSpans.isEmpty()) {
						// The last chip is removed as a user or a group depending on which map
						// holds it.
						if (selectedUsers.containsValue(selectedSpans.get(selectedSpans.size() - 1))) {
							spanContainer.removeUserSpan((UserSpanView) ListUtils.getReversedItem(selectedSpans, 1, selectedSpans));
						} else {
							spanContainer.removeGroupSpan((UserSpanView) ListUtils.getReversedItem(selectedSpans, 1, selectedSpans));
						}
						// The button, title and visible check boxes are refreshed because a
						// selection was removed without a list tap.
						updateDoneButton();
						refreshCheckStates();
						return true;
					}
				}
				return false;
			}
		});

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text goes to whichever adapter is attached: the group search adapter
                // or the contacts adapter in global search mode. Clearing the text restores the
                // full list through updateEmptyState.
                if (searchField.length() != 0) {
                    searchActive = true;
                    searchStarted = true;
                    if (listView.getAdapter() instanceof ChatSearchAdapter) {
                        searchAdapter.showingSearch = true;
                        searchAdapter.searchWithDelay(searchField.getText().toString());
                    } else if (listView.getAdapter() instanceof ContactsAdapter) {
                        contactsAdapter.setGlobalSearchMode(true);
                        contactsAdapter.filterContacts(searchField.getText().toString());
                        // Fast scroll is turned off while the list shows search results, which are
                        // not split into sections.
                        listView.setFastScrollEnabled(false);
                        listView.setVerticalScrollBarEnabled(true);
                        emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
                    }
                } else {
                    updateEmptyState();
                }
            }
		});
		// Outside add mode the passed ids become chips before the list is built; an id of 0 is
		// skipped.
		if (initialUserIds != null && !addToGroup) {
			for (int a = 0; a < initialUserIds.size(); a++) {
				Integer uid = initialUserIds.get(a);
				if (uid == 0) {
					continue;
				}
				TLRPC.User user = getMessagesController().getUser(uid);
				UserSpanView span = new UserSpanView(searchField.getContext(), user, null);
				spanContainer.addUserSpan(span);
				span.setOnClickListener(this);
				selectedUsers.put(uid, span);
			}
		}

		emptyView = new EmptyView(context);
		// The empty view shows a spinner while contacts are still loading.
		if (getContactsController().isContactsLoading()) {
			emptyView.showLoading();
		} else {
			emptyView.showEmpty();
		}
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));

		contentView.addView(emptyView);

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		listView = new RecyclerListView(context,null, null);
		listView.setEmptyView(emptyView);
		// Created up front but attached only when the Manage tab is chosen.
		searchAdapter = new ChatSearchAdapter(context);

		// Must exist before ContactsAdapter is built, because its constructor may call setData and
		// setListener on it.
		sideIndexView = new SectionIndexView(context, false, false, false);

		// At this point contactsChecked still has its default, since the tab bar is inflated
		// later; filterByTab rebuilds the adapter when the tab changes.
		listView.setAdapter(contactsAdapter = new ContactsAdapter(context));
		listView.setLayoutManager(layoutManager);
		listView.setVerticalScrollBarEnabled(false);
		listView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
		contentView.addView(listView);
		listView.setOnItemClickListener((itemView, position) -> onItemClick(itemView, position));
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 1 is RecyclerView's dragging state; the keyboard is closed as soon as the
				// user starts dragging the list.
				if (newState == 1) {
					AndroidUtilities.dismissKeyboard(searchField);
				}
			}
        });
		contentView.addView(sideIndexView, new ViewGroup.LayoutParams(-1, -1));

		updateDoneButton();

			// The tab bar exists only when not adding to a group and chatType is not 2, matching
			// the measure and layout code.
			if (!addToGroup && chatType != 2) {
				tapView = View.inflate(context, R.layout.view_group_create_tap_layout, null);
				tapLayout = tapView.findViewById(R.id.rl_tap);
				tapRadioGroup = tapView.findViewById(R.id.rg_tap);
				recentRadio = tapView.findViewById(R.id.rb_recent);
				contactsRadio = tapView.findViewById(R.id.rb_contacts);
				TextView manageRadio = tapView.findViewById(R.id.rb_manage);
				// The starting tab state is read from the inflated layout's radio buttons.
				recentChecked = recentRadio.isChecked();
				contactsChecked = contactsRadio.isChecked();
				blackLineView = tapView.findViewById(R.id.black_line);
				tapLayout.setBackgroundColor(Color.parseColor(Theme.isDark()?"#ff1c1c1e":"#fff7f7f7"));
				recentRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				contactsRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				manageRadio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				recentRadio.setText(LocaleController.getString("GroupCreateRecent", R.string.GroupCreateRecent));
				contactsRadio.setText(LocaleController.getString("GroupCreateContacts", R.string.GroupCreateContacts));
				manageRadio.setText(LocaleController.getString("GroupCreateManageGroup", R.string.GroupCreateManageGroup));
				contentView.addView(tapView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 58, 0, 0));
				tapRadioGroup.setOnCheckedChangeListener((group, checkedId)->{onTabCheckedChanged(group, checkedId);});
				// Fills allChats for the Manage tab, first from the stored list and then from the
				// network.
				loadChatsInBackground();
				sideIndexView.setVisibility(contactsChecked ? View.VISIBLE : View.GONE);
			}




		// The section titles passed here may be stale; onContactsLoaded sets them again when the
		// sorted contacts arrive.
		contactsAdapter.loadContacts();
		sideIndexView.setData(contactsAdapter.getSectionTitles());
		return fragmentView;
	}

	/**
	 * Read live by ContactsAdapter; when false, search shows only local matches and no global
	 * header.
	 */
	public void setUseGlobalSearch(boolean enabled) {
		useGlobalSearch = enabled;
	}

	/**
	 * Read once in createView, so it has to be set before the view is created.
	 */
	public void setUseLink(boolean enabled) {
		useLink = enabled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The field can be null if the view has not been created yet.
		if (searchField != null) {
			searchField.requestFocus();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only chips get this fragment as their click listener, so the cast always sees a
		// UserSpanView.
		final UserSpanView span = (UserSpanView) v;
		if (span.isDeleteVisible()) {
			pendingSpan = null;
			// The span is removed as a user when selectedUsers holds it, otherwise as a group.
			if (selectedUsers.containsValue(span)) {
				spanContainer.removeUserSpan(span);
			} else {
				spanContainer.removeGroupSpan(span);
			}
			updateDoneButton();
			refreshCheckStates();
			getNotificationCenter().postNotificationName(NotificationCenter.USER_DESELECTED, span.getUserId());
		} else {
			// Only one chip shows its delete button at a time.
			if (pendingSpan != null) {
				pendingSpan.hideDeleteButton();
			}
			pendingSpan = span;
			span.showDeleteButton();
		}
	}

	/**
	 * Kept because the ObjectAnimator in SpanContainer finds this property by name through
	 * reflection.
	 */
	@Keep
	public int getContainerHeight() {
		return containerHeight;
	}

	@Keep
	public void setContainerHeight(int value) {
		containerHeight = value;
		// Each animated value asks the chip container to measure again, so its height follows the
		// animation frame by frame.
		if (spanContainer != null) {
			spanContainer.requestLayout();
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.CONTACTS_DID_LOAD) {
			// Loading has ended, so the spinner gives way to the empty text and the list rebinds.
			if (emptyView != null) {
				emptyView.showEmpty();
			}
			if (contactsAdapter != null) {
				contactsAdapter.notifyDataSetChanged();
			}
		} else if (id == NotificationCenter.UPDATE_INTERFACES) {
			if (listView != null) {
				// Visible user cells are refreshed only when the mask has any of the bits 1, 2 or
				// 4 set.
				int mask = (Integer) args[0];
				int count = listView.getChildCount();

				if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
					for (int a = 0; a < count; a++) {
						View child = listView.getChildAt(a);
						if (child instanceof UserCell) {
							((UserCell) child).update(mask);
						}
					}
				}
			}
		} else if (id == NotificationCenter.closeChats) {
			// the group is made and its chat opens: the picker leaves, as the later steps do
			removeSelfFromStack();
		} else if (id == NotificationCenter.CHAT_INFO_UPDATED) {
			// Changed chat info triggers a new full-chat load, which may lead back into the
			// CHAT_FULL_LOADED branch.
			loadChatInfo();
		} else if (id == NotificationCenter.CHAT_FULL_LOADED) {
			TLRPC.ChatFull full = (TLRPC.ChatFull) args[0];
			// Acts only once, in add mode, when no member ids were passed and the loaded chat is
			// the one being edited; setting channelFull makes later loads skip this branch.
			if (initialUserIds == null && addToGroup && channelFull == null && full != null && full.id == chatId) {
				channelFull = full;
				final ArrayList<Integer> ids = new ArrayList<>();
				TLRPC.TL_channelParticipantsRequest req = new TLRPC.TL_channelParticipantsRequest();
				req.channel = getMessagesController().getInputChannel(chatId);
				req.filter = new TLRPC.ChannelParticipantsFilter();
				req.offset = 0;
				// A single request from offset 0 with limit 200 is sent, so at most 200
				// participants are fetched.
				req.limit = 200;
				// The empty ids list is filled by onParticipantsLoaded on the UI thread.
				getConnectionsManager().sendRequest(req, (response, error) -> loadParticipants(ids, 0, response, error));
			}
		}
	}

	/**
	 * Ignores the key and the second argument and redraws every visible user cell with mask 0, so
	 * avatar colours follow a theme change.
	 */
	private void resetCellStates(String key, int getlam) {
		int count = listView.getChildCount();
		for (int a = 0; a < count; a++) {
			View child = listView.getChildAt(a);

			if (child instanceof UserCell) {
				((UserCell) child).update(0);
			}
		}
	}

	@Override
	public ThemeDescription[] getThemeDescriptions() {
		// Attached to each avatar colour key below, so changing any of those colours refreshes the
		// visible cells.
		ThemeDescription.ThemeDescriptionDelegate cellDelegate = (key, getlam) -> resetCellStates(key, getlam);

		return new ThemeDescription[] {
				new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(listView, ThemeDescription.FLAG_LISTVIEW_BACKGROUND, null, null, null, null, "actionBarDefault"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "actionBarDefaultIcon"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
				new ThemeDescription(actionBar, ThemeDescription.FLAG_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

				new ThemeDescription(scrollView, ThemeDescription.FLAG_LISTVIEW_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),

				new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "listSelectorSDK21"),

				new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollActive"),
				new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollInactive"),
				new ThemeDescription(listView, ThemeDescription.FLAG_FASTSCROLL, null, null, null, null, "fastScrollText"),

				new ThemeDescription(listView, 0, new Class[] { View.class }, Theme.dividerPaint, null, null, "divider"),

				new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "emptyListPlaceholder"),
				new ThemeDescription(emptyView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, "progressCircle"),

				new ThemeDescription(searchField, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "windowBackgroundWhiteBlackText"),
				new ThemeDescription(searchField, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "groupcreate_hintText"),
				new ThemeDescription(searchField, ThemeDescription.FLAG_CURSORCOLOR, null, null, null, null, "groupcreate_cursor"),

				new ThemeDescription(listView, ThemeDescription.FLAG_SECTIONS, new Class[] { HeaderCell.class }, null, null, null, "graySection"),
				new ThemeDescription(listView, 0, new Class[] { HeaderCell.class }, new String[] { "drawable" }, null, null, null, "groupcreate_sectionShadow"),
				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[] { HeaderCell.class }, new String[] { "textView" }, null, null, null, "groupcreate_sectionText"),

				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[] { UserCell.class }, new String[] { "textView" }, null, null, null, "groupcreate_sectionText"),
				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[] { UserCell.class }, new String[] { "checkBox" }, null, null, null, "groupcreate_checkbox"),
				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR, new Class[] { UserCell.class }, new String[] { "checkBox" }, null, null, null, "groupcreate_checkboxCheck"),
				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_TEXTCOLOR_SECONDARY, new Class[] { UserCell.class }, new String[] { "statusTextView" }, null, null, null, "groupcreate_onlineText"),
				new ThemeDescription(listView, ThemeDescription.FLAG_TEXTCOLOR | ThemeDescription.FLAG_TEXTCOLOR_SECONDARY, new Class[] { UserCell.class }, new String[] { "statusTextView" }, null, null, null, "groupcreate_offlineText"),
				new ThemeDescription(listView, 0, new Class[] { UserCell.class }, null, new Drawable[] { Theme.avatarPhotoDrawable, Theme.avatarBroadcastDrawable, Theme.avatarSavedDrawable }, null, "avatar_text"),

				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
				new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink"),

				new ThemeDescription(spanContainer, 0, new Class[] { UserSpanView.class }, null, null, null, "avatar_backgroundGroupCreateSpanBlue"),
				new ThemeDescription(spanContainer, 0, new Class[] { UserSpanView.class }, null, null, null, "groupcreate_spanBackground"),
				new ThemeDescription(spanContainer, 0, new Class[] { UserSpanView.class }, null, null, null, "groupcreate_spanText"),
				new ThemeDescription(spanContainer, 0, new Class[] { UserSpanView.class }, null, null, null, "avatar_backgroundBlue")
		};
	}

	/**
	 * Flows chips into wrapped rows and places the search field after the last chip. Each add or
	 * remove starts a new AnimatorSet with scale and alpha animators, then addView or
	 * requestLayout leads to onMeasure. onMeasure adds the position and height animators and
	 * starts the set once.
	 */
	private class SpanContainer extends ViewGroup {

		private AnimatorSet animatorSet;
		/**
		 * Set once onMeasure has started the set, so measure passes during the animation do not
		 * add more animators.
		 */
		private boolean animationStarted;
		private ArrayList<Animator> animators = new ArrayList<>();
		/**
		 * A chip being removed stays a child until its animation ends; onMeasure flows the other
		 * chips as if it were already gone.
		 */
		private View removingSpan;
		private View addingSpan;

		public SpanContainer(Context context) {
			super(context);
		}

		public void addUserSpan(final UserSpanView span) {
			selectedSpans.add(span);
			selectedUsers.put(span.getUserId(), span);

			searchField.setHintVisible(false);
			if (animatorSet != null) {
				// Jumps any running animation to its end values before cancelling it, so the new
				// animation starts from settled positions.
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animationStarted = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					addingSpan = null;
					animatorSet = null;
					animationStarted = false;
					searchField.setAnimating(true);
				}
			});
			animatorSet.setDuration(150);
			addingSpan = span;
			animators.clear();
			// The new chip grows from 1% scale and zero alpha; its row position is set without
			// animation in onMeasure.
			animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleX", 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleY", 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, "alpha", 0.0f, 1.0f));
			// Adding the view starts a measure pass, which finishes building the animation and
			// starts it.
			addView(span);
		}
		
		public void addGroupSpan(final UserSpanView span) {
			selectedSpans.add(span);
			// Groups are tracked in selectedGroups, but the chip flow and animation match
			// addUserSpan.
			selectedGroups.put(span.getUserId(), span);

			searchField.setHintVisible(false);
			if (animatorSet != null) {
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animationStarted = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					addingSpan = null;
					animatorSet = null;
					animationStarted = false;
					searchField.setAnimating(true);
				}
			});
			animatorSet.setDuration(150);
			addingSpan = span;
			animators.clear();
			animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleX", 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, "scaleY", 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, "alpha", 0.0f, 1.0f));
			addView(span);
		}

		
		public void removeUserSpan(final UserSpanView span) {
			// Stops the next scroll request, so removing a chip does not pull the area toward the
			// field.
			ignoreScrollRequest = true;
			selectedUsers.remove(span.getUserId());
			selectedSpans.remove(span);
			// The shrinking chip no longer reaches onClick if it is tapped during its exit.
			span.setOnClickListener(null);
			if (animatorSet != null) {
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animationStarted = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The view leaves the container only when the shrink ends; the hint returns
					// once no chips remain.
					removeView(span);
					removingSpan = null;
					animatorSet = null;
					animationStarted = false;
					searchField.setAnimating(true);
					if (selectedSpans.isEmpty()) {
						searchField.setHintVisible(true);
					}
				}
			});
			animatorSet.setDuration(150);
			removingSpan = span;
			animators.clear();
			animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleX", 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleY", 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, "alpha", 1.0f, 0.0f));
			// No child is added here, so an explicit layout request is what runs onMeasure and
			// starts the animation.
			requestLayout();
		}
		public void removeGroupSpan(final UserSpanView span) {
			ignoreScrollRequest = true;
			// Same steps as removeUserSpan, taken from selectedGroups instead.
			selectedGroups.remove(span.getUserId());
			selectedSpans.remove(span);
			span.setOnClickListener(null);
			if (animatorSet != null) {
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animationStarted = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					removeView(span);
					removingSpan = null;
					animatorSet = null;
					animationStarted = false;
					searchField.setAnimating(true);
					if (selectedSpans.isEmpty()) {
						searchField.setHintVisible(true);
					}
				}
			});
			animatorSet.setDuration(150);
			removingSpan = span;
			animators.clear();
			animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleX", 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, "scaleY", 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, "alpha", 1.0f, 0.0f));
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = getChildCount();
			for (int a = 0; a < count; a++) {
				View child = getChildAt(a);
				// Every child is placed at the origin; real positions come from the translations
				// set in onMeasure, which lets chips and the field slide between rows.
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Runs two flows at once: currentLineWidth and y skip the chip being removed and give
			// the target layout; allCurrentLineWidth and allY include it and give the current
			// layout, where the removed chip stays during its shrink.
			int count = getChildCount();
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Leaves a 16dp margin on each side for chips and the search field.
			int maxWidth = width - AndroidUtilities.dp(32);
			int currentLineWidth = 0;
			int y = AndroidUtilities.dp(12);
			int allCurrentLineWidth = 0;
			int allY = AndroidUtilities.dp(12);
			for (int a = 0; a < count; a++) {
				View child = getChildAt(a);
				if (child instanceof UserSpanView) {
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));
					// A chip that would pass maxWidth starts a new row in the target flow; the
					// chip being removed never wraps this flow.
					if (child != removingSpan && currentLineWidth + child.getMeasuredWidth() > maxWidth) {
						y = DimenUtils.addDp(12.0f, child.getMeasuredHeight(), y);
						currentLineWidth = 0;
					}
					if (allCurrentLineWidth + child.getMeasuredWidth() > maxWidth) {
						allY = DimenUtils.addDp(12.0f, child.getMeasuredHeight(), allY);
						allCurrentLineWidth = 0;
					}

					int x = AndroidUtilities.dp(16) + currentLineWidth;
					// Positions are assigned only before the animation starts; later passes leave
					// the animated translations alone.
					if (!animationStarted) {
						if (child == removingSpan) {
							child.setTranslationX(AndroidUtilities.dp(16) + allCurrentLineWidth);
							child.setTranslationY(allY);
						} else {
							// Only during a removal do the remaining chips slide to new slots;
							// when a chip is added they are placed at once and only the new chip
							// scales in.
							if (removingSpan != null) {
								if (child.getTranslationX() != x) {
									animators.add(ObjectAnimator.ofFloat(child, "translationX", x));
								}
								if (child.getTranslationY() != y) {
									animators.add(ObjectAnimator.ofFloat(child, "translationY", y));
								}
							} else {
								child.setTranslationX(x);
								child.setTranslationY(y);
							}
						}
					}

					if (child != removingSpan) {
						currentLineWidth = DimenUtils.addDp(9.0f, child.getMeasuredWidth(), currentLineWidth);
					}
					allCurrentLineWidth = DimenUtils.addDp(9.0f, child.getMeasuredWidth(), allCurrentLineWidth);
				}
			}

			int minWidth;
			if (AndroidUtilities.isTablet()) {
				// On tablets the field needs at least a third of 366dp, which is 122dp. With
				// maxWidth 328dp and chips using 250dp, 78dp is left, so the field moves to a new
				// row 44dp lower.
				minWidth = AndroidUtilities.dp(366) / 3;
			} else {
				minWidth = ActionBarLayout2.computeSize(164.0F, Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y), 3);
			}
			if (maxWidth - currentLineWidth < minWidth) {
				y += AndroidUtilities.dp(44);
				currentLineWidth = 0;
			}
			if (maxWidth - allCurrentLineWidth < minWidth) {
				allY += AndroidUtilities.dp(44);
			}

			// The field takes the width left on the last row, or the full width after a wrap, and
			// is exactly 32dp tall.
			searchField.measure(MeasureSpec.makeMeasureSpec(maxWidth - currentLineWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY));

			if (!animationStarted) {
				// 32dp for the field row plus a 12dp bottom gap is added below the last row of the
				// current flow.
				int newHeight = allY + AndroidUtilities.dp(32 + 12);
				int x = AndroidUtilities.dp(16) + currentLineWidth;
				spanRowOffset = y;
				if (animatorSet != null) {
					// While animating, the target height comes from the flow without the removed
					// chip and is reached through the containerHeight animator.
					newHeight = y + AndroidUtilities.dp(44);
					if (containerHeight != newHeight) {
						animators.add(ObjectAnimator.ofInt(GroupCreateActivity.this, "containerHeight", newHeight));
					}
					if (searchField.getTranslationX() != x) {
						animators.add(ObjectAnimator.ofFloat(searchField, "translationX", x));
					}
					if (searchField.getTranslationY() != spanRowOffset) {
						animators.add(ObjectAnimator.ofFloat(searchField, "translationY", spanRowOffset));
					}
					// Field moves and height change are started together with the scale animators
					// gathered in add or remove.
					searchField.setAnimating(false);
					animatorSet.playTogether(animators);
					animatorSet.start();
					animationStarted = true;
				} else {
					containerHeight = newHeight;
					searchField.setTranslationX(x);
					searchField.setTranslationY(spanRowOffset);
				}
			} else if (animatorSet != null) {
				// During an animation later passes only keep the cursor in view, and not while a
				// removal runs or scrolling is suppressed.
				if (!ignoreScrollRequest && removingSpan == null) {
					searchField.bringPointIntoView(searchField.getSelectionStart());
				}
			}

			// The height is always containerHeight, so the animator controls how tall the chip
			// area is.
			setMeasuredDimension(width, containerHeight);
		}
	}
	
	private void onItemClick(View view, int position) {
		// Group rows come from ChatSearchAdapter and carry a Chat.
		if (view instanceof ChatCell){
			ChatCell cell = (ChatCell) view;
			Object tobject = cell.getObject();

			if (tobject instanceof TLRPC.Chat) {
				TLRPC.Chat chat = (TLRPC.Chat) tobject;
				int selectCount = chat.participants_count;
                // Groups above the merge limit are refused with a toast and are never added.
                if (selectCount > maxMergeMembers) {
                    ToastUtils.make().setBgColor(0xFF2B2B2B).setTextColor(0xFFFFFFFF).setGravity(Gravity.CENTER, 0, 0)
                            .show(LocaleController.formatString("GroupMergeError", R.string.GroupMergeError, maxMergeMembers));
                    return;
                }
                // Group chips are keyed by the negative chat id, matching buildNewGroupTitle and
                // the adapter's check state.
                boolean exists = selectedGroups.containsKey(-chat.id);
                if (exists) {
                    final UserSpanView spanView = selectedGroups.get(-chat.id);
                    spanContainer.removeGroupSpan(spanView);
                } else {
                    // selectedCount is the total last computed by buildNewGroupTitle. With 180
                    // already counted, a group of 30 and a limit of 200, 210 is over and the group
                    // is refused.
                    if (selectedCount + selectCount > maxMembers) {
                        ToastUtils.make().setBgColor(0xFF2B2B2B).setTextColor(0xFFFFFFFF).setGravity(Gravity.CENTER, 0, 0)
                                .show(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, maxMembers));
                        return;
                    }
                    UserSpanView span = new UserSpanView(searchField.getContext(), (TlObject) tobject, null);
                    spanContainer.addGroupSpan(span);
                    span.setOnClickListener(GroupCreateActivity.this);
                }
				// The row's check box is animated to the new state directly, since the adapter is
				// not rebound here.
				cell.setChecked(!exists, true);
                updateDoneButton();
                if (searchField.length() > 0) {
                    searchField.setText(null);
                }
			}
		}

		if (!(view instanceof UserCell)) {
			return;
		}
		UserCell cell = (UserCell) view;
		// Disabled rows, such as the current user or existing members in add mode, ignore taps.
		if (!cell.isEnabled()) {
			return;
		}
		TLRPC.User user = (TLRPC.User) cell.getUser();
		if (user == null) {
			return;
		}

		// Single-select mode hands the tapped user over at once and closes without making a chip.
		if (singleSelect) {
			onUserSelected(user);
			return;
		}

		// A second tap on a picked user removes the chip and tells observers the user was
		// deselected.
		boolean exists = selectedUsers.containsKey(user.id);
		if (exists) {
			UserSpanView spanView = selectedUsers.get(user.id);
			if (spanView != null) {
				spanContainer.removeUserSpan(spanView);
			}
			getNotificationCenter().postNotificationName(NotificationCenter.USER_DESELECTED, user.id);
		} else {
            // At the hard limit further picks are ignored without a message; a limit of 0 turns
            // this check off.
            if (maxMembers != 0 && selectedUsers.size() == maxMembers) {
                return;
            }
            if (chatType == 2) {
                // With chatType 2 an alert appears once MAX_CHANNEL_PICK users are picked.
                if (selectedUsers.size() >= MAX_CHANNEL_PICK) {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setMessage(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, maxMembers));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                    builder.show().setCanceledOnTouchOutside(true);
                    return;
                }
            } else if (chatType == 0 && selectedCount + 1 > maxMembers) {
                // For chatType 0 one more person must still fit in the running total; otherwise an
                // alert is shown.
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.formatString("GroupMemberExceedsLimit", R.string.GroupMemberExceedsLimit, maxMembers));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show().setCanceledOnTouchOutside(true);
                return;
            } else if (chatType == 0 && selectedUsers.size() == getMessagesController().softUserLimit) {
                // Reaching exactly the soft user limit shows a separate alert and blocks this
                // pick.
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setMessage(LocaleController.getString("SoftUserLimitAlert", R.string.SoftUserLimitAlert));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                showDialog(builder.create());
                return;
            }
			// The user is stored in the messages controller before the chip is made, so later
			// lookups by id find it.
			getMessagesController().putUser(user, !searchActive);
			UserSpanView span = new UserSpanView(searchField.getContext(), user, null);
			spanContainer.addUserSpan(span);
			span.setOnClickListener(GroupCreateActivity.this);
		}
		contactsAdapter.notifyDataSetChanged();
		updateDoneButton();

		// Without an active search the row's check box animates in place; with search results on
		// screen the keyboard is hidden, because clearing the text below swaps the list back.
		if (!searchActive && !searchStarted) {
			cell.setChecked(!exists, true);
		} else {
			AndroidUtilities.hideKeyboard(searchField);
		}
		if (searchField.length() > 0) {
			// Clearing the text runs afterTextChanged, which restores the full list through
			// updateEmptyState.
			searchField.setText(null);
		}
	}

    private void onTabCheckedChanged(RadioGroup group, int checkId) {
        // Every tab change goes through filterByTab.
        filterByTab(checkId);
    }

	private void loadParticipants(final ArrayList<Integer> ids, int timeAdd, final TlObject response, final TLRPC.TL_error error) {
		// Moves the network callback to the UI thread after timeAdd milliseconds; the caller
		// passes 0.
		AndroidUtilities.runOnUIThread(()-> onParticipantsLoaded(error, response, ids), timeAdd);
	}

	private void onParticipantsLoaded(TLRPC.TL_error error, final TlObject response, final ArrayList<Integer> ids) {
		if (error == null) {
			// Each returned participant is wrapped in a chat member record with the same inviter,
			// user and date, so the chat info uses one participant type.
			channelParticipants = new TLRPC.TL_chatParticipantsList();
			TLRPC.ChannelParticipants res = (TLRPC.TL_channelParticipantsResponse) response;
			for (int a = 0; a < res.participants.size(); a++) {
				TLRPC.TL_channelParticipantMember m = new TLRPC.TL_channelParticipantMember();
				TLRPC.ChannelParticipant channelParticipant = res.participants.get(a);
				m.channelParticipant=channelParticipant;
				m.inviter_id = m.channelParticipant.inviter_id;
				m.user_id = m.channelParticipant.user_id;
				m.date = m.channelParticipant.date;
				channelParticipants.participants.add(m);
			}
		}
		// The converted list replaces the full chat's participants, and each member id is
		// gathered. On an error the list is not rebuilt, and the ids stay empty unless an earlier
		// result exists.
		if (channelFull != null) {
			channelFull.participants = channelParticipants;
			if (channelParticipants != null) {
				for (TLRPC.ChatMember participant : channelParticipants.participants) {
					if (participant == null) {
						continue;
					}
					ids.add(participant.user_id);
				}
			}
		}
		if (initialUserIds == null) {
			initialUserIds = new ArrayList<>();
		}
		// Fetched member ids join initialUserIds, so their rows are bound as dimmed and disabled.
		initialUserIds.addAll(ids);
		AndroidUtilities.runOnUIThread(() -> updateDoneButton());
	}

	private void onUserSelected(TLRPC.User user) {

		if (user == null) {
			return;
		}

		// The single id goes to both delegates, with sync requested, before the fragment closes.
		ArrayList<Integer> result = new ArrayList<>();
		result.add(user.id);

		if (groupCreateDelegate != null) {
			groupCreateDelegate.onUsersSelected(result);
		}
		if (messageSyncDelegate != null) {
			messageSyncDelegate.onMessageSyncRequested(result, true, channelFull);
		}
		finishFragment();
	}

	private void onSyncConfirmed(ArrayList<Integer> result, DialogInterface dialogInterface, int i) {
		if (messageSyncDelegate != null) {
			messageSyncDelegate.onMessageSyncRequested(result, true, channelFull);
			finishFragment();
		}
	}

	private void updateEmptyState() {
        // Leaves search mode and brings back the full list for whichever adapter is attached,
        // including its empty-state text.
        searchActive = false;
        searchStarted = false;
		if (listView.getAdapter() instanceof ChatSearchAdapter) {
			searchAdapter.showingSearch = false;
			// A null query clears the filtered groups at once and cancels any pending delayed
			// search.
			searchAdapter.searchWithDelay(null);
			emptyView.setText(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
		} else {
			contactsAdapter.setGlobalSearchMode(false);
			contactsAdapter.filterContacts(null);
			listView.setFastScrollEnabled(true);
			listView.setVerticalScrollBarEnabled(false);
			emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
		}
	}

	private void showMessageSyncDialog(ArrayList<Integer> result) {
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		builder.setNegativeButton(DialogTextHelper.applyTitleAndMessage("AppName", R.string.AppName, builder, "CheckMessageSync",
				R.string.CheckMessageSync, "UnSync", R.string.UnSync), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (messageSyncDelegate != null) {
					messageSyncDelegate.onMessageSyncRequested(result, false, channelFull);
					finishFragment();
				}
			}
		});
		builder.setPositiveButton(LocaleController.getString("Sync", R.string.Sync), (dialogInterface, which) -> onSyncConfirmed(result, dialogInterface, which));
		builder.setButtonColors(Theme.getColor("dialogButton"), Theme.getColor("dialogTextGray2"));
		Dialog currentDialog = visibleDialog;
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		AlertDialog2 alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private boolean onEditorAction(TextView v, int i, KeyEvent k) {
		// Only the Done action is handled, and only when onDonePressed accepts it.
		return i == EditorInfo.IME_ACTION_DONE && onDonePressed();
	}

    private static int compareChatsByDateDesc(TLRPC.Chat o1, TLRPC.Chat o2) {
        // Descending by date, so the newest chat comes first.
        return o2.date - o1.date;
    }

	private void setChats(ArrayList<TLRPC.Chat> chats) {
		// A null list leaves allChats unchanged, which happens when no stored list exists yet.
		if (chats != null) {
			allChats.clear();

            Collections.sort(chats, (o1, o2) -> compareChatsByDateDesc(o1, o2));
            for (TLRPC.Chat chat : chats) {
                if (chat == null) {
                    continue;
                }
                // Broadcast chats are always dropped, and only groups the user can manage are
                // listed; every non-broadcast chat is still cached in the controller if it is
                // missing.
                if (chat.broadcast) {
                    continue;
                }
                if (ChatObject.isManageableGroup(chat)) {
                    allChats.add(chat);
                }
                TLRPC.Chat temp = getMessagesController().getChat(chat.id);
                if (temp == null) {
					getMessagesController().putChat(chat, false);
                }
            }
		}
	}

	/**
	 * Manageable groups, newest first, filled by setChats. The Manage tab copies it, and group
	 * search reads a snapshot of it.
	 */
	private ArrayList<TLRPC.Chat> allChats = new ArrayList<>();

	/**
	 * Lists groups for the Manage tab. chatsBackup holds the full list and filteredChats the
	 * latest search result, and showingSearch picks which one is bound and counted.
	 */
	public class ChatSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context adapterContext;
		private Timer searchTimer;
		private ArrayList<TLRPC.Chat> filteredChats = new ArrayList<>();
		private ArrayList<TLRPC.Chat> chatsBackup = new ArrayList<>();
		private boolean searchPending = false;
		private boolean showingSearch = false;

		public ChatSearchAdapter(Context context) {
			adapterContext = context;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
			ChatCell cell = new ChatCell(adapterContext, true);
			return new RecyclerListView.ListHolder(cell);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {

			TLRPC.Chat chat = (showingSearch ? filteredChats : chatsBackup).get(pos);
			ChatCell chatCell = (ChatCell) holder.itemView;
			chatCell.setChat(chat, chat.title, chat.participants_count + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount));
			// Checked state comes from selectedGroups under the negative chat id.
			chatCell.setChecked(selectedGroups.containsKey(-chat.id), false);
			// Groups over the merge limit get the alternate background, matching the refusal in
			// onItemClick.
			chatCell.setBackgroundColor(Theme.getColor(chat.participants_count <= maxMergeMembers ? "windowBackgroundWhite" : "key_dayF8F8F8_nigh010101"));
		}

		@Override
		public int getItemCount() {
			return (showingSearch ? filteredChats : chatsBackup).size();
		}

		public void setChatList(ArrayList<TLRPC.Chat> sourceChats) {
			if (sourceChats != null) {
				// The source is copied, so later changes to allChats do not reach this list until
				// it is set again.
				chatsBackup.clear();
				chatsBackup.addAll(sourceChats);
			}
			scheduleNotify();
		}

		private void applyPendingSearch() {
			searchPending = false;
			scheduleNotify();
		}

		private void filterChats(String query, ArrayList sourceChats) {
			// Matching ignores case and surrounding spaces; an empty result shows every group.
			final String normalized = query.trim().toLowerCase();
			if (TextUtils.isEmpty(normalized)) {
				publishResults(sourceChats);
			} else {
				// A transliterated form is used as a second keyword only when it differs from the
				// query and is not empty.
				String translit = LocaleController.getInstance().translit(normalized);
				if (normalized.equals(translit) || TextUtils.isEmpty(translit)) {
					translit = null;
				}

				final String[] keywords = new String[(!TextUtils.isEmpty(translit)) ? 2 : 1];
				keywords[0] = normalized;
				if (!TextUtils.isEmpty(translit)) {
					keywords[1] = translit;
				}
				ArrayList<TLRPC.Chat> found = new ArrayList<>();
				for (int i = 0; i < sourceChats.size(); i++) {
					TLRPC.Chat chat = (TLRPC.Chat) sourceChats.get(i);
					String title = chat.title.toLowerCase();
					String tName = LocaleController.getInstance().translit(title);
					if (TextUtils.equals(title, tName)) {
						tName = null;
					}

					int found1 = 0;
					for (String q : keywords) {
						// A title matches when it, or its transliteration, contains any keyword; a
						// prefix match is also a contains match, so both branches accept the same
						// titles.
						if (title.startsWith(q) || title.contains(q) || (tName != null && (tName.startsWith(q) || tName.contains(q))))
							found1 = 1;

						if (found1 != 0) {
							found.add(chat);
							break;
						} else if (found1 == 0) {
							if (title.contains(q) || tName != null && tName.contains(q)) {
								found.add(chat);
								break;
							}
						}
					}
				}
				publishResults(found);
			}
		}

		private void publishResults(ArrayList<TLRPC.Chat> chats) {
			// Filtering runs on the search queue, so results are posted back to the UI thread
			// before the list changes.
			AndroidUtilities.runOnUIThread(()->showResults(chats));
		}

		private void showResults(ArrayList<TLRPC.Chat> chats) {
			filteredChats.clear();
			filteredChats.addAll(chats);
			searchAdapter.notifyDataSetChanged();
			// The empty view is shown only while a search is active and nothing matched.
			if (searchActive && getItemCount() == 0) {
				emptyView.showEmpty();
			}
		}

		private void scheduleNotify() {
			// The adapter is not notified while the list scrolls or computes layout; one retry is
			// posted for a second later, and the searchPending flag stops retries from piling up.
			// If the list is still busy then, the retry defers itself again.
			if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || listView.isComputingLayout()) {
				if (!searchPending) {
					searchPending = true;
					AndroidUtilities.runOnUIThread(this::applyPendingSearch, 1000L);
				}
			} else {
				searchPending = false;
				notifyDataSetChanged();
			}
		}

		private void searchChats(final String query) {
			// Snapshots allChats on the UI thread, so the background filter does not see later
			// changes to the list.
			ArrayList sourceChats = new ArrayList<TLRPC.Chat>();
			sourceChats.addAll(allChats);

			// An empty query publishes the full group list without going through the queue.
			if (TextUtils.isEmpty(query)) {
				publishResults(allChats);
				return;
			}
			Utilities.searchQueue.postRunnable(()->filterChats(query,sourceChats));
		}

		private void runSearch(final String query) {
			// Timer tasks run on their own thread, so the search is moved to the UI thread before
			// it reads allChats.
			AndroidUtilities.runOnUIThread(()->searchChats(query));
		}

		private void searchWithDelay(final String a) {
			try {
				// A new keystroke cancels the pending search. Typing "ab" within 200ms searches
				// only "ab".
				if (searchTimer != null) {
					searchTimer.cancel();
				}
			} catch (Exception e) {
				FileLog.logError(e);
			}
			if (TextUtils.isEmpty(a)) {
				filteredChats.clear();
				notifyDataSetChanged();
			} else {
				final Timer timer = new Timer();
				searchTimer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// The timer cancels itself on its first run, so the 300ms period never
							// fires again; clearing searchTimer only when it still points here
							// keeps a newer timer in place.
							timer.cancel();
							if (searchTimer == timer) {
								searchTimer = null;
							}
						} catch (Exception e) {
							FileLog.logError(e);
						}
						runSearch(a);
					}
				}, 200, 300);
			}
		}
	}

	/**
	 * Serves three modes. Search shows local matches, then, when global search is on, a header and
	 * the helper's global results. Recent shows recentUsers as a flat list. Otherwise contacts are
	 * shown in sections, each led by a header row, with a closing row that holds the contact
	 * count.
	 */
	class ContactsAdapter extends RecyclerListView.FastScrollAdapter {
		/**
		 * Height given to header rows when they are bound.
		 */
		private final int rowHeight = AndroidUtilities.dp(20);
		private Context adapterContext;
		private Timer searchTimer;
		private ArrayList<TLRPC.User> filteredUsers = new ArrayList<>();
		private ArrayList<CharSequence> filteredNames = new ArrayList<>();
		private boolean searchMode;
		private HashtagSearchHelper contactsHelper;
		private ArrayList<TLRPC.User> recentUsers = new ArrayList<>();

		ArrayList<String> sectionTitles = new ArrayList<>();
		/**
		 * Contacts for each section title, copied from the contacts controller's grouped map.
		 */
		private HashMap<String, ArrayList<TLRPC.ContactItem>> sectionContacts = new HashMap<>();

		public ArrayList<String> getSectionTitles() {
			return sectionTitles;
		}

		ContactsAdapter(Context ctx) {
			adapterContext = ctx;
			// The recent list is built only outside add mode, with the Contacts tab off and
			// chatType not 2; every other case loads grouped contacts and the side index.
			if (!addToGroup && !contactsChecked && chatType != 2) {
				ArrayList<TLRPC.Dialog2> recentChats = getMessagesController().allDialogs;
				for (int i = 0, count = recentChats.size(); i < count; ++i) {
					TLRPC.Dialog2 dialog = recentChats.get(i);
					// Dialogs whose id does not resolve to a user, the current user and deleted
					// users are skipped, so only chats with other people remain.
					TLRPC.User user = getMessagesController().getUser((int) dialog.id);
					if (user == null || user.self || UserObjectUtils.isDeletedUser(user)) {
						continue;
					}
					recentUsers.add(user);
				}
				try {
					// One timestamp is taken before sorting so every comparison uses the same
					// time.
					int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
					Collections.sort(recentUsers, (o1, o2) -> compareUsersByStatus(currentTime, o1, o2));
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				for (String key : ContactsController.getInstance(currentAccount).groupedContacts.keySet()) {
					ArrayList<TLRPC.ContactItem> arr = ContactsController.getInstance(currentAccount).groupedContacts.get(key);
					if (arr == null) {
						continue;
					}
					sectionContacts.put(key, arr);
				}

				sectionTitles.addAll(ContactsController.getInstance(currentAccount).groupTitles);

				String star = LocaleController.getString("StarFriend", R.string.StarFriend);
				if (sectionContacts.containsKey(star)) {
					// The starred section, when present, always goes first.
					sectionTitles.add(0, star);
				}

				sideIndexView.setData(sectionTitles);

				sideIndexView.setListener(new SectionIndexView.SectionListener() {
					@Override
					public void onSectionChanged(String section) {
						if (section == null) {
							return;
						}
						// The star glyph in the side index stands for the localized
						// starred-friends title.
						String title = "\u2606".equals(section) ? LocaleController.getString("StarFriend", R.string.StarFriend) : section;

						int index = contactsAdapter.getSectionTitles().indexOf(title);
						if (index < 0) {
							return;
						}
						// Jumps so the chosen section's header sits at the top of the list.
						int position = contactsAdapter.getSectionStartPosition(index);
						if (position < 0) {
							return;
						}
						layoutManager.scrollToPositionWithOffset(position, 0);
					}

					@Override
					public void onTouchReleased() {}
				});
			}
			// Runs the server-side user search; each data change rebinds the list so global
			// results appear.
			contactsHelper = new HashtagSearchHelper(currentAccount);
			contactsHelper.setDelegate(new HashtagSearchHelper.HashtagSearchDelegate() {
				@Override
				public void onHashtagsFound(ArrayList<HashtagSearchHelper.Hashtag> arrayList, HashMap<String, HashtagSearchHelper.Hashtag> hashMap) {

				}

				@Override
				public void onDataChanged() {
					notifyDataSetChanged();
				}
			});
		}

		private boolean isStarSectionPosition(int position) {
			if (!hasStarFriends()) {
				return false;
			}
			String title = LocaleController.getString("StarFriend", R.string.StarFriend);
			int section = sectionTitles.indexOf(title);
			if (section < 0 || section >= getSectionCount()) {
				return false;
			}
			int start = getSectionStartPosition(section);
			int size = getSectionSize(section);
			// True only for positions inside the starred section, including its header row.
			return position >= start && position < start + size;
		}

		private boolean hasNextInSection(int position) {
			int sec = getSectionForPosition(position);
			int secSize = getSectionSize(sec);
			int positionInSection = getPositionInSection(position);
			// Every row except the last in its section gets a divider.
			return positionInSection != secSize - 1;
		}

		private int compareUsersByStatus(int currentTime, TLRPC.User lhs, TLRPC.User rhs) {
			if (!(lhs instanceof TLRPC.User) || !(rhs instanceof TLRPC.User)) {
				return 0;
			}

			TLRPC.User user1 = lhs;
			TLRPC.User user2 = rhs;

			int status1 = 0;
			int status2 = 0;

			// The current user gets an expiry 50000 seconds ahead of now, so it ranks above almost
			// everyone.
			if (user2.self)
				status2 = currentTime + 50000;
			else if (user2.status != null)
				status2 = user2.status.expires;
			if (user1.self)
				status1 = currentTime + 50000;
			else if (user1.status != null)
				status1 = user1.status.expires;

			// When both values are positive, the later expiry comes first. With 1000 against 900,
			// the user at 1000 sorts first.
			if (status2 > 0 && status1 > 0) {
				if (status2 > status1)
					return 1;
				if (status2 < status1)
					return -1;
				return 0;
			}
			// When both are negative, the larger value comes first, so -1 sorts before -3.
			if (status2 < 0 && status1 < 0) {
				if (status2 > status1)
					return 1;
				if (status2 < status1)
					return -1;
				return 0;
			}
			// A positive value beats a negative one, and any non-zero value beats zero, which
			// means no status is known.
			if (status2 < 0 && status1 > 0 || status2 == 0 && status1 != 0)
				return -1;
			if (status1 < 0 && status2 > 0 || status1 == 0 && status2 != 0)
				return 1;
			return 0;
		}

		private void onContactsLoaded(Object[] args) {
			// New title and contact lists are built first, then copied into the adapter's existing
			// lists, so the side index and the adapter keep their references.
			HashMap<String, ArrayList<TLRPC.ContactItem>> sectionContacts = new HashMap<>();
			for (String key : ContactsController.getInstance(currentAccount).groupedContacts.keySet()) {
				ArrayList<TLRPC.ContactItem> arr = ContactsController.getInstance(currentAccount).groupedContacts.get(key);
				if (arr != null) {
					sectionContacts.put(key, arr);
				}
			}

			ArrayList<String> sectionTitles = new ArrayList<>();
			sectionTitles.addAll(ContactsController.getInstance(currentAccount).groupTitles);

			String star = LocaleController.getString("StarFriend", R.string.StarFriend);
			if (sectionContacts.containsKey(star)) {
				sectionTitles.add(0, star);
			}

			// Seeded from the controller, though getItemCount recounts it from the sections.
			contactCount = ContactsController.getInstance(currentAccount).contactUserList.size();


			this.sectionTitles.clear();
			this.sectionTitles.addAll(sectionTitles);
			this.sectionContacts.clear();
			this.sectionContacts.putAll(sectionContacts);

			sideIndexView.setData(sectionTitles);
			notifyDataSetChanged();
		}

		private void setFilteredResults(ArrayList newFiltered, ArrayList newFilteredNames) {
			// Replaces both lists together on the UI thread, so names stay aligned with users by
			// index.
			filteredUsers = newFiltered;
			filteredNames = newFilteredNames;
			notifyDataSetChanged();
		}

		private void postFilteredResults(final ArrayList<TLRPC.User> newFiltered, final ArrayList<CharSequence> newFilteredNames) {
			AndroidUtilities.runOnUIThread(()-> setFilteredResults(newFiltered, newFilteredNames));
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			View view = holder.itemView;
			// Only user rows can be clicked, and only when the cell itself is enabled.
			if (view instanceof UserCell) {
				return ((UserCell) view).isEnabled();
			}
			return false;
		}

		@Override
		public String getSectionTitle(int position) {
			int section = getSectionForPosition(position);
			if (section >= 0 && section < sectionTitles.size()) {
				return sectionTitles.get(section);
			}
			return null;
		}

		@Override
		public void getScrollPositionForProgress(RecyclerListView listView, float progress, int[] position) {
			int itemCount = getItemCount();
			// Proportional mapping: with 200 items and progress 0.5, the list scrolls to item 100.
			position[0] = (int) (itemCount * progress);
		}

		TLRPC.User getUserAt(int position) {
			int section = getSectionForPosition(position);
			int row = getPositionInSection(position);

			ArrayList<TLRPC.ContactItem> arr = sectionContacts.get(sectionTitles.get(section));
			if (arr != null) {
				// Row 0 of a section is its header, so contacts start at row 1. With A holding 2
				// contacts and B holding 1, position 4 is row 1 of B, which is B's first contact.
				TLRPC.ContactItem item = arr.get(row - 1);
				if (item != null) {
					return getMessagesController().getUser(item.user_id);
				}
			}
			return null;
		}

		/**
		 * Takes a section index and sums the sizes of the sections before it; in the same example,
		 * section 1 starts at position 3.
		 */
		int getSectionStartPosition(int position) {
			if (position < 0) {
				return -1;
			}
			int itemsBefore = 0;
			for (int i = 0; i < position; i++) {
				int size = getSectionSize(i);
				itemsBefore += size;
			}
			return itemsBefore;
		}

		public boolean hasStarFriends() {
			return sectionContacts.containsKey(LocaleController.getString("StarFriend", R.string.StarFriend));
		}

		public void filterContacts(final String query) {


			try {
				if (searchTimer != null) {
					searchTimer.cancel();
				}
			} catch (Exception e) {
				FileLog.logError(e);
			}
			// A null query ends the search, clears both local and global results, and rebinds at
			// once.
			if (query == null) {
				filteredUsers.clear();
				filteredNames.clear();
				contactsHelper.search(null, true, false, false, false, 0, false);
				notifyDataSetChanged();
			} else {
				final Timer timer = new Timer();
				searchTimer = timer;
				timer.schedule(new TimerTask() {
					void searchInBackground(final String cQuery) {
						String query = cQuery.trim().toLowerCase();
						// A query of only spaces gives empty results without scanning.
						if (query.length() == 0) {
							postFilteredResults(new ArrayList<TLRPC.User>(), new ArrayList<CharSequence>());
							return;
						}
						String translit = LocaleController.getInstance().translit(query);
						if (query.equals(translit) || translit.length() == 0) {
							translit = null;
						}

						// Only the recent users are searched locally
						final String[] keywords = new String[(translit != null) ? 2 : 1];
						keywords[0] = query;
						if (translit != null) {
							keywords[1] = translit;
						}
						ArrayList<TLRPC.User> resultArray = new ArrayList<>();
						ArrayList<CharSequence> resultArrayNames = new ArrayList<>();

						for (int i = 0; i < recentUsers.size(); i++) {
							TLRPC.User user = recentUsers.get(i);
							String name = ContactsController.getUserDisplayName(user.first_name, user.last_name).toLowerCase();
							String tName = LocaleController.getInstance().translit(name);
							if (name.equals(tName)) {
								tName = null;
							}

							int found = 0;
							for (String q : keywords) {
								// A name matches on its start or the start of any word, in plain
								// or transliterated form; a username prefix counts as a weaker
								// second kind of match.
								if (name.startsWith(q) || SearchUtils.matchesWordStart(" ", q, name) || tName != null && (tName.startsWith(q) || SearchUtils.matchesWordStart(" ", q, tName))) {
									found = 1;
								} else if (user.username != null && user.username.startsWith(q)) {
									found = 2;
								}

								DebugLog.log(new StringBuilder("found ").append(found).append(" ").append(name).append("--").append(tName).append("--"), user.username, "-");

								// Each user is added at most once, with the first keyword that
								// matched, as a highlighted name or as an @username.
								if (found != 0) {
									if (found == 1) {
										resultArrayNames.add(AndroidUtilities.generateSearchName(user.first_name, user.last_name, q));
									} else {
										resultArrayNames.add(AndroidUtilities.generateSearchName("@" + user.username, null, "@" + q));
									}
									resultArray.add(user);
									break;
								}
							}
						}

						postFilteredResults(resultArray, resultArrayNames);
					}

					void startSearch(String cQuery) {
						// The global request starts on the UI thread, and the local scan of recent
						// users goes to the search queue.
						contactsHelper.search(cQuery, true, false, true, false, 0, false);
						Utilities.searchQueue.postRunnable(()->searchInBackground(cQuery));
					}

					@Override
					public void run() {
						try {
							timer.cancel();
							// The timer runs once; the searchTimer check keeps a newer timer from
							// being cleared.
							if (searchTimer == timer) {
								searchTimer = null;
							}
						} catch (Exception e) {
							FileLog.logError(e);
						}
						AndroidUtilities.runOnUIThread(()->startSearch(query));
					}
				}, 200, 300);
			}
		}

		public void setGlobalSearchMode(boolean flag) {
			// Rebinds only when the mode actually changes.
			if (searchMode == flag) {
				return;
			}
			searchMode = flag;
			notifyDataSetChanged();
		}

		public void loadContacts() {
			// The sorted contacts arrive through onContactsLoaded.
			ContactsController.getInstance(currentAccount).sortAndNotify((args) -> onContactsLoaded(args));
		}

		@Override
		public int getItemCount() {
			int sections;
			int total = sectionTitles.size();

			// Local matches, then, when global results exist, one header and the global rows. With
			// 3 local and 2 global there are 6 rows, and the header is at position 3.
			if (searchMode && useGlobalSearch) {
				sections = filteredUsers.size();
				int graySectionCount = contactsHelper.getUserResults().size();
				if (graySectionCount != 0) {
					sections += graySectionCount + 1;
				}
				return sections;
			} else if (searchMode) {
				return filteredUsers.size();
			} else if (recentChecked) {
				return recentUsers.size();
			} else {
				contactCount = 0;
				for (int a = 0; a < sectionTitles.size(); a++) {
					String sectionTitle = sectionTitles.get(a);
					ArrayList<TLRPC.ContactItem> arr = sectionContacts.get(sectionTitle);
					if (arr == null) {
						continue;
					}
					// Adds each section's contacts to the header count; a closing count row is
					// added only when some contacts exist. With A holding 2 contacts and B holding
					// 1, that is 2 + 3 + 1 = 6.
					total += arr.size();
					// Recounted on each call, so the closing count row always matches the
					// sections.
					contactCount+=arr.size();
				}
				if (total > sectionTitles.size()) {
					total++;
				}
				return total;
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (searchMode && useGlobalSearch) {
				// In global search, the row right after the local matches is the header.
				if (position == filteredUsers.size()) {
					return 0;
				}
				return 1;
			} else if (searchMode) {
				return 1;
			} else if (recentChecked){
				return 1;
			}else {
				// Type 0 is a header, 1 a user row, and 2 the closing count row, which is always
				// the last position.
				if (position == getItemCount() - 1) {
					return 2;
				}
				if (getPositionInSection(position) == 0) {
					return 0;
				}
				return 1;
			}
		}

		public int getSectionSize(int section) {
			if (section >= 0 && section < sectionTitles.size()) {
				String sectionTitle = sectionTitles.get(section);
				ArrayList<TLRPC.ContactItem> arr = sectionContacts.get(sectionTitle);
				if (arr == null) {
					return 1;
				}
				// One extra row is counted for the section header; a title with no list still has
				// its header.
				return arr.size() + 1;
			}
			// Out-of-range sections return -1, which the scanning callers treat as no section.
			return -1;
		}

		public int getPositionInSection(int position) {
			int section = getSectionForPosition(position);
			if (section < 0) {
				return -1;
			}
			int itemsBefore = 0;
			for (int i = 0; i < section; i++) {
				int size = getSectionSize(i);
				itemsBefore += size;
			}
			// 0 means the section header; the first contact is at 1.
			return position - itemsBefore;
		}

		public int getSectionForPosition(int position) {
			if (position < 0) {
				return -1;
			}
			int total = 0;
			for (int a = 0; a < getSectionCount(); a++) {
				int size = getSectionSize(a);
				if (position >= total && position < total + size) {
					return a;
				}
				total += size;
			}
			// The closing count row lies after every section, so it maps to -1.
			return -1;
		}

		public int getSectionCount() {
			return sectionTitles.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case 0: {
					HeaderCell headerCell = (HeaderCell) holder.itemView;
					if (searchMode) {
						headerCell.setText(LocaleController.getString("GlobalSearch", R.string.GlobalSearch));
					} else {
						// Section headers take the title of the section they begin.
						headerCell.setText(getSectionTitle(position));
					}
					ViewGroup.LayoutParams layoutParams = headerCell.getLayoutParams();
					if (layoutParams != null) {
						layoutParams.height = rowHeight;
						layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						headerCell.setLayoutParams(layoutParams);
					}
					break;
				}
				case 1: {
					UserCell userCell = (UserCell) holder.itemView;
					TLRPC.User user = null;
					CharSequence username = null;
					CharSequence name = null;

					if (searchMode && useGlobalSearch) {
						int localCount = filteredUsers.size();
						int globalCount = contactsHelper.getUserResults().size();
						if (position >= 0 && position < localCount) {
							user = filteredUsers.get(position);
						} else if (position > localCount && position <= globalCount + localCount) {
							// Global results start one past the local count, since the header sits
							// in between; position localCount + 1 is global result 0.
							user = (TLRPC.User) contactsHelper.getUserResults().get(position - localCount - 1);
						}
						if (user != null) {
							if (position < localCount) {
								CharSequence sequence = filteredNames.get(position);
								if (sequence != null && !TextUtils.isEmpty(user.username)) {
									// A local match shown as @username goes into the username slot
									// instead of the name slot.
									if (sequence.toString().startsWith("@" + user.username)) {
										username = sequence;
										sequence = null;
									}
								}
								name = sequence;
							} else if (position > localCount) {
								if (!TextUtils.isEmpty(user.username)) {
									String lastQuery = contactsHelper.getLastQuery();
									String highlighted = lastQuery.startsWith("@") ? lastQuery.substring(1) : lastQuery;
									try {
										SpannableStringBuilder sequence = new SpannableStringBuilder(user.username);
										// Highlights as many leading characters as the query has
										// after its leading @; if the query is longer than the
										// username, setSpan throws, and the plain username is
										// shown instead.
										sequence.setSpan(new ForegroundColorSpan(Theme.getColor("windowBackgroundWhiteBlueText4")), 0, highlighted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										username = sequence;
									} catch (Exception e) {
										username = user.username;
									}
								}
							}
						}
					} else {
						if (searchMode) {
							user = filteredUsers.get(position);
						} else {
							if (recentChecked) {
								user = recentUsers.get(position);
							}else {
								user = getUserAt(position);
							}
						}
					}

					userCell.setNeedStar(isStarSectionPosition(position));
					userCell.setNeedDivider(hasNextInSection(position));
					userCell.setData(user, name, username, 0);

					if (user != null) {
						// The current user's own row is dimmed and cannot be clicked.
						if (getUserConfig().getClientUserId() == user.id) {
							userCell.setAlpha(0.5f);
							userCell.setEnabled(false);
						} else {
							if (addToGroup) {
								if (initialUserIds != null) {
									// In add mode, existing members are dimmed and disabled so
									// they cannot be picked again.
									userCell.setAlpha(initialUserIds.contains(user.id) ? 0.5f : 1.0f);
									userCell.setEnabled(!initialUserIds.contains(user.id));
								}
							} else {
								userCell.setAlpha(1.0f);
								userCell.setEnabled(true);
							}
						}
						// Bound without animation; animated changes happen through onItemClick and
						// refreshCheckStates.
						userCell.setChecked(selectedUsers.containsKey(user.id), false);
					}
					break;
				}
				case 2: {
					TextView textView = (TextView)holder.itemView;
					// Shows the contact total that getItemCount last counted.
					String text = LocaleController.formatPluralString("ContactCount", contactCount);
					textView.setText(text);
					break;
				}
			}
		}
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					View view = null;

					switch (viewType) {
						case 0: {
							view = new HeaderCell(adapterContext);
							view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
							break;
						}
						case 1: {
							view = new UserCell(adapterContext, true);
							break;

						}
					case 2: {
						TextView textView = new TextView(parent.getContext());

						textView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
						textView.setPadding(0, AndroidUtilities.dp(13), 0, AndroidUtilities.dp(13));
						textView.setGravity(Gravity.CENTER);
						textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
						textView.setTextColor(Theme.getColor("key_contacts_count"));

						view = textView;
						break;
					}
					}
				return new RecyclerListView.ListHolder(view);
			}

				@Override
				public void onViewRecycled(RecyclerView.ViewHolder holder){
					// Lets the user cell release its resources before the holder is reused.
					if (holder.itemView instanceof UserCell) {
						((UserCell) holder.itemView).recycle();
					}
				}

		}

		private void addInviteLinkRow(Context context) {

			// Placed in the chip scroll area below the divider; a tap opens the invite-link screen
			// for chatId.
			SettingsCell linkCell = new SettingsCell(context,false);
			linkCell.setTitleWithIcon(LocaleController.getString("InviteToGroupByLink", R.string.InviteToGroupByLink),R.drawable.menu_invite);
			linkCell.setEnabled(true);
			linearLayout.addView(linkCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linkCell.setOnClickListener((view)->onInviteLinkClick(view));
		}

		private void updateDoneButton() {
            // The member-count subtitle is shown only in friend mode and not in the share modes.
            if (!isAlwaysShare && !isNeverShare && isFriend) {
                if (chatType == 2) {
                    actionBar.setSubtitle(LocaleController.getPluralString("Members", selectedUsers.size()));
                } else {

                    // An empty pick shows the limit alone; otherwise it shows the picked count
                    // against the limit.
                    if (selectedUsers.isEmpty()) {
                        actionBar.setSubtitle(LocaleController.formatString("MembersCountZero", R.string.MembersCountZero, LocaleController.getPluralString("Members", maxMembers)));
                    } else {
						actionBar.setSubtitle(LocaleController.formatString("MembersCount", R.string.MembersCount, selectedUsers.size(), maxMembers));
					}
				}
			}

			if (chatType != 2) {
				// The first chip animates Done in, and removing the last chip animates it out.
				if (!doneButtonVisible && !selectedSpans.isEmpty()) {
                    if (buttonAnimator != null) {
                        buttonAnimator.cancel();
                    }
					buttonAnimator = new AnimatorSet();
                    buttonAnimator.playTogether(ObjectAnimator.ofFloat(doneButton, "scaleX", 1.0f), ObjectAnimator.ofFloat(doneButton, "scaleY", 1.0f), ObjectAnimator.ofFloat(doneButton, "alpha", 1.0f));
                    buttonAnimator.setDuration(180);
                    buttonAnimator.start();
                    doneButtonVisible = true;
                } else if (doneButtonVisible && selectedSpans.isEmpty()) {
                    if (buttonAnimator != null) {
                        buttonAnimator.cancel();
                    }
					buttonAnimator = new AnimatorSet();
					buttonAnimator.playTogether(ObjectAnimator.ofFloat(doneButton, "scaleX", 0.0f), ObjectAnimator.ofFloat(doneButton, "scaleY", 0.0f), ObjectAnimator.ofFloat(doneButton, "alpha", 0.0f));
					buttonAnimator.setDuration(180);
					// With allowRemove the hide animation is never started, so the button stays on
					// screen and onDonePressed can still submit an empty pick.
					if (!allowRemove) {
						buttonAnimator.start();
					}
					doneButtonVisible = false;
				}
				// The title carries counts, so it is rebuilt after every selection change.
				updateTitle();
			}
			if (chatType == 2) {
				updateTitle();
			}
		}

		private void updateTitle() {
			// Checks run in order: chatType 2 first, then add mode, friend mode, the share modes,
			// chatType 3, then new group or broadcast list.
			if (chatType == 2) {
				StringBuilder title = new StringBuilder();
				CellUtils.appendLocalizedString("ChannelAddMembers", R.string.ChannelAddMembers, title, " ");
				title.append(selectedUsers == null ? 0 : selectedUsers.size());
				actionBar.setTitle(title.toString());
			} else if (addToGroup) {
                actionBar.setTitle(LocaleController.getString("AddMember", R.string.AddMember));
			} else if (isFriend) {
				actionBar.setTitle(friendTitle);
			} else if (isAlwaysShare) {
                if (isGroup)
                    actionBar.setTitle(LocaleController.getString("AlwaysAllow", R.string.AlwaysAllow));
				else
                    actionBar.setTitle(LocaleController.getString("AlwaysShareWithTitle", R.string.AlwaysShareWithTitle));
			} else if (isNeverShare) {
                if (isGroup)
                    actionBar.setTitle(LocaleController.getString("NeverAllow", R.string.NeverAllow));
				else
                    actionBar.setTitle(LocaleController.getString("NeverShareWithTitle", R.string.NeverShareWithTitle));
			} else if (chatType == 3) {
				actionBar.setTitle(LocaleController.getString("share", R.string.share));
			} else {
				// The new-group title also updates selectedCount, which onItemClick uses for its
				// limit checks.
				actionBar.setTitle(chatType == 0 ? buildNewGroupTitle() : LocaleController.getString("NewBroadcastList", R.string.NewBroadcastList));
			}
		}

		private void onInviteLinkClick(View view) {
			// Opens the invite-link screen for the chat being edited, on top of this one.
			InviteLinkFragment fragment = new InviteLinkFragment(chatId);
            presentFragment(fragment);
        }

		private boolean onDonePressed() {
            // chatType 2 adds users straight to the existing chat; users that cannot become input
            // users are skipped.
            if (chatType == 2) {
                ArrayList<TLRPC.InputUser> result = new ArrayList<>();
                for (Integer uid : selectedUsers.keySet()) {
                    TLRPC.InputUser user = getMessagesController().getInputUser(getMessagesController().getUser(uid));
                    if (user == null) {
                        continue;
                    }
                    result.add(user);
                }
                // With nothing to add to an existing chat, it opens the chat and replaces this
                // fragment.
                if (chatId != 0 && result.isEmpty()) {
                    getNotificationCenter().postNotificationName(NotificationCenter.CHAT_CREATED);
                    Bundle args2 = new Bundle();
                    args2.putInt("chat_id", chatId);
                    ChatActivity fragment = new ChatActivity(args2);
                    presentFragment(fragment, true);
                } else {
                    // The server result arrives in onChatCreatedResult, which opens the chat on
                    // success.
                    getMessagesController().addUsersToChat(chatId, result, this, (args) -> onChatCreatedResult(args));
                }
            } else {
                // Without allowRemove, Done needs a visible button and at least one picked user or
                // group.
                if (!allowRemove && (!doneButtonVisible || selectedUsers.isEmpty() && selectedGroups.isEmpty())) {
                    return false;
                }

                ArrayList<Integer> result = new ArrayList<>(selectedUsers.keySet());
                ArrayList<Integer> resultGroup = new ArrayList<>(selectedGroups.keySet());

                // Selection modes give the user ids to the delegates and close; groups are not
                // passed on here.
                if (isAlwaysShare || isNeverShare || isFriend || addToGroup) {
                    if (groupCreateDelegate != null) {
                        groupCreateDelegate.onUsersSelected(result);
                    }
                    if (messageSyncDelegate != null) {
                        messageSyncDelegate.onMessageSyncRequested(result, true, channelFull);
                    }
                    finishFragment();
                } else {
                    // Game groups pass only users and the type; groups, tags and location go only
                    // to the regular next step.
                    if (isGameGroup) {
                        Bundle args = new Bundle();
                        args.putIntegerArrayList("result", result);
                        args.putInt("chatType", chatType);
                        GameTypeSelectFragment fragment2 = new GameTypeSelectFragment(args);
                        presentFragment(fragment2);
                    } else {
                        Bundle args = new Bundle();
                        args.putIntegerArrayList("result", result);
                        args.putIntegerArrayList("resultGroup", resultGroup);
                        args.putInt("chatType", chatType);
                        args.putBoolean("IsSuperGroup", isSuperGroup);
                        GroupCreateActivity2 fragment2 = new GroupCreateActivity2(args);
                        fragment2.setTags(tagFields);
                        fragment2.setLocation(groupPlace);
                        presentFragment(fragment2);
                    }
                }
            }
			// True tells the IME handler that the action was consumed.
			return true;
		}

		/**
		 * Location handed to the next group-creation step.
		 */
		private TLRPC.ChatLocation groupPlace;
        public void setGroupPlace(TLRPC.ChatLocation place) {
			groupPlace = place;
        }

		/**
		 * Tags handed to the next group-creation step; set through setTagFields.
		 */
		private ArrayList<Integer> tagFields;

    private Spanned buildNewGroupTitle() {

        // Counts the current user, every member of each picked group and each picked user. Two
        // users plus one group of 10 gives 13.
        int allCount = 1;
        for (Integer key : selectedGroups.keySet()) {
            // Keys are negative chat ids, so the sign is flipped before the chat is looked up.
            TLRPC.Chat chat = getMessagesController().getChat(-key);
            allCount += chat.participants_count;
        }
        allCount += selectedUsers.size();

        Spanned result = Html.fromHtml(LocaleController.getString("NewGroup", R.string.NewGroup) + " <font color=\"#787878\">" + allCount + "</font>");

        selectedCount = allCount;

        return result;
    }

    private Spanned buildChannelAddMembersTitle() {
        StringBuilder title = new StringBuilder();
        CellUtils.appendLocalizedString("ChannelAddMembers", R.string.ChannelAddMembers, title, " <font color=\"#787878\">");
        ArrayList<UserSpanView> spans = this.selectedSpans;
        return Html.fromHtml(title.append(spans == null ? 0 : spans.size()).append("</font>").toString());
    }

        /**
         * Group size as last computed by buildNewGroupTitle, read by the limit checks in
         * onItemClick.
         */
        private int selectedCount = 0;
	/**
	 * Brings visible check boxes in line with the selection maps after a chip is removed outside a
	 * list tap; group rows are checked by negative chat id.
	 */
	private void refreshCheckStates() {
		int count = listView.getChildCount();
		for (int a = 0; a < count; a++) {
			View child = listView.getChildAt(a);
			if (child instanceof UserCell) {
				UserCell userCell = (UserCell) child;
				TLRPC.User user = (TLRPC.User) userCell.getUser();
				if (user != null) {
					userCell.setChecked(selectedUsers.containsKey(user.id), true);
				}
			} else if (child instanceof ChatCell){
				ChatCell chatCell = (ChatCell) child;
				Object object = chatCell.getObject();
				if (object instanceof TLRPC.Chat) {
					TLRPC.Chat chat = (TLRPC.Chat) object;
					chatCell.setChecked(selectedGroups.containsKey(-chat.id), true);
				}
			}
		}
	 }

    private void loadChatInfo() {
        // Loads full info for chatId; the result arrives as CHAT_FULL_LOADED.
        getMessagesController().loadFullChat(chatId, 0, true);
    }

	/**
	 * Contact total shown in the closing row, recounted by getItemCount.
	 */
	private int contactCount = 0;

    //获取所有群和频道
    private boolean chatsLoading;
    private void loadChats() {
        // Only one request runs at a time; the flag is set on the worker thread and cleared when
        // the response arrives.
        if (chatsLoading) {
            return;
        }
        new Thread(() -> requestChats()).start();
    }
	private void requestChats() {
		chatsLoading = true;
		ApiTypes.FilterRequest req = new ApiTypes.FilterRequest();
		req.type=0;
		getConnectionsManager().sendRequest(req, (response, error)->onChatsLoaded(response, error));
	}

	private void onChatsLoaded(TlObject response, TLRPC.TL_error error){

		// The list is stored under "GroupAndChannel" for the next launch, then applied on the UI
		// thread; other responses leave allChats unchanged.
		if (response instanceof TLRPC.BotInfoFactory) {
			ArrayList<TLRPC.Chat> chats = ((TLRPC.BotInfoFactory) response).chats;
			PreferenceStore.getInstance(currentAccount).putList("GroupAndChannel", chats);
			AndroidUtilities.runOnUIThread(() -> setChats(chats));
		}
		// Cleared even on an error, so a later call can try again.
		chatsLoading = false;
	}

	private void loadChatsAndContinue() {
		// Reads the stored list on a background thread and applies it on the UI thread, then
		// starts the network fetch, so the Manage tab can show the stored list before fresh data
		// arrives.
		ArrayList<TLRPC.Chat> chats = PreferenceStore.getInstance(currentAccount).getArrayList("GroupAndChannel");
		AndroidUtilities.runOnUIThread(() -> {
			setChats(chats);
			resumeLoadChats();
		});
    }
	private void resumeLoadChats(){
		loadChats();
	}

	private void loadChatsInBackground() {
		new Thread(() -> loadChatsAndContinue()).start();
	}

	private void onChatCreatedResult(Object[] args) {
		// The add-users callback may arrive off the UI thread, so it is moved to the UI thread
		// before the chat is opened.
		AndroidUtilities.runOnUIThread(()->onChatCreated(args));
	}
	private void onChatCreated(Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }
        // Only a Boolean true in the first argument counts as success; anything else leaves the
        // screen as it is.
        if (args[0] == null || !((Boolean) args[0])) {
            return;
        }
		getNotificationCenter().postNotificationName(NotificationCenter.CHAT_CREATED);
		Bundle args2 = new Bundle();
		args2.putInt("chat_id", chatId);
		ChatActivity chatActivity = new ChatActivity(args2);
		presentFragment(chatActivity, true);
    }

	private void filterByTab(int checkedId) {
		// Clearing the text first ends any search, so the new list starts unfiltered.
		searchField.setText(null);
		contactsChecked = contactsRadio.isChecked();
		recentChecked = recentRadio.isChecked();
		if (checkedId == R.id.rb_recent || checkedId == R.id.rb_contacts){
			emptyView.setText(LocaleController.getString("NoContacts", R.string.NoContacts));
			if (listView != null){
				// A new adapter is built because its constructor picks recent users or contacts
				// from the tab state read just above.
				contactsAdapter = new ContactsAdapter(context);
				listView.setAdapter(contactsAdapter);
        		contactsAdapter.loadContacts();
			}
			sideIndexView.setVisibility(contactsChecked ? View.VISIBLE : View.GONE);
		}
		else
		{
			if (checkedId == R.id.rb_manage){
				emptyView.setText(LocaleController.getString("NoGroupForSearchResult", R.string.NoGroupForSearchResult));
				if (listView != null) {
					// The Manage tab attaches the group adapter and copies the current allChats
					// into it.
					listView.setAdapter(searchAdapter);
					searchAdapter.notifyDataSetChanged();
				}

				searchAdapter.setChatList(allChats);

				// The side index is shown only while the Contacts tab is checked.
				sideIndexView.setVisibility(contactsChecked ? View.VISIBLE : View.GONE);
			}
			else{
				sideIndexView.setVisibility(contactsChecked ? View.VISIBLE : View.GONE);
			}
		}

	}

	public void setMessageSyncDelegate(MessageSyncDelegate delegate) {
		messageSyncDelegate = delegate;
	}

    public interface MessageSyncDelegate {
        /**
         * Receives the picked ids, whether messages should be synced, and the chat's full info,
         * which may be null.
         */
        void onMessageSyncRequested(ArrayList<Integer> ids, boolean sync, TLRPC.ChatFull channelFull);
    }

	public void setGroupCreateDelegate(GroupCreateDelegate delegate) {
		groupCreateDelegate = delegate;
	}
	public interface GroupCreateDelegate {
		/**
		 * Receives the picked user ids when the selection is finished.
		 */
		void onUsersSelected(ArrayList<Integer> ids);
	}
	private GroupCreateDelegate groupCreateDelegate;

	public GroupCreateActivity(Bundle args) {
		super(args);
	}
}
