package org.welnovel.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/**
 * A sheet that rises from the bottom of the screen over a dimmed background: a custom view or a
 * list of items (with an optional title). Tapping outside dismisses it unless it says otherwise.
 */
public class AlertDialog3 extends Dialog {

    /** Hears the sheet open and asks whether it may close. */
    public static class Delegate {
        public void onOpenAnimationStart() {
        }

        public void onOpenAnimationEnd() {
        }

        public boolean canDismiss() {
            return true;
        }

        public void onDismissed() {
        }
    }

    /** One row of an item list: a text with an optional icon. */
    public static class BottomSheetCell extends FrameLayout {

        private final TextView textView;

        public BottomSheetCell(Context context, int type) {
            super(context);
            setBackground(Theme.getSelectorDrawable(false));
            textView = new TextView(context);
            textView.setLines(1);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Theme.getColor("dialogTextBlack"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(type == 1 ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setCompoundDrawablePadding(AndroidUtilities.dp(16));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 21, 0, 21, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
        }

        public void setTextAndIcon(CharSequence text, Drawable icon) {
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        public TextView getTextView() {
            return textView;
        }

        public CharSequence getText() {
            return textView.getText();
        }

        /** Where the row's text and icon sit in it. */
        public void setGravity(int gravity) {
            ((LayoutParams) textView.getLayoutParams()).gravity = gravity;
            textView.requestLayout();
        }

        public int getGravity() {
            return ((LayoutParams) textView.getLayoutParams()).gravity;
        }

        public void setTextGravity(int gravity) {
            textView.setGravity(gravity);
        }

        public int getTextGravity() {
            return textView.getGravity();
        }

        /** A selectable row shows the press highlight; another is plain. */
        public void setSelectable(boolean selectable) {
            setBackground(selectable ? Theme.getSelectorDrawable(false) : null);
        }

        public void setIconColorFilter(android.graphics.ColorFilter filter) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(filter);
                }
            }
        }
    }

    protected ViewGroup containerView;
    protected Drawable shadowDrawable;
    protected int backgroundPaddingTop;
    protected int backgroundPaddingLeft;
    protected boolean isFullscreen;
    private final FrameLayout sheetContainer;
    private View customView;
    private CharSequence title;
    private CharSequence[] items;
    private int itemsType;
    private DialogInterface.OnClickListener onClickListener;
    private boolean applyTopPadding = true;
    private boolean applyBottomPadding = true;
    private boolean dismissOnOutsideTouch = true;
    private boolean canDismissWithSwipe = true;
    private boolean showWithoutAnimation;
    private Delegate delegate;
    private boolean dimBehind = true;
    private boolean dismissed;
    private boolean allowNestedScroll;
    /** The backdrop behind the sheet: black, shown at the alpha a subclass gives it (none at first). */
    protected final ColorDrawable backDrawable = new ColorDrawable(0xff000000);
    private boolean useHardwareLayer = true;
    private ViewGroup.LayoutParams customViewParams;

    public AlertDialog3(Context context, boolean needFocus) {
        super(context);
        shadowDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(12), Theme.getColor("dialogBackground"));
        backDrawable.setAlpha(0);
        sheetContainer = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && dismissOnOutsideTouch && canDismissWithTouchOutside()) {
                    dismiss();
                    return true;
                }
                return true;
            }
        };
        sheetContainer.setBackground(backDrawable);
        containerView = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                onContainerTouchEvent(event);
                return true;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                for (int a = 0; a < getChildCount(); a++) {
                    onCustomMeasure(getChildAt(a), getMeasuredWidth(), getMeasuredHeight());
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                for (int a = 0; a < getChildCount(); a++) {
                    onCustomLayout(getChildAt(a), 0, 0, r - l, b - t);
                }
            }
        };
        if (!needFocus) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        containerView.setBackground(shadowDrawable);
        containerView.setPadding(backgroundPaddingLeft, (applyTopPadding ? AndroidUtilities.dp(8) : 0) + backgroundPaddingTop, backgroundPaddingLeft, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
        // The title, items and custom view stack in a column of the sheet; a subclass places its own children in the sheet.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Theme.getColor("dialogTextGray2"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            column.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        if (items != null) {
            for (int a = 0; a < items.length; a++) {
                if (items[a] == null) {
                    continue;
                }
                BottomSheetCell cell = new BottomSheetCell(context, itemsType);
                cell.setTextAndIcon(items[a], null);
                final int which = a;
                cell.setOnClickListener(v -> dismissWithButtonClick(which));
                column.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
        }
        if (customView != null) {
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            column.addView(customView, customViewParams != null ? customViewParams : LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (column.getChildCount() > 0) {
            containerView.addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, isFullscreen ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT));
        }
        sheetContainer.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, isFullscreen ? LayoutHelper.MATCH_PARENT : LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(sheetContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            if (dimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        if (!useHardwareLayer) {
            containerView.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public void show() {
        super.show();
        if (delegate != null) {
            delegate.onOpenAnimationStart();
            delegate.onOpenAnimationEnd();
        }
    }

    @Override
    public void dismiss() {
        if (delegate != null && !delegate.canDismiss()) {
            return;
        }
        super.dismiss();
        dismissed = true;
        if (delegate != null) {
            delegate.onDismissed();
        }
        if (onHideAction != null) {
            MenuItemAction action = onHideAction;
            onHideAction = null;
            action.sendQuickReply();
        }
    }

    /** Reports the tapped item to the listener and closes the sheet. */
    public void dismissWithButtonClick(int item) {
        onItemClick(item);
        if (onClickListener != null) {
            onClickListener.onClick(this, item);
        }
        dismiss();
    }

    protected boolean canDismissWithTouchOutside() {
        return true;
    }

    protected boolean canDismissWithSwipe() {
        return canDismissWithSwipe;
    }

    /** An item of the list was tapped (before the listener hears it and the sheet closes). */
    public void onItemClick(int item) {
    }

    /** Lets a subclass measure a child of the sheet itself; true when it did. */
    protected boolean onCustomMeasure(View child, int width, int height) {
        return false;
    }

    /** Lets a subclass place a child of the sheet itself (coordinates within the sheet); true when it did. */
    protected boolean onCustomLayout(View child, int left, int top, int right, int bottom) {
        return false;
    }

    /** True when a subclass opens the sheet with an animation of its own. */
    protected boolean onCustomOpenAnimation() {
        return false;
    }

    /** Whether dismiss has run. */
    public boolean isDismissed() {
        return dismissed;
    }

    /** A touch on the sheet itself; return true to take it. */
    protected boolean onContainerTouchEvent(MotionEvent event) {
        return false;
    }

    /** What to do once the sheet is closed (e.g. send the reply picked in it). */
    public abstract static class MenuItemAction {
        public abstract void sendQuickReply();
    }

    private MenuItemAction onHideAction;

    public void setOnHideAction(MenuItemAction action) {
        onHideAction = action;
    }

    public FrameLayout getSheetContainer() {
        return sheetContainer;
    }

    public void setDelegate(Delegate value) {
        delegate = value;
    }

    public void setCustomView(View view) {
        customView = view;
    }

    /** Whether the sheet closes by an outside tap or back; false keeps it until its own buttons close it. */
    public void setCanDismiss(boolean value) {
        dismissOnOutsideTouch = value;
        setCancelable(value);
    }

    /** The sheet's panel that holds the title, items and custom view. */
    public ViewGroup getContainerView() {
        return containerView;
    }

    /** Whether the sheet spans the window's whole width (no side insets). */
    public void setUseFullWidth(boolean value) {
        backgroundPaddingLeft = value ? 0 : AndroidUtilities.dp(16);
    }

    /**
     * Whether a downward swipe may close the sheet. This sheet closes by outside taps and its
     * buttons only, so there is no swipe to turn off; the setting is kept for its callers.
     */
    /** Whether the sheet's content may scroll inside it; like the swipe setting, kept for its callers. */
    public void setAllowNestedScroll(boolean value) {
        allowNestedScroll = value;
    }

    public void setCanDismissWithSwipe(boolean value) {
        canDismissWithSwipe = value;
    }

    /**
     * Whether the sheet opens without its slide-in. This sheet shows at once (no open animation),
     * so either way it appears without one; the setting is kept for its callers.
     */
    public void setShowWithoutAnimation(boolean value) {
        showWithoutAnimation = value;
    }

    public void setApplyTopPadding(boolean value) {
        applyTopPadding = value;
    }

    public void setApplyBottomPadding(boolean value) {
        applyBottomPadding = value;
    }

    /** The sheet takes the whole height of the screen. */
    public void setFullHeight(boolean value) {
        isFullscreen = value;
    }

    public void setDismissOnOutsideTouch(boolean value) {
        dismissOnOutsideTouch = value;
    }

    @Override
    public void setTitle(CharSequence value) {
        title = value;
    }

    public static class BottomSheetBuilder {

        private final AlertDialog3 bottomSheet;

        public BottomSheetBuilder(Context context) {
            this(context, false);
        }

        public BottomSheetBuilder(Context context, boolean needFocus) {
            bottomSheet = new AlertDialog3(context, needFocus);
        }

        /** A sheet on the given background colour. */
        public BottomSheetBuilder(Context context, boolean needFocus, int backgroundColor) {
            this(context, needFocus);
            bottomSheet.shadowDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(12), backgroundColor);
        }

        public BottomSheetBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            return setItems(0, items, onClickListener);
        }

        /** Items drawn as BottomSheetCells of the type (1: centred text). */
        public BottomSheetBuilder setItems(int type, CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
            bottomSheet.itemsType = type;
            bottomSheet.items = items;
            bottomSheet.onClickListener = onClickListener;
            return this;
        }

        public BottomSheetBuilder setCustomView(View view) {
            bottomSheet.customView = view;
            return this;
        }

        public BottomSheetBuilder setCustomView(View view, ViewGroup.LayoutParams params) {
            bottomSheet.customView = view;
            bottomSheet.customViewParams = params;
            return this;
        }

        public BottomSheetBuilder setTitle(CharSequence title) {
            bottomSheet.title = title;
            return this;
        }

        public BottomSheetBuilder setApplyTopPadding(boolean value) {
            bottomSheet.applyTopPadding = value;
            return this;
        }

        public BottomSheetBuilder setApplyBottomPadding(boolean value) {
            bottomSheet.applyBottomPadding = value;
            return this;
        }

        /** Whether the window behind the sheet is dimmed (default true). */
        public BottomSheetBuilder setDimBehind(boolean value) {
            bottomSheet.dimBehind = value;
            return this;
        }

        /** Whether the sheet's panel may draw through a hardware layer (default true). */
        public BottomSheetBuilder setUseHardwareLayer(boolean value) {
            bottomSheet.useHardwareLayer = value;
            return this;
        }

        public BottomSheetBuilder setUseFullWidth(boolean value) {
            bottomSheet.setUseFullWidth(value);
            return this;
        }

        public BottomSheetBuilder setCancelable(boolean value) {
            bottomSheet.setCanDismiss(value);
            return this;
        }

        public AlertDialog3 create() {
            return bottomSheet;
        }

        public AlertDialog3 show() {
            bottomSheet.show();
            return bottomSheet;
        }
    }
}
