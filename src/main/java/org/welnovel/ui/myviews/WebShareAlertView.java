/*
 * Builds a share sheet from an inflated layout that holds a paged grid of share targets, a title
 * row with an optional icon, and a cancel button. The constructors fill in default friend, link
 * and moments titles and icons when none are given. initLayout then inflates the content, builds
 * one item per title/icon pair, hands the items to a grid adapter and sizes the pager. A tap on an
 * item goes to the matching entry of clickListeners when that array was supplied, otherwise to the
 * deprecated WebShareListener by position. Cancel notifies both listener kinds, and applyTheme
 * recolours the sheet.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.ChatAttachView.AttachAdapter;
import org.welnovel.ui.components.ChatAttachView.AttachItem;
import org.welnovel.ui.components.ChatAttachView.GridViewPager;
import org.welnovel.ui.components.LayoutHelper;

public class WebShareAlertView extends FrameLayout{

	/**
	 * This is the number of columns per page. It is static, so a value written by one instance,
	 * including the 0 set in initLayout, is seen by every later instance.
	 */
	private static int spanCount = 4;
	private View contentView;
	private GridViewPager pager;
	private String[] titles;
	private Drawable[] icons; 
	private Context context;
	private CancelListener cancelListener;
	private WebShareListener itemListener;
	private OnClickListener[] clickListeners;
	/**
	 * Computed on first use from the display width and then reused by every instance, even if the
	 * display width changes later.
	 */
	private static int itemWidth;
	private boolean isPortrait = true;
	private LinearLayout menuLayout;
	
	private View line;
	private View dividerView;
	private TextView cancelView;
	private boolean hiddenCancelBtn;
	private LinearLayout titleLayout;
	private TextView titleView;
	private BackupImageView iconView;
	
	
	public WebShareAlertView(Context context) {
		super(context);
		titles = new String[]{
				LocaleController.getString("webShareFriend", R.string.webShareFriend),
				LocaleController.getString("webShareLink", R.string.webShareLink),
				LocaleController.getString("webShareMoments", R.string.webShareMoments)
		};
		icons = new Drawable[]{
				Theme.shareFriendDrawable,
				Theme.shareLinkDrawable,
				Theme.shareMomentsDrawable
		};
		initLayout(context);
	}
	
	/**
	 * A null array is replaced by the defaults. Arrays of different lengths are accepted, and
	 * buildShareItems keeps only as many items as the shorter one.
	 */
	public WebShareAlertView(Context context,String[] titles,Drawable[] icons,boolean hiddenCancelBtn) {
		super(context);
		this.titles = titles;
		this.icons = icons;
		this.hiddenCancelBtn = hiddenCancelBtn;
		if(titles == null){
			this.titles = new String[]{
				LocaleController.getString("webShareFriend", R.string.webShareFriend),
				LocaleController.getString("webShareLink", R.string.webShareLink),
				LocaleController.getString("webShareMoments", R.string.webShareMoments)
			};
		}
		if(this.icons == null){
			this.icons = new Drawable[]{
				Theme.shareFriendDrawable,
				Theme.shareLinkDrawable,
				Theme.shareMomentsDrawable
			};
		}
		initLayout(context);
	}
	
	/**
	 * clickListeners is indexed by item position, so it needs at least as many entries as there
	 * are items or onBindItem will index past its end.
	 */
	public WebShareAlertView(Context context,String[] titles,Drawable[] icons,OnClickListener[] clickListener,boolean hiddenCancelBtn) {
		super(context);
		this.titles = titles;
		this.icons = icons;
		this.clickListeners = clickListener;
		this.hiddenCancelBtn = hiddenCancelBtn;
		if(titles == null){
			this.titles = new String[]{
				LocaleController.getString("webShareFriend", R.string.webShareFriend),
				LocaleController.getString("webShareLink", R.string.webShareLink),
				LocaleController.getString("webShareMoments", R.string.webShareMoments)
			};
		}
		if(this.icons == null){
			this.icons = new Drawable[]{
				Theme.shareFriendDrawable,
				Theme.shareLinkDrawable,
				Theme.shareMomentsDrawable
			};
		}
		initLayout(context);
	}
	
	
	/**
	 * Every row is a fixed 90dp tall. The call also refreshes isPortrait from the display size as
	 * a side effect.
	 */
	private int computeRowHeight(){
		Point point = AndroidUtilities.displaySize;
		isPortrait = point.x < point.y;
		return AndroidUtilities.dp(90);
	}
	
	/**
	 * For example, a 1080px-wide display with 4 columns gives 270px per item.
	 */
	private int getItemWidth() {
		if (itemWidth == 0) {
			itemWidth = AndroidUtilities.displaySize.x  / spanCount;
		}
		return itemWidth;
	}
	
	
	private void reinitViews(Context context){
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated without a parent and then added with full width and wrapped
		// height.
		contentView = inflater.inflate(R.layout.layout_web_share_alert_2, null);
		addView(contentView,LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
		pager = (GridViewPager) contentView.findViewById(R.id.viewPager);
		
		// without titles the grid gets no columns
		spanCount = (titles == null) ? 0 : spanCount;
		pager.setColumnCount(spanCount);
		// Each page holds two rows, so with 4 columns a page shows 8 items.
		pager.setPageItemCount(spanCount * 2);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The result is null only when titles or icons is null, and then no adapter is set.
		ArrayList<AttachItem> items = buildShareItems();
		if(items != null ){
			AttachAdapter shareAdapter = new ShareItemAdapter(R.layout.web_share_view_item_layout,items );
			pager.setGridAdapter(shareAdapter);
			shareAdapter.notifyDataChanged();
		}
		// Only the pager is needed here, so sizing can run before the other views are looked up.
		updatePagerLayout();
		
		
		line = contentView.findViewById(R.id.line);
		dividerView = contentView.findViewById(R.id.dividerView);
		cancelView = (TextView) contentView.findViewById(R.id.cancleView);
		titleLayout = (LinearLayout) contentView.findViewById(R.id.layoutTitle);
		menuLayout = (LinearLayout) contentView.findViewById(R.id.layoutMenu);
		titleView = (TextView) contentView.findViewById(R.id.tvTitle);
		iconView = (BackupImageView) contentView.findViewById(R.id.ivIcon);
		iconView.setRoundRadius(AndroidUtilities.dp(4));

		// applyTheme dereferences menuLayout, titleView, titleLayout, dividerView, line and pager
		// without checking them, so it must run after all of the lookups above.
		applyTheme();
		cancelView.setText(LocaleController.getString("Cancel",R.string.Cancel));
		cancelView.setOnClickListener((View v) -> onCancelClicked(v));

	}

	/**
	 * Builds one item per index up to the shorter array's length, giving each item an id equal to
	 * its index. The TreeMap returns the items in ascending index order, so list position matches
	 * the index that dispatchItemClick and clickListeners rely on. For example, 3 titles and 2
	 * icons give 2 items. A null title element throws on toString.
	 */
	private ArrayList<AttachItem> buildShareItems() {
		if(titles == null || icons == null){
			return null;
		}
		
		TreeMap<Integer, AttachItem> sortedMap = new TreeMap<Integer, AttachItem>();
		int size = Math.min(titles.length, icons.length);
		for (int i = 0; i < size; i++) {
			AttachItem item = new AttachItem();
			item.setTitle(titles[i].toString());
			item.setIcon(icons[i]);
			item.setId(i);
			sortedMap.put(i, item);
		}
		ArrayList<AttachItem> data = new ArrayList<>(sortedMap.size());
		for (Map.Entry<Integer, AttachItem> entry : sortedMap.entrySet()) {
			data.add(entry.getValue());
		}
		return data;
	}

	/**
	 * CancelListener is notified first, then the deprecated listener. Either or both may be
	 * absent.
	 */
	private void onCancelClicked(View v){
		if(cancelListener != null){
			cancelListener.onCancel();
		}
		if(itemListener != null){
			itemListener.onCancelClick();
		}
	}
	
	/**
	 * The cast requires the pager's parent in the inflated layout to be a LinearLayout. Width is
	 * item width times columns, and height is the number of rows times 90dp: with 4 columns, 3
	 * titles give ceil(0.75) = 1 row or 90dp, and 5 titles give 2 rows or 180dp.
	 */
	private void updatePagerLayout() {
		if (pager == null) {
			return;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
		params.topMargin = AndroidUtilities.dp(20);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.width = getItemWidth() * spanCount;
		params.height = (titles == null) ? computeRowHeight() :  (int)(computeRowHeight() * Math.ceil(titles.length / (float)spanCount));
		pager.setLayoutParams(params);
		
		// Re-binding makes each item pick up the current item width and row height.
		if(pager.getGridAdapter() != null){
			pager.getGridAdapter().notifyDataChanged();
		}
		pager.requestLayout();
		requestLayout();
	}

	
	/**
	 * Does nothing until the content has been inflated. It can be called again after a theme
	 * change to recolour the sheet and re-bind items.
	 */
	public void applyTheme(){
		if (contentView == null) {
			return;
		}
		menuLayout.setBackgroundColor(Theme.getColor(Theme.key_webShareMenuBackground));
		if(cancelView != null){
			cancelView.setTextColor(Theme.getColor("key_day333333_nightffffff"));
			cancelView.setBackgroundColor(Theme.getColor("key_dayffffff_night282828"));
			// The visibility of the cancel button follows the hiddenCancelBtn flag given at
			// construction.
			cancelView.setVisibility(hiddenCancelBtn ? View.GONE : View.VISIBLE);
		}
		titleView.setTextColor(Theme.getColor("key_day333333_nightffffff"));
		// The background drawable for the title row is chosen by whether the dark theme is active.
		titleLayout.setBackground(context.getResources().getDrawable(Theme.isDarkTheme() ? R.drawable.currency_picker_title_bg_dark : R.drawable.currency_picker_title_bg));
	
		dividerView.setBackgroundColor(Theme.getColor("key_webShareDivider"));
		line.setBackgroundColor(Theme.getColor("key_webShareDivider"));
		
		pager.setBackgroundColor(Theme.getColor(Theme.key_webShareMenuBackground));
		if(pager.getGridAdapter() != null){
			pager.getGridAdapter().notifyDataChanged();
		}
		pager.requestLayout();
		// This replaces the text colour set earlier in this method, so the cancel label ends up in
		// this key's colour.
		cancelView.setTextColor(Theme.getColor("key_webShareCancleText"));
		requestLayout();
		invalidate();
	}
	
	public void setCancelListener(CancelListener delegate){
		cancelListener = delegate;
	}
	@Deprecated
	public void setItemListener(WebShareListener delegate){
		itemListener = delegate;
	}
	
	/**
	 * onCancelClick serves cancel, and the other four methods serve item positions 0 to 3.
	 */
	@Deprecated
	public interface WebShareListener{
		public void onCancelClick();
		public void onFriendClick();
		public void onLinkClick();
		public void onMomentsClick();
		public void onFourthItemClick();
	}
	
	public interface CancelListener{
		void onCancel();
	}

	/**
	 * An inner class, so it reads the enclosing view's clickListeners and itemListener at bind and
	 * click time.
	 */
	private class ShareItemAdapter extends AttachAdapter<AttachItem> {
		
		public ShareItemAdapter(int resourceId, List<AttachItem> ds) {
			super(resourceId, ds);
		}
		/**
		 * Positions 0 to 3 map to the four callbacks in order, and later positions do nothing.
		 * Because the listener is read at click time, one set after binding still receives clicks.
		 */
		private void dispatchItemClick(int position,View view){
			if(itemListener != null){
				switch (position) {
				case 0:
					itemListener.onFriendClick();
					break;
				case 1:
					itemListener.onLinkClick();
					break;
				case 2:
					itemListener.onMomentsClick();
					break;
				case 3:
					itemListener.onFourthItemClick();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onBindItem(View itemView, int position, AttachItem item) {
			if (item == null || itemView == null) {
				return;
			}
			itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), computeRowHeight()));
			int itemBg = R.drawable.btn_confirm_white_bg;
			Drawable drawable ;
			if(Theme.isDarkTheme()){
				itemBg = R.drawable.btn_confirm_white_bg_dark;
				drawable = itemView.getContext().getResources().getDrawable(itemBg);
			}else{
				drawable = itemView.getContext().getResources().getDrawable(itemBg);
			}
			if(drawable  != null)
				((RelativeLayout)itemView.findViewById(R.id.imageViewBg)).setBackground(drawable);
			ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
			TextView titleTv = (TextView) itemView.findViewById(R.id.tvTitle);
			titleTv.setText(item.getTitle());
			titleTv.setTextColor(Theme.getColor("key_day333333_nightffffff"));
			imageView.setImageDrawable(item.getIcon());
			
			// When the array is present it is used on its own: a null entry leaves that item with
			// no listener and no fallback to itemListener.
			if(clickListeners != null){
				if(clickListeners[position] != null)
					itemView.setOnClickListener(clickListeners[position]);
			}else {
				itemView.setOnClickListener((View v) -> dispatchItemClick(position, v));
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			isPortrait = true;
		}
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			isPortrait = false;
		}
		updatePagerLayout();
	}
	
	/**
	 * Both setters act on views found in initLayout, and the null checks make them do nothing if
	 * the inflated layout lacks those ids.
	 */
	public void setTitle(String title){
		if(titleView != null){
			titleView.setText(title);
		}
	}
	
	public void setIcon(Drawable drawable){
		if(iconView != null){
			iconView.setImageDrawable2(drawable);
		}
	}
	
	
}
