/*
 * A settings row that creates all of its child widgets hidden in the constructor and lets the
 * caller reveal and fill only the ones a row needs: centred text, a value, detail text, a title
 * with a subtitle, an icon, a logout label, two edit fields and two divider lines. The two edit
 * fields are built but not attached to the cell until showInputEdit or showSecondaryInput is
 * called, so those calls must come before the fields can appear. The main edit field strips spaces
 * typed at the start of its text. The cell's width follows the parent and its height comes from
 * its visible content.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.setting.SettingTextView;

public class InputCell extends FrameLayout {
    final int maxLength = 15;
    /**
     * Every child view is created once in the constructor and afterwards only shown, hidden or
     * given new text; hidden views use INVISIBLE, so they still take part in layout.
     */
    private final View topDivider, bottomDivider;
    private TextView titleText;
    private SettingTextView subtitleView;
    private final TextView centerText, logoutText, valueText, detailText;
    private ImageView iconView;
    private final EditText inputEdit, secondaryInput;

    public InputCell(Context context) {
        super(context);


        // This wrap-content frame holds centerText, so Gravity.CENTER only centres the text inside
        // the wrapper, which itself sits at the start edge with a 20 margin.
        FrameLayout frameLayout = new FrameLayout(context);

// 设置居中
        centerText = new TextView(context);
        centerText.setVisibility(View.INVISIBLE);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        frameLayout.addView(centerText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

        ///设置值
        valueText = new TextView(context);
        valueText.setVisibility(View.INVISIBLE);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);
        valueText.setTextColor(Theme.getColor("text_functional"));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // In right-to-left layouts the value keeps right gravity but gets an 80 end margin instead
        // of 20.
        if (LocaleController.isRTL) {
            addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 80, 0));
        } else {
            addView(valueText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
        }


        //设置详情
        detailText = new TextView(context);
        detailText.setVisibility(View.INVISIBLE);
        detailText.setGravity(Gravity.CENTER_HORIZONTAL);
        detailText.setTextColor(Theme.getColor("key_item_right_text_gray_color"));
        // Detail text moves to the opposite edge in right-to-left layouts, keeping a 20 margin
        // from that edge.
        if (LocaleController.isRTL) {
            addView(detailText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        } else {
            addView(detailText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));
        }


//设置title
        titleText = new TextView(context);
        titleText.setVisibility(View.INVISIBLE);
        titleText.setTextSize(15);
        titleText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        titleText.setGravity(Gravity.CENTER_VERTICAL);

        // The title has a fixed height of 40 and is pinned to the top left with a 20 left margin,
        // whatever the text direction.
        addView(titleText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.LEFT, 20, 0, 0, 0));


        // The subtitle sits in a frame 278 wide at the right edge; inside it the subtitle is
        // right-aligned, so short text hugs the right and long text is bounded by the frame width.
        FrameLayout subtitleFrame = new FrameLayout(context);
//设置subtitle
        subtitleView = new SettingTextView(context);
        subtitleView.setVisibility(View.INVISIBLE);
        subtitleView.setTextSize(15);
        subtitleView.setTextColor(Theme.getColor("text_functional"));

        subtitleFrame.addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT, 0, 0, 0, 0));
        addView(subtitleFrame, LayoutHelper.createFrame(278, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 9.5f, 20, 12));

        //加载图标
        iconView = new ImageView(context);
        iconView.setVisibility(View.INVISIBLE);
        // The icon takes the same right-edge slot and 20 margin as valueText and, in left-to-right
        // layouts, detailText, so showing more than one of them makes them overlap.
        addView(iconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

        //输入框
        inputEdit = new EditText(context);
        inputEdit.setBackground(null);
        inputEdit.setHintTextColor(Theme.getColor("key_item_right_text_gray_color"));
        inputEdit.setVisibility(View.INVISIBLE);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        inputEdit.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // Ten fixed lines with single-line mode turned off make this a multi-line field whose
        // height does not change as text is added.
        inputEdit.setMaxLines(10);
        inputEdit.setLines(10);
        inputEdit.setSingleLine(false);

        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        inputEdit.setGravity(LocaleController.isRTL ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Only afterTextChanged does any work; the other two callbacks are empty.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // The loop runs only when the text begins with a space; it deletes the first
                // character while the text still starts with a space, so typed content after the
                // spaces is kept.
                if (name.startsWith(" ")) {
                    for (int i = 0; i < s.length(); i++) {
                        if (!s.toString().startsWith(" ")) {
                            break;
                        }
                        s.delete(0, 1);
                    }
                    // The cursor end is read before setText, which moves it, and is then clamped
                    // to the new length; for example, a cursor at 5 in text shortened to 3
                    // characters goes to 3, and a negative selection goes to the end.
                    int selection = inputEdit.getSelectionEnd();
                    inputEdit.setText(s);
                    inputEdit.setSelection(selection < 0 ? inputEdit.length() : Math.min(selection, inputEdit.length()));
                }
            }
        });


        // The secondary field uses the same hint and text colours and size as the main field but
        // gets no input type, no line settings and no space-stripping listener.
        secondaryInput = new EditText(context);
        secondaryInput.setBackground(null);
        secondaryInput.setHintTextColor(Theme.getColor("key_item_right_text_gray_color"));
        secondaryInput.setVisibility(View.INVISIBLE);
        secondaryInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        secondaryInput.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        secondaryInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        secondaryInput.setGravity(LocaleController.isRTL ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        secondaryInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        secondaryInput.setVisibility(View.INVISIBLE);
        //分割线
        topDivider = new View(context);
        topDivider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        topDivider.setVisibility(View.INVISIBLE);
        // Despite its name, this divider is drawn along the bottom edge with a 20 left inset; the
        // constructor makes it visible by default.
        addView(topDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM, 20, 0, 0, 0));

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
        bottomDivider.setVisibility(View.INVISIBLE);
        // This divider runs the full width along the top edge and stays hidden until
        // setBottomDividerVisible(true).
        addView(bottomDivider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.TOP));


        //logout
        logoutText = new TextView(context);
        logoutText.setVisibility(View.INVISIBLE);
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        logoutText.setTextColor(Theme.getColor("key_personalinfo_logout_color"));
        logoutText.setText(LocaleController.getString("LogOut", R.string.LogOut));
        // This second call replaces the earlier size of 15, so the logout label ends up at 16.
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        logoutText.setGravity(Gravity.CENTER);
        addView(logoutText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.CENTER));

        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        setTopDividerVisible(true);
    }

    public SettingTextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getValueText() {
        return valueText;
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public EditText getSecondaryInput() {
        return secondaryInput;
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public TextView getDetailText() {
        return detailText;
    }

    /**
     * Hides every content view but leaves both dividers as they are, so a reused cell keeps its
     * divider state.
     */
    public void hideAllViews() {
        centerText.setVisibility(INVISIBLE);
        valueText.setVisibility(INVISIBLE);
        titleText.setVisibility(INVISIBLE);
        subtitleView.setVisibility(INVISIBLE);
        detailText.setVisibility(INVISIBLE);
        logoutText.setVisibility(INVISIBLE);
        iconView.setVisibility(INVISIBLE);
        secondaryInput.setVisibility(INVISIBLE);
        inputEdit.setVisibility(INVISIBLE);
    }

    public void showTitleAndSubtitle(String content, String subtitle) {
        this.titleText.setVisibility(VISIBLE);
        this.subtitleView.setVisibility(VISIBLE);
        this.titleText.setText(content);
        this.subtitleView.setText(subtitle);
    }

    public void showValue(CharSequence content) {
        this.valueText.setVisibility(VISIBLE);
        this.valueText.setText(content);
    }

    public void showCenterText(String content) {
        this.centerText.setVisibility(VISIBLE);
        this.centerText.setText(content);
    }

    public void showIcon(Drawable drawable) {
        this.iconView.setVisibility(VISIBLE);
        this.iconView.setImageDrawable(drawable);
    }

    public void setInputText(String content) {
        inputEdit.setText(content);
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setSecondaryText(String content) {
        secondaryInput.setText(content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to the parent's size. Height is passed as UNSPECIFIED, so the 40dp
        // figure is not a limit and the cell grows to fit its tallest laid-out child.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.UNSPECIFIED));
    }

    public void setSecondaryHint(String content) {
        secondaryInput.setHint(content);
    }

    public void setDetailText(String content) {
        // The string "-1" hides the detail text and keeps its old text; any other value is shown.
        // Content must not be null, because equals is called on it.
        if (content.equals("-1")) {
            detailText.setVisibility(View.INVISIBLE);
        } else {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(content);
        }
    }

    /**
     * Attaches the secondary field with margins of 80 and 40, mirrored in right-to-left layouts.
     * Because the view is added on every call, a second call on the same cell fails, since Android
     * rejects adding a child that already has a parent.
     */
    public void showSecondaryInput(boolean needResize) {
        if (LocaleController.isRTL) {
            addView(secondaryInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 40, 0, 80, 0));
        } else {
            addView(secondaryInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 80, 0, 40, 0));
        }
        secondaryInput.setVisibility(needResize ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The flag only switches the logout label between VISIBLE and INVISIBLE; its text was set in
     * the constructor.
     */
    public void setLogoutVisible(boolean needResize) {
        logoutText.setVisibility(needResize ? View.VISIBLE : View.INVISIBLE);
    }

    public void showInputEdit(boolean visible) {
        // Attaches the main edit field between a 20 left margin and a 40 right margin; like
        // showSecondaryInput, it must run only once per cell.
        addView(inputEdit, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 20, 0, 40, 0));
        inputEdit.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBottomDividerVisible(boolean need) {
        bottomDivider.setVisibility(need ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTopDividerVisible(boolean needSep) {
        topDivider.setVisibility(needSep ? View.VISIBLE : View.INVISIBLE);
    }
}
