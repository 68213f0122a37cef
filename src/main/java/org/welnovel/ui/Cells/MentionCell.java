/*
 * Renders one fixed-height 45dp row for picking a user, chat, command, emoji or plain text. The
 * row has an avatar, a name and a secondary text side by side, a trailing arrow and a divider
 * underneath. Each public setter fills the same three views in its own mode and sets avatar and
 * secondary-text visibility, so a reused cell keeps whatever the last setter left in the fields it
 * does not touch. The inner name row and a layout listener work together to keep the secondary
 * text on screen: the row shrinks the name to make room, and the listener cuts the secondary text
 * to the width it is given.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.EmojiSuggestion;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.MessageTextHelper;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class MentionCell extends LinearLayout {

	private BackupImageView avatarImageView;
	private TextView nameTextView;
	private TextView usernameTextView;
	private final ImageView arrowImageView;
	private View dividerView;

	private AvatarDrawable avatarDrawable;
	private boolean privateChat;

	private int chatId;

	public MentionCell(Context context) {
		super(context);

		setOrientation(VERTICAL);

		avatarDrawable = new AvatarDrawable();
		avatarDrawable.setRadius(AndroidUtilities.dp(12));
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		// Row holding the avatar (child 0), the name (child 1) and the secondary text (child 2).
		// onLayout relies on this order and casts children 1 and 2 to TextView.
		LinearLayout nameLayout = new LinearLayout(context) {

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);

				int childCount = getChildCount();
				int width = getMeasuredWidth();

				// Acts only when the secondary text's right edge lies past the row width. For text
				// longer than 11 characters, only the width of its first 11 characters is
				// reserved. Example: width 300px, those characters measure 90px, start margin
				// 36px, so right = 300 - 126 = 174. The name is cut back to 174 only if it ended
				// later, and the secondary text is placed from the name's end plus the margin up
				// to 300. Shorter text reserves its full measured width, and the name is always
				// cut to that edge.
				if (3 <= childCount) {
					int space = 0;

					TextView tv1 = (TextView) getChildAt(1);
					TextView tv2 = (TextView) getChildAt(2);
					if (tv2.getRight() > width) {
						if (tv2.getText().toString().length() > 11) {
							String text = tv2.getText().toString().substring(0, 11);
							int text2Width = (int) tv2.getPaint().measureText(text);
							LayoutParams layoutParams = (LayoutParams) tv2.getLayoutParams();
							space = layoutParams.getMarginStart();
							int right = width - (text2Width + space);
							if (right < tv1.getRight()) {
								tv1.layout(tv1.getLeft(), tv1.getTop(), right, tv1.getBottom());
							}
							tv2.layout(tv1.getRight() + space, tv2.getTop(), getMeasuredWidth(), tv2.getBottom());
						} else {
							int viewWidth = tv2.getMeasuredWidth();
							LayoutParams layoutParams = (LayoutParams) tv2.getLayoutParams();
							space = layoutParams.getMarginStart();
							int right = width - (viewWidth + space);
							tv1.layout(tv1.getLeft(), tv1.getTop(), right, tv1.getBottom());
							tv2.layout(right + space, tv2.getTop(), getMeasuredWidth(), tv2.getBottom());
						}
					}
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				// Re-measures each child against the row's own specs after the normal pass. Each
				// child's measured width is then what it would take alone, not what the
				// weight-aware linear pass left it. onLayout reads the secondary text's measured
				// width from this.
				for (int i = 0; i < getChildCount(); i++) {
					View view = getChildAt(i);
					measureChild(view, widthMeasureSpec, heightMeasureSpec);
				}
			}
		};

		nameLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 lets the name row take all the space left after the arrow.
		linearLayout.addView(nameLayout, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 80));

		avatarImageView = new BackupImageView(context);
		avatarImageView.setRoundRadius(AndroidUtilities.dp(16));
		nameLayout.addView(avatarImageView, LayoutHelper.createLinear(32, 32, 12, 6, 0, 6));

		nameTextView = new TextView(context);
		nameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameTextView.setSingleLine(true);
		nameTextView.setGravity(Gravity.LEFT);
		nameTextView.setEllipsize(TextUtils.TruncateAt.END);
		nameTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Re-applies the current text, as a plain String, whenever the name view's bounds
				// change.
				nameTextView.setText(nameTextView.getText().toString());
			}
		});

		nameLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

		arrowImageView = new ImageView(context);
		arrowImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowImageView.setImageResource(R.drawable.btn_enter);
		arrowImageView.setVisibility(GONE);
		arrowImageView.setColorFilter(Theme.getColor("key_chat_mention_cell_arrow_color"));
		// The arrow is added to the outer row, not to nameLayout, so the name row keeps exactly
		// three children. It starts hidden, and setDialog is the method here that makes it
		// visible.
		linearLayout.addView(arrowImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 13, 0, 13, 0));

		usernameTextView = new TextView(context);
		usernameTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText3"));
		usernameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		usernameTextView.setSingleLine(true);
		usernameTextView.setGravity(Gravity.LEFT);
		usernameTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				String text = usernameTextView.getText().toString();
				int textLenght = text.length();

				// Text of 11 characters or fewer is left alone. Longer text grows a prefix one
				// character at a time, starting at 11. At the first prefix wider than the view's
				// new width, it keeps one character fewer. Example: a 15-character text in a 100px
				// view whose 13-character prefix measures 104px is cut to 12 characters. Text
				// whose every prefix fits is left unchanged.
				if (11 < textLenght) {
					for (int i = 11; i < text.length() + 1; i++) {
						String substring = text.substring(0, i);
						int measureText = (int) usernameTextView.getPaint().measureText(substring);
						if (measureText > right - left) {
							i--;
							substring = text.substring(0, i);
							usernameTextView.setText(substring);
							break;

						}
					}
				}
			}
		});

		nameLayout.addView(usernameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 12, 0, 8, 0));

		dividerView = new View(context);
		dividerView.setBackgroundColor(Theme.getColor(Theme.key_divider));
		// A 1px line below the row, inset 56dp from the left.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.setMargins(AndroidUtilities.dp(56), 0, 0, 0);
		addView(dividerView, layoutParams);
	}

	public void setChat(TLRPC.Chat chat, String username) {
		// A null chat only clears the avatar; the name and secondary texts keep their previous
		// contents.
		if (chat == null) {
			avatarImageView.setImageDrawable2(null);
			return;
		}
		avatarDrawable.setInfo(chat);

		if (chat.photo != null && chat.photo.photo_small != null) {
			avatarImageView.setImageWithThumb(chat.photo.photo_small, "50_50", avatarDrawable);
		} else {
			avatarImageView.setImageDrawable2(avatarDrawable);
		}

		// An empty or null username leaves both texts unchanged. Otherwise the name view shows the
		// username and the secondary view shows the fixed "@all" label.
		if (!TextUtils.isEmpty(username)) {
			nameTextView.setText(username);
			usernameTextView.setText("@all");
		}
		usernameTextView.setVisibility(VISIBLE);
		avatarImageView.setVisibility(VISIBLE);
	}

	public void setDialog(String dialog, String command, TLRPC.User user) {
		if (user != null) {
			avatarImageView.setVisibility(VISIBLE);
			avatarDrawable.setInfo(user);
			if (user.photo != null) {
				TLRPC.FileLocation photo = user.photo.photo_small;
				if (photo != null) {
					avatarImageView.setImageWithThumb(photo, "50_50", avatarDrawable);
				} else {
					avatarImageView.setImageDrawable2(avatarDrawable);
				}
			} else {
				avatarImageView.setImageDrawable2(avatarDrawable);
			}
		} else {
			// Without a user the avatar is INVISIBLE rather than GONE, so it still takes its 32dp
			// slot and the texts stay aligned with other rows.
			avatarImageView.setVisibility(INVISIBLE);
		}

		usernameTextView.setSingleLine();
		usernameTextView.setMaxLines(1);
		arrowImageView.setVisibility(VISIBLE);
		usernameTextView.setVisibility(VISIBLE);
		nameTextView.setText(dialog);
		// The command goes into the secondary view with its emoji drawn at 20dp. The single-line
		// settings above keep it to one line for the truncation listener.
		usernameTextView.setText(Emoji.replaceEmoji(command, usernameTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false));
	}

	public void setPrivateChatAllowed(boolean value) {
		privateChat = value;
	}

	public void setChatId(int id) {
		chatId = id;
	}

	public void setEmojiSuggestion(EmojiSuggestion suggestion) {
		avatarImageView.setVisibility(INVISIBLE);
		usernameTextView.setVisibility(INVISIBLE);
		// The capacity equals the emoji length, the three spaces and the label length. The
		// combined text goes into the name view with emoji drawn at 20dp. The avatar and secondary
		// text are hidden but keep their space.
		StringBuilder builder = new StringBuilder(suggestion.emoji.length() + suggestion.label.length() + 3).append(suggestion.emoji).append("   ").append(suggestion.label);
		nameTextView.setText(Emoji.replaceEmoji(builder, nameTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false));
	}

	public void setDarkTheme(boolean dark) {
		if (dark) {
			// Fixed colors replace the theme colors set in the constructor, for both the dark and
			// the light case.
			nameTextView.setTextColor(0xffffffff);
			usernameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText5));
			dividerView.setBackgroundColor(0xff282828);
		} else {
			nameTextView.setTextColor(0xff323232);
			usernameTextView.setTextColor(0xffb2b2b2);
			dividerView.setBackgroundColor(0xffe6e6e6);
		}
	}

	public void setName(String name) {
		if (nameTextView != null) {
			nameTextView.setText(name);
		}
	}

	@Override
	public void invalidate() {
		// Also invalidates the name view, so a redraw request on the cell repaints its text too.
		super.invalidate();
		nameTextView.invalidate();
	}

	public void setPlainText(String text) {
		// INVISIBLE keeps the avatar's slot, so the plain text starts where names do in other
		// rows.
		avatarImageView.setVisibility(INVISIBLE);
		usernameTextView.setVisibility(INVISIBLE);
		nameTextView.setText(text);
	}

	/**
	 * Call setPrivateChatAllowed before this, because it is read here.
	 */
	public void setUser(TLRPC.User user) {
		// A null user empties both texts and the avatar, so a reused cell shows nothing stale.
		if (user == null) {
			nameTextView.setText("");
			usernameTextView.setText("");
			avatarImageView.setImageDrawable2(null);
			return;
		}
		avatarDrawable.setInfo(user);

		if (user.photo != null && user.photo.photo_small != null) {
			avatarImageView.setImageWithThumb(user.photo.photo_small, "50_50", avatarDrawable);
		} else {
			avatarImageView.setImageDrawable2(avatarDrawable);
		}

		nameTextView.setText(UserObjectUtils.getFullName(user));
		// The @username appears only when a username exists and private chats were allowed.
		// Otherwise the secondary text is emptied so no earlier value remains.
		if (user.username != null && privateChat) {
			MessageTextHelper.appendAndSet(new StringBuilder("@"), user.username, usernameTextView);
		} else {
			usernameTextView.setText("");
		}

		avatarImageView.setVisibility(VISIBLE);
		usernameTextView.setVisibility(VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken exactly from the parent, and height is always 45dp whatever the content.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(45), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
