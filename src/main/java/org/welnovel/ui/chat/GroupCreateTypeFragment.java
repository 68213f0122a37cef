/*
 * Shows a list screen offering three ways to start a group: a plain create, a create seeded with
 * items picked in a tag selector, and a create seeded with a picked place. onFragmentCreate
 * assigns the row indices, and the adapter, the view binding and onItemClick all compare positions
 * against them. The tag and place rows show a "new" badge driven by AppConfig flags. Tapping
 * either row clears its flag and rebinds that row, and an updateRedDot notification rebinds every
 * row. The observer is added in onFragmentCreate and removed in onFragmentDestroy, so the two
 * calls must stay paired.
 */
package org.welnovel.ui.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.GroupCreateActivity;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.ui.MomentLocationActivity;
import org.welnovel.ui.myviews.DotView;

public class GroupCreateTypeFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	private RecyclerListView listView;
	private GroupCreateTypeAdapter adapter;
	
	/**
	 * These indices stay 0 until initPositions runs, so the adapter must not be used before
	 * onFragmentCreate.
	 */
	private int fastCreatePosition;//快速创建群
	private int labelCreatePosition;//关联标签建群
	private int locationCreatePosition;//同城建群
	/**
	 * Total row count reported by getItemCount; initPositions sets it to 3.
	 */
	private int itemCount;
	
	/**
	 * Hands out consecutive indices 0, 1, 2 and sets itemCount to 3, so reordering the rows only
	 * means reordering these lines. Any position that matches none of the three fields would
	 * become an EmptyCell spacer.
	 */
	private void initPositions() {
		int position = 0;
		fastCreatePosition = position++;
		labelCreatePosition = position++;
		locationCreatePosition = position++;
		itemCount = position;
	}
	
	/**
	 * Called by TagSelectFragment with the chosen list, which is passed to the creation screen
	 * before it is shown.
	 */
	private void startCreateWithUsers(ArrayList tags) {
		GroupCreateActivity fragment = new GroupCreateActivity();
		fragment.setTagFields(tags);
		presentFragment(fragment);
	}
	
	/**
	 * Callback from the place picker. A null place becomes an EmptyChatLocation, so
	 * GroupCreateActivity receives a location object in every case. Otherwise the place's address,
	 * name, lng (into _long) and lat are copied into a VenueAddress.
	 */
	private void startCreateWithLocation(MomentLocationActivity.LocationInfo place) {
		GroupCreateActivity fragment = new GroupCreateActivity();
		TLRPC.ChatLocation location;
		if (place == null) {
			location = new TLRPC.EmptyChatLocation();
		} else {
			TlTypes.VenueAddress groupLocation = new TlTypes.VenueAddress();
			groupLocation.address = place.address;
			groupLocation.name = place.name;
			groupLocation._long = place.lng;
			groupLocation.lat = place.lat;
			location = groupLocation;
		}
		fragment.setGroupPlace(location);
		presentFragment(fragment);
	}
	
	@Override
	public boolean onFragmentCreate() {
		getNotificationCenter().addObserver(this, NotificationCenter.updateRedDot);
		// Must run before createView builds the adapter, because getItemCount and isEnabled read
		// these fields.
		initPositions();
		return true;
	}
	
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		getNotificationCenter().removeObserver(this, NotificationCenter.updateRedDot);
	}
	
	@Override
	public View createView(Context context) {
		actionBar.setTitle(LocaleController.getString("GroupCreateType", R.string.GroupCreateType));
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.applyDefaultStyle();
		actionBar.setAllowOverlayTitle(true);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
			@Override
			public void onItemClick(int id) {
				// Only id -1 is handled here, and it closes the screen; no menu items are added.
				if (id == -1) {
					GroupCreateTypeFragment.this.finishFragment();
				}
			}
		});
		
		this.fragmentView = new FrameLayout(context);
		FrameLayout messageView = (FrameLayout) this.fragmentView;
		messageView.setBackgroundColor(Theme.getColor("fragmentBackground"));
		
		listView = new RecyclerListView(context, null, null);
		adapter = new GroupCreateTypeAdapter(context);
		ViewUtils.setLinearLayoutManager(context, 1, false, listView);
		// The padding is 12.5dp top and bottom. With clipToPadding off, rows scroll through the
		// padded area instead of being cut at its edge.
		listView.setPadding(0, AndroidUtilities.dp(12.5f), 0, AndroidUtilities.dp(12.5f));
		listView.setClipToPadding(false);
		listView.setAdapter(adapter);
		messageView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
		
		listView.setOnItemClickListener((view, position) -> onItemClick(view, position));
		return this.fragmentView;
	}
	
	/**
	 * Routes a tap by position. The tag and place rows present their picker first, then clear
	 * their badge flag, then rebind only their own row. The flag has to be cleared before
	 * notifyItemChanged so that the rebind reads false and hides the badge.
	 */
	private void onItemClick(View view, int position) {
		if (position == fastCreatePosition) {//快速创建群
			presentFragment(new GroupCreateActivity());
		} else if (position == labelCreatePosition) {//关联标签建群
			TagSelectFragment selectFragment = new TagSelectFragment();
			selectFragment.setSelectMode(TagSelectFragment.SelectMode.FOR_CREATE);
			// The listener hands the selection straight to startCreateWithUsers.
			selectFragment.setSelectionListener((users)->startCreateWithUsers(users));
			presentFragment(selectFragment);
			AppConfig.instance.setLabelCreateNew(false);
			adapter.notifyItemChanged(labelCreatePosition);
		} else if (position == locationCreatePosition) {//同城建群
			MomentLocationActivity locationActivity = new MomentLocationActivity(null);
			Bundle args = new Bundle();
			args.putBoolean("finishAfterSelect", false);
			args.putBoolean("finishedAfterChatCreated", true);
			locationActivity.setArguments(args);
			// The chosen place may be null; startCreateWithLocation turns null into an empty
			// location.
			locationActivity.locationDelegate = (place)->startCreateWithLocation(place);
			presentFragment(locationActivity);
			AppConfig.instance.setLocationCreateNew(false);
			adapter.notifyItemChanged(locationCreatePosition);
		}
	}
	
	/** Rebinds the rows, so their new-feature dots follow the stored flags. */
	private void refreshViews() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Every row is rebound, because either badge flag may have changed elsewhere.
		if (id==NotificationCenter.updateRedDot){//更新红点
			refreshViews();
		}
	}
	
	/**
	 * The three type rows use view type 1, and any other position uses type 0, a 20dp EmptyCell
	 * spacer. With the current positions, all three rows are type 1.
	 */
	private class GroupCreateTypeAdapter extends RecyclerListView.SelectionAdapter {
		private Context context;
		
		public GroupCreateTypeAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			// Uses the holder's adapter position, so only the three type rows respond to taps.
			int position = holder.getAdapterPosition();
			return position == fastCreatePosition || position == labelCreatePosition || position == locationCreatePosition;
		}
		
		@Override
		public int getItemCount() {
			return itemCount;
		}
		
		@Override
		public int getItemViewType(int i) {
			if (i == fastCreatePosition || i == labelCreatePosition || i ==locationCreatePosition) {
				return 1;
			} else {
				return 0;
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
			int type = holder.getItemViewType();
			if (type == 0) {
				EmptyCell cell = (EmptyCell) holder.itemView;
				cell.setHeight(AndroidUtilities.dp(20));
			} else if (type == 1) {
				View view = holder.itemView;
				// The type check keeps a type-1 holder that is not a GroupCreateTypeCell from
				// being cast.
				if (view instanceof GroupCreateTypeCell) {
					GroupCreateTypeCell cell = (GroupCreateTypeCell) view;
					if (i==fastCreatePosition) {
						// The quick-create row never shows the badge.
						cell.bindType(0, false);
					} else if (i==labelCreatePosition) {
						cell.bindType(1, AppConfig.instance.isLabelCreateNew());
					} else if (i==locationCreatePosition){
						cell.bindType(2, AppConfig.instance.isLocationCreateNew());
					}
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			View view;
			// Any type other than 1 gets a spacer cell.
			if (type != 1) {
				view = new EmptyCell(context);
			} else {
				view = new GroupCreateTypeCell(context);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 7.5dp vertical margins leave
				// 15dp between adjacent cards.
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
				layoutParams.setMargins(0, AndroidUtilities.dp(7.5f), 0, AndroidUtilities.dp(7.5f));
				view.setLayoutParams(layoutParams);
			}
			return new RecyclerListView.ListHolder(view);
		}
	}
	
	/**
	 * A card inflated from item_group_create_type. The constructor styles it once with theme
	 * colours and drawables; bindType then sets the per-type title, hint, dot colour, icon and
	 * badge.
	 */
	private class GroupCreateTypeCell extends FrameLayout {
		private View typeView;
		private DotView dotView;
		private TextView typeTitle, typeHint;
		private TextView createButton;
		private ImageView typeIcon;
		private ImageView newBadge;
		
		public GroupCreateTypeCell(@NonNull Context context) {
			super(context);
			inflate(context, R.layout.item_group_create_type, this);
			typeView = findViewById(R.id.typeView);
			dotView = findViewById(R.id.dotView);
			typeTitle = findViewById(R.id.type);
			typeHint = findViewById(R.id.typeHint);
			createButton = findViewById(R.id.create);
			typeIcon = findViewById(R.id.imageView);
			newBadge = findViewById(R.id.newView);
			
			createButton.setText(LocaleController.getString("GoCreate", R.string.GoCreate));
			createButton.setTextColor(Theme.getColor("key_global_light_color"));
			typeTitle.setTextColor(Theme.getColor("key_global_general_text_color"));
			typeHint.setTextColor(Theme.getColor("key_global_hint_label_text_color"));
			// The badge drawable is picked from the theme in effect when the cell is built, not
			// when it is bound.
			if (Theme.isNightTheme()) {
				newBadge.setBackgroundResource(R.drawable.img_tag_new_night);
			} else {
				newBadge.setBackgroundResource(R.drawable.img_tag_new);
			}
			
			GradientDrawable typeDrawable = new GradientDrawable();
			typeDrawable.setCornerRadius(AndroidUtilities.dp(4));
			typeDrawable.setColor(Theme.getColor("key_create_type_view_bg"));
			typeView.setBackground(typeDrawable);
			
			GradientDrawable buttonDrawable = new GradientDrawable();
			buttonDrawable.setStroke(AndroidUtilities.dp(0.5f), Theme.getColor("key_global_light_color"));
			buttonDrawable.setCornerRadius(AndroidUtilities.dp(12));
			createButton.setBackground(buttonDrawable);
			
			setElevation(AndroidUtilities.dp(5.5f));
		}
		
		/**
		 * Type 0, 1 or 2 selects the content. Any other value leaves the previous text and icon in
		 * place and only updates the badge.
		 */
		public void bindType(int type, boolean showNewTag) {
			switch (type) {
				case 0://快速创建群
					typeTitle.setText(LocaleController.getString("FastCreate", R.string.FastCreate));
					typeHint.setText(LocaleController.getString("FastCreateHint", R.string.FastCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_fastCreateGroupDot"));
					if (Theme.isNightTheme()) {
						typeIcon.setBackgroundResource(R.drawable.img_tag_fast_night);
					} else {
						typeIcon.setBackgroundResource(R.drawable.img_tag_fast);
					}
					break;
				case 1://关联标签建群
					typeTitle.setText(LocaleController.getString("LabelCreate", R.string.LabelCreate));
					typeHint.setText(LocaleController.getString("LabelCreateHint", R.string.LabelCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_labelCreateGroupDot"));
					if (Theme.isNightTheme()) {
						typeIcon.setBackgroundResource(R.drawable.img_tag_choosetag_night);
					} else {
						typeIcon.setBackgroundResource(R.drawable.img_tag_choosetag);
					}
					break;
				case 2://同城建群
					typeTitle.setText(LocaleController.getString("LocationCreate", R.string.LocationCreate));
					typeHint.setText(LocaleController.getString("LocationCreateHint", R.string.LocationCreateHint));
					dotView.setBackgroundColor(Theme.getColor("key_locationCreateGroupDot"));
					if (Theme.isNightTheme()) {
						typeIcon.setBackgroundResource(R.drawable.img_tag_location_night);
					} else {
						typeIcon.setBackgroundResource(R.drawable.img_tag_location);
					}
					break;
			}
			if (showNewTag) {
				newBadge.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
				// when the badge is hidden.
				newBadge.setVisibility(INVISIBLE);
			}
		}
	}
}
