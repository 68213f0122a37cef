/*
 * Draws the voice-to-text parts of a ChatMessageCell and handles taps on them. It reads and writes
 * the cell's fields directly. updateLayout sets cell.contentWidth and then, for type 2 messages,
 * picks a height calculation by convert_state 0, 1 or 2. draw() paints the progress background,
 * then the tap hint (not converting and not converted), the loading animation (converting) or the
 * converted text lines, and lastly the status dot. drawConvertButton draws the backgrounds and
 * icons for each state and records the bubble bounds. drawTextLines copies those bounds into
 * textBounds for hitTestText. onTouchEvent tests the hitRect set by the last hint draw, and a tap
 * moves the message to state 1 and requests conversion.
 */
package org.welnovel.ui.Cells;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.RadialProgress;

public class VoiceToTextRenderer {
	private ChatMessageCell cell;
	private Context context;
	/**
	 * Chosen in drawConvertButton for states 1 and 2. It stays a field, so it keeps the drawable
	 * from an earlier call.
	 */
	public Drawable convertedBackground = null;
	Drawable convertingBackground = null;

	private boolean animating = false;
	private boolean menuOpen = false;
	private boolean hidden = false;

	private String hintText;
	private StaticLayout hintLayout;
	/**
	 * Written only when the hint bubble is actually drawn, so it holds the last drawn position.
	 */
	private RectF hitRect;
	private RectF textBounds; // area for click anywhere within bubble, including text
	private LottieDrawable loadingDrawable;

	private String logTag = "";
	private boolean pressedInside = false;
	/**
	 * True when the last drawHintBubble call skipped the bubble. onTouchEvent then ignores
	 * presses.
	 */
	private boolean hintHidden = false;
	private String locale = "";
	/**
	 * Set in drawConvertButton for convert_state 2 and read later by drawTextLines for text
	 * placement and textBounds.
	 */
	private float bubbleLeft, bubbleTop, bubbleRight, bubbleBottom;
	/**
	 * Taken off cell.contentWidth in each measure method when the cell has an avatar offset.
	 */
	public int contentHeight = AndroidUtilities.dp(15);

	/**
	 * The smallest width of the converted bubble. It also offsets outgoing icons and the loading
	 * animation from the right edge.
	 */
	private final static int MAX_BUBBLE_WIDTH = AndroidUtilities.dp(80);

	public VoiceToTextRenderer(Context context, ChatMessageCell cell) {
		hintText = LocaleController.getString("ChatVoiceToText", R.string.ChatVoiceToText);
		hitRect = new RectF();
		textBounds = new RectF();

		this.cell = cell;
		logTag = "ChatMessageCell";
		// The locale is read once here and later decides the hint text width and the bubble width.
		locale = LocaleController.getInstance().getCurrentLocaleInfo().shortName;

		this.context = context;
		buildHintLayout(context);
	}

	/**
	 * Draws a 2.5dp dot 25dp right and 25dp down from the bubble origin. It uses the selected
	 * paint while sending or in a channel.
	 */
	private void drawStatusIcon(Canvas canvas, MessageObject currentMessageObject) {
		if (hidden) {
			return;
		}
		if (!currentMessageObject.isSecretFlag() || cell.hasAvatarOffset) {
			if (!currentMessageObject.isSending() && !isCellSelected()) {
				canvas.drawCircle(cell.backgroundLeft + AndroidUtilities.dp(25), cell.backgroundTop + AndroidUtilities.dp(25), AndroidUtilities.dp(2.5f), Theme.statusDotPaint);
			} else {
				canvas.drawCircle(cell.backgroundLeft + AndroidUtilities.dp(25), cell.backgroundTop + AndroidUtilities.dp(25), AndroidUtilities.dp(2.5f), Theme.statusDotSelectedPaint);
			}
		}
	}

	/**
	 * The asset is chosen by the theme at build time and loaded asynchronously. Until onResult
	 * fires, the drawable has no composition to draw. The update listener redraws the cell on
	 * every animation frame.
	 */
	private void initAnimation(Context context) {
		loadingDrawable = new LottieDrawable();
		loadingDrawable.enableMergePathsForKitKatAndAbove(true);
		LottieCompositionFactory.fromAsset(context.getApplicationContext(),
				Theme.isNightTheme() ? "json/anim/loading_night.json" : "json/anim/loading_day.json")
				.addListener(new LottieListener<LottieComposition>() {
					@Override
					public void onResult(LottieComposition result) {
						loadingDrawable.setComposition(result);
					}
				});
		loadingDrawable.setRepeatCount(LottieDrawable.INFINITE);
		loadingDrawable.setRepeatMode(LottieDrawable.RESTART);
		loadingDrawable.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation){
				cell.invalidate();
			}
		});
	}

	/**
	 * The height is 50dp plus the current captionOffsetY, taken before captioned messages lower
	 * that offset by 1dp.
	 */
	private void measureShortMessage(MessageObject messageObject) {
		if (cell.hasAvatarOffset) {

			cell.contentWidth -= contentHeight;
		}
		cell.updateContentWidth(cell.contentWidth, messageObject);
		cell.updateTextLayout(messageObject);

		cell.cellHeight = AndroidUtilities.dp(50) + cell.captionOffsetY;

		if(cell.hasCaption){
			cell.captionOffsetY -= AndroidUtilities.dp(1);
		}
	}

	/**
	 * For one converted line the height is 98dp. For more lines it is 50dp plus convertedHeight
	 * plus 15dp. A long message adds 37dp, so 3 lines with convertedHeight 60px at density 2 give
	 * 100+60+30 = 190px, or 264px if long.
	 */
	private void measureMultiLine(MessageObject messageObject) {
		if (cell.hasAvatarOffset) {
			cell.contentWidth -= contentHeight;
		}
		cell.updateContentWidth(cell.contentWidth, messageObject);
		cell.updateTextLayout(messageObject);

		MessageObject messageObj = cell.getMessageObject();
		// Builds the converted text from converted_string before its line count is read below.
		if (messageObj.textLayout == null) {
			messageObj.setConvertedText(messageObj.messageOwner.converted_string);
		}
		cell.cellHeight = AndroidUtilities.dp(messageObj.textLayout.getLineCount() <= 1 ? 98 : 50);

		if(messageObj.textLayout.getLineCount()>1){
			cell.cellHeight += messageObj.convertedHeight;

			cell.cellHeight += AndroidUtilities.dp(15);
		}

		cell.cellHeight += AndroidUtilities.dp(messageObj.isLongMessage() ? 37 : 0);

	}

	/**
	 * While conversion runs, the cell is a fixed 100dp high, plus 37dp for long messages.
	 */
	private void measureVoiceMessage(MessageObject messageObject) {
		if (cell.hasAvatarOffset) {
			cell.contentWidth -= contentHeight;

		}
		cell.updateContentWidth(cell.contentWidth, messageObject);
		cell.updateTextLayout(messageObject);
		cell.cellHeight = AndroidUtilities.dp(50 + 50);
		cell.cellHeight  += AndroidUtilities.dp(cell.getMessageObject().isLongMessage() ? 37 : 0);
	}

	private void buildHintLayout(Context context) {
		initAnimation(context);
		// The ternary binds before the subtraction, so the width is dp(145) for locales containing
		// "en" and dp(140) for all others.
		hintLayout = new StaticLayout(hintText, Theme.hintTextPaint, AndroidUtilities.dp(locale.indexOf("en") != -1 ? 145 : 141 - 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	}

	/**
	 * True for incoming text messages in group chats. Drawing code then shifts content right by
	 * 48dp.
	 */
	private boolean isAvatarVisible(MessageObject messageObject) {
		return cell.isChat && !messageObject.isOutOwner() && messageObject.hasMessageText();
	}

	/**
	 * True when the current chat is a channel. The hint bubble is then not drawn, and the status
	 * dot uses its selected paint.
	 */
	private boolean isCellSelected() {
		return ChatObject.isChannel(cell.currentChatId);
	}

	private void drawHintBubble(Canvas canvas) {
		if (!MessagesController.getInstance(cell.currentAccount).voiceToTextEnabled) {
			return; // voice to text is disabled for all cells
		}
		MessageObject messageObject = cell.getMessageObject();
		int left = cell.contentWidth + AndroidUtilities.dp(15);
		int right = AndroidUtilities.dp(25);
		int radius = AndroidUtilities.dp(25);
		int margin = AndroidUtilities.dp(5);
		int diff = AndroidUtilities.dp(5);
		// For an unconverted message with no caption that is not long, the top is 5dp below the
		// bubble top. Otherwise it is half the cell height minus 8dp (3dp + 5dp margin).
		int top = messageObject.messageOwner.convert_state == 0 ? (cell.captionLayout == null && !messageObject.isLongMessage() ? cell.backgroundTop + AndroidUtilities.dp(5) : (cell.getCellHeight() / 2) - (AndroidUtilities.dp(3) + margin)) : (cell.getCellHeight() / 2) - (AndroidUtilities.dp(3) + margin);

		int width = AndroidUtilities.dp(54);
		int height = AndroidUtilities.dp(24);

		// An avatar offset moves the bubble right by the voice icon width plus 5dp, and a visible
		// avatar moves it by a further reply-image width plus 5dp.
		left = left + (cell.hasAvatarOffset ? Theme.voiceIcon.getIntrinsicWidth() + diff : 0);
		if (isAvatarVisible(messageObject)) {
			left = left + cell.replyImage.getImageWidth() + diff;
		}

		if (cell.hasAvatarOffset) {
			// With an avatar offset, the vertical position follows the checkbox and replaces the
			// value computed above.
			top = cell.checkboxY + margin;
		}

		// English labels get a 58dp bubble instead of 54dp.
		if (locale.indexOf("en") != -1) {
			width = AndroidUtilities.dp(58);
		}
		int right1 = left + width;
		int bottom = top + height;
		int paddingLeft = AndroidUtilities.dp(9);
		int paddingTop = AndroidUtilities.dp(5.5f);

		// The bubble shows only while animating, not hidden and not in a channel. Otherwise
		// hintHidden makes onTouchEvent ignore presses on the old hitRect.
		if (!hidden && animating && !isCellSelected()) {
			hintHidden = false;

			if (hitRect != null && hintLayout != null) {
				hitRect.set(left, top, right1, bottom);
				// Both corner radii are 25dp, since right holds the same value as radius.
				canvas.drawRoundRect(hitRect, right, radius, Theme.hintBubblePaint);

				canvas.save();
				canvas.translate(left + paddingLeft, top + paddingTop);
				hintLayout.draw(canvas);
				canvas.restore();
			}
		} else {
			hintHidden = true;
		}
	}


	private void drawTextLines(Canvas canvas) {
		// Converted text replaces the loader, so the animation is stopped before any early return.
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		MessageObject messageObject = cell.getMessageObject();
		// Returning here leaves textBounds as it was, so taps keep testing the last recorded area.
		if (messageObject == null || messageObject.messageOwner == null || messageObject.textBlocks == null || messageObject.textBlocks.isEmpty()) {
			return;
		}

		final int sendTextBlocksSize = messageObject.textBlocks.size();
		int topTopicHeight = 0;

		// Calculate offset position for all lines
		if(messageObject.textLayout.getLineCount()>1){
			topTopicHeight = AndroidUtilities.dp(50);
		}
		else{
			topTopicHeight = AndroidUtilities.dp(58);
		}
		for (int a = 0; a < sendTextBlocksSize; a++) {
			MessageObject.TextBlock block = messageObject.textBlocks.get(a);
			// Blocks with empty text are skipped.
			if (!block.layout.getText().equals("")) {
				canvas.save();

				float textLeft;
				float textTop;

				// Each caption line pushes the text down by 20dp.
				if(cell.captionLayout != null){
					textTop = cell.textStartY + block.offsetY + topTopicHeight + AndroidUtilities.dp(20) * cell.captionLayout.getLineCount();
				}else {
					textTop = cell.textStartY + block.offsetY + topTopicHeight;
				}

				textTop += AndroidUtilities.dp(messageObject.isLongMessage() ? 1 : 0);
				TLRPC.User user = cell.currentUser;
				textLeft = AndroidUtilities.dp(19);
				// The user's own messages start 10dp inside the recorded bubble. Others start at
				// 19dp. A visible avatar adds 48dp in both cases.
				textLeft = ((user !=null && user.self) ? bubbleLeft + AndroidUtilities.dp(10) : textLeft)
						+ (isAvatarVisible(messageObject) ? AndroidUtilities.dp(48) : 0);

				canvas.translate(textLeft, textTop);
				try {
					block.layout.draw(canvas);
				} catch (Exception e) {
					FileLog.e(e);
				}
				canvas.restore();
			}
		}

		// The right edge is at least contentWidth, so the tap area covers the whole content width
		// even for a narrow bubble.
		textBounds.set(bubbleLeft, bubbleTop, Math.max(bubbleRight, cell.contentWidth), bubbleBottom);
	}

	private void drawLoadingAnimation(Canvas canvas) {
		MessageObject messageObject = cell.getMessageObject();
		if (loadingDrawable != null) {
			// Incoming messages place the loader 12dp right of leftX. Outgoing ones place it 80dp
			// from the cell's right edge plus 2dp.
			int left = !messageObject.isOutOwner() ? cell.leftX + AndroidUtilities.dp(12) : cell.getMeasuredWidth() - MAX_BUBBLE_WIDTH + AndroidUtilities.dp(2);
			int top = cell.backgroundTop + AndroidUtilities.dp(54);
			if(cell.captionLayout != null){
				// Moves down 20dp per caption line, matching the text offset in drawTextLines.
				top += (AndroidUtilities.dp(20) * cell.captionLayout.getLineCount());
			}
			// Started only once. The update listener then keeps invalidating the cell each frame.
			if (!loadingDrawable.isRunning()) {
				loadingDrawable.start();
			}
			canvas.save();
			canvas.translate(left,top);
			loadingDrawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Only ACTION_DOWN inside textBounds counts. Before the first text draw the rect is all zero,
	 * which RectF.contains treats as empty, so the result is false.
	 */
	public boolean hitTestText(MotionEvent event) {
		if (textBounds == null) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean isHit = textBounds.contains(x, y);

			if (isHit) {
				return true;
			}
		}

		return false;

	}

	/**
	 * A tap is a down inside the visible hint followed by UP or CANCEL. Both end the press; only UP
	 * requests conversion unless converted text already exists.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (!MessagesController.getInstance(cell.currentAccount).voiceToTextEnabled) {
			return false;
		}
		MessageObject messageObject = cell.getMessageObject();

		if (hintLayout == null || messageObject.isSending()) {
			return false;
		}

		boolean handled = false;

		float x = event.getX();
		float y = event.getY();

		// A press starts only on a hit inside the hint that was drawn on the last frame.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean isHit = hitRect.contains(x, y);

			if (isHit && !hintHidden) {
				pressedInside = true;
				handled = true;
				cell.invalidate();
			} else {
				pressedInside = false;
			}

		} else {
			boolean wasPressed = pressedInside;
			// Other actions while pressed, such as moves, fall through and return true, keeping
			// the gesture.
			if (wasPressed && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
				pressedInside = false;
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					return true;
				}

				String converted_string = messageObject.messageOwner.converted_string;
				if (converted_string == null) {
					converted_string = "";
				}
				// If text already exists, no request is made. The press is still cleared and the
				// event is not consumed.
				if(!converted_string.equals("")) {
					return false;
				}
				// The state is set to 1 before the relayout, so setMessageLayout measures the
				// converting layout.
				messageObject.messageOwner.convert_state = 1;
				messageObject.isConverting = true;
				MessagesStorage.getInstance(cell.currentAccount).requestVoiceToText(messageObject, 1, "");
				cell.setMessageLayout(messageObject, cell.layoutFlag, cell.layoutMode, cell.layoutParam);
				if (cell.voiceToTextListener != null) {
					cell.voiceToTextListener.onVoiceToTextRequested(messageObject);
				}
			}
			// Reports whether this gesture began inside the hint.
			handled = wasPressed;
		}
		return handled;
	}

	/**
	 * Only type 2 messages in state 1 or 2 pick background, icon and button drawables, by
	 * direction and theme. For other messages topDrawable and centerDrawable stay null, and the
	 * field backgrounds keep earlier values.
	 */
	public void drawConvertButton(Canvas canvas) {
		MessageObject messageObject = cell.getMessageObject();

		Drawable topDrawable = null;
		int topDrawX = 0;
		int topDrawY = AndroidUtilities.dp(5);
		Drawable centerDrawable = null;
		if (messageObject.type == 2) {
			if (messageObject.messageOwner.convert_state == 1 || messageObject.messageOwner.convert_state == 2) {
				cell.pendingDrawable = null;
				if (!messageObject.isOutOwner()) {
					convertingBackground = Theme.incomingBubbleBackground;
					topDrawable = convertedBackground = Theme.incomingConvertedIcon;
					centerDrawable = Theme.isNightTheme() ? Theme.incomingButtonIconNight : Theme.incomingButtonIcon;
				} else {
					convertingBackground = Theme.outgoingBubbleBackground;
					topDrawable = convertedBackground = Theme.outgoingConvertedIcon;
					centerDrawable = Theme.isNightTheme() ? Theme.outgoingButtonIconNight : Theme.outgoingButtonIcon;
				}
				cell.setConvertDrawable(centerDrawable, 0, AndroidUtilities.dp(1), AndroidUtilities.dp(20), AndroidUtilities.dp(20));
			}
		}
		if (messageObject.isSpeechAvailable()) {
			int textX = !messageObject.isOutOwner() ? AndroidUtilities.dp(9) : cell.getMeasuredWidth() - cell.contentWidth - AndroidUtilities.dp(8);
			// not converted
			if (messageObject.messageOwner.convert_state == 0) {
				// needsRedraw forces one relayout and is then cleared, so later frames skip it.
				// The same pattern is repeated for states 1 and 2.
				if(messageObject.needsRedraw){
					cell.setMessageLayout(messageObject, cell.layoutFlag, cell.layoutMode, cell.layoutParam);
					messageObject.needsRedraw=false;
				}
			}
			else {
				int textY = 0;

				if (convertingBackground != null) {
					// textY is 50dp, plus 20dp per caption line, plus 38dp for long messages. For
					// example, 2 caption lines on a long message give 50+40+38 = 128dp.
					textY += AndroidUtilities.dp(50);

					if (cell.captionLayout != null && cell.captionLayout.getLineCount() > 0) {
						textY += AndroidUtilities.dp(20) * cell.captionLayout.getLineCount();
					}

					if (messageObject.isLongMessage()) {
						textY += AndroidUtilities.dp(38);
					}
					cell.setConvertDrawable(convertingBackground, 0, AndroidUtilities.dp(1), cell.contentWidth, textY);
					canvas.save();
					canvas.translate(textX + AndroidUtilities.dp(isAvatarVisible(messageObject) ? 48 : 0), AndroidUtilities.dp(-2));
					convertingBackground.draw(canvas);
					canvas.restore();
				}
				// convert_state == 1
				if (topDrawable != null && messageObject.messageOwner.convert_state == 1) {
					cell.setConvertDrawable(topDrawable, topDrawX, AndroidUtilities.dp(1), MAX_BUBBLE_WIDTH, AndroidUtilities.dp(50));
					canvas.save();
					int iconX = !messageObject.isOutOwner() ? AndroidUtilities.dp(9) : cell.getMeasuredWidth() - MAX_BUBBLE_WIDTH - AndroidUtilities.dp(8);
					canvas.translate(iconX + AndroidUtilities.dp(isAvatarVisible(messageObject) ? 48 : 0), textY - topDrawY);
					topDrawable.draw(canvas);
					canvas.restore();
					if(messageObject.needsRedraw){
						cell.setMessageLayout(messageObject, cell.layoutFlag, cell.layoutMode, cell.layoutParam);
						messageObject.needsRedraw=false;
					}
				}
				// convert_state == 2
				if (convertedBackground != null && messageObject.messageOwner.convert_state == 2) {
					// The height starts at 16dp. Multi-line text adds convertedHeight. A single
					// line uses 50dp plus captionOffsetY, or 45dp for long messages. A missing
					// height falls back to 50dp plus captionOffsetY.
					int top = AndroidUtilities.dp(16);

					// The width is the measured text width plus 20dp, and falls back to 80dp when
					// no width is known.
					int convertedWidth = messageObject.convertedWidth + AndroidUtilities.dp(20);
					if(messageObject.convertedWidth <= 0){
						convertedWidth = MAX_BUBBLE_WIDTH;
					}

					String txt = messageObject.messageOwner.converted_string;
					if (txt == null) {
						txt = "";
					}

					int count = txt.length();
					if (count == 1 || (count > 1 && AndroidUtilities.isSingleWord(txt.trim()))) {
						convertedWidth = messageObject.convertedWidth < MAX_BUBBLE_WIDTH ? MAX_BUBBLE_WIDTH : convertedWidth;
					}

					if(messageObject.textLayout!=null){
						if(messageObject.textLayout.getLineCount()>1) {
							top += messageObject.convertedHeight;
						}
						else{
							top = AndroidUtilities.dp(50) + cell.captionOffsetY;
							if(messageObject.isLongMessage()){
								top = AndroidUtilities.dp(45);
							}
						}
					}
					if(messageObject.convertedHeight<=0){
						top = AndroidUtilities.dp(50) + cell.captionOffsetY;
					}

					// Sets the lower bound of 80dp on the width whatever branch ran above. A 30dp
					// text gives 50dp, which becomes 80dp.
					convertedWidth = convertedWidth > MAX_BUBBLE_WIDTH ? convertedWidth : MAX_BUBBLE_WIDTH;
					cell.setConvertDrawable(convertedBackground, 0, AndroidUtilities.dp(1), convertedWidth, top);
					canvas.save();
					// Outgoing bubbles are right-aligned 8dp from the cell edge using the final
					// width.
					textX = !messageObject.isOutOwner() ? textX : cell.getMeasuredWidth() - convertedWidth - AndroidUtilities.dp(8);
					bubbleLeft = textX + AndroidUtilities.dp(isAvatarVisible(messageObject) ? 48 : 0);
					bubbleTop = textY - topDrawY;
					bubbleRight = bubbleLeft + convertedWidth;
					// These bounds are drawn here and later define the tap area through
					// drawTextLines.
					bubbleBottom = bubbleTop + top;
					canvas.translate(bubbleLeft, bubbleTop);
					convertedBackground.draw(canvas);
					canvas.restore();
					if(messageObject.needsRedraw){
						cell.setMessageLayout(messageObject, cell.layoutFlag, cell.layoutMode, cell.layoutParam);
						messageObject.needsRedraw=false;
					}
				}
				if (centerDrawable != null) {
					canvas.save();
					int buttonX = !messageObject.isOutOwner() ? textX + AndroidUtilities.dp(14) : cell.getMeasuredWidth() - AndroidUtilities.dp(37);
					// The button is drawn 13dp above textY (15dp up, then 2dp down). It sits 37dp
					// from the right edge for outgoing messages.
					int buttonY = textY - topDrawY * 3;
					canvas.translate(buttonX + AndroidUtilities.dp(isAvatarVisible(messageObject) ? 48 : 0), AndroidUtilities.dp(2) + buttonY);
					centerDrawable.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	public void draw(Canvas canvas) {
		MessageObject currentMessageObject = cell.getMessageObject();

		// The progress background is drawn at the same offset in both branches, 29dp plus the
		// caption offsets. Only the overlay differs.
		if (!currentMessageObject.isVoiceConverting()
				&& !currentMessageObject.isConverted()
				) {
			canvas.save();
			int x = cell.backgroundLeft;
			float y = AndroidUtilities.dp(29) + cell.captionOffsetY + cell.captionExtraY;

			canvas.translate(x, y);
			cell.progressBackground.draw(canvas);
			canvas.restore();
			drawHintBubble(canvas);
		} else {
			canvas.save();
			int x = cell.backgroundLeft;
			float y = AndroidUtilities.dp(29) + cell.captionOffsetY + cell.captionExtraY;

			canvas.translate(x, y);

			cell.progressBackground.draw(canvas);
			canvas.restore();

			if (currentMessageObject.isVoiceConverting()) {
				drawLoadingAnimation(canvas);
			} else {
				drawTextLines(canvas);
			}
		}
		// The status dot is drawn last, so it stays above the hint, loader or text.
		drawStatusIcon(canvas, currentMessageObject);
	}

	public void setMenuOpen(boolean value) {
		menuOpen = value;

	}

	/**
	 * Hides both the hint bubble and the status dot.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void updateLayout(MessageObject messageObject) {
		cell.radialProgress.setMode(RadialProgress.MODE_OVERLAY);
		cell.hasNewLayout = true;
		boolean isTablet = AndroidUtilities.isTablet();
		if (isTablet) {
			// The width is the screen width minus a margin, capped at 270dp. The margin is 102dp
			// on tablets or 120dp on phones for incoming messages with an avatar, and 50dp
			// otherwise. A 360dp phone with an avatar gives min(240dp, 270dp) = 240dp.
			cell.contentWidth = Math.min(AndroidUtilities.getDisplayWidth() - AndroidUtilities.dp(isAvatarVisible(messageObject) && !messageObject.isOutOwner() ? 102 : 50), AndroidUtilities.dp(270));
		} else {
			cell.contentWidth = Math.min(AndroidUtilities.displaySize.x - AndroidUtilities.dp(isAvatarVisible(messageObject) && !messageObject.isOutOwner() ? 120 : 50), AndroidUtilities.dp(270));
		}
		// Messages that are not type 2, or have any other state, keep the width set here and get
		// no height change.
		if (messageObject.type == 2 && messageObject.messageOwner.convert_state == 0) {
			measureShortMessage(messageObject);
		} else if (messageObject.type == 2 && messageObject.messageOwner.convert_state == 1) {
			measureVoiceMessage(messageObject);
		} else if (messageObject.type == 2 && messageObject.messageOwner.convert_state == 2) {
			measureMultiLine(messageObject);
		}
	}

	/**
	 * The hint bubble is drawn only while this is true.
	 */
	public void setAnimating(boolean animating) {
		this.animating = animating;
	}
}
