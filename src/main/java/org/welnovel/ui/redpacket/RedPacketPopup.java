/*
 * Shows a red packet as an envelope overlay added directly to an activity's decor view, and sends
 * the grab request when the user taps the coin. A caller gets the shared instance and calls
 * attachTo to build the views and listen for connection changes. It then calls setData to fill the
 * header and pick a visual state, then setParentFragment, then show. Tapping the coin starts a
 * spring and spin animation while RedPacketManager sends the request; the reply and the spin each
 * set a flag, and the result is handled only once both are set. dismiss removes the overlay,
 * either at once or after stretching the envelope past the screen edges.
 */
package org.welnovel.ui.redpacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.welnovel.logstatistic.TimeLogger;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.RedPacketManager;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.ptactivities.RedPacketDetailActivity;
import org.welnovel.ui.redpacket.jsondata.RedPacketDetail;
import org.welnovel.ui.redpacket.jsondata.RedPacketGrabRequest;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.tgnet.ApiTypes;

/**
 * One instance is shared through getInstance, so every field below is overwritten by each attachTo
 * and setData call and describes only the packet last set.
 */
public class RedPacketPopup implements NotificationCenter.NotificationCenterDelegate {

	private ImageView envelopeBg;
	private TextView wishView;
	private AvatarDrawable avatarDrawable;
	private BackupImageView avatarView;
	private TextView nameView;
	private TextView promptView;
	private ImageView closeView;
	private ImageView openButton;
	private ImageView topImage;
	private ImageView bottomImage;
	/**
	 * Springs that scale the coin from half size back to full; they are recreated on every tap, so
	 * each run gets fresh listeners.
	 */
	private SpringAnimation scaleYSpring, scaleXSpring;
	private Context context;
	private Activity activity;
	private ObjectAnimator rotateAnimator;
	private LottieAnimationView blessingView;
	private TextView detailButton;

	public BaseFragment parentFragment;
	private FrameLayout rootLayout;
	/**
	 * Replaced by attachTo; the default only applies to calls made before it.
	 */
	private int currentAccount = UserConfig.selectedAccount;
	private FrameLayout envelopeLayout;
	private ApiTypes.RedPacketMediaMessage mediaRpm;
	private RedPacketDetail rpmInfo;
	private TLRPC.InputPeer peer;
	private String rpmId;
	private RedPacketMessageJson rpmData;
	private TLRPC.Message2 message;
	/**
	 * Stamped in initViews and used as the start time logged on each tryStartAnimations call.
	 */
	private long openTime;
	/**
	 * Set when the grab reply arrives. This flag and animationEnded are both cleared by setData,
	 * and by tryStartAnimations once it acts on them.
	 */
	private boolean hasData;
	/**
	 * Set after the coin's second spin repeat.
	 */
	private boolean animationEnded;
	/**
	 * Raw reply from receiveRpm; slot 0 holds either a RedPacketDetail or a String message.
	 */
	private Object[] dataArgs;
	/**
	 * Read from the media's JSON in setData and used to look up the theme animation.
	 */
	private String rpmKey;

	private RedPacketPopup() {

	}

	/**
	 * The height and width listeners write into the same LayoutParams object and reapply it, so
	 * each frame keeps the other dimension's latest value.
	 */
	private void updateHeight(ViewGroup.LayoutParams lp, ValueAnimator animation) {
		lp.height = (Integer) animation.getAnimatedValue();
		envelopeLayout.setLayoutParams(lp);
	}

	private void updateWidth(ViewGroup.LayoutParams lp, ValueAnimator animation) {
		lp.width = (Integer) animation.getAnimatedValue();
		envelopeLayout.setLayoutParams(lp);
	}

	private void onCloseClick(View v) {
		dismiss(false);
	}

	private void onBackClick(View v) {
		dismiss(false);
	}

	/**
	 * The coin is disabled at once so repeated taps cannot send several grab requests; only
	 * onErrorDismissed enables it again.
	 */
	private void onOpenClick(View v) {
		openButton.setClickable(false);
		openRedpacket();
	}

	private void onDetailClick(View v) {
		dismiss(false);
		Bundle bd = new Bundle();
		bd.putString("data", rpmId);
		bd.putInt("from", mediaRpm.rpmData.getFromId());
		bd.putString("about", mediaRpm.rpmData.getAbout());
		RedPacketDetailActivity fr = new RedPacketDetailActivity();
		fr.setArguments(bd);
		parentFragment.presentFragment(fr);
	}

	/**
	 * Re-enables the coin after the offline alert so the user can try again.
	 */
	private void onErrorDismissed(DialogInterface dialog) {
		openButton.setClickable(true);
	}

	/**
	 * The flags are written inside a UI-thread post, the same thread the spin listener runs on, so
	 * the two writers never run at the same time.
	 */
	private void onSendResponse(Object[] os) {
		AndroidUtilities.runOnUIThread(() -> {
			dataArgs = os;
			hasData = true;
			tryStartAnimations();
		});
	}

	private void onDialogDismissed(DialogInterface dialog) {
		dismiss(false);
	}

	private void onDialogCancelled(DialogInterface dialog) {
		dismiss(false);
	}

	/**
	 * A missing or unknown reply shows a generic error alert that dismisses the popup when closed;
	 * a String reply is shown as the alert text.
	 */
	private void showResult() {
		if (dataArgs == null || dataArgs.length <= 0 || dataArgs[0] == null) {
			parentFragment.showAlert(LocaleController.getString("InternalError", R.string.InternalError), dialog -> dismiss(false));
			return;
		}
		Object data = dataArgs[0];
		if (data instanceof RedPacketDetail) {
			processInfo((RedPacketDetail) data);
		} else if (data instanceof String) {
			parentFragment.showAlert((String) data, dialog -> dismiss(false));
		} else {
			parentFragment.showAlert(LocaleController.getString("InternalError", R.string.InternalError), dialog -> dismiss(false));
		}
	}

	/**
	 * Every end of the Y spring, including a cancelled end, starts the endless spin; the X spring
	 * has no end listener.
	 */
	private void onSpringUpdate(DynamicAnimation animation, boolean canceled, float value, float velocity) {
		rotateAnimator.start();
	}

	/**
	 * A connection state of 2 is treated as offline: the alert is shown with no animation, and the
	 * coin is re-enabled when it closes.
	 */
	private void openRedpacket() {
		if (ConnectionsManager.getInstance(currentAccount).getConnectionState() == 2) {
			parentFragment.showAlert(LocaleController.getString("InternetError", R.string.InternetError), dialog -> onErrorDismissed(dialog));
			return;
		}
		// The spring starts before the rpmInfo check, so the coin still animates when only the
		// toast follows.
		startSpringAnimations();
		if (rpmInfo == null) {
			AndroidUtilities.showToast(LocaleController.getString("RedpacketDataIsNull", R.string.RedpacketDataIsNull));
			return;
		}
		RedPacketGrabRequest request = new RedPacketGrabRequest();
		request.setUserName(UserObjectUtils.getFullName(UserConfig.getInstance(currentAccount).getCurrentUser()));
		request.setRpmId(rpmId);
		// The request carries the current user's full name and the packet id, and is tied to the
		// chat peer and message id; its reply goes to onSendResponse.
		RedPacketManager.getInstance(currentAccount).receiveRpm(peer, message.id, request, objs -> {
			onSendResponse(objs);
		});
	}

	/**
	 * MediaPlayer.create returns null when the sound cannot be prepared; the player releases
	 * itself when playback completes.
	 */
	private void playReceiveSound() {
		MediaPlayer mp = MediaPlayer.create(context, R.raw.rpm_receive_sound);
		if (mp != null) {
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	/**
	 * Stops the coin first, then branches on the reply's status. 2 opens the detail screen and
	 * dismisses with the stretch animation, 3 marks the stored message expired, 1 marks it all
	 * received, and 4 shows an alert. When called from showResult, result and dataArgs[0] are the
	 * same object. Any other status does nothing, leaving the envelope with the coin stopped.
	 */
	private void processInfo(RedPacketDetail result) {
		cancelAnimations();
		if (dataArgs == null || dataArgs.length <= 0 || dataArgs[0] == null) {
			AndroidUtilities.showToast(LocaleController.getString("InternalError", R.string.InternalError));
			return;
		}
		Object data = dataArgs[0];
		if (data instanceof RedPacketDetail) {
			switch (((RedPacketDetail) data).getStatus()) {
				case 2:
					playReceiveSound();
					Bundle bd = new Bundle();
					bd.putString("data", rpmId);
					bd.putSerializable("detailData", result);
					BaseFragment fr = new RedPacketDetailActivity();
					fr.setArguments(bd);
					// The detail fragment receives the reply itself under detailData, along with
					// the packet id, and is presented before the popup starts dismissing.
					parentFragment.presentFragment(fr, false, true);
					dismiss(true);
					break;
				case 3:
					// The expiry is persisted and shown only when the message's media is a red
					// packet; otherwise the envelope is left unchanged.
					if (message != null && message.media != null && message.media instanceof ApiTypes.RedPacketMediaMessage) {
						((ApiTypes.RedPacketMediaMessage) message.media).markExpired();
						MessagesStorage.getInstance(currentAccount).updateMessage(message);
						showExpiredState();
					}
					break;
				case 1:
					showAllReceivedState();
					// Unlike the expired branch, the all-received look is shown even when the
					// message cannot be updated.
					if (message != null && message.media != null && message.media instanceof ApiTypes.RedPacketMediaMessage) {
						((ApiTypes.RedPacketMediaMessage) message.media).markAllReceived();
						MessagesStorage.getInstance(currentAccount).updateMessage(message);
					}
					break;
				case 4:
					parentFragment.showAlert(LocaleController.getString("OpenInOther", R.string.OpenInOther));
			}

		} else if (data instanceof String) {
			parentFragment.showAlert(String.valueOf(data));
		}

	}

	/**
	 * Pops the envelope from scale 0, set in initViews, to full size in 250 ms with a bounce, and
	 * starts the blessing animation alongside it.
	 */
	private void playEntryAnimation() {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
		ObjectAnimator animEntry = ObjectAnimator.ofPropertyValuesHolder(envelopeLayout, pvhX, pvhY);
		animEntry.setInterpolator(new BounceInterpolator());
		animEntry.setDuration(250).start();
		playBlessingAnimation();
	}

	private void tryStartAnimations() {
		long end = System.currentTimeMillis();
		// The elapsed time is logged on every call, from the reply and from the spin, before the
		// flags are checked.
		TimeLogger.logTime(openTime, end);
		// The result is shown only once the response has arrived and the coin has spun twice.
		if (!hasData || !animationEnded) return;
		// Both flags are cleared before posting, so a later call cannot show the same result
		// twice.
		hasData = false;
		animationEnded = false;
		AndroidUtilities.runOnUIThread(() -> showResult());
	}

	/**
	 * With no theme path, the blessing view plays as it is. With one, the composition is loaded
	 * synchronously from assets and looped forever; a load failure is only printed and playback
	 * still starts.
	 */
	private void playBlessingAnimation() {
		String themeAnimationPath = RedPacketManager.getInstance(currentAccount).getThemeAnimationPath(rpmKey);
		if (themeAnimationPath != null) {
			try {
				LottieComposition composition = LottieCompositionFactory.fromAssetSync(activity, themeAnimationPath).getValue();
				if (composition != null) blessingView.setComposition(composition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			blessingView.setRepeatCount(ValueAnimator.INFINITE);
		}
		blessingView.playAnimation();
	}

	/**
	 * Both axes start at half scale with velocity 1.3 toward 1 and a damping ratio of 0.5, so the
	 * coin overshoots and settles. When the Y spring ends, a 300 ms Y-axis rotation starts and
	 * repeats forever.
	 */
	private void startSpringAnimations() {
		scaleXSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_X, 1f).setStartValue(0.5f).setStartVelocity(1.3f);
		scaleXSpring.getSpring().setDampingRatio(0.5f);
		scaleYSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_Y, 1f).setStartValue(0.5f).setStartVelocity(1.3f);
		scaleYSpring.getSpring().setDampingRatio(0.5f);
		rotateAnimator = ObjectAnimator.ofFloat(openButton, "rotationY", 0, 359).setDuration(300);
		rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		// The counter belongs to a listener created on each tap, so it starts again at zero every
		// time. A repeat fires after each full 300 ms turn, so the second one comes about 600 ms
		// after the spin starts and marks the animation as done.
		rotateAnimator.addListener(new AnimatorListenerAdapter() {

			private int repeatCount = 0;

			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				repeatCount++;
				if (repeatCount == 2) {
					animationEnded = true;
					tryStartAnimations();
				}
			}
		});
		scaleYSpring.addEndListener((animation, canceled, value, velocity) -> onSpringUpdate(animation, canceled, value, velocity));
		scaleXSpring.start();
		scaleYSpring.start();
	}

	/**
	 * Cancelling the Y spring fires its end listener, which starts the spin again. The spin is
	 * cancelled last so that a spin started this way is stopped too.
	 */
	private void cancelAnimations() {
		if (scaleXSpring != null && scaleXSpring.isRunning()) scaleXSpring.cancel();
		if (scaleYSpring != null && scaleYSpring.isRunning()) scaleYSpring.cancel();
		if (rotateAnimator != null && rotateAnimator.isRunning()) rotateAnimator.cancel();
	}

	/**
	 * Used for a packet meant for one receiver: the decorations, wish and coin are hidden, and the
	 * prompt names that receiver, looked up in the user cache. The user is null when the media has
	 * no JSON data.
	 */
	private void showExclusiveState() {
		envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
		topImage.setVisibility(View.GONE);
		bottomImage.setVisibility(View.GONE);
		wishView.setVisibility(View.GONE);
		openButton.setVisibility(View.GONE);
		blessingView.setVisibility(View.GONE);
		TLRPC.User user = mediaRpm != null && mediaRpm.rpmData != null ? MessagesController.getInstance(currentAccount).getUser(mediaRpm.rpmData.getReceiverId()) : null;
		promptView.setVisibility(View.VISIBLE);
		promptView.setText(String.format(LocaleController.getString("RedpacketExclusivePrompt", R.string.RedpacketExclusivePrompt), UserObjectUtils
				.getFullName(user)));
		// The detail link appears only for the sender. In all three closed states it is shown only
		// when mediaRpm and its JSON data exist, which onDetailClick relies on.
		if(mediaRpm != null && mediaRpm.rpmData != null && mediaRpm.rpmData.getFromId() == UserConfig.getInstance(currentAccount).getClientUserId()){
			detailButton.setVisibility(View.VISIBLE);
		}else{
			detailButton.setVisibility(View.GONE);
		}
	}

	private void showExpiredState() {
		envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
		topImage.setVisibility(View.GONE);
		bottomImage.setVisibility(View.GONE);
		wishView.setMaxLines(3);
		wishView.setText(LocaleController.getString("CantReceivedExpired", R.string.CantReceivedExpired));
		openButton.setVisibility(View.GONE);
		if(mediaRpm != null && mediaRpm.rpmData != null && mediaRpm.rpmData.getFromId() == UserConfig.getInstance(currentAccount).getClientUserId()){
			detailButton.setVisibility(View.VISIBLE);
		}else{
			detailButton.setVisibility(View.GONE);
		}
	}

	private void showAllReceivedState() {
		envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
		topImage.setVisibility(View.GONE);
		bottomImage.setVisibility(View.GONE);
		wishView.setMaxLines(3);
		wishView.setText(LocaleController.getString("RedpacketHasBeenAllReceived", R.string.RedpacketHasBeenAllReceived));
		openButton.setVisibility(View.GONE);
		// Here the link depends on the JSON status being 3, not on who sent the packet.
		if(mediaRpm != null && mediaRpm.rpmData != null && mediaRpm.rpmData.getStatus() == 3){
			detailButton.setVisibility(View.VISIBLE);
		}else{
			detailButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The only place that reveals the coin; limiting the wish to one line leaves room for it.
	 */
	private void showOpenableState() {
		openButton.setVisibility(View.VISIBLE);
		wishView.setMaxLines(1);
	}

	/**
	 * Created lazily by getInstance, with double-checked locking on lock.
	 */
	private static RedPacketPopup instance;
	private static final Object lock = new Object();

	public static RedPacketPopup getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RedPacketPopup();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null when there is no media or no JSON data.
	 */
	private String getRpmKey() {
		RedPacketMessageJson jobj = mediaRpm != null ? mediaRpm.rpmData : null;
		String key = null;
		if (jobj != null) {
			key = jobj.getRpmKey();
		}
		return key;
	}

	/**
	 * Builds the envelope at 288 by 377 dp, centred in the root. Its children are placed by fixed
	 * top margins, so moving one view may require changing the others' margins.
	 */
	private void initViews(Context context) {
		this.context = context;
		envelopeLayout = new FrameLayout(context);
		// Kept at scale 0 until playEntryAnimation, so it is invisible between attachTo and show.
		envelopeLayout.setScaleX(0);
		envelopeLayout.setScaleY(0);
		// Consumes taps on the envelope so they do not reach the root, whose click dismisses the
		// popup.
		envelopeLayout.setClickable(true);
		rootLayout.addView(envelopeLayout, LayoutHelper.createFrame(288, 377, Gravity.CENTER));

		envelopeBg = new ImageView(context);
		envelopeBg.setImageResource(R.drawable.bg_envope);
		envelopeLayout.addView(envelopeBg, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		topImage = new ImageView(context);
		topImage.setImageResource(R.drawable.icon_redpacket_bg_2);
		topImage.setAdjustViewBounds(true);
		topImage.setVisibility(View.GONE);
		envelopeLayout.addView(topImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

		bottomImage = new ImageView(context);
		bottomImage.setImageResource(R.drawable.icon_redpacket_bg_1);
		bottomImage.setAdjustViewBounds(true);
		bottomImage.setVisibility(View.GONE);
		envelopeLayout.addView(bottomImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

		closeView = new ImageView(context);
		int dp12 = AndroidUtilities.dp(12);
		closeView.setPadding(dp12, dp12, dp12, dp12);
		closeView.setImageResource(R.drawable.btn_redenvelope_close);
		closeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		envelopeLayout.addView(closeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START));

		FrameLayout headerView = new FrameLayout(context);
		envelopeLayout.addView(headerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER, 0, 25, 0, 0));

		avatarDrawable = new AvatarDrawable();
		avatarView = new BackupImageView(context);
		avatarView.setRoundRadius(AndroidUtilities.dp(27.5f));
		headerView.addView(avatarView, LayoutHelper.createFrame(55, 55, Gravity.CENTER_HORIZONTAL, 0, 7, 0, 0));

		nameView = new TextView(context);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nameView.setGravity(Gravity.CENTER_HORIZONTAL);
		nameView.setMaxLines(1);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextColor(Theme.getColor("key_redpacket_from_name_text_color"));
		envelopeLayout.addView(nameView, LayoutHelper.createFrame(150, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 100, 16, 0));

		promptView = new TextView(context);
		promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		promptView.setGravity(Gravity.CENTER_HORIZONTAL);
		promptView.setTextColor(Theme.getColor("key_redpacket_from_name_text_color"));
		promptView.setVisibility(View.GONE);
		envelopeLayout.addView(promptView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 126, 16, 0));

		blessingView = new LottieAnimationView(context);
		blessingView.setImageResource(R.drawable.icon_redpacket_blessing);
		envelopeLayout.addView(blessingView, LayoutHelper.createFrame(60, 60, Gravity.CENTER_HORIZONTAL, 0, 133, 0, 0));

		wishView = new TextView(context);
		wishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		wishView.setMaxLines(3);
		wishView.setEllipsize(TextUtils.TruncateAt.END);
		wishView.setTextColor(Theme.getColor("key_redpacket_wish_text_color"));
		wishView.setGravity(Gravity.CENTER_HORIZONTAL);
		envelopeLayout.addView(wishView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 198, 16, 0));

		openButton = new ImageView(context);
		// Hidden until showOpenableState, so only an openable packet offers the coin.
		openButton.setVisibility(View.GONE);
		openButton.setImageResource(R.drawable.btn_redpacket_gold);
		openButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		envelopeLayout.addView(openButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 230, 0, 0));

		detailButton = new TextView(context);
		detailButton.setGravity(Gravity.CENTER_VERTICAL);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		detailButton.setTextColor(Theme.getColor("key_redpacket_reddetail_color"));
		detailButton.setText(LocaleController.getString("ReadRedpacketDetail",R.string.ReadRedpacketDetail));
		detailButton.setCompoundDrawablePadding(AndroidUtilities.dp(4));
		detailButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				Theme.arrowRightDrawable,
				null);
		detailButton.setVisibility(View.GONE);
		envelopeLayout.addView(detailButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 40));

		closeView.setOnClickListener(v -> onCloseClick(v));

		openButton.setOnClickListener(v -> onOpenClick(v));

		detailButton.setOnClickListener(v -> onDetailClick(v));

		// The grab timing logged by tryStartAnimations is measured from this point, when the views
		// are built.
		openTime = System.currentTimeMillis();
	}

	private void onDismissed(DialogInterface dialog) {
		dismiss(false);
	}

	private void showNetworkError() {
		if (parentFragment != null)
			parentFragment.showAlert(LocaleController.getString("InternetErro", R.string.InternetError), dialog -> dismiss(false));
	}

	/**
	 * Requires attachTo first, since it writes into the views built there. It resets the flags and
	 * the stored reply so a result from an earlier packet cannot appear. It then fills the header
	 * from rpmInfo, or from the media's JSON when rpmInfo is null, and picks the state.
	 */
	@SuppressLint("SetTextI18n")
	public RedPacketPopup setData(RedPacketDetail rpmInfo, ApiTypes.RedPacketMediaMessage mediaRpm, TLRPC.InputPeer peer, String rpmId, TLRPC.Message2 message) {
		// With neither source the call is ignored and the previous packet's state remains.
		if (rpmInfo == null && mediaRpm == null) return this;
		cancelAnimations();
		hasData = false;
		animationEnded = false;
		dataArgs = null;
		this.rpmInfo = rpmInfo;
		this.mediaRpm = mediaRpm;
		this.peer = peer;
		this.rpmId = rpmId;
		this.message = message;

		int from = 0;
		String fromName = null;
		// The early return above guarantees mediaRpm is non-null here whenever rpmInfo is null.
		if(rpmInfo != null){
			from = rpmInfo.getSenderUserId();
			fromName = rpmInfo.getAboutMessage();
		}else if(mediaRpm.rpmData != null){
			from = mediaRpm.rpmData.getFromId();
			fromName = mediaRpm.rpmData.getAbout();
		}
		rpmKey = getRpmKey();
		// The header is filled only when the sender is in the local user cache; otherwise the
		// avatar, name and wish are left unset.
		TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(from);
		if (user != null) {
			avatarDrawable.setInfo(user);
			TLRPC.FileLocation photoBig = null;
			TLRPC.UserProfilePhoto photo = user.photo;
			// Uses the small photo with a 50_50 filter, with the drawable as placeholder.
			if (photo != null) photoBig = photo.photo_small;
			avatarView.setImageWithThumb(photoBig, "50_50", avatarDrawable);
			nameView.setText(UserObjectUtils.getFullName(user) + "");
			wishView.setText(fromName != null ? fromName : "");
		}
		// Status from the detail: 1 is openable; 4 is all received, or exclusive when the type is
		// also 4; 3 is expired; 5 is exclusive. Any other status keeps the default layout with the
		// coin hidden.
		if (rpmInfo != null) {
			switch (rpmInfo.getStatus()) {
				case 1:
					showOpenableState();
					break;
				case 4:
					if (rpmInfo.getType() == 4)
						showExclusiveState();
					else
						showAllReceivedState();
					break;
				case 3:
					showExpiredState();
					break;
				case 5:
					showExclusiveState();
					break;
				default:
					break;
			}
		} else {
			showExpiredState();
		}
		return this;
	}

	public RedPacketPopup setParentFragment(BaseFragment fr) {
		parentFragment = fr;
		return this;
	}

	/**
	 * Hides the soft keyboard if one is active; a failure is logged and does not stop the entry
	 * animation.
	 */
	public void show() {
		try {
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr.isActive()) {
				mgr.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
			}
		} catch (Exception e) {
			FileLog.x(e);
		}
		playEntryAnimation();
	}

	/**
	 * True while the root overlay is attached to a parent.
	 */
	public boolean isShowing() {
		return rootLayout != null && rootLayout.getParent() != null;
	}

	/**
	 * animate is true after a successful grab; false removes the overlay at once. In both cases
	 * the pending request and animations stop and the connection observer is removed.
	 */
	public void dismiss(boolean animate) {
		RedPacketManager.getInstance(currentAccount).cancelPendingRequest();
		cancelAnimations();
		if (animate) {
			openButton.setVisibility(View.GONE);
			envelopeBg.setVisibility(View.GONE);
			topImage.setVisibility(View.VISIBLE);
			bottomImage.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams envelopeParams = envelopeLayout.getLayoutParams();
			// The envelope grows from 377 dp to 377 dp plus twice the screen height, and from 288
			// dp to 1.3 times the screen width, over 400 ms. For example, at density 3 on a 1080
			// by 1920 screen, height goes from 1131 to 4971 px and width from 864 to 1404 px.
			ValueAnimator heightAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(377), AndroidUtilities.dp(377) + AndroidUtilities.displaySize.y * 2).setDuration(400);
			heightAnimator.addUpdateListener(animation -> updateHeight(envelopeParams, animation));
			ValueAnimator widthAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(288), (int) (AndroidUtilities.displaySize.x * 1.3)).setDuration(400);
			widthAnimator.addUpdateListener(animation -> updateWidth(envelopeParams, animation));
			heightAnimator.start();
			widthAnimator.start();
			// Removal waits for the width animation to end; both animators have the same 400 ms
			// duration.
			widthAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					((ViewGroup) activity.getWindow().getDecorView()).removeView(rootLayout);
				}
			});
		} else {
			// These checks cover a dismiss before attachTo has ever been called.
			if (rootLayout != null && activity != null)
				((ViewGroup) activity.getWindow().getDecorView()).removeView(rootLayout);
		}

		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didUpdateConnectionState);
	}

	/**
	 * Must be called before setData and show. Any earlier overlay still attached is removed, and a
	 * new dimmed root with fresh views replaces it.
	 */
	public RedPacketPopup attachTo(int currentAccount, Activity activity) {
		this.activity = activity;
		this.currentAccount = currentAccount;
		if (rootLayout != null && rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
		rootLayout = new FrameLayout(activity);
		rootLayout.setBackgroundColor(0x72000000);
		initViews(activity);
		// Tapping the dim area outside the envelope dismisses without animation.
		rootLayout.setOnClickListener(v -> onDismissed(null));
		((ViewGroup) activity.getWindow().getDecorView()).addView(rootLayout, new ViewGroup.LayoutParams(-1, -1));
		// Paired with removeObserver in dismiss.
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didUpdateConnectionState);
		return this;

	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.didUpdateConnectionState) {
			// Going offline (state 2) posts an alert to the UI thread that dismisses the popup
			// when closed; nothing is shown if no parent fragment is set.
			if (ConnectionsManager.getInstance(currentAccount).getConnectionState() == 2) {
				AndroidUtilities.runOnUIThread(() -> showNetworkError());
			}
		}
	}

}
