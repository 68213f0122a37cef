/*
 * Fills a vertical stack of title, description and link text from one message in
 * setMessageInSelectMode, and draws an optional divider under it. The link list is rebuilt on each
 * bind: the web page's address first, then each link entity of the message, without repeats;
 * getLinkAt reads from this list by index. Tapping the link text hands the message's web page to
 * the delegate, but only while the delegate is enabled, and a long press there is passed to the
 * cell itself. Select mode shows the check box and pads the content at the start side to leave it
 * room.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.LayoutHelper;

import java.util.ArrayList;

/**
 * A row of the shared links list: the page's title and description (from the message's link
 * preview) and the links the message holds, the first of them tappable to open the page. In
 * select mode a check box shows at the start.
 */
public class SharedLinkCell extends FrameLayout {

    private final GeneralCheckBox checkBox;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView linkView;
    /**
     * Rebuilt from scratch on each bind; setMessageInSelectMode keeps its order and keeps it free
     * of duplicates.
     */
    private final ArrayList<String> links = new ArrayList<>();
    private SharedLinkCellDelegates.Delegate delegate;
    private MessageObject message;
    private boolean needDivider;

    public SharedLinkCell(Context context) {
        super(context);
        // Needed for onDraw to run, since FrameLayout does not draw itself by default; the divider
        // depends on it.
        setWillNotDraw(false);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 20, 8, 20, 8));

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        texts.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        descriptionView = new TextView(context);
        descriptionView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionView.setMaxLines(3);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        texts.addView(descriptionView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        linkView = new TextView(context);
        linkView.setTextColor(Theme.getColor("windowBackgroundWhiteLinkText"));
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        linkView.setSingleLine(true);
        linkView.setEllipsize(TextUtils.TruncateAt.END);
        linkView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        linkView.setOnClickListener(v -> {
            // Read at tap time from the bound message, so the tap follows a rebind. A message
            // without web page media makes the tap do nothing.
            TLRPC.WebPage webPage = getWebPage();
            if (delegate != null && delegate.isEnabled() && webPage != null) {
                delegate.onWebPageClick(webPage);
            }
        });
        // The link view has its own click listener and so takes the long press. Passing it on
        // gives the row's own long-press handling.
        linkView.setOnLongClickListener(v -> performLongClick());
        texts.addView(linkView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        checkBox = new GeneralCheckBox(context);
        checkBox.setVisibility(GONE);
        addView(checkBox, LayoutHelper.createFrame(22, 22, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
    }

    public void setDelegate(SharedLinkCellDelegates.Delegate delegate) {
        this.delegate = delegate;
    }

    private TLRPC.WebPage getWebPage() {
        // Only web page media carries a page; any other media, or no bound message, yields null.
        if (message != null && message.messageOwner.media instanceof TLRPC.MessageMediaWebPage) {
            return message.messageOwner.media.webpage;
        }
        return null;
    }

    /** The link at index i of the message (the page's address first), or null past the last. */
    public String getLinkAt(int index) {
        return index >= 0 && index < links.size() ? links.get(index) : null;
    }

    public void setMessageInSelectMode(boolean isSelectMode, MessageObject messageObject, boolean divider) {
        checkBox.setVisibility(isSelectMode ? VISIBLE : GONE);
        message = messageObject;
        needDivider = divider;
        links.clear();
        TLRPC.WebPage webPage = getWebPage();
        String title = null;
        String description = null;
        if (webPage != null) {
            // The title falls back to the site name when the page has no title of its own.
            title = !TextUtils.isEmpty(webPage.title) ? webPage.title : webPage.site_name;
            description = webPage.description;
            if (!TextUtils.isEmpty(webPage.url)) {
                links.add(webPage.url);
            }
        }
        if (messageObject != null && messageObject.messageOwner.entities != null && messageObject.messageOwner.message != null) {
            String text = messageObject.messageOwner.message;
            for (TLRPC.MessageEntity entity : messageObject.messageOwner.entities) {
                String link = entity.url;
                // An entity with no url of its own is read as a span of the text. With a
                // 20-character text, offset 4 and length 11 take characters 4 to 14. The bounds
                // check skips entities that would run past the end, instead of letting substring
                // throw.
                if (TextUtils.isEmpty(link) && entity.offset >= 0 && entity.length > 0 && entity.offset + entity.length <= text.length()) {
                    link = text.substring(entity.offset, entity.offset + entity.length);
                }
                // contains is a linear search over the few links. It keeps the page's address from
                // appearing twice when an entity repeats it.
                if (!TextUtils.isEmpty(link) && !links.contains(link)) {
                    links.add(link);
                }
            }
        }
        if (TextUtils.isEmpty(title) && !links.isEmpty()) {
            // With no title from the page, the host of the first link stands in. hostOf gives back
            // the whole link when parsing finds no host.
            title = hostOf(links.get(0));
        }
        titleView.setText(title);
        descriptionView.setText(description);
        // An empty description is hidden so it takes no space between the title and the links.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
        linkView.setText(TextUtils.join("\n", links));
        int selectPadding = AndroidUtilities.dp(isSelectMode ? 28 : 0);
        // In select mode the content moves 28dp away from the start edge (left in LTR, right in
        // RTL), where the check box sits.
        setPadding(LocaleController.isRTL ? 0 : selectPadding, 0, LocaleController.isRTL ? selectPadding : 0, 0);
        requestLayout();
    }

    private static String hostOf(String link) {
        String host = android.net.Uri.parse(link).getHost();
        return host != null ? host : link;
    }

    /** A tap on the check box (in select mode) goes to this listener. */
    public void setCheckClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setChecked(boolean checked, boolean animated) {
        // Checking makes the box visible even outside select mode; only a later bind with select
        // mode off hides it again.
        if (checkBox.getVisibility() != VISIBLE) {
            checkBox.setVisibility(VISIBLE);
        }
        checkBox.setChecked(checked, animated);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
