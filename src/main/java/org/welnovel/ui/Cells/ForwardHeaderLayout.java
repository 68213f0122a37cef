/*
 * Measures and draws a two-line header in a chat bubble: a title from StoryText, then a localized
 * "From <name>" line, for messages whose media is a peer. buildLayouts must run first. It builds
 * both StaticLayouts on Theme.replyNamePaint and sets the paddings, width and height. draw then
 * places the text against the right edge for outgoing messages, or after the optional avatar for
 * incoming ones. For any other media, buildLayouts only resets the paddings and zeroes the size.
 */
package org.welnovel.ui.Cells;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Stories.StoryText;
import android.text.style.TypefaceSpan;

public class ForwardHeaderLayout {

    StaticLayout titleLayout;
    StaticLayout nameLayout;

    /**
     * Both are set to 4dp and 12dp by buildLayouts in every branch, and draw reads them.
     */
    float topPadding;
    float leftPadding;

    /**
     * height is the summed header height. width is the widest line plus margins; draw uses it to
     * position outgoing headers.
     */
    int height;
    int width;

    /**
     * Recomputed on each draw call as the top-left origin for the text.
     */
    float x, y;
    public boolean visible;

    public void draw(Canvas canvas, ChatMessageCell view) {
        // Text starts 8dp below the top padding, or 2dp higher when the bubble is pinned to the
        // one above.
        y = topPadding + AndroidUtilities.dp(8);
        if (view.pinnedTop) y -= AndroidUtilities.dp(2);
        RectF rect = AndroidUtilities.tempRectF;
        // At density 1, an outgoing cell 1000 wide with backgroundWidth 600, bubbleOffset 0 and
        // width 200 gives x = 24 + (1000 - 12 - 600 - 200) - 12 = 200.
        if (view.getMessageObject().isOutOwner()) {
            // Outgoing messages place the header against the right edge
            x = AndroidUtilities.dp(24) + (view.getMeasuredWidth() + -(AndroidUtilities.dp(12) + view.backgroundWidth) + view.getBubbleOffset() - width) - leftPadding;
            rect.set(
                    view.getMeasuredWidth() - width - leftPadding,
                    topPadding,
                    view.getMeasuredWidth() - leftPadding,
                    view.getMeasuredHeight() - topPadding
            );
        } else {
            // Incoming headers move 48dp right when the avatar is shown, and the text begins 12dp
            // past the left padding.
            float xOffset = view.isAvatarVisible ? AndroidUtilities.dp(48) : 0;
            x = xOffset + leftPadding + AndroidUtilities.dp(12);
            rect.set(xOffset + leftPadding, topPadding, xOffset + leftPadding + width, view.getMeasuredHeight() - topPadding);
        }

        // The colour is set on the shared paint that both layouts were built with, so it takes
        // effect at draw time.
        if (view.getMessageObject().isOutOwner()) {
            Theme.replyNamePaint.setColor(view.getThemedColor("chat_outReplyNameText"));
        } else {
            Theme.replyNamePaint.setColor(view.getThemedColor("chat_inReplyNameText"));
        }
        canvas.save();
        canvas.translate(x, y);
        if (titleLayout != null) {
            titleLayout.draw(canvas);
            // Shifts down by the title height plus 2dp, so the name line is drawn below the title.
            canvas.translate(0, AndroidUtilities.dp(2) + titleLayout.getHeight());
        }
        if (nameLayout != null) {
            nameLayout.draw(canvas);
        }
        canvas.restore();
    }

    public void buildLayouts(ChatMessageCell view) {

        CharSequence title = StoryText.getText();
        MessageObject messageObject = view.getMessageObject();
        if (messageObject != null && messageObject.messageOwner != null && (messageObject.messageOwner.media instanceof TLRPC.MessageMediaPeer)) {
            TLRPC.MessageMediaPeer messageMediaPeer = (TLRPC.MessageMediaPeer) messageObject.messageOwner.media;
            // The user is looked up by the peer's user_id on the cell's account. If no user is
            // found, the fixed text "DELETED" is used instead.
            TLRPC.User user = MessagesController.getInstance(view.currentAccount).getUser(messageMediaPeer.peer.user_id);
            String userString;
            if (user == null) {
                userString = "DELETED";
            } else {
                userString = user.first_name;
            }
            // The name gets 40% of the minimum tablet side or of the available width. For example,
            // 800px available gives 320, minus the width of "From ".
            int widthpx = (int) ((AndroidUtilities.isTablet() ? AndroidUtilities.getMinTabletSide() : view.getAvailableWidth()) * 0.4f);
            String nameString = LocaleController.getString("From", R.string.From);
            int wFrom = (int) Math.ceil(Theme.replyPrefixPaint.measureText(nameString + " "));
            if (userString == null) {
                userString = "";
            }
            // Newlines become spaces so that ellipsizing measures a single line. Any excess is cut
            // at the end.
            userString = userString.replace('\n', ' ');
            userString = (String) TextUtils.ellipsize(userString, Theme.replyTextPaint, widthpx - wFrom, TextUtils.TruncateAt.END);

            String fullString = LocaleController.getString("FromFormatted", R.string.FromFormatted);
            // format copies the text before the placeholder unchanged, provided no other specifier
            // comes before it. The name therefore starts at the same index in the result, and the
            // span from index to index + userString.length() covers exactly the name.
            int index = fullString.indexOf("%1$s");

            CharSequence name = String.format(fullString, userString);
            // If the localized string has no placeholder, the name line stays as plain text.
            if (index >= 0) {
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                TypefaceSpan span = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                style.setSpan(span, index, index + userString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name = style;
            }

            // Each layout is as wide as its measured text plus 1px and 10dp of slack, so the text
            // stays on one line.
            int widthName = (int) (Theme.replyNamePaint.measureText(title, 0, title.length()) + 1);
            titleLayout = new StaticLayout(title, Theme.replyNamePaint, widthName + AndroidUtilities.dp(10), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            widthName = (int) (Theme.replyNamePaint.measureText(name, 0, name.length()) + 1);
            nameLayout = new StaticLayout(name, Theme.replyNamePaint, widthName + AndroidUtilities.dp(10), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // The sum is padding, 4dp plus title, 2dp plus name, 4dp, then padding again. At
            // density 1 with 20px lines this gives 4 + 24 + 22 + 4 + 4 = 58.
            height = 0;
            topPadding = AndroidUtilities.dp(4);
            this.leftPadding = AndroidUtilities.dp(12);
            height += topPadding;
            height += (AndroidUtilities.dp(4) + titleLayout.getHeight());
            height += (AndroidUtilities.dp(2) + nameLayout.getHeight());
            height += AndroidUtilities.dp(4);
            height += topPadding;
            // width is the wider layout plus 12dp, 20dp and the bubble offset.
            width = Math.max(titleLayout.getWidth(), nameLayout.getWidth()) + AndroidUtilities.dp(12) + AndroidUtilities.dp(20) + view.getBubbleOffset();
        } else {
            // titleLayout and nameLayout keep any value from an earlier call here.
            topPadding = AndroidUtilities.dp(4);
            this.leftPadding = AndroidUtilities.dp(12);
            height = 0;
            width = 0;
        }
    }
}
