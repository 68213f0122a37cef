/*
 * Shows a bottom sheet of actions for one shared-media message: show in chat, copy URL for links,
 * forward for private chats, delete where the host fragment or delegate allows it, select, and
 * cancel. Picking an entry dismisses the sheet and then sends the chosen action id either to the
 * host fragment (show in chat) or to the ScrollablePage delegate. The class also holds a sectioned
 * RecyclerView adapter over month-grouped messages of one media type. Per-dialog selection maps
 * are capped at 100 entries in total, and the adapter is rebound on playback notifications.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessageSelectionHelper;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.DrawableUtils;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.Cells.HeaderCell;
import org.welnovel.ui.Cells.SharedDocumentCell;
import org.welnovel.ui.ScrollablePage;
import org.welnovel.ui.SharedMediaFragment;
import org.welnovel.ui.chat.GroupProfile_V2;
import org.welnovel.ui.chat.UserProfileActivity;
import org.welnovel.ui.myviews.FastScrollAdapter;
import org.welnovel.ui.nearby.view.OptionListView;

public class MediaActionSheet extends AlertDialog3 implements NotificationCenter.NotificationCenterDelegate {

	private boolean dirty;
	private BaseFragment fragment;
	private ScrollablePage delegate;
	private Context context;
	private long dialogId;
	private long mergeDialogId;
	/**
	 * One SharedMediaData per media type, indexed by the MediaDataController2 type constants. The
	 * adapter reads only the entry at mediaType.
	 */
	private SharedMediaData[] sections = new SharedMediaData[MediaDataController2.TYPE_COUNT];

	private SectionedMediaAdapter adapter;
	private LinearLayoutManager layoutManager;

	private int mediaType = MediaDataController2.TYPE_MUSIC;
	private boolean selecting = false;
	private MessageObject message;
	/**
	 * Keyed by message id. Map 0 holds messages of dialogId and map 1 holds messages of every
	 * other dialog.
	 */
	private HashMap<Integer, MessageObject>[] selectedMessages = new HashMap[]{new HashMap<>(), new HashMap<>()};
	private boolean showTopPadding = true;
	private boolean showBottomPadding = true;

	private int classGuid;

	private Drawable shadowDrawable;

	public MediaActionSheet(Context context, BaseFragment fragment, long dialogId, long mergeDialogId, int classGuid, MessageObject message,
			final ScrollablePage delegate, int type, boolean isPrivate) {
		super(context, true);

		this.context = context;
		this.fragment = fragment;
		this.dialogId = dialogId;
		this.mergeDialogId = mergeDialogId;
		this.classGuid = classGuid;
		this.message = message;
		this.delegate = delegate;

		containerView = new LinearLayout(context);

		// The shadow's own padding is read into the background padding fields so content sits
		// inside the visible shadow. The MULTIPLY filter tints the shadow with the dialog
		// background colour.
		Rect padding = new Rect();
		shadowDrawable = DrawableUtils.getDrawable(context, R.drawable.sheet_shadow_round);
		shadowDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY));
		shadowDrawable.getPadding(padding);
		backgroundPaddingLeft = padding.left;
		backgroundPaddingTop = padding.top;

		containerView.setBackgroundDrawable(shadowDrawable);
		// The top padding is 8 dp plus the shadow's top inset minus 1 px. The bottom padding is 8
		// dp only when showBottomPadding is set, and no bottom inset is added.
		containerView.setPadding(backgroundPaddingLeft, (showTopPadding ? AndroidUtilities.dp(8) : 0) + backgroundPaddingTop - 1, backgroundPaddingLeft,
				showBottomPadding ? AndroidUtilities.dp(8) : 0);
		((LinearLayout) containerView).setOrientation(LinearLayout.VERTICAL);

		ArrayList<OptionListView.OptionItem> data = new ArrayList<>();

		// Forwards the dialog's dismissed callback to the page delegate. canDismiss lets the sheet
		// close at any time.
		this.setDelegate(new Delegate() {
			@Override
			public void onDismissed() {
				delegate.onSheetDismissed();
			}

			@Override
			public void onOpenAnimationStart() {
			}

			@Override
			public boolean canDismiss() {
				return true;
			}

			@Override
			public void onOpenAnimationEnd() {
			}
		});

		// This single background drawable is shared by every option item.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Theme.getColor("discoveryItemBackground"));
		// The last argument is the action id handled in the click switch below: 0 show in chat, 1
		// copy URL, 2 forward, 3 delete, 4 select, -1 cancel.
		data.add(new OptionListView.OptionItem(LocaleController.getString("ShowInChat", R.string.ShowInChat),
				ContextCompat.getColor(context, R.color.color007ee5), drawable, 0));
		if (type == MediaDataController2.TYPE_LINK) {
			data.add(new OptionListView.OptionItem(LocaleController.getString("CopyUrl", R.string.CopyUrl),
					ContextCompat.getColor(context, R.color.color007ee5), drawable, 1));
		}
		if (isPrivate) {
			data.add(new OptionListView.OptionItem(LocaleController.getString("Forward", R.string.Forward),
					ContextCompat.getColor(context, R.color.color007ee5), drawable, 2));
		}
		// For a GroupProfile_V2 host, delete appears if the fragment can delete messages at all,
		// or else if the delegate allows this particular message. For a SharedMediaFragment host
		// only the fragment's answer counts. Any other host always gets delete.
		if (fragment instanceof GroupProfile_V2) {
			if (((GroupProfile_V2) fragment).canDeleteMessages()) {
				data.add(new OptionListView.OptionItem(LocaleController.getString("delete", R.string.delete),
						ContextCompat.getColor(context, R.color.color007ee5), drawable, 3));
			} else {
				if (delegate.canDeleteMessage(message)) {
					data.add(new OptionListView.OptionItem(LocaleController.getString("delete", R.string.delete),
							ContextCompat.getColor(context, R.color.color007ee5), drawable, 3));
				}
			}
		} else if (fragment instanceof SharedMediaFragment) {
			if (((SharedMediaFragment) fragment).canDeleteMessages()) {
				data.add(new OptionListView.OptionItem(LocaleController.getString("delete", R.string.delete),
						ContextCompat.getColor(context, R.color.color007ee5), drawable, 3));
			}
		} else {
			data.add(new OptionListView.OptionItem(LocaleController.getString("delete", R.string.delete),
					ContextCompat.getColor(context, R.color.color007ee5), drawable, 3));
		}
		data.add(new OptionListView.OptionItem(LocaleController.getString("Select", R.string.Select),
				ContextCompat.getColor(context, R.color.color007ee5), drawable, 4));

		// An entry built from empty text sits between the actions and Cancel.
		data.add(new OptionListView.OptionItem(""));
		data.add(new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel),
				ContextCompat.getColor(context, R.color.color007ee5), drawable, -1));
		final OptionListView lv = new OptionListView(context, data);
		lv.setListener(new OptionListView.OnItemClickListener() {
			@Override
			public void onItemClick(@NonNull View view, int position, int id) {
				// dismiss() runs first, so the delegate hears onSheetDismissed before the chosen
				// action runs. Id -1 (Cancel) matches no case and only closes the sheet.
				MediaActionSheet.this.dismiss();
				switch (id) {
					case 0:
						// Whichever of the three host types matches opens the message. Any other
						// host gets only the dismissal.
						if (MediaActionSheet.this.fragment instanceof GroupProfile_V2) {
							((GroupProfile_V2) MediaActionSheet.this.fragment).openChatForMessage(MediaActionSheet.this.message);
						} else if (MediaActionSheet.this.fragment instanceof UserProfileActivity) {
							((UserProfileActivity) MediaActionSheet.this.fragment).openMessage(MediaActionSheet.this.message);
						} else if (MediaActionSheet.this.fragment instanceof SharedMediaFragment) {
							((SharedMediaFragment) MediaActionSheet.this.fragment).openMessageInChat(MediaActionSheet.this.message);
						}
						break;
					case 1:
						delegate.copyMessageUrl(MediaActionSheet.this.message);
						break;
					case 2:
						delegate.forwardMessage(MediaActionSheet.this.message);
						break;
					case 3:
						delegate.deleteMessage(MediaActionSheet.this.message);
						break;
					case 4:
						delegate.selectMessage(MediaActionSheet.this.message);
						break;
				}
			}
		});

		// The adapter reads sections[mediaType], and mediaType starts as music.
		adapter = new SectionedMediaAdapter(context, mediaType);
		containerView.addView(lv, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
	}

	/**
	 * Toggles the message in the selection map for its dialog and updates the cell's check mark
	 * with animation. Unselecting always proceeds. A new selection is refused once both maps
	 * together hold 100 entries (60 + 40 blocks the next one), and in that case the cell is left
	 * unchanged.
	 */
	private void selectMessage(View cell, MessageObject message, int idx) {
		if (message == null) {
			return;
		}
		int loadIndex = message.getDialogId() == dialogId ? 0 : 1;
		boolean newSelected;
		if (selectedMessages[loadIndex].containsKey(message.getId())) {
			selectedMessages[loadIndex].remove(message.getId());
			newSelected = false;
		} else {
			// at most 100 messages can be selected across both dialogs
			int count = selectedMessages[0].size() + selectedMessages[1].size();
			if (count >= 100) {
				return;
			}
			MessageSelectionHelper.addSelectedMessage(message, selectedMessages[loadIndex], message);
			newSelected = true;
		}
		dirty = false;
		((SharedDocumentCell) cell).setChecked(newSelected, true);
	}

	/**
	 * In select mode a tap toggles the selection. Otherwise the current section's whole message
	 * list becomes the playlist, starting at the tapped message.
	 */
	private void onItemClick(int index, View view, MessageObject message, int a) {
		if (message == null) {
			return;
		}
		if (selecting) {
			selectMessage(view, message, a);
		} else {
			MediaController.getInstance().setPlaylist(sections[mediaType].messages, message);
		}
	}

	@Override
	public void dismiss() {
		// Tells the page before the dialog itself closes.
		delegate.onSheetDismissed();
		super.dismiss();
	}

	/**
	 * Each of the three playback notifications rebinds every row, so the rows redraw with the new
	 * playback state.
	 */
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.messagePlayingDidStart) {
			adapter.notifyDataSetChanged();
		} else if (id == NotificationCenter.messagePlayingDidReset) {
			adapter.notifyDataSetChanged();
		} else if (id == NotificationCenter.messagePlayingPlayStateChanged) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flattens the month sections into one list: each section is a header row followed by its
	 * messages. While either dialog still has messages left to load, one extra single-row section
	 * is appended as a loading row. Position lookups walk the sections from the start, so their
	 * cost grows with the section count.
	 */
	private class SectionedMediaAdapter extends RecyclerView.Adapter implements FastScrollAdapter {

		private Context context;
		private int mediaType;
		private int itemCount;

		public SectionedMediaAdapter(Context context, int type) {
			this.context = context;
			this.mediaType = type;
		}

		@Override
		public int getSectionCount() {
			// With 3 month keys and endReached {true, false} there are 4 sections. With both ends
			// reached, or with no keys at all, no extra section is added.
			return sections[mediaType].sectionKeys.size() + (!sections[mediaType].sectionKeys.isEmpty() && (!sections[mediaType].endReached[0] || !sections[mediaType].endReached[1]) ? 1 : 0);
		}

		@Override
		public int getRowsInSection(int section) {
			if (section < sections[mediaType].sectionKeys.size()) {
				// A header plus its messages: a month with 5 messages takes 6 rows. The trailing
				// loading section takes 1 row.
				return sections[mediaType].sections.get(sections[mediaType].sectionKeys.get(section)).size() + 1;
			}
			return 1;
		}

		public boolean isEnabled(int section, int row) {
			// Row 0 is the section header, which cannot be clicked.
			return row != 0;
		}

		/**
		 * Receives the row inside its section, not the adapter position. View type 2, the loading
		 * row, needs no data.
		 */
		public void onBindViewHolderForSection(int section, final int position, RecyclerView.ViewHolder holder) {
			if (holder.getItemViewType() == 2) {
				return;
			}
			String name = sections[mediaType].sectionKeys.get(section);
			final ArrayList<MessageObject> messageObjects = sections[mediaType].sections.get(name);

			switch (holder.getItemViewType()) {
				case 0:
					MessageObject messageObject = messageObjects.get(0);
					int sectionCount = sections[mediaType].sections.get(sections[mediaType].sectionKeys.get(section)).size();
					// The title is the month and year of the section's first message. Its date is
					// in seconds, so it is multiplied up to milliseconds. The value shown is the
					// section's message count.
					String monthYear = LocaleController.getInstance().formatterMonthYear.format(messageObject.messageOwner.date * 1000L).toUpperCase();
					((HeaderCell) holder.itemView).setTitleAndValue(monthYear,
							String.format(LocaleController.getString("CountAudio", R.string.CountAudio), sectionCount));
					break;
				case 1:
					final SharedDocumentCell cell = (SharedDocumentCell) holder.itemView;
					// Row 1 is the first message, hence position - 1.
					final MessageObject message = messageObjects.get(position - 1);
					boolean divider = true;
					// Hides the divider under a section's last message. The exception is the last
					// month section while more is loading, which keeps its divider.
					if (position == messageObjects.size() && (section != sections[mediaType].sectionKeys.size() - 1 || !sections[mediaType].loading)) {
						divider = false;
					}
					cell.setMessageInSelectMode(selecting, message, divider);
					if (selecting) {
						int loadIndex = message.getDialogId() == dialogId ? 0 : 1;
						cell.setChecked(selectedMessages[loadIndex].containsKey(message.getId()), false);
					} else {
						cell.setChecked(false, false);
					}
					// Both listeners capture this row's cell and message and are replaced on every
					// bind, so a recycled cell never acts on the message it showed before.
					cell.setCheckClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectMessage(cell, message, -1);
						}
					});
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(position, cell, message, -1);
						}
					});
					break;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 0 is a header, type 1 a document cell, and any other type the loading row.
			View view = null;
			switch (viewType) {
				case 0:
					view = new HeaderCell(context);
					break;
				case 1:
					view = new SharedDocumentCell(context, 2, 0, false);
					break;
				default:
					view = new InviteCell(context, null);
					break;
			}

			return new RecyclerView.ViewHolder(view) {
			};
		}

		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public void refreshFirstSection() {
			// Locates the month section of the first visible row. It returns early when that row
			// belongs to the trailing loading section.
			int position = layoutManager.findFirstVisibleItemPosition();
			int section = getSectionForPosition(position);
			ArrayList<String> sectionArray = sections[mediaType].sectionKeys;
			if (section >= sectionArray.size()) {
				return;
			}
			String sectionName = sectionArray.get(section);
			ArrayList<MessageObject> messageObjects = sections[mediaType].sections.get(sectionName);
			MessageObject messageObject = messageObjects.get(0);
			int sectionCount = sections[mediaType].sections.get(sectionArray.get(section)).size();
		}

		@Override
		public int getItemCount() {
			// itemCount is a cached value that changes only in update(). update() must therefore
			// run after the sections change and before positions are mapped.
			return itemCount;
		}

		public void update() {
			int totalCount = 0;
			// Sections of 6 rows, 3 rows and a loading row give 10 items.
			for (int a = 0; a < getSectionCount(); a++) {
				totalCount += getRowsInSection(a);
			}
			itemCount = totalCount;
			this.notifyDataSetChanged();
		}

		@Override
		public int getSectionOffset(int section) {
			int position = 0;

			// With section sizes 6 and 3, section 2 starts at position 9.
			for (int a = 0; a < section; a++) {
				position += getRowsInSection(a);
			}

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows outside the month sections are the loading row (type 2). Inside a month, row 0
			// is its header (type 0) and every other row is a message (type 1).
			int section = getSectionForPosition(position);
			int row = getRowInSection(position);
			if (section < sections[mediaType].sectionKeys.size()) {
				if (row == 0) {
					return 0;
				}
				return 1;
			}
			return 2;
		}

		@Override
		public int getRowInSection(int position) {
			int section = getSectionForPosition(position);
			int positionInSection = 0;

			for (int a = 0; a < section; a++) {
				positionInSection += getRowsInSection(a);
			}

			// With section sizes 6 and 3, position 7 falls in section 1 at row 1, which is that
			// month's first message.
			return position - positionInSection;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Positions outside the cached item count map to -1.
			if (position < 0 || position >= getItemCount()) {
				return -1;
			}
			int itemCount = 0;
			for (int a = 0; a < getSectionCount(); a++) {
				itemCount += getRowsInSection(a);
				if (position < itemCount) {
					return a;
				}
			}

			return -1;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
			try {
				// An exception while binding is logged together with the media type instead of
				// crashing the list.
				onBindViewHolderForSection(getSectionForPosition(position), getRowInSection(position), viewHolder);
			} catch (Exception e) {
				FileLog.w("medialist->doc->" + this.mediaType, e);
			}
		}
	}

}
