/*
 * Shows up to six media messages as one row of equal square thumbnails and reports taps, long
 * presses and check-box taps to a MediaItemListener. A caller sets the row flags and optional
 * custom size, calls bindMessage for each slot, then setItemCount to choose how many slots are
 * shown and measured. onMeasure divides the available width evenly among the first itemCount slots
 * and sizes the row to one square plus an optional top gap. While attached, the layout listens for
 * ITEM_LOADED notifications and rebinds the slot whose message id matches. Each slot is a
 * MediaItemView that draws the thumbnail, video duration, play icon and a check box that shrinks
 * the picture when checked.
 */
package org.welnovel.ui.Cells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLoader2;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;

public class MediaGridLayout extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

  /**
   * Parallel per-slot arrays: slot i holds the bound message and the caller's item id, which is
   * handed back as the pos argument of every listener call. Both, like items, have six entries, so
   * slot indices must stay below six.
   */
  private MessageObject[]  messages     = new MessageObject[6];
  private int[]            messageIndices;
  private MediaItemView[]  items        = new MediaItemView[6];
  private MediaItemListener listener;
  /**
   * Number of slots in use; getMessage, getImageView and onMeasure ignore slots at or beyond it,
   * even if a message is still bound there.
   */
  private int              itemCount;
  private boolean          isTopRow;
  private boolean hidePlayIcon;
  private int observedAccount;

  public MediaGridLayout(Context context) {
    super(context);
    messageIndices = new int[6];
    for (int i = 0; i < items.length; i++) {
      items[i] = new MediaItemView(context);
      addView(items[i]);
      items[i].setVisibility(INVISIBLE);
      // The tag holds the slot index, so the shared click handlers can find the slot's message and
      // id from the clicked view.
      items[i].setTag(i);
      items[i].setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            int num = (Integer) v.getTag();
            listener.onItemClick(MediaGridLayout.this, messageIndices[num], messages[num], num);
          }
        }
      });
      items[i].setOnLongClickListener(new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (listener != null) {
            int num = (Integer) v.getTag();
            return listener.onItemLongClick(MediaGridLayout.this, messageIndices[num], messages[num], num);
          }
          return false;
        }
      });

      // The check box's click is forwarded with the MediaItemView as the view (see
      // setCheckClickListener), so getTag below reads the slot index rather than the check box's
      // own tag.
      items[i].setCheckClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          int num = (Integer) v.getTag();
          listener.onPlayClick(MediaGridLayout.this, messageIndices[num], messages[num], num);
        }
      });
    }
  }

  /**
   * Rebinds a slot from its stored message and id, so image and badges are rebuilt from the
   * current message data.
   */
  private void refreshItem(int slot) {
    bindMessage(slot,messageIndices[slot],messages[slot]);
  }

  /**
   * Returns null for slots outside the current item count.
   */
  public BackupImageView getImageView(int slot) {
    if (slot >= itemCount) {
      return null;
    }
    return items[slot].imageView;
  }

  public MessageObject getMessage(int i) {
    return i < itemCount ? messages[i] : null;
  }

  /**
   * An alpha of 0 puts back the theme's touch selector; any other value shows the slot's tinted
   * selection drawable at that alpha instead.
   */
  public void setItemAlpha(int alpha, int i) {
    if(alpha == 0){
      items[i].highlightView.setBackgroundDrawable(Theme.getSelectorDrawable(false));
    }else {
      items[i].highlightView.setBackgroundDrawable(items[i].selectionDrawable);
      items[i].selectionDrawable.setAlpha(alpha);
    }
  }

  public void setItemChecked(int i, boolean checked, boolean animated){
    items[i].setCheckedAnimated(checked, animated);
  }


  public void setItemSelection(boolean isSelect, int i, boolean checked, boolean animated) {
    items[i].setSelectMode(isSelect, checked, animated);
  }

  public void setDelegate(MediaItemListener mediaItemListener) {
    listener = mediaItemListener;
  }

  public void setHidePlayIcon(boolean hide) {
    hidePlayIcon =hide;
  }

  public void setTopRow(boolean top) {
    isTopRow = top;
  }

  /**
   * Stores the message and id for slot i and sets it up by media kind: videos get the duration
   * badge, an optional play icon and the document thumbnail; photos load the stored size closest
   * to 80; GIFs load their document thumbnail; anything else gets the static placeholder. A null
   * message hides the slot instead.
   */
  public void bindMessage(int i, int itemId, MessageObject messageObject) {
    messages[i] = messageObject;
    messageIndices[i] = itemId;
    if (messageObject != null) {
      items[i].setVisibility(VISIBLE);
      MediaItemView item = items[i];
      item.imageView.getImageReceiver().setMessageObject(messageObject);
      // The image is kept hidden while the PhotoViewer reports this message as visible.
      item.imageView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isMessageVisible(messageObject), false);
      item.imageView.getImageReceiver().setAllowStartAnimation(true);
      if (messageObject.isVideo()) {
        item.timeContainer.setVisibility(VISIBLE);
        if (!hidePlayIcon) {
          item.playIcon.setVisibility(VISIBLE);
        }else {
          item.playIcon.setVisibility(INVISIBLE);
        }
        int duration = 0;
        // Takes the duration from the first video attribute found; without one it stays 0 and
        // shows as 0:00.
        for (int b = 0; b < messageObject.getDocument().attributes.size(); b++) {
          TLRPC.DocumentAttribute attribute = messageObject.getDocument().attributes.get(b);
          if (attribute instanceof TLRPC.DocumentAttributeVideo) {
            duration = attribute.duration;
            break;
          }
        }
        // For example, 125 seconds gives minutes 2 and seconds 5, shown as 2:05.
        int minutes = duration / 60;
        int seconds = duration - minutes * 60;
        item.durationView.setText(String.format("%d:%02d", minutes, seconds));

        if (messageObject.getDocument().thumb != null) {
          TLRPC.FileLocation loc = messageObject.getDocument().thumb.location;
          item.imageView.loadImage(null, null, null, ApplicationLoader.appContext.getResources().getDrawable(R.drawable.photo_placeholder_in), null, loc, null, null, 0);
        } else {
          item.imageView.setImageResource2(R.drawable.photo_placeholder_in);
        }
      } else if (messageObject.messageOwner.media instanceof TLRPC.TL_messageMediaPhoto && messageObject.messageOwner.media.photo != null && !messageObject.photoThumbs.isEmpty()) {
        item.timeContainer.setVisibility(INVISIBLE);
        item.playIcon.setVisibility(INVISIBLE);
        TLRPC.PhotoSize currPhotoObj = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 80);
        item.imageView.loadImage(null, null, null, ApplicationLoader.appContext.getResources().getDrawable(R.drawable.photo_placeholder_in), null, currPhotoObj.location, null, null, 0);
      } else if (messageObject.messageOwner.media != null && messageObject.isGif() && messageObject.messageOwner.media.document.thumb != null) {
        item.timeContainer.setVisibility(INVISIBLE);
        item.playIcon.setVisibility(INVISIBLE);
        item.imageView.loadImage(null, null, null, ApplicationLoader.appContext.getResources().getDrawable(R.drawable.photo_placeholder_in), null, messageObject.getDocument().thumb.location, null, null, 0);
      } else {
        item.timeContainer.setVisibility(INVISIBLE);
        item.playIcon.setVisibility(INVISIBLE);
        item.imageView.setImageResource2(R.drawable.photo_placeholder_in);
      }
    } else {
      // Cancels any check animation so it cannot change the hidden slot later.
      items[i].clearAnimation();
      items[i].setVisibility(INVISIBLE);
      messages[i] = null;
    }
  }

  /**
   * Only changes visibility and the count used for measuring and lookups; bound messages are left
   * in place. Slots below count become visible even if nothing is bound to them.
   */
  public void setItemCount(int count) {
    for (int a = 0; a < items.length; a++) {
      items[a].clearAnimation();
      items[a].setVisibility(a < count ? VISIBLE : INVISIBLE);
    }
    itemCount = count;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The observer is added for the account selected at attach time, and removed from that same
    // account. Both calls must reach the same NotificationCenter for the removal to take effect.
    observedAccount = UserConfig.selectedAccount;
    NotificationCenter.getInstance(observedAccount).addObserver(this, NotificationCenter.ITEM_LOADED);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    NotificationCenter.getInstance(observedAccount).removeObserver(this, NotificationCenter.ITEM_LOADED);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Items are square: the width minus a 4dp gap before, between and after the items, split
    // evenly. For example, with a 1080px width, dp(4) of 12px and 4 items: (1080 − 12 × 5) / 4 =
    // 255px per item. Tablets use a fixed 490dp width, phones the custom size if set, otherwise
    // the screen width.
    int maxItemWidth;
    int height = 0;
    if (AndroidUtilities.isTablet()) {
      maxItemWidth = (AndroidUtilities.dp(490) - (AndroidUtilities.dp(4) * (itemCount + 1))) / itemCount;
    } else {
      if(customSize != null) {
        maxItemWidth = (customSize.x - (AndroidUtilities.dp(4) * (itemCount + 1))) / itemCount;
      }else{
        maxItemWidth = (AndroidUtilities.displaySize.x - (AndroidUtilities.dp(4) * (itemCount + 1))) / itemCount;
      }
    }
    Log.d("potato","itemWidth = "+maxItemWidth);
    for (int a = 0; a < itemCount; a++) {
      LayoutParams layoutParams = (LayoutParams) items[a].getLayoutParams();
      layoutParams.topMargin = isTopRow ? 0 : AndroidUtilities.dp(4);
      // Item a starts after a items and a gaps plus the leading gap; with the numbers above, item
      // 2 starts at (12 + 255) × 2 + 12 = 546px.
      layoutParams.leftMargin = (AndroidUtilities.dp(4) + maxItemWidth) * a + AndroidUtilities.dp(4);
      layoutParams.width = maxItemWidth;
      layoutParams.height = maxItemWidth;
      layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
      items[a].setLayoutParams(layoutParams);
    }
    // The row height is forced to one item plus the 4dp top gap, which the top row leaves out.
    height = maxItemWidth + (isTopRow ? 0 : AndroidUtilities.dp(4));
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * Width source used instead of the screen width on phones; it has no effect on tablets.
   */
  private Point customSize;
  public void setCustomSize(Point point) {
    customSize= point;
  }

  public void reset() {

  }


  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
    if (id == NotificationCenter.ITEM_LOADED) {
      Integer itemId = (Integer) args[0];
      // The first slot whose message id equals the notified id is refreshed; any other slots
      // holding the same id keep their old content.
      for (int k = 0; k < messages.length; k++) {
        if (messages[k] != null && messages[k].getId() == itemId) {
          final int index = k;
          // The rebind touches views, so it is posted to the UI thread.
          AndroidUtilities.runOnUIThread(() -> refreshItem(index));
          break;
        }
      }
    }

  }


  /**
   * One square slot. The image and duration badge sit inside scaleContainer, so checking shrinks
   * only them, while the highlight, play icon and check box stay full size on top.
   */
  private class MediaItemView extends FrameLayout implements FileLoader2.FileDownloadListener {
    private BackupImageView imageView;
    private TextView        durationView;
    private FrameLayout     timeContainer;
    private View            highlightView;
    private ImageView playIcon;
    private GeneralCheckBox checkBox;
    private FrameLayout  scaleContainer;
    private AnimatorSet animatorSet;
    private ColorDrawable selectionDrawable = new ColorDrawable(0xaa0000ff);

    public MediaItemView(final Context context) {
      super(context);

      scaleContainer = new FrameLayout(context);
      addView(scaleContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

      imageView = new BackupImageView(context);
      imageView.getImageReceiver().setCrossfadeWithOldImage(true);
      imageView.getImageReceiver().setAllowStartAnimation(true);
      scaleContainer.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

      timeContainer = new FrameLayout(context);
      timeContainer.setBackgroundResource(R.drawable.phototime);
      GradientDrawable shape = new GradientDrawable();
      shape.setCornerRadius(7.0f);
      shape.setColor(Color.parseColor("#7f000000")); // 申明颜色和透明度
      timeContainer.setBackground(shape);
      timeContainer.setPadding(AndroidUtilities.dp(7), 0, AndroidUtilities.dp(7), 0);

      scaleContainer.addView(timeContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 15.0f, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 3, 3));

      ImageView videoIconView = new ImageView(context);
      videoIconView.setImageResource(R.drawable.ic_video);
      // Added to the duration badge but kept GONE, so only the text shows.
      videoIconView.setVisibility(GONE);
      timeContainer.addView(videoIconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

      durationView = new TextView(context);
      durationView.setTextColor(0xffffffff);
      durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
      timeContainer.addView(durationView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

      // Drawn over the picture; it carries the touch selector or, via setItemAlpha, the selection
      // tint.
      highlightView = new View(context);
      highlightView.setBackgroundDrawable(Theme.getSelectorDrawable(false));
      addView(highlightView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

      playIcon = new ImageView(context);
      playIcon.setImageResource(R.drawable.inline_video_play);
      addView(playIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

      checkBox = new GeneralCheckBox(context);
      checkBox.setVisibility(INVISIBLE);
      addView(checkBox, LayoutHelper.createFrame(22, 22.0f, Gravity.RIGHT | Gravity.TOP, 0, 2, 2, 0));
    }

    @Override
    public void onUploadProgress(String fileName, float progress, boolean isEncrypted) {

    }

    @Override
    public void onDownloadSuccess(String fileName) {

    }

    @Override
    public void onDownloadFailed(String fileName, boolean canceled) {

    }

    @Override
    public void onDownloadProgress(String fileName, float progress) {

    }

    @Override
    public int getObserverTag() {
      return FileLoader2.getInstance(UserConfig.selectedAccount).getCurrentLoadingCount();
    }

    /**
     * Also cancels a running check animation, so its end callback cannot reset the background
     * after the slot was cleared or hidden.
     */
    @Override
    public void clearAnimation() {
      super.clearAnimation();
      if (animatorSet != null) {
        animatorSet.cancel();
        animatorSet = null;
      }
    }


    /**
     * Updates the check box, then scales the picture to 0.85 when checked or back to 1.0 when not,
     * either over 200ms or at once. A running animation is cancelled first, so a fast re-toggle
     * starts from the current scale.
     */
    public void setCheckedAnimated(final boolean checked, boolean animated) {
      checkBox.setChecked(checked, animated);
      if (animatorSet != null) {
        animatorSet.cancel();
        animatorSet = null;
      }
      if (animated) {
        // The grey background shows at once when checking, so it fills the margin as the picture
        // shrinks.
        if (checked) {
          setBackgroundColor(0xffF5F5F5);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(scaleContainer, "scaleX", checked ? 0.85f : 1.0f), ObjectAnimator.ofFloat(scaleContainer, "scaleY", checked ? 0.85f : 1.0f));
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationCancel(Animator animation) {
            // Only clears the field when the callback belongs to the current set, so a replaced
            // animation cannot null a newer one.
            if (animatorSet != null && animatorSet.equals(animation)) {
              animatorSet = null;
            }
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            if (animatorSet != null && animatorSet.equals(animation)) {
              animatorSet = null;
              // When unchecking, the background is cleared only after the picture has grown back,
              // so no gap appears during the animation.
              if (!checked) {
                setBackgroundColor(0x00000000);
              }
            }
          }
        });
        animatorSet.start();
      } else {
        if (!checked) {
          setBackgroundColor(0x00000000);
        } else {
          setBackgroundColor(0xffF5F5F5);
        }
        scaleContainer.setScaleX(checked ? 0.85f : 1.0f);
        scaleContainer.setScaleY(checked ? 0.85f : 1.0f);
      }
    }

    public void setSelectMode(boolean isSelect, final boolean checked, boolean animated) {
      // GONE when not in select mode, so the check box takes no space; the checked state and scale
      // are applied either way.
      checkBox.setVisibility(isSelect? VISIBLE:GONE);
      setCheckedAnimated(checked,animated);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Moves the highlight's hotspot to the touch point so its ripple starts under the finger.
      highlightView.drawableHotspotChanged(event.getX(), event.getY());
      return super.onTouchEvent(event);
    }

    public void setCheckClickListener(OnClickListener onClickListener) {
      if(checkBox != null){
        // Wraps the given listener so it receives this MediaItemView, not the check box, as the
        // clicked view.
        checkBox.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            onClickListener.onClick(MediaItemView.this);
          }
        });
      }
    }
  }

  /** Redraws the check boxes after the theme's colours changed (they read them when drawn). */
  public void updateCheckBoxColor() {
    for (MediaItemView item : items) {
      if (item != null && item.checkBox != null) {
        item.checkBox.invalidate();
      }
    }
  }

  /**
   * pos is the id given to bindMessage for the slot and index is the slot number; returning true
   * from onItemLongClick consumes the long press.
   */
  public interface MediaItemListener{

    void onItemClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int  index);

    boolean onItemLongClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int index);

    void onPlayClick(MediaGridLayout gridLayout, int pos, MessageObject messageObject, int  index);
  }
}
