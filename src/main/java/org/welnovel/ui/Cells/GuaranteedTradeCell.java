/*
 * Renders a chat message that carries a guaranteed trade as a card with source and target symbols,
 * amounts, icons, status text, time and read marks. setMessageObject is the entry point: it parses
 * the trade JSON from the message media into tradeInfo, applies the incoming or outgoing style,
 * then tints and fills the card and starts icon loads whose results are dropped if the cell has
 * been rebound meanwhile. Tapping the card opens a details screen chosen by message direction, or
 * toggles selection while the chat is in action mode. onInterceptTouchEvent and dispatchTouchEvent
 * share gesture fields to tell a drag from a long press, which opens the chat's message menu.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.TradeInfo;
import org.welnovel.messenger.qrcode.util.BitmapUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.transaction.ReceiverPayActivity;
import org.welnovel.ui.transaction.TransactionStatusFragment;

public class GuaranteedTradeCell extends FrameLayout {

  private Context context;
  private BaseFragment fragment;
  private String TAG = "GuaranteedTradeCell";

  private LinearLayout layoutTop;
  private RelativeLayout layoutBottom;

  private RelativeLayout layoutMain;

  /**
   * The message currently bound to this cell; the icon callbacks compare against it to detect that
   * the cell was rebound before a bitmap arrived.
   */
  private MessageObject messageObject;
  private ImageView fromIconView;
  private ImageView toIconView;
  private ImageView checkView;
  private ImageView halfCheckView;
  private TextView fromSymbolView;
  private TextView fromAmountView;
  private TextView toSymbolView;
  private TextView toAmountView;
  private TextView timeView;
  private TextView statusView;
  /**
   * Parsed from the payment JSON in setMessageObject; every update method returns early or does
   * nothing while it is null.
   */
  private TradeInfo tradeInfo;
  private RelativeLayout checkLayout;

  private String dateText;

  private String ownerId = "";

  /**
   * Gesture state for dispatchTouchEvent: pressTime and the deltas reset on each ACTION_DOWN, and
   * lastX/lastY hold the previous event position.
   */
  private Long pressTime = 0L;
  private float totalDeltaX = 0, totalDeltaY = 0;
  private float lastX = 0, lastY = 0;

  /**
   * touchInside is recomputed on every ACTION_DOWN in onInterceptTouchEvent; longPressTriggered
   * keeps the menu to one opening per press and is cleared on up or cancel.
   */
  private boolean touchInside = false;
  private boolean longPressTriggered = false;

  /**
   * Marks apply only to outgoing messages that are neither sending nor failed. Unread shows the
   * single check; read shows both the check and the half check. This method hides both marks
   * first and then shows the ones that apply.
   */
  private void updateCheckMarks() {
    if (messageObject == null) {
      return;
    }

    boolean showCheck = false;
    boolean doubleCheck = false;

    if (!messageObject.isSending()
        && !messageObject.isSendError()
        && messageObject.isOut()) {
      boolean unsent = messageObject.isUnread();
      if (unsent) {
        doubleCheck = false;
        showCheck = true;
      } else {
        doubleCheck = true;
        showCheck = false;
      }
    }
    // When the message is sending, failed or incoming, both flags stay false, so both marks end
    // hidden.
    checkView.setVisibility(GONE);
    halfCheckView.setVisibility(GONE);
    if (showCheck) {
      checkView.setVisibility(VISIBLE);
      halfCheckView.setVisibility(GONE);
    }
    if (doubleCheck) {
      checkView.setVisibility(VISIBLE);
      halfCheckView.setVisibility(VISIBLE);
    }
  }

  /**
   * The fragment's parent activity serves as both the view context and the context used for
   * resources and image loading; views are built at once so setMessageObject can follow directly.
   */
  public GuaranteedTradeCell(BaseFragment baseFragment) {
    super(baseFragment.getParentActivity());
    this.context = baseFragment.getParentActivity();
    this.fragment = baseFragment;
    this.ownerId = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
    initViews();
  }

  private void initViews() {
    // Inflated with no root, so the inflated tree gets default FrameLayout parameters when added
    // at the end of this method.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.guaranteed_pay_cell, null, false);
    ((TextView) view.findViewById(R.id.tv_type)).setText(LocaleController.getString("GuaranteedTrading", R.string.GuaranteedTrading));
    layoutTop = (LinearLayout) view.findViewById(com.gen.mh.webapps.R.id.layout_top);
    layoutBottom = (RelativeLayout) view.findViewById(com.gen.mh.webapps.R.id.layout_bottom);
    layoutMain = (RelativeLayout) view.findViewById(R.id.layout_main);
    layoutMain.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        openDetails();
      }
    });
    checkLayout = (RelativeLayout) view.findViewById(R.id.layout_msg_check);
    timeView = (TextView) view.findViewById(R.id.tv_time);
    statusView = (TextView) view.findViewById(R.id.tv_status);
    fromSymbolView = (TextView) view.findViewById(R.id.tv_icon_name);
    toSymbolView = (TextView) view.findViewById(R.id.tv_icon_name_2);

    fromAmountView = (TextView) view.findViewById(R.id.tv_icon_amount);
    toAmountView = (TextView) view.findViewById(R.id.tv_icon_amount_2);
    timeView.setTextColor(Theme.getColor("chat_inTimeText"));

    fromIconView = (ImageView) view.findViewById(R.id.iv_icon_from);
    toIconView = (ImageView) view.findViewById(R.id.iv_icon_to);

    checkView = (ImageView) view.findViewById(R.id.iv_msg_check);
    checkView.setVisibility(GONE);
    halfCheckView = (ImageView) view.findViewById(R.id.iv_msg_both_check);
    halfCheckView.setVisibility(GONE);
    // Both marks use the same color83D679 tint; a null result from tintDrawable leaves the
    // layout's own image in place.
    Drawable checkDrawable = BitmapUtils.tintDrawable(context.getResources().getDrawable(R.drawable.msg_check),context.getResources().getColor(R.color.color83D679));
    Drawable halfCheckDrawable = BitmapUtils.tintDrawable(context.getResources().getDrawable(R.drawable.msg_halfcheck),context.getResources().getColor(R.color.color83D679));
    if(checkDrawable != null)
    checkView.setImageDrawable(checkDrawable);
    if(halfCheckDrawable != null)
    halfCheckView.setImageDrawable(halfCheckDrawable);

    addView(view);
  }

  private void openDetails() {
    if (tradeInfo == null || context == null || messageObject == null)
      return;
    // While the chat's action bar is in action mode, a tap selects or deselects this message
    // instead of opening details.
    if (fragment != null && fragment instanceof ChatActivity && ((ChatActivity) fragment).getActionBar().isActionModeShowed()) {
      ((ChatActivity) fragment).toggleMessageSelection(this, true);
      return;
    }
    // The details screen receives the message id and transaction id as strings and the dialog id
    // as a long.
    Bundle bundle = new Bundle();
    bundle.putString("msgId", String.valueOf(tradeInfo.getMsgId()));
    bundle.putString("transId", tradeInfo.getTransId());
    bundle.putLong("dialogId", messageObject.getDialogId());
    if (messageObject.messageOwner.out) {
      //发起的交易
      BaseFragment fragment = new TransactionStatusFragment();
      fragment.setArguments(bundle);
      this.fragment.presentFragment(fragment);
    } else {
      //接受的交易
      BaseFragment fragment = new ReceiverPayActivity();
      fragment.setArguments(bundle);
      this.fragment.presentFragment(fragment);
    }


  }

  private void updateFromInfo() {
    if (tradeInfo == null)
      return;
    // Captured so the callback, which may run after the cell has been reused for another message,
    // can tell whether its bitmap still belongs here.
    final MessageObject boundMessage = messageObject;
    fromSymbolView.setText(tradeInfo.getFrom_symbol());
    fromAmountView.setText(tradeInfo.getFrom_amount());
    AndroidUtilities.loadImageBitmap(context, tradeInfo.getFrom_symbol_icon(), new NotificationCallback() {
      @Override
      public void onResult(final Object... args) {
        // The bitmap is applied on the UI thread because the load callback is not assumed to run
        // there.
        if (args != null && args.length > 0) {
          AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
              if (messageObject != boundMessage)
                return;
              fromIconView.setImageBitmap((Bitmap) args[0]);
              fromIconView.invalidate();
            }
          });

        }
      }
    });
  }

  private void updateToInfo() {
    if (tradeInfo == null)
      return;
    // Same rebinding guard as updateFromInfo, for the target icon.
    final MessageObject boundMessage = messageObject;
    toSymbolView.setText(tradeInfo.getTo_symbol());
    toAmountView.setText(tradeInfo.getTo_amount());
    AndroidUtilities.loadImageBitmap(context, tradeInfo.getTo_symbol_icon(), new NotificationCallback() {
      @Override
      public void onResult(final Object... args) {
        if (args != null && args.length > 0) {
          AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
              if (messageObject != boundMessage)
                return;
              toIconView.setImageBitmap((Bitmap) args[0]);
              toIconView.invalidate();
            }
          });
        }
      }
    });
  }


  private void setIncomingStyle() {
    layoutMain.setBackgroundResource(R.drawable.msg_in);
    layoutTop.setBackgroundResource(R.drawable.msg_in_transfer_normal);
    // LayoutParams here resolves to FrameLayout.LayoutParams; incoming cards sit on the left with
    // a 5dp margin.
    if (layoutMain.getLayoutParams() != null) {
      LayoutParams layoutParams = (LayoutParams) layoutMain.getLayoutParams();
      layoutParams.gravity = Gravity.LEFT;
      layoutParams.leftMargin = AndroidUtilities.dp(5);
    }
    if (timeView.getLayoutParams() != null) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
      // 12dp right margin for the time on incoming cards, which show no check marks.
      layoutParams.rightMargin = AndroidUtilities.dp(12);
    }
  }

  private void updateStatusColor() {
    if (tradeInfo != null && layoutTop.getBackground() != null) {
      Drawable bitmap = layoutTop.getBackground();
      // Status 0 tints the top strip colorfd863f and statuses 1 to 3 colorfeb38b; any other status
      // leaves the tint as it was.
      switch (tradeInfo.getStatus()) {
        case 0:
          BitmapUtils.tintDrawable(bitmap, context.getResources().getColor(R.color.colorfd863f));
          break;
        case 1:
        case 2:
        case 3:
          BitmapUtils.tintDrawable(bitmap, context.getResources().getColor(R.color.colorfeb38b));
          break;
      }
    }
  }

  private void setOutgoingStyle() {
    layoutMain.setBackgroundResource(R.drawable.msg_out);
    // The card background and top strip are set here, before updateStatusColor tints the strip, so
    // setMessageObject must keep this order.
    layoutTop.setBackgroundResource(R.drawable.msg_out_transfer_normal);
    if (layoutMain.getLayoutParams() != null) {
      LayoutParams layoutParams = (LayoutParams) layoutMain.getLayoutParams();
      layoutParams.gravity = Gravity.RIGHT;
      layoutParams.rightMargin = AndroidUtilities.dp(5);
    }
    if (timeView.getLayoutParams() != null) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
      // 32dp instead of 12dp, matching outgoing cards where checkLayout is visible beside the
      // time.
      layoutParams.rightMargin = AndroidUtilities.dp(32);
    }
    updateCheckMarks();
  }

  private void updateStatusText() {
    if (tradeInfo != null) {
      // Any status other than 0 to 3 ends with an empty string, which clears text left by a
      // previously bound message.
      String text = "";
      switch (tradeInfo.getStatus()) {
        case 0:
          // Status 0 reads differently by side: the sender waits for the other party to pay, the
          // receiver is asked to pay.
          if (messageObject.messageOwner.out) {
            text = LocaleController.getString("GuaranteedWaittingOtherPay", R.string.GuaranteedWaittingOtherPay);
          } else {
            text = LocaleController.getString("GuaranteedWaittingPay", R.string.GuaranteedWaittingPay);
          }
          break;
        case 1:
          text = LocaleController.getString("GuaranteedTradingSuccessful", R.string.GuaranteedTradingSuccessful);
          break;
        case 2:
        case 3:
          text = LocaleController.getString("GuaranteedTradingCancel3", R.string.GuaranteedTradingCancel3);
          break;
      }
      statusView.setText(text);
    }
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // ACTION_DOWN starts a new gesture, so distance and press time are measured from here.
        pressTime = System.currentTimeMillis();
        lastX = event.getX();
        lastY = event.getY();
        totalDeltaX = 0;
        totalDeltaY = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        // Absolute steps are summed rather than the net offset, so 6 px right then 6 px left
        // totals 12 px and counts as a drag.
        totalDeltaX += Math.abs(event.getX() - lastX);
        totalDeltaY += Math.abs(event.getY() - lastY);
        lastX = event.getX();
        lastY = event.getY();
        // Movement over 10 px on either axis counts the press as a drag. For example, 40 px
        // sideways with 3 px vertical counts as a drag.
        if (totalDeltaX > 10 || totalDeltaY > 10) {
          //cancel RequestDisallowInterceptTouchEvent
          if (touchInside) {
            // Releasing the disallow set in onInterceptTouchEvent lets a scrolling parent take the
            // gesture back once the finger moves.
            requestDisallowInterceptTouchEvent(false);
          }
        } else {
          // The 500 ms check runs only when a move event arrives, so the menu opens on the first
          // move past 500 ms while total motion is still at most 10 px.
          if (System.currentTimeMillis() - pressTime > 500) {
            if (touchInside && !longPressTriggered && fragment != null && fragment instanceof ChatActivity) {
              ((ChatActivity) fragment).showMessageMenu(this, event.getRawX(), event.getRawY());
              performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
              longPressTriggered = true;
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // Returning true without calling super keeps ACTION_UP from reaching layoutMain, so the
        // long press does not also fire openDetails.
        if (longPressTriggered) {
          longPressTriggered = false;
          return true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        longPressTriggered = false;
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  public MessageObject getMessageObject() {
    return messageObject;
  }

  public void setMessageObject(MessageObject messageObject) {
    this.messageObject = messageObject;
    // A null message, or one without messageOwner, is stored but leaves all views unchanged.
    if (messageObject != null && messageObject.messageOwner != null) {
      if ((messageObject.messageOwner.media != null)) {
        // The media must be ApiTypes.PaymentStatus, otherwise this cast throws. When payment is
        // null, tradeInfo is cleared.
        ApiTypes.PaymentStatus message_payment_status = (ApiTypes.PaymentStatus) messageObject.messageOwner.media;
        tradeInfo = null;
        if (message_payment_status.payment != null)
          tradeInfo = AndroidUtilities.gson.fromJson(message_payment_status.payment.data.data, TradeInfo.class);
      }
      // date is in seconds; casting to long before multiplying avoids int overflow, e.g.
      // 2,000,000,000 × 1000 exceeds the int range.
      dateText = LocaleController.getInstance().timeFormatter.format((long) messageObject.messageOwner.date * 1000);
      timeView.setText(dateText);
      checkLayout.setVisibility((messageObject.messageOwner.out ? VISIBLE : GONE));
      if (messageObject.messageOwner.out) {
        setOutgoingStyle();
      } else {
        setIncomingStyle();
      }
      // Tinting and text depend on tradeInfo and on the style just applied, so they run after the
      // parse and style steps.
      updateStatusColor();
      updateStatusText();
      updateFromInfo();
      updateToInfo();
    }
  }

  /**
   * True uses colorfd863f; false uses colorfeb38b and then reapplies the trade status tint.
   */
  public void setHighlighted(boolean isScrollTo) {
    // Without a top strip background, neither tint is applied.
    if (layoutTop.getBackground() != null) {
      Drawable bitmap = layoutTop.getBackground();
      BitmapUtils.tintDrawable(bitmap, context.getResources().getColor(isScrollTo ? R.color.colorfd863f : R.color.colorfeb38b));
      // For status 0, the last tint applied is colorfd863f, so un-highlighting leaves that card in
      // its highlight color.
      if (!isScrollTo)
        updateStatusColor();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is examined, and false is always returned, so children still receive every
    // event.
    if (event.getAction() != MotionEvent.ACTION_DOWN)
      return false;
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    // Raw screen coordinates are used, so the hit test covers the card bubble rather than the
    // whole row.
    touchInside = AndroidUtilities.isPointInView(layoutMain, x, y);
    if (touchInside) {
      // Keeps parents from intercepting while the press is on the card, so the long press can be
      // measured; presses outside let parents handle them.
      requestDisallowInterceptTouchEvent(true);
    } else {
      requestDisallowInterceptTouchEvent(false);
    }
    return false;
  }
}
