/*
 * Lets the user pick a game type from the list loaded by the MessagesController, in one of two
 * modes set by the "editGroupFlag" argument. In edit mode a tap marks one row and enables Done,
 * which passes the marked type to the delegate and closes the screen. In the other mode a tap
 * opens GroupCreateActivity2 at once with that type's code, and Skip opens it with a fixed tag
 * instead. onFragmentCreate registers for gameTypesLoaded and requests the load; the notification
 * swaps in the controller's list and refreshes the adapter, which starts out empty.
 */
package org.welnovel.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.GameTypeCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ListItemSpacing;

public class GameTypeSelectFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private RecyclerListView listView;

	private Context context;

	private GameTypeSelectDelegate delegate;

	private TextView actionButton;

	private static final int DONE_BUTTON_ID = 1;

	private GameTypeAdapter adapter;

	/**
	 * The type marked in edit mode; onBindViewHolder compares its code with each row's to decide
	 * which cell is ticked.
	 */
	private TlTypes.GameTagField selectedType;
	private int selectedCode;
	private String selectedName;

	/**
	 * Cell last ticked in edit mode, kept so its tick can be cleared when another row is tapped.
	 */
	private GameTypeCell selectedCell;

	/**
	 * Ids passed in under "result" and forwarded unchanged to GroupCreateActivity2; null when that
	 * argument is absent.
	 */
	private ArrayList<Integer> selectedIds;

	private int chatType = 0;

	private Boolean editGroupFlag;

	/**
	 * Empty until gameTypesLoaded arrives; after that it is the controller's own list object, not
	 * a copy.
	 */
	ArrayList<TlTypes.GameTagField> gameTypes = new ArrayList<>();

	/**
	 * The mode flags are read here so createView can rely on editGroupFlag when it builds the
	 * menu.
	 */
	public GameTypeSelectFragment(Bundle args) {
		super(args);
		chatType = args.getInt("chatType", 0);
		editGroupFlag = args.getBoolean("editGroupFlag", false);
	}

	@Override
	public boolean onFragmentCreate() {
		chatType = getArguments().getInt("chatType", 0);
		selectedIds = getArguments().getIntegerArrayList("result");
		getNotificationCenter().addObserver(this, NotificationCenter.closeChats);
		getNotificationCenter().addObserver(this, NotificationCenter.gameTypesLoaded);
		// The result arrives through the gameTypesLoaded observer registered just above.
		getMessagesController().loadGameTypes(true);
		return true;

	}

	@Override
	public void onFragmentDestroy() {
		// Both observers added in onFragmentCreate are removed before the base cleanup runs.
		getNotificationCenter().removeObserver(this, NotificationCenter.closeChats);
		getNotificationCenter().removeObserver(this, NotificationCenter.gameTypesLoaded);
		super.onFragmentDestroy();
	}

	public void setDelegate(GameTypeSelectDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public View createView(Context context) {
		this.context = context;

		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);

		actionBar.setTitle(LocaleController.getString("SelectGameType", R.string.SelectGameType));

		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				} else if (id == DONE_BUTTON_ID) {
					// The button's label tells which mode created it, so it is compared with the
					// same localised strings used when it was made.
					if (actionButton.getText().toString().equals(LocaleController.getString("Done", R.string.Done))) {
						// nothing picked: nothing is handed on
						if (delegate != null && selectedType != null) {
							delegate.onGameTypeSelected(selectedType);
						}
						finishFragment();
					} else if (actionButton.getText().toString().equals(LocaleController.getString("Skip", R.string.Skip))) {
						// Skip forwards the earlier "result" ids and chatType, along with a tag
						// list holding a single fixed code.
						Bundle args = new Bundle();
						ArrayList<Integer> ids = new ArrayList<>();
						ids.add(12040000);
						args.putIntegerArrayList("result", selectedIds);
						args.putInt("chatType", chatType);
						args.putBoolean("IsGameGroup", true);
						GroupCreateActivity2 fragment2 = new GroupCreateActivity2(args);
						fragment2.setTags(ids);
						presentFragment(fragment2);
					}
				}
			}
		});

		ActionBarMenu menu = actionBar.createMenu();
		// In edit mode Done starts disabled and the first row tap enables it.
		if (editGroupFlag) {
			actionButton = menu.addTextItem(DONE_BUTTON_ID, LocaleController.getString("Done", R.string.Done));
			actionButton.setEnabled(false);
		}else{
			actionButton = menu.addTextItem(DONE_BUTTON_ID, LocaleController.getString("Skip", R.string.Skip));
		}
		// Enabled text uses the theme's light colour key; disabled text uses a fixed grey.
		actionButton.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}}, new int[]{Theme.getColor("key_global_light_color"), 0xffb2b2b2}));

		listView = new RecyclerListView(context, null, null);
		adapter = new GameTypeAdapter();
		listView.setAdapter(adapter);
		ViewUtils.setLinearLayoutManager(context,1,false,listView);
		listView.setVerticalScrollBarEnabled(false);
		listView.addItemDecoration(new ListItemSpacing());
		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (editGroupFlag){
					GameTypeCell cell = (GameTypeCell)view;
					// Unticks the earlier cell when a different one is chosen. A cell reused by
					// scrolling is re-ticked in onBindViewHolder from selectedType, so the mark
					// follows the data rather than the view.
					if (selectedCell != null && selectedCell != cell) {
						selectedCell.setChecked(false);
					}
					cell.setChecked(true);
					actionButton.setEnabled(true);
					selectedCell = cell;
					selectedType = gameTypes.get(position);
					selectedCode = gameTypes.get(position).code;
					selectedName = gameTypes.get(position).name;
				}else {
					// The type's code is sent both as the only tag and as the "code" argument, and
					// its name goes in "gameType".
					TlTypes.GameTagField type = gameTypes.get(position);
					ArrayList<Integer> ids = new ArrayList<>();
					ids.add(type.code);
					Bundle args = new Bundle();
					args.putIntegerArrayList("result", selectedIds);
					args.putInt("chatType", chatType);
					args.putBoolean("IsGameGroup", true);
					args.putInt("code", type.code);
					args.putString("gameType", type.name);
					GroupCreateActivity2 fragment2 = new GroupCreateActivity2(args);
					fragment2.setTags(ids);
					presentFragment(fragment2);
				}
			}
		});

		fragmentView = new FrameLayout(context);
		FrameLayout frameLayout = (FrameLayout) fragmentView;
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		return fragmentView;
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.closeChats) {
			// closeChats removes this screen from the stack.
			removeSelfFromStack();
		}else if (id == NotificationCenter.gameTypesLoaded){
			gameTypes = getMessagesController().gameTypes;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public interface GameTypeSelectDelegate {
		void onGameTypeSelected(TlTypes.GameTagField gameType);
	}

	public class GameTypeAdapter extends RecyclerListView.SelectionAdapter {

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			return true;
		}

		@Override
		public int getItemCount() {
			return gameTypes.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = new GameTypeCell(context);
			view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerListView.ListHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Each row shows its type and is ticked only when its code matches selectedType, so
			// the tick survives view reuse.
			TlTypes.GameTagField type = (gameTypes.get(position));
			GameTypeCell cell = (GameTypeCell) holder.itemView;
			cell.setGameType(type);
			cell.setChecked(selectedType != null &&  type.code == selectedType.code);
		}
	}
}
