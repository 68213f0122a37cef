/*
 * Shows and edits a group's default member restrictions, its slow-mode interval and the list of
 * members who have their own restrictions. updateRows gives each row kind an adapter position, and
 * ParticipantsAdapter maps positions back to cells, so updateRows must run again whenever
 * participants changes. The bannedRights and democracy fields hold the edited defaults:
 * setChatInfo fills them from the chat info, onItemClick toggles them, and they are sent only when
 * the done button calls saveDefaultRights. Slow-mode changes are sent as soon as a bar position is
 * picked. Members load in pages of 200 through loadParticipants, which the loading flag guards,
 * and ParticipantsLoadCallback and ParticipantsLoadRunnable apply each reply.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.chat.profile.ProfileUserCell;
import org.welnovel.ui.chat.profile.UserCell;
import org.welnovel.ui.components.OptBar;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;

public class GroupPermissionsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private TLRPC.Chat chat;
	private TLRPC.ChatFull chatFull;

	ParticipantsAdapter adapter;
	private RecyclerListView listView;
	private LinearLayoutManager layoutManager;
	private int permissionsHeaderRow;
	private int sendMessagesRow;
	private int sendMediaRow;
	private int sendStickersRow;
	private int embedLinksRow;
	private int inviteUsersRow;
	private int pinToTopRow;
	private int modifyInfoRow;
	private int spacerRow;
	private int exceptionsHeaderRow;
	private int addExceptionRow;
	private int chatId;
	private String originalRights;
	private boolean canBanUsers;
	/**
	 * Edited default restrictions; the adapter keeps the same object in its rights field, so
	 * toggles made here show on the next bind.
	 */
	private TLRPC.ChatBannedRights bannedRights = new TLRPC.ChatBannedRights();

	/**
	 * Adapter positions of the member rows: firstMemberRow is inclusive and endMemberRow
	 * exclusive, and both are -1 while participants is empty.
	 */
	int firstMemberRow;
	private int endMemberRow;
	boolean loading;
	boolean endReached;
	/**
	 * Offset of the last requested page; it grows by 200 for each scroll-triggered load.
	 */
	private int loadOffset;
	ArrayList<TLRPC.ChannelParticipant> participants = new ArrayList<>();

	private boolean democracy = true;
	private static final int DONE_BUTTON_ID = 1;
	private int slowModeHeaderRow;
	private int slowModeBarRow;
	private int slowModeValueRow;
	/**
	 * Seconds per bar position; slowModeIndex indexes this array, so it must stay the same length
	 * and order as the seven labels in createSlowModeView.
	 */
	private int[] slowModeValues = {0, 10, 30, 60, 300, 900, 3600};//"Off", "10 seconds", "30 seconds", "1 minute", "5 minutes", "15 minutes", "1 hour"
	private int slowModeIndex;
	private View slowModeBarView;
	private TextSettingsCell slowModeCell;
	private int itemCount = -1;

	public GroupPermissionsFragment(Bundle args){
		super(args);
	}

	@Override
	public boolean onFragmentCreate() {
		chatId = arguments.getInt("chat_id", 0);
		chat = getMessagesController().getChat(chatId);
		// Members may be opened for editing only by the creator or by an admin whose rights
		// include ban_users.
		canBanUsers = chat != null && ((chat.admin_rights != null && chat.admin_rights.ban_users) || chat.creator);
		democracy = chat != null && chat.democracy;
		// Rows are laid out before the first page arrives, so the permission switches can show
		// while members load.
		updateRows();
		loadParticipants(0, 200);
		getNotificationCenter().addObserver(this, NotificationCenter.chatInfoDidLoad);
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		getNotificationCenter().removeObserver(this, NotificationCenter.chatInfoDidLoad);
		super.onFragmentDestroy();
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.applyDefaultStyle();
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("GroupPermission", R.string.GroupPermission));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					GroupPermissionsFragment.this.finishFragment();
				} else if (id == DONE_BUTTON_ID) {
					saveDefaultRights();
				}
			}
		});

		// The cell must exist before createSlowModeView, because the bar's listener writes the
		// chosen interval into it.
		slowModeCell = new TextSettingsCell(context);
		slowModeCell.setHeight(AndroidUtilities.dp(40.0f));
		slowModeCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(24));
		slowModeCell.getTextView().setTextColor(context.getResources().getColor(R.color.color787878));
		slowModeCell.setText(LocaleController.getString("SlowModelCloseModel", R.string.SlowModelCloseModel), false);
		if (!chat.creator) {
			slowModeCell.setVisibility(View.GONE);
		}
		createSlowModeView(context);

		// Item id 1 is the value DONE_BUTTON_ID checks for in the menu listener above.
		actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56f));

		fragmentView = new FrameLayout(context);
		FrameLayout frameLayout = (FrameLayout) fragmentView;
		frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"));

		listView = new RecyclerListView(context,null,null);
		layoutManager = new LinearLayoutManager(context) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter = new ParticipantsAdapter(context));
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
		listView.setOnItemClickListener((view, position) -> GroupPermissionsFragment.this.onItemClick(view,position));
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Another page is requested only while this adapter is attached, no load is in
				// flight and the last page was not empty.
				if (listView.getAdapter() == adapter && !endReached && !loading) {
					// Example: with members at positions 11 to 210, endMemberRow is 211, so a load
					// starts once position 204 or later is visible. With no members endMemberRow
					// is -1, and any scroll-state change passes.
					if (layoutManager.findLastVisibleItemPosition() > endMemberRow - 8) {
						loadOffset += 200;
						loadParticipants(loadOffset, 200);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		updateRows();
		return fragmentView;
	}

	/**
	 * Lists only the restrictions a member has beyond the group defaults, joined by commas, with
	 * the first letter upper-cased and a closing period. An empty string is returned for null
	 * rights or when nothing differs. Example: a member with send_media and embed_links set while
	 * the defaults have both off gets two labels joined as "A, B.".
	 */
	private String describeRestrictions(TLRPC.ChatBannedRights rights) {
		if (rights == null) {
			return "";
		}
		StringBuilder words = new StringBuilder();
		if (rights.send_messages && rights.send_messages != bannedRights.send_messages) {
			if (words.length() != 0) {
				words.append(", ");
			}
			words.append(LocaleController.getString("UserRestrictionsNoSend", R.string.UserRestrictionsNoSend));
		}
		if (rights.send_media && rights.send_media != bannedRights.send_media) {
			if (words.length() != 0) {
				words.append(", ");
			}
			words.append(LocaleController.getString("UserRestrictionsNoSendMedia", R.string.UserRestrictionsNoSendMedia));
		}
		if (rights.send_stickers && rights.send_stickers != bannedRights.send_stickers) {
			if (words.length() != 0) {
				words.append(", ");
			}
			words.append(LocaleController.getString("UserRestrictionsNoSendStickers", R.string.UserRestrictionsNoSendStickers));
		}
		if (rights.embed_links && rights.embed_links != bannedRights.embed_links) {
			if (words.length() != 0) {
				words.append(", ");
			}
			words.append(LocaleController.getString("UserRestrictionsNoEmbedLinks", R.string.UserRestrictionsNoEmbedLinks));
		}
		// The invite entry depends on the democracy flag rather than on a default in bannedRights.
		if (rights.invite_user && democracy == rights.invite_user) {
			if (words.length() != 0) {
				words.append(", ");
			}
			words.append(LocaleController.getString("UserRestrictionsNoInviteUsers", R.string.UserRestrictionsNoInviteUsers));
		}
		if (words.length() != 0) {
			words.replace(0, 1, words.substring(0, 1).toUpperCase());
			words.append('.');
		}
		return words.toString();
	}

	/**
	 * A call made while another request is in flight is dropped; ParticipantsLoadRunnable clears
	 * loading when the reply arrives, whether or not it failed.
	 */
	private void loadParticipants(int offset, final int count){
		if(loading){
			return;
		}
		loading = true;

		TLRPC.TL_channelParticipantsRequest req = new TLRPC.TL_channelParticipantsRequest();
		req.channel = getMessagesController().getInputChannel(chatId);
		// An empty query with this filter asks for members without a search term.
		req.filter = new TLRPC.TL_channelParticipantsRecent2();
		req.filter.q = "";
		req.offset = offset;
		req.limit = count;

		// The callback remembers the offset, so the reply can tell a first page, which replaces
		// the list, from a later one, which is appended.
		int reqId = getConnectionsManager().sendRequest(req, new ParticipantsLoadCallback(this, offset));
		getConnectionsManager().bindRequestToGuid(reqId, classGuid);
	}

	private void createSlowModeView(Context context) {
		slowModeBarView = LayoutInflater.from(context).inflate(R.layout.slow_model_time, null);
		slowModeBarView.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
		// The bar is built for every user but stays hidden unless the current user created the
		// chat, matching the rows updateRows adds only for creators.
		if (!chat.creator) {
			slowModeBarView.setVisibility(View.GONE);
		}

		OptBar bar = slowModeBarView.findViewById(R.id.opt_bar);
		bar.setLineCoverColor(Theme.getColor("key_opt_bar_line_cover"));
		bar.setLineBackgroundColor(Theme.getColor("key_opt_bar_line_bg"));
		bar.setTextColor(Theme.getColor("key_global_general_text_color"));

		ArrayList<String> values = new ArrayList<>();
		values.add(LocaleController.getString("SlowModelClose", R.string.SlowModelClose));
		values.add(LocaleController.getString("SlowModel10Seconds", R.string.SlowModel10Seconds));
		values.add(LocaleController.getString("SlowModel30Seconds", R.string.SlowModel30Seconds));
		values.add(LocaleController.getString("SlowModel1Minutes", R.string.SlowModel1Minutes));
		values.add(LocaleController.getString("SlowModel5Minutes", R.string.SlowModel5Minutes));
		values.add(LocaleController.getString("SlowModel15Minutes", R.string.SlowModel15Minutes));
		values.add(LocaleController.getString("SlowModel1Hour", R.string.SlowModel1Hour));
		bar.setItems(values);
		bar.setListener(new OptBar.OptBarListener() {
			@Override
			public void onSelected(final String progressStr, final int position) {
				// Position 0 is the off setting, so it gets its own label; any other position
				// formats the chosen interval text.
				if (position == 0) {
					slowModeCell.setText(LocaleController.getString("SlowModelCloseModel", R.string.SlowModelCloseModel), false);
				} else {
					slowModeCell.setText(LocaleController.formatString("TimeInterval", R.string.TimeInterval, progressStr), false);
				}
				// The server is contacted only when the position actually changes. Example:
				// picking position 3 sends 60 seconds and stores 60 in chatFull. This needs
				// chatFull to have been set by setChatInfo.
				if (slowModeIndex != position) {
					slowModeIndex = position;
					getMessagesController().setChatSlowMode(chatId, slowModeValues[slowModeIndex]);
					chatFull.slowModeSeconds = slowModeValues[slowModeIndex];
					// The third argument is true, so didReceivedNotification here ignores this
					// broadcast and does not reload.
					getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, true, null, 1);
				}
			}
		});

		// slowModeIndex comes from setChatInfo, so the bar shows the saved interval only if chat
		// info was set before the view is built.
		bar.setSelection(slowModeIndex);
	}

	/**
	 * When resultOnly is true the method reports that the cell is handled without showing a menu;
	 * UserCell's delegate passes the negation of its click flag here.
	 */
	private boolean showParticipantMenu(final TLRPC.ChannelParticipant channelParticipant, boolean resultOnly){
		if(resultOnly){
			return true;
		}
		ArrayList<String> items = new ArrayList<>();
		items.add(LocaleController.getString("KickFromSupergroup", R.string.KickFromSupergroup));
		items.add(LocaleController.getString("RemoveFromList", R.string.RemoveFromList));
		AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
		builder.setItems(items.toArray(new CharSequence[0]), (dialog, which) -> onParticipantMenuClick(channelParticipant,dialog,which));
		builder.show();
		return true;
	}

	private void onParticipantMenuClick(TLRPC.ChannelParticipant participant, DialogInterface dialog, int which){
		final int user_id = participant.user_id;
		// Index 0 opens the rights editor with the group defaults as the baseline; its result
		// comes back through applyRightsFromEdit.
		if(which == 0){
			ChatRightsEditFragment fragment = new ChatRightsEditFragment(currentAccount, user_id, chatId, participant.admin_rights, participant.banned_rights, bannedRights, 1, true, false);
			fragment.setDelegate((resultCode, adminRights, rightsResult) -> GroupPermissionsFragment.this.applyRightsFromEdit(participant,user_id,resultCode,adminRights,rightsResult));
			presentFragment(fragment);
		}else if(which == 1){
			TLRPC.User user = getMessagesController().getUser(user_id);
			// A fresh ChatBannedRights replaces the member's restrictions, and the member is then
			// removed from the local list without waiting for a reply.
			getMessagesController().setParticipantBannedRole(chatId, user, new TLRPC.ChatBannedRights(), true, this);
			boolean remove = false;
			for(int a = 0; a < participants.size(); a++){
				TLRPC.ChannelParticipant p = participants.get(a);
				if(p.user_id == user_id){
					participants.remove(a);
					remove = true;
					break;
				}
			}
			// Rows are rebuilt before notifying, so endMemberRow shrinks by one along with the
			// list.
			if(remove && adapter != null){
				updateRows();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, final Object... args) {
		if (id == NotificationCenter.chatInfoDidLoad) {
			TLRPC.ChatFull chatInfo = (TLRPC.ChatFull) args[0];
			// The third argument is true for broadcasts this fragment posts itself after a change,
			// so only loads from elsewhere refresh the screen.
			boolean byChannelUsers = (Boolean) args[2];
			if(chatInfo.id == chatId){
				if (!byChannelUsers){
					setChatInfo(chatInfo);
					// The refresh is queued on the list view, so it runs after setChatInfo has
					// replaced the rights the switches read.
					listView.post(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}});
					// The member list is reloaded from offset 0, so the reply replaces the current
					// list instead of appending to it.
					AndroidUtilities.runOnUIThread(new Runnable() {
						public void run() {
							loadParticipants(0, 200);
						}});
				}
			}
		}
	}

	/**
	 * Result codes 0 and 2 drop the member from the list; any other code keeps the member with the
	 * new restrictions. Rows refresh only when the member was found.
	 */
	private void applyRightsFromList(final TLRPC.ChannelParticipant participant, int uid, int resultCode, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned){
		participant.admin_rights = rightsAdmin;
		participant.banned_rights = rightsBanned;
		boolean removeUser = false;
		for(int a = 0; a < participants.size(); a++){
			final TLRPC.ChannelParticipant p = participants.get(a);
			if(p.user_id == uid){
				if(resultCode == 0 || resultCode == 2){
					participants.remove(a);
				}else{
					p.banned_rights = rightsBanned;
				}
				removeUser = true;
				break;
			}
		}
		if(removeUser && adapter != null){
			updateRows();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works like applyRightsFromList, except the rows and adapter are refreshed even when the
	 * member is no longer in the list.
	 */
	private void applyRightsFromEdit(final TLRPC.ChannelParticipant participant, int uid, final int resultCode, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned){
		participant.admin_rights = rightsAdmin;
		participant.banned_rights = rightsBanned;

		for(int a = 0; a < participants.size(); a++){
			final TLRPC.ChannelParticipant p = participants.get(a);
			if(p.user_id == uid){
				if(resultCode == 0 || resultCode == 2){
					participants.remove(a);
				}else{
					p.banned_rights = rightsBanned;
				}
				break;
			}
		}
		if(adapter != null){
			updateRows();
			adapter.notifyDataSetChanged();
		}
	}

	private void onItemClick(View view, final int position){
		if(position == addExceptionRow){
			Bundle args = new Bundle();
			args.putInt("chat_id", chatId);
			args.putInt("type", 2);
			ChatMembersFragment fragment = new ChatMembersFragment(args);
			fragment.setChatInfo(chatFull);
			presentFragment(fragment);
		} else if(view instanceof SwitchTextCell){
			SwitchTextCell checkCell = (SwitchTextCell) view;
			checkCell.setChecked(!checkCell.isChecked());
			// After the flip, newValue is true when the switch went off, meaning a restriction was
			// just added.
			boolean newValue = !checkCell.isChecked();

			if(position == sendMessagesRow){
				bannedRights.send_messages = !bannedRights.send_messages;
			}else if(position == sendMediaRow){
				bannedRights.send_media = !bannedRights.send_media;
			}else if(position == sendStickersRow){
				bannedRights.send_stickers = !bannedRights.send_stickers;
				// The stickers row stands for both stickers and GIFs, so the two flags flip
				// together; the switch is bound to send_gifs.
				bannedRights.send_gifs = !bannedRights.send_gifs;
			}else if(position == embedLinksRow){
				bannedRights.embed_links = !bannedRights.embed_links;
			}else if(position == inviteUsersRow){
				democracy = !democracy;
			}

			// Adding a restriction cascades down: banning messages also bans media, and banning
			// either also bans stickers, GIFs, inline results, games and links. Switches on screen
			// are unchecked directly; a null holder means the row is off screen and will bind from
			// bannedRights later.
			if(newValue){
				if((bannedRights.view_messages || bannedRights.send_messages) && !bannedRights.send_media){
					bannedRights.send_media = true;
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMediaRow);
					if(holder != null){
						((SwitchTextCell) holder.itemView).setChecked(false);
					}
				}
				if((bannedRights.view_messages || bannedRights.send_messages || bannedRights.send_media) && !bannedRights.send_stickers){
					bannedRights.send_inline = bannedRights.send_gifs = bannedRights.send_games = bannedRights.send_stickers = true;
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendStickersRow);
					if(holder != null){
						((SwitchTextCell) holder.itemView).setChecked(false);
					}
				}
				if((bannedRights.view_messages || bannedRights.send_messages || bannedRights.send_media) && !bannedRights.embed_links){
					bannedRights.embed_links = true;
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(embedLinksRow);
					if(holder != null){
						((SwitchTextCell) holder.itemView).setChecked(false);
					}
				}
			}else{
				if((!bannedRights.embed_links || !bannedRights.send_gifs || !bannedRights.send_media) && bannedRights.send_messages){
					bannedRights.send_messages = false;
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMessagesRow);
					if(holder != null){
						((SwitchTextCell) holder.itemView).setChecked(true);
					}
				}
				if((!bannedRights.send_gifs || !bannedRights.embed_links) && bannedRights.send_media){
					bannedRights.send_media = false;
					RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(sendMediaRow);
					if(holder != null){
						((SwitchTextCell) holder.itemView).setChecked(true);
					}
				}
			}
		}else if(position >= firstMemberRow && position < endMemberRow){
			// Members can be opened only with ban rights; without them the click is ignored.
			if(!canBanUsers){
				return;
			}
			final TLRPC.ChannelParticipant participant = adapter.getParticipant(position);
			final int uid = participant.user_id;
			// The editor gets the member's current rights and the group defaults; its result is
			// applied through applyRightsFromList.
			ChatRightsEditFragment fragment = new ChatRightsEditFragment(currentAccount, uid, chatId, participant.admin_rights, participant.banned_rights, bannedRights, 1, true, false);
			fragment.setDelegate((resultCode, adminRights, rightsResult) -> GroupPermissionsFragment.this.applyRightsFromList(participant,uid,resultCode,adminRights,rightsResult));
			presentFragment(fragment);
		}
	}

	private void saveDefaultRights() {
		// Rights are compared as strings against the snapshot that setChatInfo took, so nothing is
		// sent when the user toggled a switch and then toggled it back.
		String newRigths = ChatObject.getBannedRightsString(bannedRights);
		// The invite switch is saved through its own call and only when it differs from the chat's
		// current flag.
		if (chat != null && democracy != chat.democracy) {
			chat.democracy = democracy;
			getMessagesController().toggleChatDemocracy(chat.id, democracy);
		}
		if (!newRigths.equals(originalRights)) {
			getMessagesController().setDefaultBannedRole(chatId, bannedRights);
			// chatFull must have been set through setChatInfo before a changed set of rights is
			// saved here.
			chatFull.defaultBannedRight = bannedRights;
			// The observer is removed before posting, so this fragment, which finishes right
			// after, does not handle its own broadcast.
			getNotificationCenter().removeObserver(this,NotificationCenter.chatInfoDidLoad);
			getNotificationCenter().postNotificationName(NotificationCenter.chatInfoDidLoad,chatFull,0,true,null);
		} else {
			FileLog.d("setChatDefaultBannedRights same");
		}
		finishFragment();
	}

	/**
	 * Lays rows out in a fixed order: a header, five switches, three slow-mode rows for the
	 * creator only, a spacer, either the add-exception row or the exceptions header, then one row
	 * per member. Example: a creator who can ban, with 3 members, gets the spacer at 9,
	 * add-exception at 10, members at 11 to 13, endMemberRow 14 and itemCount 14.
	 */
	final void updateRows(){
		// Every optional row is reset to -1 first, so a row that is left out can never match a
		// real position.
		itemCount = 0;
		pinToTopRow = -1;
		modifyInfoRow = -1;
		spacerRow = -1;
		exceptionsHeaderRow = -1;
		addExceptionRow = -1;
		firstMemberRow = -1;
		endMemberRow = -1;
		slowModeBarRow = -1;
		slowModeHeaderRow = -1;
		slowModeValueRow = -1;
		permissionsHeaderRow = itemCount++;
		sendMessagesRow = itemCount++;
		sendMediaRow = itemCount++;
		sendStickersRow = itemCount++;
		embedLinksRow = itemCount++;
		inviteUsersRow = itemCount++;
		if (chat.creator) {
			slowModeHeaderRow = itemCount++;
			slowModeBarRow = itemCount++;
			slowModeValueRow = itemCount++;
		}
		spacerRow = itemCount++;
		if(canBanUsers){
			addExceptionRow = itemCount++;
		}else{
			exceptionsHeaderRow = itemCount++;
		}
		// With no members, firstMemberRow and endMemberRow stay -1, so no position falls in the
		// member range.
		if(!participants.isEmpty()){
			firstMemberRow = itemCount;
			itemCount += participants.size();
			endMemberRow = itemCount;
		}
	}

	/**
	 * Copies only five flags from the chat's default rights into the existing bannedRights object
	 * instead of replacing it, so the adapter's reference stays valid.
	 */
	public void setChatInfo(TLRPC.ChatFull chatInfo) {
		this.chatFull = chatInfo;
		// Starts from 0, the off setting, which stays chosen when the saved seconds are not in the
		// table; for example, 300 seconds gives index 4.
		this.slowModeIndex = 0;
		if(chatFull != null){
			bannedRights.send_messages = chatFull.defaultBannedRight.send_messages;
			bannedRights.send_media = chatFull.defaultBannedRight.send_media;
			bannedRights.send_gifs = chatFull.defaultBannedRight.send_gifs;
			bannedRights.send_stickers = chatFull.defaultBannedRight.send_stickers;
			bannedRights.embed_links = chatFull.defaultBannedRight.embed_links;
			// Snapshot that saveDefaultRights compares against to decide whether anything changed.
			originalRights = ChatObject.getBannedRightsString(bannedRights);
			for (int i = 0; i < slowModeValues.length; i++) {
				if (this.slowModeValues[i] == chatFull.slowModeSeconds) {
					this.slowModeIndex = i;
				}
			}
		}
	}

	class ParticipantsAdapter extends RecyclerListView.SelectionAdapter {

		private Context mContext;
		/**
		 * Holds the fragment's bannedRights object itself, so switch toggles show on the next bind
		 * without reassigning this field.
		 */
		private TLRPC.ChatBannedRights rights = bannedRights;

		public ParticipantsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			int pos = holder.getAdapterPosition();
			// Headers, the spacer and the slow-mode rows are not clickable; switches, the
			// add-exception row and member rows are.
			return pos != permissionsHeaderRow && pos != spacerRow && pos != exceptionsHeaderRow && pos != slowModeHeaderRow
					&& pos != slowModeBarRow && pos != slowModeValueRow;
		}

		public TLRPC.ChannelParticipant getParticipant(int position){
			// Returns null for positions outside the member range, including when the list is
			// empty.
			return firstMemberRow == -1 || position < firstMemberRow || position >= endMemberRow ? null:participants.get(position - firstMemberRow);
		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Header rows are checked first; rows left at -1 never match a real position. Anything
			// unmatched falls back to type 0.
			if(position == permissionsHeaderRow || position == exceptionsHeaderRow || position == slowModeHeaderRow){
				return 0;
			}else if(position == spacerRow){
				return 1;
			}else if(position == sendMessagesRow || position==sendMediaRow || position==sendStickersRow
					|| position==embedLinksRow || position==inviteUsersRow || position==pinToTopRow || position==modifyInfoRow){
				return 2;
			}else if(position == addExceptionRow){
				return 3;
			}else if(position >= firstMemberRow && position < endMemberRow){
				return 4;
			}else if (position == slowModeBarRow) {
				return 5;
			} else if (position == slowModeValueRow) {
				return 6;
			}
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			switch (viewType) {
			case 0:
				view = new TextSettingsCell(mContext);
				break;
			case 1:
				view = new EmptyCell(mContext);
				break;
			case 2:
				SwitchTextCell cell = new SwitchTextCell(mContext);
				cell.setFixedHeight(AndroidUtilities.dp(49.0f));
				cell.setTitleTextSize(AndroidUtilities.getFontSize(30));
				cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
				view = cell;
				break;
			case 3:
				ProfileUserCell profileCell = new ProfileUserCell(mContext, 0, 0, false, true);
				view = profileCell;
				profileCell.setFixedHeight(49);
				view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
				break;
			case 4:
				UserCell userCell = new UserCell(mContext, 0, canBanUsers);
				userCell.setHeight(AndroidUtilities.dp(49.0f));
				userCell.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
				userCell.setDelegate(new UserCell.UserCellClickListener() {
					@Override
					public boolean onClick(UserCell userCell, boolean click) {
						// The cell's tag holds the position set at bind time, so a recycled cell
						// looks up the member now shown in it.
						final TLRPC.ChannelParticipant participant = getParticipant((Integer)userCell.getTag());
						if(participant != null){
							return showParticipantMenu(participant, !click);
						}
						return false;
					}
				});
				view = userCell;
				break;
			case 5:
				// Types 5 and 6 return the fragment's single bar and cell instead of new views, so
				// the state set by the bar's listener stays on the views shown.
				view = GroupPermissionsFragment.this.slowModeBarView;
				break;
			case 6:
				view = GroupPermissionsFragment.this.slowModeCell;
				break;
			default:
				view = new View(mContext);
				break;
			}
			return new RecyclerListView.ListHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
			case 0:
				TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
				textCell.setHeight(AndroidUtilities.dp(49.0f));
				textCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(28));
				textCell.getTextView().setTextColor(Theme.getColor("windowBackgroundWhiteHintText2"));
				if (position == permissionsHeaderRow) {
					textCell.setText(LocaleController.getString("GroupMemberPermission", R.string.GroupMemberPermission), false);
				} else if (position == exceptionsHeaderRow) {
					textCell.setText(LocaleController.getString("UserExceptionLimit", R.string.UserExceptionLimit), false);
				} else if (position == slowModeHeaderRow) {
					textCell.setText(LocaleController.getString("SlowMode", R.string.SlowMode), false);
					if (!chat.creator) {
						textCell.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				SwitchTextCell cell = (SwitchTextCell) holder.itemView;
				// Each switch shows the negation of its flag, so checked means allowed; the invite
				// switch shows democracy directly.
				if(rights == null){
					break;
				}

				if (position == sendMessagesRow) {
					cell.setTextChecked(LocaleController.getString("BannedSendMessage", R.string.BannedSendMessage), !rights.send_messages, true);
				} else if (position == sendMediaRow) {
					cell.setTextChecked(LocaleController.getString("BannedSendMedia", R.string.BannedSendMedia), !rights.send_media, true);
				} else if (position == sendStickersRow) {
					cell.setTextChecked(LocaleController.getString("BannedSendGIF", R.string.BannedSendGIF), !rights.send_gifs, true);
				} else if (position == embedLinksRow) {
					cell.setTextChecked(LocaleController.getString("BannedShowLink", R.string.BannedShowLink), !rights.embed_links, true);
				} else if (position == inviteUsersRow) {
					cell.setTextChecked(LocaleController.getString("inviteMember", R.string.inviteMember), democracy, true);
				} else if (position == pinToTopRow) {
					cell.setTextChecked(LocaleController.getString("PinToTop", R.string.PinToTop), false, true);
				} else if (position == modifyInfoRow) {
					cell.setTextChecked(LocaleController.getString("ModifyGroupInformation", R.string.ModifyGroupInformation), false, false);
				}
				break;
			case 3:
				ProfileUserCell cell2 = (ProfileUserCell) holder.itemView;
				cell2.setNameIcon(LocaleController.getString("AddException", R.string.AddException), Theme.addMemberIcon, true);
				break;
			case 4:
				UserCell userCell2 = (UserCell) holder.itemView;
				// The position is stored as a tag so the cell's click delegate can find its
				// member.
				userCell2.setTag(position);
				userCell2.setChatId(chatId);
				// The view type is 4 only inside the member range, so getParticipant returns a
				// member here.
				final TLRPC.ChannelParticipant participant=getParticipant(position);
				final TLRPC.User user = getMessagesController().getUser(participant.user_id);

				if (user != null) {
					// The subtitle lists only the restrictions beyond the group defaults, as built
					// by describeRestrictions.
					userCell2.setData(user, null, describeRestrictions(participant.banned_rights));
					if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true))) {
						userCell2.setNickname(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true));
					}
				}
				break;
			case 1:
				((EmptyCell) holder.itemView).setHeight(AndroidUtilities.dp(12.5f));
				break;
			}
		}
	}
}
