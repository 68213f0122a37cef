/*
 * A settings-style row inflated from a layout, where callers choose which parts show: text with a
 * tinted icon, a right-hand value, centered text, a switch, an input box, an arrow or an album
 * strip. hideContent resets most parts to hidden so a reused row can be set up again. The album
 * strip holds up to four photo or video slots, stored per account in preferences as one serialized
 * PhotoAlbum under "album_" plus the account id. addPhoto writes a single slot back to preferences
 * without touching the views. setAlbum reads the stored album and fills the four slot views
 * through refreshPhotos.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BitmapUtils;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.Switch;

public class RewardDetailCell extends FrameLayout {

	private final TextView centerTextView;
	private final TextView newValueView;
	private ImageView beforeIcon;
	private ImageView arrowView;
	private final View underlineView;
	private Switch switchView;//显示开与关的switch
	private EditText inputView;//输入内容的输入框
	private TextView lastValueView;
	private final LinearLayout albumLayout;
	private final FrameLayout[] photoFrames;
	private final BackupImageView[] photoImages;
	private final ImageView[] videoIcons;
	/**
	 * Slot indexes run from 0 to 3, matching the four frames, images and video icons looked up in
	 * the constructor.
	 */
	private final int maxPhotos = 4;
	private int photoCount = 0;
    boolean selected;
	

	public RewardDetailCell(Context context) {
		super(context);
		setBackgroundColor(Theme.getColor("key_setRewardItemBg"));

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The view is inflated with no parent, so its root layout params from XML are dropped;
		// addView therefore supplies match-parent width and wrap-content height.
		View view = inflater.inflate(R.layout.cell_detail_reward, null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		newValueView = (TextView) view.findViewById(R.id.tv_newcellvalue);
		newValueView.setTextColor(Theme.getColor("key_global_general_text_color"));
		newValueView.setGravity(Gravity.START);
		beforeIcon = (ImageView)view.findViewById(R.id.iv_before);

		arrowView = (ImageView)view.findViewById(R.id.iv_rightarrow);
		switchView = (Switch)view.findViewById(R.id.sw_open);
		centerTextView = (TextView)view.findViewById(R.id.tv_center);
		lastValueView = (TextView) view.findViewById(R.id.tv_lastvalue);
		lastValueView.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
		inputView = (EditText)view.findViewById(R.id.input);
		inputView.setTextColor(Theme.getColor("key_setRewardItemContent"));
		inputView.setHintTextColor(Theme.getColor("key_setRewardItemContentHint"));
		underlineView = view.findViewById(R.id.vi_under_line);
		underlineView.setBackgroundColor(Theme.getColor("key_global_divider"));

		albumLayout = (LinearLayout)view.findViewById(R.id.llay_album);
		FrameLayout fra_1 = (FrameLayout)view.findViewById(R.id.fra_1);
		FrameLayout fra_2 = (FrameLayout)view.findViewById(R.id.fra_2);
		FrameLayout fra_3 = (FrameLayout)view.findViewById(R.id.fra_3);
		FrameLayout fra_4 = (FrameLayout)view.findViewById(R.id.fra_4);
		// All three arrays are indexed by slot, so slot i uses fra_(i+1), iv_photo(i+1) and
		// iv_(i+1).
		photoFrames = new FrameLayout[maxPhotos];
		photoFrames[0] = fra_1;
		photoFrames[1] = fra_2;
		photoFrames[2] = fra_3;
		photoFrames[3] = fra_4;

		BackupImageView iv_photo1 = (BackupImageView)view.findViewById(R.id.iv_photo1);
		BackupImageView iv_photo2 = (BackupImageView)view.findViewById(R.id.iv_photo2);
		BackupImageView iv_photo3 = (BackupImageView)view.findViewById(R.id.iv_photo3);
		BackupImageView iv_photo4 = (BackupImageView)view.findViewById(R.id.iv_photo4);
		photoImages = new BackupImageView[maxPhotos];
		photoImages[0] = iv_photo1;
		photoImages[1] = iv_photo2;
		photoImages[2] = iv_photo3;
		photoImages[3] = iv_photo4;

		ImageView iv_1 = (ImageView)view.findViewById(R.id.iv_1);
		ImageView iv_2 = (ImageView)view.findViewById(R.id.iv_2);
		ImageView iv_3 = (ImageView)view.findViewById(R.id.iv_3);
		ImageView iv_4 = (ImageView)view.findViewById(R.id.iv_4);
		videoIcons = new ImageView[maxPhotos];
		videoIcons[0] = iv_1;
		videoIcons[1] = iv_2;
		videoIcons[2] = iv_3;
		videoIcons[3] = iv_4;
	}

    HashMap<String,BackupImageView> photoViews = new HashMap<>();
    ArrayList<String> photoFids = new ArrayList<>();
	/**
	 * Used as the icon tint key whenever setTextWithIconAndTheme gets a null or empty theme key.
	 */
	String defaultThemeKey = "key_global_light_color";

	/**
	 * The whole object is turned into one string by AndroidUtilities.serialize, so every field
	 * must be Serializable. The map's keys are slot indexes from 0 to 3.
	 */
	public static class PhotoAlbum implements Serializable {
		public HashMap<Integer, PhotoInfo> photoInfo;
		
		public static class PhotoInfo implements Serializable {
			public File file;
			public boolean isVideo;
			public String fid;
			
			public PhotoInfo(File aFile, boolean aIsVideo, String aFid) {
				file = aFile;
				isVideo = aIsVideo;
				fid = aFid;
			}			
		}
		
		/**
		 * Scans every entry in turn and returns the first whose fid equals the argument. It
		 * returns null for an empty fid, a missing or empty map, or no match.
		 */
		public RewardDetailCell.PhotoAlbum.PhotoInfo findPhotoByFid(String fid) {
			if (TextUtils.isEmpty(fid))
				return null;
			if (photoInfo == null || photoInfo.isEmpty())
				return null;
			
			Iterator<Integer> iter = photoInfo.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				RewardDetailCell.PhotoAlbum.PhotoInfo photo = photoInfo.get(key);
				if (photo != null && photo.fid.equals(fid))
					return photoInfo.get(key);
			}
			
			return null;
		}
		
		/**
		 * The list follows the map's iteration order. A null entry throws inside the try and is
		 * skipped after its stack trace is printed, so the list can be shorter than the map.
		 */
		public synchronized List<String> getFids() {
			List<String> fids = new ArrayList<>();
			
			if (photoInfo == null || photoInfo.isEmpty())
				return fids;
			
			Iterator<Integer> iter = photoInfo.keySet().iterator();
			while (iter.hasNext()) {
				Integer key = iter.next();
				try {
					fids.add(photoInfo.get(key).fid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return fids;
		}
	}
	
	/**
	 * Empties the image, makes the frame background transparent and hides the video icon. Any
	 * exception, such as an index outside 0 to 3, is printed rather than thrown.
	 */
	private void clearPhotoSlot(int slotIndex) {
		try {
			photoImages[slotIndex].setImageDrawable2(null);
			photoFrames[slotIndex].setBackgroundColor(0);
			videoIcons[slotIndex].setVisibility(GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 相册以序列化字符串的形式按账号保存在偏好设置中
	private synchronized PhotoAlbum loadAlbum(int accountId) {
		// When nothing is stored for the account, null is handed to deserialize, and callers treat
		// a null album as having no photos.
		return (PhotoAlbum) AndroidUtilities.deserialize(AppConfig3.Companion.getInstance().getPreferences().getString("album_" + accountId, null));
	}
	
	private synchronized HashMap<Integer, PhotoAlbum.PhotoInfo> getPhotoInfo(int accountId) {
		PhotoAlbum album = loadAlbum(accountId);
		if (album == null)
			return null;
		return album.photoInfo;
	}
	
	/**
	 * Read-modify-write of the stored album: an index outside 0 to 3 is ignored, and a repeat call
	 * for the same slot overwrites it. For example, with slots {0, 2} stored, addPhoto(2, ...)
	 * replaces slot 2 and the map keeps two entries. The views stay as they are until setAlbum or
	 * refreshPhotos runs again.
	 */
	public synchronized void addPhoto(int photoSlot, File filePath, int accountId, boolean isVideo, String fid) {
		if (photoSlot < 0 || photoSlot >= maxPhotos)
			return;
		
		PhotoAlbum album = loadAlbum(accountId);
		if (album == null)
			album = new PhotoAlbum();
		HashMap<Integer, PhotoAlbum.PhotoInfo> photoInfo = album.photoInfo;
		if (photoInfo == null)
			photoInfo = new HashMap<>();
		PhotoAlbum.PhotoInfo photo = new PhotoAlbum.PhotoInfo(filePath, isVideo, fid);
		photoInfo.put(Integer.valueOf(photoSlot), photo);
		album.photoInfo = photoInfo;
		saveAlbum(accountId, album);
	}
	
	private void saveAlbum(int accountId, PhotoAlbum photoEntity) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a loadAlbum straight after sees the new album.
		AppConfig3.Companion.getInstance().getPreferences().edit()
				.putString("album_" + accountId, AndroidUtilities.serialize(photoEntity)).apply();
	}

    /**
     * The album most recently loaded by refreshPhotos, or null when the account has none stored.
     */
    private PhotoAlbum currentAlbum;

	private void refreshPhotos(int accountId) {
		try {
            currentAlbum = loadAlbum(accountId);
            if (currentAlbum == null) {
                for(int i=0; i<maxPhotos; i++)
                    clearPhotoSlot(i);
                return;
            }

            HashMap<Integer, PhotoAlbum.PhotoInfo> photoInfo = currentAlbum.photoInfo;
			if (photoInfo == null || photoInfo.isEmpty()) {
				for (int i=0; i<maxPhotos; i++)
					clearPhotoSlot(i);
				return;
			}

			// Slots with no stored entry are cleared. The others are looked up by their own
			// index as the map key.
			int infoCount = photoInfo.size();
			// Example: with {0: photo, 2: video} stored, slot 0 shows the photo on a transparent
			// frame, slots 1 and 3 are cleared, and slot 2 gets the video shadow color and icon.
			for (int i=0; i<maxPhotos; i++) {
				if (!photoInfo.containsKey(Integer.valueOf(i)))
					clearPhotoSlot(i);
				else {
					PhotoAlbum.PhotoInfo info = photoInfo.get(Integer.valueOf(i));
					// A null entry or a file that gives no drawable leaves the slot's current
					// image as it is.
					if (info == null)
						continue;

					Drawable image = BitmapUtils.loadDrawable(info.file);
					if(image == null)
						continue;
                    photoImages[i].setImageDrawable2(image);
                    // Both branches set the frame color and icon visibility, so a slot that showed
                    // a video before does not keep its shadow and icon when it now holds a photo.
                    if(info.isVideo) {
                        photoFrames[i].setBackgroundColor(Theme.getColor("key_video_shadowcolor"));
                        videoIcons[i].setVisibility(VISIBLE);
                    } else {
                        photoFrames[i].setBackgroundColor(0);
                        videoIcons[i].setVisibility(GONE);
                    }
				}
            }
		} catch (Exception e) {
			// A failure stops the loop, so slots after the failing one keep whatever they showed
			// before.
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the arrow's space in the layout, and returning this lets calls be chained.
	 */
	public RewardDetailCell setArrowVisible(boolean show){
        arrowView.setVisibility(show ? VISIBLE : INVISIBLE);
		return this;
	}

	public String getInputText() { return inputView.getText().toString(); }
	public Switch getSwitch() { return switchView; }
	/**
	 * Unchecks the switch as it hides it. The input box and its text are left as they are.
	 */
	public void hideContent() {
		underlineView.setVisibility(View.INVISIBLE);
		switchView.setVisibility(View.GONE);
		switchView.setChecked(false);
		beforeIcon.setVisibility(View.GONE);
		lastValueView.setVisibility(View.GONE);
		centerTextView.setVisibility(View.GONE);
		albumLayout.setVisibility(View.GONE);
		arrowView.setVisibility(View.INVISIBLE);
        newValueView.setVisibility(View.GONE);
	}

	public boolean isSwitchChecked() { return switchView.isChecked(); }

	/**
	 * Null text becomes an empty string. Unlike setTextWithIconAndTheme, the theme key is passed
	 * to Theme.getColor with no fallback.
	 */
	public void setCenterText(String text, String themeKey ){
        text = TextUtils.isEmpty(text) ? "" : text;
        centerTextView.setText(text);
        centerTextView.setVisibility(VISIBLE);
        centerTextView.setTextColor(Theme.getColor(themeKey));
        arrowView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the arrow with INVISIBLE, so its space stays reserved while the switch shows.
	 */
	public void showSwitch(boolean checked) {
		arrowView.setVisibility(View.INVISIBLE);
		switchView.setVisibility(View.VISIBLE);
        switchView.setChecked(checked);
	}

    public void setInputFilters(InputFilter[] filters){
        inputView.setFilters(filters);
    }

    public void setInputHint(CharSequence hint) { inputView.setHint(hint); }

	public void setUnderlineVisible(boolean show){
		underlineView.setVisibility(show?VISIBLE:GONE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is forced to exactly the parent's size. With UNSPECIFIED the 40dp height is
		// only a hint, so the row grows to fit its content, such as the album strip.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.UNSPECIFIED));
	}

	public void setSwitchListener(Switch.OnCheckedChangeListener listener){
		switchView.setOnCheckedChangeListener(listener);
	}

	public void setArrowIcon(int resId){
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setImageResource(resId);
	}

    public void setArrowDrawable(Drawable rightImage){
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setImageDrawable(rightImage);
    }

	/**
	 * An empty argument leaves that view's previous text and visibility unchanged. The leading
	 * icon is hidden in every case.
	 */
	public void setValues(String newValue, String value){
        if(!TextUtils.isEmpty(newValue)) {
            newValueView.setVisibility(View.VISIBLE);
            newValueView.setText(newValue);
        }

		if(!TextUtils.isEmpty(value)) {
            lastValueView.setText(value);
            lastValueView.setVisibility(VISIBLE);
        }
        beforeIcon.setVisibility(GONE);
	}

    public void setTextWithIcon(String value, Drawable drawable){
	    setTextWithIconAndTheme(value, drawable, null);
	}

    public void setTextWithIconAndTheme(String value, Drawable drawable, String themeKey){
        value = TextUtils.isEmpty(value) ? "" : value;
        newValueView.setText(value);
        newValueView.setVisibility(VISIBLE);

	    // MULTIPLY tints the icon by multiplying each pixel with the theme color, so a white pixel
	    // takes the theme color and a transparent pixel stays transparent.
	    themeKey = TextUtils.isEmpty(themeKey) ? defaultThemeKey : themeKey;
        if(drawable != null){
            beforeIcon.setVisibility(View.VISIBLE);
            beforeIcon.setImageDrawable(drawable);
            beforeIcon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(themeKey), PorterDuff.Mode.MULTIPLY));
        }
        else{
            beforeIcon.setVisibility(View.GONE);
        }
    }

    public void setTextLastValueIcon(String newValue, String value, Drawable drawable){
        // Unlike setValues, the right-hand value is shown even when empty, with empty text.
        value = TextUtils.isEmpty(value) ? "" : value;
        lastValueView.setText(value);
        lastValueView.setVisibility(VISIBLE);
        setTextWithIcon(newValue, drawable);
    }

	public void addInputWatcher(TextWatcher watcher){
        inputView.addTextChangedListener(watcher);
	}

	public void setLastValueColor(int color){
		lastValueView.setTextColor(color);
	}
	
	/**
	 * uid is used as the account id for the preference key; for example, 42 reads "album_42".
	 * Every call reads and deserializes the stored album again on the calling thread.
	 */
	public void setAlbum(String desc, Drawable icon, int uid) {
		albumLayout.setVisibility(View.VISIBLE);
		setTextWithIcon(desc, icon);
		arrowView.setVisibility(View.VISIBLE);
        refreshPhotos(uid);
	}

    public void showInput() {
        // The right-hand value is hidden, so it and the input box do not show together after this
        // call.
        inputView.setVisibility(VISIBLE);
        lastValueView.setVisibility(GONE);
    }
}
