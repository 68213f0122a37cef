/*
 * Shows a small horizontal popup with three fixed action rows beside an anchor view and reports
 * taps to a listener. The constructor inflates the layout, routes clicks on all three rows to this
 * class and fills actionItems with three default actions. toggleAt then tints the icons from those
 * items and shows or hides the window. onClick closes it and passes the matching item and its
 * index to the listener. Positions 0, 1 and 2 of actionItems are tied to the like, dislike and
 * comment rows, so the list must keep at least three entries.
 */
package org.welnovel.ui.moment.componets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.moment.model.MomentAction;

@SuppressLint("InflateParams")
public class MomentActionPopup extends PopupWindow implements View.OnClickListener {
    private ImageView likeImage;
    private ImageView dislikeImage;
    private ImageView commentImage;

    private LinearLayout likeLayout;
    private LinearLayout dislikeLayout;
    private LinearLayout commentLayout;

    /**
     * Must be set through setOnActionClickListener before any row is tapped, because onClick calls
     * it without a null check.
     */
    private ActionClickListener listener;
    private Rect anchorBounds = new Rect();
    private final int[] anchorLocation = new int[2];

    /**
     * Only positions 0 to 2 drive the three rows; entries that addAction appends after the
     * defaults are kept but never shown or reported.
     */
    private ArrayList<MomentAction> actionItems = new ArrayList<>();

    public MomentActionPopup(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.extral_popupwindow, null);

        likeImage = rootView.findViewById(R.id.likeImage);
        dislikeImage = rootView.findViewById(R.id.disLikeImage);
        commentImage = rootView.findViewById(R.id.commentImage);

        likeLayout = rootView.findViewById(R.id.likeLayout);
        dislikeLayout = rootView.findViewById(R.id.disLikeLayout);
        commentLayout = rootView.findViewById(R.id.commentLayout);

        likeLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        setContentView(rootView);
        setWidth(AndroidUtilities.dp(200));
        setHeight(AndroidUtilities.dp(36));

        // Focusable together with outside-touchable makes a touch outside the window dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.extal_pop_anim);
        addDefaultActions();
    }
    private void addDefaultActions(){
        addAction(new MomentAction("赞",R.drawable.moments_like));
        addAction(new MomentAction("踩",R.drawable.moments_unlike));
        addAction(new MomentAction("评论",R.drawable.moments_comments));
    }

    public void addAction(MomentAction action) {
        if(action != null) {
            actionItems.add(action);
        }
    }

    public ArrayList<MomentAction> getActionItems() {
        return actionItems;
    }

    /**
     * Replaces the list as a whole, so the caller's list must hold at least three items, or
     * toggleAt and onClick fail on get(0), get(1) or get(2).
     */
    public void setActionItems(ArrayList<MomentAction> mActionItems) {
        this.actionItems = mActionItems;
    }

    public void setOnActionClickListener(ActionClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    /**
     * Reads the anchor's screen position again on every call and re-tints the three icons white
     * from the current actionItems before choosing to show or hide. canEdit enables the three rows
     * and the like icon.
     */
    public void toggleAt(View anchor, Context context, boolean canEdit ) {
        anchor.getLocationOnScreen(anchorLocation);
        anchorBounds.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());

        likeLayout.setEnabled(canEdit);
        dislikeLayout.setEnabled(canEdit);
        commentLayout.setEnabled(canEdit);
        likeImage.setEnabled(canEdit);
        likeImage.setImageDrawable(Theme.getTintedDrawable(context,actionItems.get(0).iconRes, Color.WHITE));
        dislikeImage.setImageDrawable(Theme.getTintedDrawable(context,actionItems.get(1).iconRes, Color.WHITE));
        commentImage.setImageDrawable(Theme.getTintedDrawable(context,actionItems.get(2).iconRes, Color.WHITE));

        // The offsets put the popup's right edge at the anchor's left edge and centre it
        // vertically on the anchor. With the anchor at (600, 1000) and 60 px tall, and the popup
        // 108 px tall at density 3, y is 1000 - (108 - 60) / 2 = 976. A second call while the
        // popup is showing dismisses it instead, so the method works as a toggle.
        if (!isShowing()) {
            showAtLocation(anchor,
                    Gravity.NO_GRAVITY,
                    anchorLocation[0] - getWidth(),
                    anchorLocation[1] -(getHeight() - anchor.getHeight())/2 );
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any row tap; the row id picks which item and index reach the
        // listener, and an id outside the three cases notifies nobody.
        dismiss();
        switch (v.getId()) {
            case R.id.likeLayout:
                listener.onActionClick(actionItems.get(0),0);
                break;
            case R.id.disLikeLayout:
                listener.onActionClick(actionItems.get(1),1);
                break;
            case R.id.commentLayout:
                listener.onActionClick(actionItems.get(2),2);
                break;
        }
    }

    public interface ActionClickListener {
        void onActionClick(MomentAction momentAction, int index);
    }

}
