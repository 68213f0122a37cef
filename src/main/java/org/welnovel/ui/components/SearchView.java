/*
 * Search bar that switches between a label state, where a hint label with a search icon lies over
 * the row, and a search state, where an editable field and an optional cancel area are shown. Bit
 * 0 of stateFlags holds the mode and the 0xb10 bits mark a running transition. changeMode stores
 * the new mode first and then either animates the label's translationX and the cancel area's width
 * over 200 ms or applies the end state at once. Text edits, editor actions, focus changes and taps
 * on the clear and cancel views are routed to a SearchListener, and query changes are reported
 * only while the search mode is set.
 */
package org.welnovel.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ThemeDrawables;
import org.welnovel.ui.ActionBar.Theme;

public class SearchView extends FrameLayout {
    private final int defaultHeight = SEARCH_FIELD_HEIGHT * 118;
    private final int defaultState = MODE_SEARCH;
    private static final int SEARCH_FIELD_HEIGHT = 24;
    public static final int MODE_LABEL =  0;
    public static final int MODE_SEARCH =  1;
    /**
     * stateFlags starts at 0, so a new view is in label mode, which matches the INVISIBLE edit
     * field and the visible label that init builds.
     */
    private int stateFlags;
    private LinearLayout searchContainer;
    private EditText editText;
    private TextView labelView;
    private ImageView clearButton;
    private TextView cancelTextView;
    private FrameLayout cancelContainer;
    /**
     * Width in pixels that the cancel area opens to in search mode: the measured width of the
     * localized cancel text plus 7 dp, computed once in init.
     */
    private int cancelWidth;
    private AnimatorSet animatorSet;
    /**
     * When false, animated transitions run the cancel width from 0 to 0 and immediate ones leave
     * the width untouched.
     */
    private boolean needCancelButton;
    private SearchListener callback;

    /**
     * Receives focus changes of the inner edit field; setOnFocusChangeListener stores it here
     * instead of registering it on this layout.
     */
    public View.OnFocusChangeListener focusChangeListener;

    public SearchView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Update listener for the widening animation into search mode: each frame copies the animated
     * int into the cancel area's layout width and reassigns the params so a new layout pass is
     * requested.
     */
    private void updateSearchWidth(ValueAnimator animator) {
        ViewGroup.LayoutParams layoutParams = cancelContainer.getLayoutParams();
        layoutParams.width = (int) animator.getAnimatedValue();
        cancelContainer.setLayoutParams(layoutParams);
    }

    /**
     * Same per-frame width copy as updateSearchWidth, used while the cancel area narrows back to 0
     * for label mode.
     */
    private void updateLabelWidth(ValueAnimator animator) {
        ViewGroup.LayoutParams layoutParams = cancelContainer.getLayoutParams();
        layoutParams.width = (int) animator.getAnimatedValue();
        cancelContainer.setLayoutParams(layoutParams);
    }

    /**
     * Handles the keyboard's search action by hiding the keyboard and submitting the current text;
     * it returns true for every action id, so the field's default handling never runs for any
     * editor action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AndroidUtilities.hideKeyboard(editText);
            if(callback!=null) {
                callback.onQuerySubmit(editText.getText().toString());
            }
        }
        return true;
    }

    private void onEditFocusChange(View v, boolean hasFocus) {
        if(focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Reached by tapping the cancel area; the view does not change mode itself, so leaving search
     * mode is up to the listener's onCancel.
     */
    private void onCancelClick(View v) {
        FileLog.d( "searchView btnCancel.setOnClickListener" + callback);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Emptying the text fires afterTextChanged, which also hides the clear button and, in search
     * mode, reports an empty query; focus and the keyboard are then returned to the field.
     */
    private void onClearClick(View v) {
        editText.setText("");
        editText.requestFocus();
        clearButton.setVisibility(View.GONE);
        AndroidUtilities.showKeyboard(editText);
    }

    /**
     * Builds the view tree: a horizontal row holding the rounded search box (weight 1, so it takes
     * whatever width the cancel area leaves) and the cancel area, with the hint label added
     * straight to this FrameLayout on top of that row.
     */
    private void init(Context context) {
        setClickable(true);
        LinearLayout containerWrapper = new LinearLayout(context);
        containerWrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(containerWrapper, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Padding is 12 dp left and right and 7 dp top and bottom; getPaddingLeft feeds the label
        // offset computed in changeMode, and resetPadding sets all four sides to 0.
        setPadding(AndroidUtilities.dp(12f),AndroidUtilities.dp(7f),AndroidUtilities.dp(12f),AndroidUtilities.dp(7f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ThemeDrawables.getCornerRadius("key_contacts_search_bg", gradientDrawable,7));

        searchContainer = new LinearLayout(context);
        searchContainer.setGravity(Gravity.CENTER_VERTICAL);
        searchContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchContainer.setBackground(gradientDrawable);
        containerWrapper.addView(searchContainer, LayoutHelper.createLinear(0, LayoutParams.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 0, 0, 3.5f, 0));

        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setBackground(null);
        editText.setPadding(AndroidUtilities.dp(7f), 0, AndroidUtilities.dp(7f), 0);
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Hidden but still laid out in label mode, so the row keeps its height while the label
        // sits over it.
        editText.setVisibility(View.INVISIBLE);
        editText.setSingleLine();
        editText.setCompoundDrawablePadding(AndroidUtilities.dp(5f));
        editText.setCompoundDrawablesWithIntrinsicBounds(Theme.searchIconDrawable, null, null, null);
        editText.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
        editText.setTextColor(Theme.getColor("key_global_general_text_color"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchContainer.addView(editText, LayoutHelper.createLinear(0, SEARCH_FIELD_HEIGHT, 1.0f, 0, 5, 0, 5));


        clearButton = new ImageView(context);
        Drawable close = getResources().getDrawable(R.drawable.icon_btn_close);
        close.setColorFilter(Theme.getColor("key_search_view_clear_btn_bg"), PorterDuff.Mode.MULTIPLY);
        clearButton.setBackground(close);
        Drawable icon_btn_close_x = getResources().getDrawable(R.drawable.icon_btn_close_x);
        icon_btn_close_x.setColorFilter(Theme.getColor("key_search_view_clear_btn_x"), PorterDuff.Mode.MULTIPLY);
        clearButton.setImageDrawable(icon_btn_close_x);
        clearButton.setPadding(
                AndroidUtilities.dp(3f),
                AndroidUtilities.dp(3f),
                AndroidUtilities.dp(3f),
                AndroidUtilities.dp(3f)
        );
        // Starts gone; afterTextChanged shows it only while the field holds text.
        clearButton.setVisibility(GONE);
        searchContainer.addView(clearButton, LayoutHelper.createLinear(12, 12, 7f, 0f, 7f, 0f));

        cancelContainer = new FrameLayout(context);
        // The width argument is 0, so the cancel area stays collapsed until a search transition
        // sets its width to cancelWidth.
        containerWrapper.addView(cancelContainer, LayoutHelper.createLinear(0, LayoutParams.MATCH_PARENT));

        cancelTextView = new TextView(context);
        cancelTextView.setGravity(Gravity.CENTER);
        cancelTextView.setTextColor(Theme.getColor("key_global_light_color"));
        cancelTextView.setMaxLines(1);
        String cancelStr = org.welnovel.messenger.LocaleController.getString("Cancel", R.string.Cancel);
        cancelTextView.setText(cancelStr);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Measured after setTextSize, so the paint uses the 15 dp size; for example 90 px of text
        // at density 3 gives 90 + 21 = 111 px. The result is turned back into dp with pxToDp for
        // the layout call below.
        cancelWidth = (int) cancelTextView.getPaint().measureText(cancelStr) + AndroidUtilities.dp(7f);
        cancelContainer.addView(cancelTextView, LayoutHelper.createFrame(AndroidUtilities.pxToDp(cancelWidth), LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        labelView= new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        labelView.setCompoundDrawablePadding(AndroidUtilities.dp(5f));
        labelView.setCompoundDrawablesWithIntrinsicBounds(Theme.searchIconDrawable, null, null, null);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(Theme.getColor("key_search_view_hint_text_color"));
        labelView.setPadding(AndroidUtilities.dp(7f), 0, AndroidUtilities.dp(7f), 0);
        // Added after the row, so it draws above the search box; LEFT with vertical centering
        // gives the resting position that changeMode's translation starts from or returns to.
        addView(labelView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // changeMode cancels the current set and replaces it with a new one before starting a new
        // transition.
        animatorSet = new AnimatorSet();
        // Background is 0xff1c1c1e in the dark theme and white otherwise, chosen once at
        // construction.
        setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff1c1c1e" : "#ffffffff"));

        setupListeners();

    }

    private void setupListeners(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the text in either mode, but the listener hears about
                // changes only in search mode; changeMode stores label mode before emptying the
                // field, so that reset is never reported as a query.
                if (!TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                if (getMode() != MODE_SEARCH) {
                    return;
                }
                if (callback != null) {
                    callback.onQueryChanged(s.toString());
                }
            }
        });

        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event) );

        editText.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChange(v, hasFocus));
        cancelContainer.setOnClickListener(v -> onCancelClick(v) );
        clearButton.setOnClickListener(v -> onClearClick(v) );
    }

    public void showLabel() {
        changeMode(MODE_LABEL, true);
    }
    public void showLabel(boolean animated) {
        changeMode(MODE_LABEL, animated);
    }

    public void showSearch() {
        changeMode(MODE_SEARCH, true);
    }
    public void showSearch(boolean animated) {
        changeMode(MODE_SEARCH, animated);
    }

    /**
     * Requests focus on this layout and then on the edit field; any exception thrown on the way is
     * swallowed without notice.
     */
    public void requestSearchFocus(){
        try {
            findFocus();
            requestFocus();
            if(editText != null) {
                editText.findFocus();
                editText.requestFocus();
            }
        }catch (Exception e){}
    }
    /**
     * Sets or clears the 0xb10 bits; bit 0 is not in that mask, so the mode is left alone.
     */
    public void setAnimating(boolean animating) {
        if (animating) {
            stateFlags |= 0xb10;
        } else {
            stateFlags &= ~0xb10;
        }
    }

    public void setCallback(SearchListener callback) {
        this.callback = callback;
    }

    public void setCancelTextColor(int color) {
        if(cancelTextView != null)
        cancelTextView.setTextColor(color);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
        labelView.setText(hint);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
        labelView.setTextColor(color);
    }

    /**
     * The size is given without a unit, so both views treat it as scaled pixels.
     */
    public void setTextSize3(float size) {
        editText.setTextSize(size);
        labelView.setTextSize(size);
    }

    /**
     * Writes only bit 0 of stateFlags: MODE_SEARCH sets it and any other value clears it, so every
     * value other than 1 reads back as MODE_LABEL. No views change here; changeMode calls this
     * before updating them.
     */
    public void setMode(int mode) {
        if (mode == MODE_SEARCH) {
            stateFlags |= 1;
        } else {
            stateFlags &= ~1;
        }
    }

    public void setNeedCancelButton(boolean needCancelButton) {
        this.needCancelButton = needCancelButton;
    }

    public void focusAndShowKeyboard() {
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
    }

    @Override
    public void clearFocus() {
        // Clears focus only from the edit field; the layout's own focus handling is not called.
        if(editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    @Override
    public boolean hasFocus() {
        // Reports only the edit field's focus, regardless of focus held by this layout or its
        // other children.
        return editText.hasFocus();
    }

    /**
     * Passing true hides the cancel area with GONE and false shows it; this visibility is separate
     * from the width that changeMode sets.
     */
    public void setCancelContainerHidden(boolean visible) {
        if(cancelContainer != null){
            cancelContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void changeMode(int mode, boolean animated) {
        FileLog.d("SearchView change mode by animate " + animated);
        // A request for the current mode is ignored. Otherwise the running set is cancelled before
        // setMode, so a cancelled set's end listener still sees the previous target mode.
        if (mode == getMode()) {
            FileLog.d("SearchView not change mode");
            return;
        }
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        setMode(mode);
        if (animated) {
            if (mode == MODE_SEARCH) {
                FileLog.d("SearchView not change mode MODE_SEARCH");

                // The cancel area grows from 0 to cancelWidth (or stays 0 without a cancel button)
                // while the label slides by -(left - label padding - parent padding); for example
                // left 36, label padding 21 and parent padding 36 px give a shift of 21 px.
                ValueAnimator va = ValueAnimator.ofInt(0, needCancelButton ? cancelWidth : 0);
                va.addUpdateListener(animation -> updateSearchWidth(animation));
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(labelView, "translationX", 0, -(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft())),
                        va);
            } else {
                FileLog.d("SearchView not change mode MODE_LABEL");

                // Emptied while the mode already reads label, so afterTextChanged reports no query
                // change.
                editText.setText("");
                ValueAnimator va = ValueAnimator.ofInt(needCancelButton ? cancelWidth : 0, 0);
                va.addUpdateListener(animation -> updateLabelWidth(animation));
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(labelView, "translationX", -(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft()), 0),
                        va);
            }
            // Both callbacks test the mode stored before start: the label is shown when the
            // animation begins and the edit field when it ends, so during the slide into search
            // the label stays visible and the field hidden.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (getMode() == MODE_LABEL) {
                        hideKeyboard();
                        labelView.setVisibility(VISIBLE);
                        editText.setVisibility(INVISIBLE);
                        if(callback != null) {
                            callback.onLabelShown();
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs after a normal end and after cancel, clearing the animating bits either
                    // way.
                    setAnimating(false);
                    if (getMode() == MODE_SEARCH) {
                        labelView.setVisibility(GONE);
                        editText.setVisibility(VISIBLE);
                        if (callback != null)
                            callback.onSearchShown();
                        // Focus and keyboard come only at the end of an animated switch; the
                        // immediate branch below does not request them.
                        focusAndShowKeyboard();
                    }
                }
            });
            animatorSet.setDuration(200);
            // Marked animating just before start and cleared again in onAnimationEnd.
            setAnimating(true);
            animatorSet.start();
        } else {
            if (mode == MODE_SEARCH) {
                FileLog.d("SearchView not change mode MODE_SEARCH");

                // Puts the label at the animation's end position; before the first layout getLeft
                // is 0, so the offset becomes label padding plus parent padding.
                labelView.setTranslationX(-(labelView.getLeft() - labelView.getPaddingLeft() - getPaddingLeft()));
                labelView.setVisibility(GONE);
                editText.setVisibility(VISIBLE);
                if (needCancelButton) {
                    ViewGroup.LayoutParams layoutParams = cancelContainer.getLayoutParams();
                    layoutParams.width = cancelWidth;
                    cancelContainer.setLayoutParams(layoutParams);
                }
                if (callback != null) {
                    callback.onSearchShown();
                }
            } else {
                FileLog.d("SearchView not change mode MODE_LABEL");

                // As in the animated branch, the field is emptied after setMode, so the listener
                // gets no query change.
                editText.setText("");
                labelView.setTranslationX(0);
                labelView.setVisibility(View.VISIBLE);
                editText.setVisibility(View.INVISIBLE);
                if (needCancelButton) {
                    ViewGroup.LayoutParams layoutParams = cancelContainer.getLayoutParams();
                    layoutParams.width = 0;
                    cancelContainer.setLayoutParams(layoutParams);
                }
                if (callback != null) {
                    callback.onLabelShown();
                }
            }
        }
    }

    public void resetPadding() {
        setPadding(0,0,0,0);
    }

    /**
     * In search mode emptying the field reports an empty query to the listener; focus is then
     * cleared from the field and the keyboard hidden, while the mode stays as it is.
     */
    public void clearText() {
        editText.setText("");
        clearFocus();
        AndroidUtilities.hideKeyboard(editText);
    }

    public SearchListener getCallback() {
        return callback;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release in search mode is consumed only when a listener exists and is passed
        // to onCancel; in label mode or without a listener it goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSearchMode()) {
            if (callback != null) {
                callback.onCancel();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public LinearLayout getSearchContainer() {
        return searchContainer;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public int getMode() {
        // Bit 0 of stateFlags, so the result is always MODE_LABEL or MODE_SEARCH.
        return stateFlags & 1;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }

    public CharSequence getText() {
        return editText != null ? editText.getText() : null;
    }

    public void hideKeyboard() {
        AndroidUtilities.hideKeyboard(editText);
    }

    public void showSearchWithoutAnimation() {
        changeMode(MODE_SEARCH, false);
    }

    public boolean isAnimating() {
        // True while any 0xb10 bit is set; stateFlags only ever receives bit 0 and these bits, so
        // it never turns negative and the comparison works as a non-zero test.
        return (stateFlags & 0xb10) > 0;
    }

    public boolean isSearchMode() {
        return getMode() == MODE_SEARCH;
    }

    /**
     * Only onQueryChanged must be implemented; the other callbacks do nothing by default.
     */
    public static abstract class SearchListener {
        public void onQuerySubmit(CharSequence text) {}
        public abstract void onQueryChanged(String keyword);

        public void onLabelShown() {}
        public void onCancel() {}
        public void onSearchShown() {}
    }
}
