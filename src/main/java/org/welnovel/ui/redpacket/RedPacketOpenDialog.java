/*
 * Shows a red-packet envelope as a full-screen overlay on an activity's decor view and runs the
 * open flow. A caller takes the shared instance and calls show to build and attach the views, then
 * setParentFragment and bindData to fill in the sender and pick the envelope state, then
 * showEnvelopeAnimated to pop it in. Tapping the open button starts spring and spin animations
 * while RedPacketManager sends the receive request. The response and the second spin each set a
 * flag, and the result is handled only once both are set. A successful receive updates and stores
 * the chat message's media state, opens RedPacketDetailFragment and zooms the envelope out before
 * the overlay is removed.
 */
package org.welnovel.ui.redpacket;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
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
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.redpacket.RedPacketManager;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.redpacket.jsondata.RedPacketJsonData;
import org.welnovel.ui.redpacket.jsondata.RedPacketMessageJson;
import org.welnovel.tgnet.ApiTypes;

/**
 * One object is reused across uses; each show call rebuilds all views, so the view fields always
 * point at the latest overlay and bindData must come after show.
 */
public class RedPacketOpenDialog implements NotificationCenter.NotificationCenterDelegate {

	/**
	 * Created lazily by getInstance and never cleared.
	 */
	private static RedPacketOpenDialog	            instance;
	private static Object	                        LOCK   = new Object();
	private Activity					            activity;
	private FrameLayout				                rootLayout;
	private FrameLayout					            envelopeLayout;
	private SpringAnimation				            scaleXSpring;
	private SpringAnimation				            scaleYSpring;
	private ObjectAnimator				            rotateAnimator;
	private AvatarDrawable								avatarDrawable;
	private BackupImageView				            avatarView;
	private TextView					            fromNameView;
	private TextView					            wishView;
	private LottieAnimationView			            blessingAnimation;
	private ImageView					            openButton;
	public BaseFragment									parentFragment;
	private ImageView					            cover1View;
	private ImageView                                 cover2View;
    private ImageView                                 closeButton;
    private ImageView                                 envelopeImage;
    /**
     * Used only by dismiss(true) to grow the envelope past the screen edges.
     */
    private ValueAnimator                             heightAnimator;
    private ValueAnimator                             widthAnimator;
    private TextView                                  detailButton;

	/**
	 * Two sources of packet state: packetData is the server JSON and drives the open flow, while
	 * mediaRpm is the message media and drives the detail button and blessing key; bindData
	 * accepts either one being null, but not both.
	 */
	private RedPacketMessageJson.RedPacketMessage	packetData;
	private ApiTypes.RedPacketMessage                mediaRpm;

	/**
	 * Set by the network callback and by the second spin repeat; tryShowResult goes on only when
	 * both are true and then clears them, and dismiss also clears them.
	 */
	private boolean						            responseReceived;
	private boolean						            animationFinished;
	private long						            chatId;
	private Context						            context;
	private long						            rpmId;
	/**
	 * Starts as the selected account but is replaced by the value passed to show.
	 */
	private int                                       currentAccount = UserConfig.selectedAccount;
	/**
	 * Response array from receiveRpm; only element 0 is read.
	 */
	private Object[]					            args;
	private String						            blessingKey;
	private TLRPC.Message2                            message;
    private TLRPC.InputPeer                           peer;
    /**
     * Set when the layout is built and paired with the response time in onResultReceived for
     * TimeLogger.
     */
    private long                                      startTime;

	private RedPacketOpenDialog() {
	}

	/**
	 * Attached only to the Y spring, so the spin begins once the vertical bounce stops; the
	 * canceled flag is not checked, so it runs on a cancel as well as on a normal end.
	 */
	private void onSpringEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
		rotateAnimator.start();
	}

	/**
	 * The click handler has already made the button unclickable, so on the InternetError path the
	 * alert's dismiss listener makes it clickable again and the user can retry.
	 */
	private void requestOpenPacket() {
		int connectionState = ConnectionsManager.getInstance(currentAccount).getConnectionState();
		if (connectionState == 2) {
		    parentFragment.showAlertWithDismiss(
                LocaleController.getString("InternetError", R.string.InternetError),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        openButton.setClickable(true);
                    }
                }
            );
			return;
		}
		// Animations start here, before the data check and the request, so the button spins while
		// the request is in flight.
		setupAnimations();
		if (packetData == null) {
			AndroidUtilities.showToast(LocaleController.getString("RedpacketDataIsNull", R.string.RedpacketDataIsNull));
			return;
		}
		// The request carries the current user's full name and the packet id; the peer and message
		// id pick the chat message, and the callback passes the response array to
		// onResultReceived.
		RedPacketJsonData.RedPacketSendRequest request = new RedPacketJsonData.RedPacketSendRequest();
		request.setUserName(UserObjectUtils.getFullName(UserConfig.getInstance(currentAccount).getCurrentUser()));
		request.setRpmId(rpmId);
        RedPacketManager.getInstance(currentAccount).receiveRpm(peer,message.id,request,(Object[] res)->{ onResultReceived(res);});
	}

	private void playReceiveSound() {
		// MediaPlayer.create returns null when the sound can't be prepared, and then nothing
		// plays; otherwise the player releases itself when playback completes.
		MediaPlayer mp = MediaPlayer.create(context, R.raw.rpm_receive_sound);
		if (mp != null) {
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	/**
	 * Reads the outcome from args[0], not from info; info is only forwarded to the detail
	 * fragment. The code chain and the received/all-received/expired chain are separate, so one
	 * response can hit both. For example, code 1714 with isAllReceived true and isReceived false
	 * first shows the all-received state and then opens the detail page.
	 */
	private void handleOpenResult(RedPacketMessageJson.RedPacketMessage info) {
		// Stops the spring and spin before any state view replaces the button.
		cancelAnimations();
		if (args == null || args.length <= 0 || args[0] == null) {
			AndroidUtilities.showToast(LocaleController.getString("InternalError", R.string.InternalError));
			return;
		}
		Object arg = args[0];
		if (arg instanceof RedPacketMessageJson.RedPacketMessage) {
			RedPacketMessageJson.RedPacketMessage rpm = (RedPacketMessageJson.RedPacketMessage) arg;
			// Each code is first written into the stored message media and then the UI reacts:
			// 1714 marks all received, 1715 marks received and 1713 marks expired.
			if (rpm.getCode() == 1714) {
				if (message != null && message.media instanceof ApiTypes.RedPacketMessage) {
					((ApiTypes.RedPacketMessage) message.media).markAllReceived();
                    MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
				showAllReceivedState();
			} else if (rpm.getCode() == 1715) {
				// Closing this alert closes the overlay; the media update below runs right away,
				// not when the alert is dismissed.
				parentFragment
				    .showAlertWithDismiss(RedPacketManager.getInstance(currentAccount).getErrorMessageByCode("rpm_v2 receive", 1715), dialog -> {
				    	dismiss(false);
				    });
				if (message != null && message.media instanceof ApiTypes.RedPacketMessage) {
					((ApiTypes.RedPacketMessage) message.media).markReceived();
					MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
			} else if (rpm.getCode() == 1713) {
				if (message != null && message.media instanceof ApiTypes.RedPacketMessage) {
					((ApiTypes.RedPacketMessage) message.media).markExpired();
					MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
				showExpiredState();
			}
			if (rpm.isReceived()) {
				if (message != null && message.media instanceof ApiTypes.RedPacketMessage) {
					ApiTypes.RedPacketMessage mediaRdpm = ((ApiTypes.RedPacketMessage) message.media);
					// Only when the response is all-received and the current user is the sender is
					// the media marked all received; every other case marks it only received.
					if (rpm.isAllReceived() && rpm.getSenderId() == UserConfig.getInstance(currentAccount).getClientUserId()) {
						mediaRdpm.markAllReceived();
					} else {
						mediaRdpm.markReceived();
					}
					MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
				playReceiveSound();
				Bundle bundle = new Bundle();
				bundle.putLong("data", rpmId);
				bundle.putSerializable("detailData", info);
				BaseFragment fragment = new RedPacketDetailFragment();
				fragment.setArguments(bundle);
				parentFragment.presentFragment(fragment, false, true);
				// Passing true makes dismiss play the cover zoom-out instead of removing the
				// overlay at once.
				dismiss(true);
			} else if (rpm.isAllReceived()) {
				if (message != null && message.media instanceof ApiTypes.RedPacketMessage) {
					((ApiTypes.RedPacketMessage) message.media).markAllReceived();
					MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
				playReceiveSound();
				Bundle bundle = new Bundle();
				bundle.putLong("data", rpmId);
				bundle.putSerializable("detailData", info);
				BaseFragment fragment = new RedPacketDetailFragment();
				fragment.setArguments(bundle);
				parentFragment.presentFragment(fragment, false, true);
				dismiss(true);
			} else if (rpm.isExpired()) {
				if (message != null && message.media != null && message.media instanceof ApiTypes.RedPacketMessage) {
					((ApiTypes.RedPacketMessage) message.media).markExpired();
					MessagesStorage.getInstance(currentAccount).updateMessage(message);
				}
			}
		} else if (arg instanceof String) {
			// A string result is shown as a plain alert that leaves the overlay open.
			parentFragment.showAlert(String.valueOf(arg));
		}
	}

	private void animateEnvelopeIn() {
		// Scales the envelope from 0 to full size over 250 ms with a bounce, and starts the
		// blessing animation at the same time.
		PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
		PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(envelopeLayout, xHolder, yHolder);
		animator.setInterpolator(new BounceInterpolator());
		animator.setDuration(250).start();
		loadBlessingAnimation();
	}

	private void tryShowResult() {
		// Called from both the network callback and the spin listener, and whichever arrives
		// second triggers the result. Clearing both flags before posting keeps a later call from
		// showing the result twice.
		if (responseReceived && animationFinished) {
			responseReceived = false;
			animationFinished = false;
			AndroidUtilities.runOnUIThread(() -> {
			    showResult();
            });
		}
	}

	private void loadBlessingAnimation() {
		// Looks up an animation asset for blessingKey. With a null path the composition and repeat
		// count are left as built, and playAnimation is still called. Load failures are printed,
		// and the endless loop is still set.
		String file = org.welnovel.messenger.RedPacketManager.getInstance(currentAccount).getThemeAnimationPath(blessingKey);
		if (file != null) {
			try {
				LottieComposition composition = LottieCompositionFactory.fromAssetSync(activity, file).getValue();
				if (composition != null) {
					blessingAnimation.setComposition(composition);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// -1 is Lottie's infinite repeat count.
			blessingAnimation.setRepeatCount(-1);
		}
		blessingAnimation.playAnimation();
	}

	private void setupAnimations() {
		// New springs and a new rotator are built on every open attempt, so the listener's repeat
		// counter starts from zero each time. Both springs take the button from half size to full
		// with damping 0.5, which gives a visible overshoot.
		scaleXSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_X, 1f).setStartValue(0.5f)
				.setStartVelocity(1.3f);
		scaleXSpring.getSpring().setDampingRatio(0.5f);
		scaleYSpring = new SpringAnimation(openButton, DynamicAnimation.SCALE_Y, 1f).setStartValue(0.5f)
				.setStartVelocity(1.3f);
		scaleYSpring.getSpring().setDampingRatio(0.5f);
		// Each turn takes 300 ms and repeats without end; onAnimationRepeat fires after every full
		// turn, so the second repeat comes about 600 ms after the spin starts.
		rotateAnimator = ObjectAnimator.ofFloat(openButton, "rotationY", 0f, 359f);
		rotateAnimator.setDuration(300);
		rotateAnimator.setRepeatCount(-1);
		rotateAnimator.addListener(new AnimatorListenerAdapter() {
			private int repeatCount = 0;

			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				repeatCount += 1;
				// the result may be shown once the button has turned twice
				if (repeatCount == 2) {
					animationFinished = true;
					tryShowResult();
				}
			}
		});
		scaleYSpring.addEndListener((animation, canceled, value, velocity) -> {
			onSpringEnd(animation, canceled, value, velocity);
		});
		scaleXSpring.start();
		scaleYSpring.start();
	}

	private void cancelAnimations() {
		// The null checks cover a dismiss before any open attempt, when the animators were never
		// created.
		if (scaleXSpring != null && scaleXSpring.isRunning()) {
			scaleXSpring.cancel();
		}
		if (scaleYSpring != null && scaleYSpring.isRunning()) {
			scaleYSpring.cancel();
		}
		if (rotateAnimator != null && rotateAnimator.isRunning()) {
			rotateAnimator.cancel();
		}
	}

	private void showExpiredState() {
		// Swaps the closed envelope for the plain background and hides the open button; the detail
		// link appears only when the current user's id matches the sender id in mediaRpm.
		envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
		cover1View.setVisibility(View.GONE);
		cover2View.setVisibility(View.GONE);
		wishView.setMaxLines(3);
		wishView.setText(LocaleController.getString("CantReceivedExpired", R.string.CantReceivedExpired));
		openButton.setVisibility(View.GONE);
		if (mediaRpm != null && mediaRpm.rpmData != null && mediaRpm.rpmData.getFromUserId() == UserConfig.getInstance(currentAccount).getClientUserId()) {
			detailButton.setVisibility(View.VISIBLE);
		} else {
			detailButton.setVisibility(View.GONE);
		}
	}

	private void showAllReceivedState() {
		// Same layout as the expired state with a different message; here the detail link depends
		// on the show type, not on who sent the packet.
		envelopeLayout.setBackgroundResource(R.drawable.bg_fm);
		cover1View.setVisibility(View.GONE);
		cover2View.setVisibility(View.GONE);
		wishView.setMaxLines(3);
		wishView.setText(LocaleController.getString("RedpacketHasBeenAllReceived", R.string.RedpacketHasBeenAllReceived));
		openButton.setVisibility(View.GONE);
		if (mediaRpm != null && mediaRpm.rpmData != null && mediaRpm.rpmData.getShowType() == RedPacketManager.TYPE_THIRD_SHOW) {
			detailButton.setVisibility(View.VISIBLE);
		} else {
			detailButton.setVisibility(View.GONE);
		}
	}

	private void showOpenButton() {
		// The wish sits 32 dp above the button, so it is cut to one line while the button shows;
		// the result states set it back to three.
		openButton.setVisibility(View.VISIBLE);
		wishView.setMaxLines(1);
	}

	public static RedPacketOpenDialog getInstance() {
		// Double-checked creation under LOCK; once the instance exists, every later call returns
		// it.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new RedPacketOpenDialog();
				}
			}
		}
		return instance;
	}

	private String findBlessingKey() {
		// Only mediaRpm carries the key, so a bind with JSON data alone yields null.
		if (mediaRpm != null && mediaRpm.rpmData != null) {
			return mediaRpm.rpmData.getBlessingKey();
		}
		return null;
	}

	/**
	 * Builds the envelope tree inside rootLayout, which show must create first. Vertical offsets
	 * are in dp from the envelope's top: avatar block at 25, name at 100, blessing at 133, wish at
	 * 198 and button at 230.
	 */
	private void buildLayout(Context context) {
		this.context = context;
		envelopeLayout = new FrameLayout(context);
		// Starts at zero scale, so it stays invisible until animateEnvelopeIn runs. It is
		// clickable so that taps inside the envelope are consumed and don't reach rootLayout's
		// dismiss listener.
		envelopeLayout.setScaleX(0);
		envelopeLayout.setScaleY(0);
		envelopeLayout.setClickable(true);
		rootLayout.addView(envelopeLayout, LayoutHelper.createFrame(288, 377, Gravity.CENTER));
		envelopeImage = new ImageView(context);
		envelopeImage.setImageResource(R.drawable.bg_envope);
		envelopeLayout.addView(envelopeImage, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT));
        {
            // The two cover halves stay hidden until dismiss(true) shows them, one pinned to the
            // top and one to the bottom of the growing layout.
            cover1View = new ImageView(context);
            cover1View.setImageResource(R.drawable.bg_cover1);
            cover1View.setAdjustViewBounds(true);
            cover1View.setVisibility(View.GONE);
            envelopeLayout.addView(cover1View, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
        }
        {
            cover2View = new ImageView(context);
            cover2View.setImageResource(R.drawable.bg_cover2);
            cover2View.setAdjustViewBounds(true);
            cover2View.setVisibility(View.GONE);
            envelopeLayout.addView(cover2View, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        }
		closeButton = new ImageView(context);
        int px12 = AndroidUtilities.dp(12);
		closeButton.setPadding(px12, px12, px12, px12);
		closeButton.setImageResource(R.drawable.btn_redenvelope_close);
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		envelopeLayout.addView(closeButton, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.LEFT ));
		{
			ViewGroup avatarLayout = new FrameLayout(context);
			envelopeLayout.addView(avatarLayout, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,25, 0, 0 ));

            avatarDrawable = new AvatarDrawable();
			avatarView = new BackupImageView(context);
			// A radius of half the 55 dp size draws a circle.
			avatarView.setRoundRadius(AndroidUtilities.dp(27.5f));
			avatarLayout.addView(avatarView, LayoutHelper.createFrame(55, 55, Gravity.CENTER_HORIZONTAL, 0, 7, 0, 0));
		}
		fromNameView = new TextView(context);
		fromNameView.setTextSize(1, 16);
		fromNameView.setGravity(Gravity.CENTER_HORIZONTAL);
		fromNameView.setMaxLines(1);
		fromNameView.setEllipsize(TextUtils.TruncateAt.END);
		fromNameView.setTextColor(Theme.getColor("key_redpacket_from_name_text_color"));
		envelopeLayout.addView(fromNameView, LayoutHelper.createFrame(150, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 100, 16,0 ));

		blessingAnimation = new LottieAnimationView(context);
		blessingAnimation.setImageResource(R.drawable.icon_redpacket_blessing);
		envelopeLayout.addView(blessingAnimation, LayoutHelper.createFrame(60, 60, Gravity.CENTER_HORIZONTAL,0, 133, 0, 0));

		wishView = new TextView(context);
		wishView.setTextSize(1, 16);
		wishView.setMaxLines(3);
		wishView.setEllipsize(TextUtils.TruncateAt.END);
		wishView.setTextColor(Theme.getColor("key_redpacket_wish_text_color"));
		wishView.setGravity(Gravity.CENTER_HORIZONTAL);
		envelopeLayout.addView(wishView, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,16, 198, 16, 0));

		openButton = new ImageView(context);
		// Hidden until bindData finds that the packet can still be opened.
		openButton.setVisibility(View.GONE);
		openButton.setImageResource(R.drawable.btn_redpacket_gold);
		openButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		envelopeLayout.addView(openButton, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,0, 230, 0, 0));

        detailButton = new TextView(context);
        detailButton.setGravity(Gravity.CENTER_VERTICAL);
        detailButton.setTextSize(1, 13);
        detailButton.setTextColor(Theme.getColor("key_redpacket_reddetail_color"));
        detailButton.setText(LocaleController.getString("ReadRedpacketDetail", R.string.ReadRedpacketDetail));
        detailButton.setCompoundDrawablePadding(AndroidUtilities.dp(4));
		detailButton.setCompoundDrawablesWithIntrinsicBounds(null, null,Theme.arrowRightDrawable, null);
        // Made visible only in the expired or all-received states, and only when mediaRpm.rpmData
        // is set, which the click handler below relies on.
        detailButton.setVisibility(View.GONE);
        envelopeLayout.addView(detailButton, LayoutHelper.createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 40));


		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
			}
		});

		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Disabled at once to block repeated taps; only the offline alert path re-enables
			    // it.
			    openButton.setClickable(false);
				requestOpenPacket();
			}
		});

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed first, then the detail page opens with the packet id,
                // sender id and content from mediaRpm.
                dismiss(false);
                Bundle bundle = new Bundle();
                bundle.putLong("data", rpmId);
                bundle.putInt("from", mediaRpm.rpmData.getFromUserId());
                bundle.putString("about", mediaRpm.rpmData.getContent());
                BaseFragment fragment = new RedPacketDetailFragment();
                fragment.setArguments(bundle);
                parentFragment.presentFragment(fragment);
            }
        });
        startTime = System.currentTimeMillis();
	}

	private void onResultReceived(Object[] args) {
		// Only stores the array and the flag; tryShowResult posts the UI work to the UI thread
		// whatever thread this callback runs on.
		this.args = args;
		responseReceived = true;
		tryShowResult();
        TimeLogger.logTime(startTime,System.currentTimeMillis());

	}

	private void dismissAndClose(DialogInterface dialog) {
		dismiss(false);
	}

	private void dismissAfterError(DialogInterface dialog) {
		dismiss(false);
	}

	private void dismissAfterCancel(DialogInterface dialog) {
		dismiss(false);
	}

	private void showResult() {
		// Every failure path shows an alert whose dismissal closes the overlay; a packet result
		// goes to handleOpenResult, which decides for itself whether to close.
		if (args == null || args.length <= 0 || args[0] == null) {
			parentFragment.showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError), dialog -> dismiss(false));
			return;
		}
		Object arg = args[0];
		if (arg instanceof RedPacketMessageJson.RedPacketMessage) {
			handleOpenResult((RedPacketMessageJson.RedPacketMessage) arg);
		} else if (arg instanceof String) {
			parentFragment.showAlertWithDismiss((String) arg, dialog -> dismiss(false));
		} else {
			parentFragment.showAlertWithDismiss(LocaleController.getString("InternalError", R.string.InternalError), dialog -> dismiss(false));
		}
	}

	/**
	 * Writes to views built by show, so show must run first. JSON data wins over media data for
	 * the sender and content, and with neither the call does nothing. If the data is present, not
	 * expired and has neither received flag, the open button shows; if it has either received
	 * flag, the all-received state shows; if it is absent or expired, the expired state shows.
	 */
	public RedPacketOpenDialog bindData(RedPacketMessageJson.RedPacketMessage data,ApiTypes.RedPacketMessage rpm, TLRPC.InputPeer peer, int chatId, long rpmId,TLRPC.Message2 message2) {
        if (data == null && rpm == null) {
			return this;
		}
        packetData = data;
        mediaRpm = rpm;
        this.chatId = chatId;
        this.peer = peer;
        this.rpmId = rpmId;
        message = message2;
        int fromUserId = 0;
		String content = null;
		if (data != null) {
            fromUserId = data.getSenderId();
			content = data.getMessage();
		} else if (rpm != null) {
			if (rpm.rpmData != null) {
                fromUserId = rpm.rpmData.getFromUserId();
				content = rpm.rpmData.getContent();
			}
		}
        blessingKey = findBlessingKey();
        TLRPC.User fromUser = MessagesController.getInstance(currentAccount).getUser(fromUserId);
		// If the sender isn't in MessagesController's cache, the avatar, name and wish are left as
		// built, which is empty.
		if (fromUser != null) {
			avatarDrawable.setInfo(fromUser);
			avatarView.setImageWithThumb(fromUser.photo != null ? fromUser.photo.photo_small : null,"50_50", avatarDrawable);
			fromNameView.setText(""+UserObjectUtils.getFullName(fromUser));
			wishView.setText(content != null ? content : "");
		}
        if (data != null && !data.isExpired()){
            if (!data.isReceived() && !data.isAllReceived()) {
                showOpenButton();
            } else if (data.isAllReceived()) {
                showAllReceivedState();
            } else if (data.isReceived()) {
                showAllReceivedState();
            } else {
                showExpiredState();
            }
        } else {
            showExpiredState();
        }
		return this;
	}

	public RedPacketOpenDialog setParentFragment(BaseFragment fragment) {
		this.parentFragment = fragment;
		return this;
	}

	public void showEnvelopeAnimated() {
		// Hiding the keyboard is best effort; any exception is logged and the envelope still
		// animates in.
		try {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) {
			FileLog.x(e);
		}
		animateEnvelopeIn();
	}

	public boolean isShowing(){
	    return rootLayout != null && rootLayout.getParent() != null;
    }

	public void dismiss(boolean closedAfterReceived) {
		// Both paths cancel the pending check request, stop the animations, clear the result flags
		// and stop listening for connection changes, so the next open starts from a clean state.
		RedPacketManager.getInstance(currentAccount).cancelCheckRequest();
		cancelAnimations();
		responseReceived = false;
		animationFinished = false;
		if (closedAfterReceived) {
			openButton.setVisibility(View.GONE);
			envelopeImage.setVisibility(View.GONE);
            cover1View.setVisibility(View.VISIBLE);
            cover2View.setVisibility(View.VISIBLE);
			final ViewGroup.LayoutParams layoutParams = envelopeLayout.getLayoutParams();
            // Height grows from the envelope's 377 dp to twice the screen height plus that, and
            // width grows from 288 dp to 1.3 times the screen width, both over 400 ms. At density
            // 3 on a 1080×2340 screen, height goes from 1131 to 5811 px and width from 864 to 1404
            // px, which pushes the covers off screen.
            heightAnimator = ValueAnimator.ofInt(new int[]{AndroidUtilities.dp(377), (int) (AndroidUtilities.displaySize.y * 2)
                    + AndroidUtilities.dp(377)}).setDuration(400);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.height = (int) animation.getAnimatedValue();
                    envelopeLayout.setLayoutParams(layoutParams);
                }
            });
            widthAnimator = ValueAnimator.ofInt(new int[]{AndroidUtilities.dp(288), (int) (AndroidUtilities.displaySize.x * 1.3 )}).setDuration(400);
            widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.width = (int) animation.getAnimatedValue();
                    envelopeLayout.setLayoutParams(layoutParams);
                }
            });
            heightAnimator.start();
            widthAnimator.start();
            // Adding the listener after start still works because the end comes 400 ms later; the
            // overlay leaves the decor view only then.
            widthAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(rootLayout);
                }
            });
		} else {
			// Covers a dismiss call made before show has ever run.
			if(rootLayout != null && activity != null) {
				((ViewGroup) activity.getWindow().getDecorView()).removeView(rootLayout);
			}
		}
		NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didUpdateConnectionState);

	}

	public RedPacketOpenDialog show(int currentAccount, Activity act) {
		// Detaches any overlay left from an earlier show before building a fresh one. The black
		// background with 0x72 alpha dims the activity, and a tap on it closes the dialog.
		activity = act;
		this.currentAccount = currentAccount;
		if (rootLayout != null && rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}
		rootLayout = new FrameLayout(activity);
		rootLayout.setBackgroundColor(0x72000000);
		buildLayout(activity);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(rootLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Paired with removeObserver in dismiss.
		NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didUpdateConnectionState);
		return this;
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		// Only connection changes for this dialog's account are handled. State 2 shows an alert
		// that closes the overlay when dismissed, and the null check skips the alert when no
		// parent fragment was set.
		if (id == NotificationCenter.didUpdateConnectionState && account == currentAccount) {
			final int connectionState = ConnectionsManager.getInstance(currentAccount).getConnectionState();
			if (connectionState == 2) {
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
					    if(parentFragment != null) {
                            parentFragment.showAlertWithDismiss(LocaleController.getString("InternetErro", R.string.InternetError),
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
                                        dismiss(false);
									}
								});
                        }
					}
				});
			}
		}
	}
}
