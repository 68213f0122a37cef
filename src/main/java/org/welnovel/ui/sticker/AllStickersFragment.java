/*
 * Shows a scrolling list of sticker sets taken from the stickers controller: an empty spacer row
 * at position 0, a "hot stickers" header at position 1, and one StickerSetCell per set after that.
 * onFragmentCreate sets the controller's sticker type, starts the loads and subscribes to five
 * notifications. didReceivedNotification then refreshes the adapter as sets, usage amounts and
 * install results arrive. Tapping a cell opens StickerSetFragment, its add button starts an
 * install tracked in pendingSets, and the menu item opens StickerManageFragment; each screen
 * receives did. onFragmentDestroy unsubscribes and logs how long the page stayed open.
 */
package org.welnovel.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.StickerSetCell;
import org.welnovel.ui.components.LayoutHelper;

public class AllStickersFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private RecyclerView recyclerView;
	private StickerSetsAdapter adapter;
	/**
	 * Chooses between sticker and mask mode. 0 gives the stickers title and resets the
	 * controller's sets on create, and any other value gives the masks title. stickersDidLoad
	 * notifications are also filtered against it.
	 */
	private int type = 0;
	private long did;
	/**
	 * Usage count per set id, replaced whenever stickerUsageAmountsDidLoad arrives. While it is
	 * null, cells are bound without a count.
	 */
	private HashMap<Long, TlTypes.StickerUsageAmount> amounts;
	/**
	 * Sets whose install was requested but not yet confirmed, keyed by set id. An entry blocks a
	 * second install request for that set and is passed to the cell as its pending flag. Entries
	 * are removed on stickerSetInstalled or when binding finds the set installed, and the whole
	 * map is cleared on resume.
	 */
	private HashMap<Long, TLRPC.TL_stickerSetCovered> pendingSets = new HashMap<>();
	/** When the page was created and destroyed: the time it stayed open is logged. */
	private long openTime;
	private long closeTime;
	
	/**
	 * Does nothing for a null pack or a pack without a set, since the set id is what the next
	 * screen receives.
	 */
	private void openStickerSet(TLRPC.TL_stickerSetCovered pack) {
		if (pack == null || pack.set == null) {
			return;
		}
		Bundle args = new Bundle();
		args.putLong("coveredId", pack.set.id);
		args.putLong("did", did);
		BaseFragment fragment = new StickerSetFragment();
		fragment.setArguments(args);
		presentFragment(fragment);
	}
	
	public void setDid(long id) {
		did = id;
	}
	
	@Override
	public boolean onFragmentCreate() {
		// The type is set before any load so that the requests below use it.
		getStickersController().setStickerType(type);
		if (type == 0) {
			getStickersController().resetStickerSets();
		}
		getStickersController().loadStickers(2);
		getNotificationCenter().addObserver(this, NotificationCenter.stickersDidLoad);
		getNotificationCenter().addObserver(this, NotificationCenter.featuredStickersDidLoad);
		getNotificationCenter().addObserver(this, NotificationCenter.stickerUsageAmountsDidLoad);
		getNotificationCenter().addObserver(this, NotificationCenter.stickersReloaded);
		getNotificationCenter().addObserver(this, NotificationCenter.stickerSetInstalled);
		getStickersController().loadAllStickerSets();
		
		// The start time goes into openTime and the end time into closeTime, and both are
		// passed to TimeLogger.logDuration on destroy.
		openTime = System.currentTimeMillis();
		return true;
	}
	
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		// These removals mirror the five registrations in onFragmentCreate, so the destroyed page
		// no longer receives refresh calls.
		getNotificationCenter().removeObserver(this, NotificationCenter.stickersDidLoad);
		getNotificationCenter().removeObserver(this, NotificationCenter.featuredStickersDidLoad);
		getNotificationCenter().removeObserver(this, NotificationCenter.stickerUsageAmountsDidLoad);
		getNotificationCenter().removeObserver(this, NotificationCenter.stickersReloaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.stickerSetInstalled);
		closeTime = System.currentTimeMillis();
		TimeLogger.logDuration(2, openTime, closeTime);
	}
	
	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		if (type == 0) {
			actionBar.setTitle(LocaleController.getString("StickersName", R.string.StickersName));
		} else {
			actionBar.setTitle(LocaleController.getString("Masks", R.string.Masks));
		}
		// Item id 1 is matched in onItemClick below, and id -1 is handled there as back.
		actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_smiles_settings, AndroidUtilities.dp(55));
		
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				} else if (id == 1) {
					BaseFragment fragment = new StickerManageFragment();
					Bundle bundle = new Bundle();
					bundle.putLong("did", did);
					fragment.setArguments(bundle);
					presentFragment(fragment);
				}
			}
		});
		
		FrameLayout group = new FrameLayout(context);
		
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new StickerSetsAdapter();
		recyclerView.setAdapter(adapter);
		group.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Fills the list from whatever the controller already holds, so rows appear before any
		// load notification arrives.
		adapter.update();
		fragmentView = group;
		return group;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Any install still marked pending shows as not pending after the page returns to the
		// front; the rebind below redraws every cell with that state.
		pendingSets.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.stickersDidLoad) {
			// args[0] carries the type that finished loading, so a load for the other type does
			// not refresh this list.
			if ((Integer) args[0] == type && adapter != null) {
				adapter.update();
			}
		} else if (id == NotificationCenter.featuredStickersDidLoad) {
			if (adapter != null) {
				adapter.update();
			}
		} else if (id == NotificationCenter.stickerUsageAmountsDidLoad) {
			amounts = (HashMap<Long, TlTypes.StickerUsageAmount>) args[0];
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (id == NotificationCenter.stickersReloaded) {
			// Only starts a new load; the rows are refreshed later, when its stickersDidLoad
			// arrives.
			getStickersController().loadStickers(2);
		} else if (id == NotificationCenter.stickerSetInstalled) {
			long setId = (long) args[0];
			pendingSets.remove(setId);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class StickerSetsAdapter extends RecyclerView.Adapter {
		final int TYPE_SPACER = 0;
		final int TYPE_HEADER = 1;
		final int TYPE_SET = 2;
		ArrayList<TLRPC.TL_stickerSetCovered> sets = new ArrayList<>();
		private Map<Long, TLRPC.CachedStickerSet> cache = new HashMap<>();
		int itemCount = 0;
		
		private TlTypes.StickerUsageAmount findAmountRecord(TLRPC.TL_stickerSetCovered pack) {
			if (amounts != null) {
				return amounts.get(pack.set.id);
			}
			return null;
		}
		
		/**
		 * Returns -1 when there is no record for the set, including when amounts has not loaded
		 * yet.
		 */
		private long getAmount(TLRPC.TL_stickerSetCovered set) {
			TlTypes.StickerUsageAmount record = findAmountRecord(set);
			
			return record != null ? record.amount : -1;
		}
		
		
		/**
		 * Marks the set pending before asking the controller to install it. A second tap is
		 * therefore ignored until stickerSetInstalled or onResume clears the entry.
		 */
		private void addStickerSet(TLRPC.TL_stickerSetCovered set, View view) {
			if (pendingSets.containsKey(set.set.id)) {
				return;
			}
			pendingSets.put(set.set.id, set);
			getStickersController().installStickerSet(set.set,  2, AllStickersFragment.this, false);
		}
		
		@Override
		public int getItemCount() {
			return itemCount;
		}
		
		
		/**
		 * Positions 0 and 1 are the fixed rows and every other position is a set, so a set's list
		 * index is position minus 2.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_SPACER;
			}
			if (position == 1) {
				return TYPE_HEADER;
			}
			
			return TYPE_SET;
		}
		
		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
			try {
				int type = getItemViewType(i);
				switch (type) {
					case TYPE_HEADER:
						TextView textView = (TextView) viewHolder.itemView;
						textView.setText(LocaleController.getString("HotStickers", R.string.HotStickers));
						break;
					case TYPE_SET:
						if (i <= 1) {
							break;
						}
						// For example, position 5 maps to sets index 3. Indexes past the end of
						// sets leave the row unbound.
						i = i - 2;
						if (i >= sets.size()) {
							break;
						}
						StickerSetCell cell = (StickerSetCell) viewHolder.itemView;
						TLRPC.TL_stickerSetCovered set = sets.get(i);
						if (amounts != null) {
							cell.bindCount(getAmount(set), set);
						}
						cell.setCoverSet(set);
						cell.setDivider(true);
						cell.updateInstallState(set.set.id, pendingSets.containsKey(set.set.id));
						// The cell already received the pending flag above, so removing the entry
						// here only affects later binds.
						if (getStickersController().isStickerSetInstalled(set.set.id)) {
							pendingSets.remove(set.set.id);
						}
						cell.setAddClickListener(v -> addStickerSet(set, v));
						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openStickerSet(set);
							}
						});
						break;
				}
			} catch (Exception e) {
				FileLog.w("AllStickers", e);
			}
		}
		
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View view = null;
			switch (i) {
				case TYPE_SPACER:
					SpacerView spacerView = new SpacerView(viewGroup.getContext());
					// The spacer is 0dp tall, so it takes a position without adding visible
					// height.
					spacerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(0)));
					view = spacerView;
					break;
				case TYPE_HEADER:
					TextView textView = new TextView(viewGroup.getContext()) {
						@Override
						protected void onDraw(Canvas canvas) {
							super.onDraw(canvas);
							// Draws a divider half a dp above the header's bottom edge, from the
							// left padding to the full width.
							canvas.drawLine(
									getPaddingLeft(),
									getMeasuredHeight() - AndroidUtilities.dp(0.5f),
									getMeasuredWidth(),
									getMeasuredHeight() - AndroidUtilities.dp(0.5f),
									Theme.createDividerPaint(1)
							);
						}
					};
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setPadding(AndroidUtilities.dp(18), AndroidUtilities.dp(11f), AndroidUtilities.dp(18f), AndroidUtilities.dp(12f));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					textView.setTextColor(Theme.getColor("key_global_general_text_color"));
					textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					view = textView;
					
					break;
				case TYPE_SET:
					view = new StickerSetCell(viewGroup.getContext(), 0);
					view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0x00ffffff));
					break;
			}
			
			return new RecyclerView.ViewHolder(view) {};
		}
		
		public void update() {
			ArrayList<TLRPC.TL_stickerSetCovered> list = getStickersController().getStickerSetsList();
			// The 2 extra rows are the spacer and the header. For example, 3 sets give 5 rows, and
			// an empty list still shows those 2 rows.
			itemCount = list.size() + 2;
			sets.clear();
			sets.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A plain FrameLayout used only as the zero-height row at position 0.
	 */
	private class SpacerView extends FrameLayout {
		
		public SpacerView(@NonNull Context context) {
			super(context);
		}
	}
}
