/*
 * Shows one gallery grid cell: a background image view with a small check mark pinned over its
 * bottom-right corner. Callers swap the background for a drawable, a color or a bitmap, and show
 * or hide the check. The check's show and hide animators are built only when createAnimators is
 * called. The cell measures itself to a third of the screen width less 30dp and to a fixed 174dp
 * height, whatever the parent asks.
 */
package org.welnovel.ui.Cells;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

 public class PhotoPlaceholderCell extends FrameLayout {
	 private ImageView backgroundView;
	 private View checkView;
	private BackupImageView photoView;


	 private AnimatorSet hideAnimator;
	 private AnimatorSet showAnimator;

	 private ObjectAnimator hideTranslateXAnimator;

	 private ObjectAnimator hideTranslateYAnimator;
	 private ObjectAnimator hideAlphaAnimator;


	 private ObjectAnimator showTranslateXAnimator;
	 private ObjectAnimator showTranslateYAnimator;
	 private ObjectAnimator showAlphaAnimator;


	
		public PhotoPlaceholderCell(Context context) {
			super(context);
			//底部背景
			backgroundView = new ImageView(context);
			backgroundView.setImageResource(R.drawable.ic_gallery_background);
			backgroundView.setScaleType(ImageView.ScaleType.CENTER);
			// The background fills the width at a fixed height of 163. The check added below is 15
			// by 15 and anchored bottom-right, so it sits over the background's lower corner.
			addView(backgroundView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,163f, 17, 5, 0, 5, 11));
	
        //选中图标
        checkView = new View(context);
        checkView.setBackgroundResource(R.drawable.icon_chatfiles_gou_y);
        addView(checkView,LayoutHelper.createFrame(15,15,Gravity.BOTTOM | Gravity.RIGHT ,0 ,0 ,10 ,21));
    }

	  /**
	   * Each animator runs 50 ms. Hide moves the check's translation through 1, 1.2 and then 0 on
	   * both axes and fades alpha from 1 to 0. Show moves through 1, 1.2 and back to 1 and fades
	   * alpha from 0 to 1.
	   */
	  private void createAnimators() {
		  hideAnimator = new AnimatorSet();
		  hideTranslateXAnimator = ObjectAnimator.ofFloat(checkView, "translationX", 1f, 1.2f,0f);
		  hideTranslateXAnimator.setDuration(50);
		  hideTranslateYAnimator = ObjectAnimator.ofFloat(checkView, "translationY", 1f, 1.2f,0f);
		  hideTranslateYAnimator.setDuration(50);
		  hideAlphaAnimator = ObjectAnimator.ofFloat(checkView, "Alpha", 1f, 0f);
		  hideAlphaAnimator.setDuration(50);
		  showAnimator = new AnimatorSet();
		  showTranslateXAnimator = ObjectAnimator.ofFloat(checkView, "translationX", 1f, 1.2f,1f);
		  showTranslateXAnimator.setDuration(50);
		  showTranslateYAnimator = ObjectAnimator.ofFloat(checkView, "translationY", 1f, 1.2f,1f);
		  showTranslateYAnimator.setDuration(50);
		  showAlphaAnimator = ObjectAnimator.ofFloat(checkView, "Alpha", 0f, 1f);
		  showAlphaAnimator.setDuration(50);
	  }

	 /**设置背景图
	  */
	 public void setPlaceholderDrawable(Drawable value) {
		 backgroundView.setBackgroundDrawable(value);
		 // Clearing the image bitmap removes the default gallery icon or an earlier photo, so the
		 // new background is not covered.
		 backgroundView.setImageBitmap(null);
	 }

	 /**设置背景颜色
	  */
	 public void setPlaceholderColor(int value) {
		 backgroundView.setBackgroundColor(value);
		 backgroundView.setImageBitmap(null);
	 }

	 /**
	  * GONE also drops the check from layout, not just from drawing.
	  */
	 public void setCheckVisible(boolean isVisible) { checkView.setVisibility(isVisible? VISIBLE : GONE); }

	 /**显示图片
	  */
	 public void setPhotoBitmap(Bitmap bitmap) {
		 // Only the foreground image changes, and any placeholder background stays behind it. With
		 // scale type CENTER the bitmap is centered and not scaled.
		 backgroundView.setImageBitmap(bitmap);
	 }
	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The incoming specs are ignored. For example, a 1080 px wide screen at density 3
			// gives dp(30) = 90, so (1080 - 90) / 3 = 330 px per cell.
			int imageSize = (int)((AndroidUtilities.getScreenSize().x - AndroidUtilities.dp(30.f)) / 3f);
			super.onMeasure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(174.f), MeasureSpec.EXACTLY));
		}
	}
