package org.welnovel.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The fragment stack of an activity and the view that shows its top fragment. Presenting puts a
 * fragment on top (creating its view and, when it asks for it, its action bar above the view);
 * Back asks the top fragment and then closes it, showing the one below.
 */
public class ActionBarLayout extends FrameLayout {

    /** Lets the hosting activity take over a step; each method returns true when it did. */
    public interface ActionBarLayoutDelegate {
        boolean onPreIssues(ActionBarLayout layout);

        boolean needPresentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation, ActionBarLayout layout);

        boolean needAddFragmentToStack(BaseFragment fragment, ActionBarLayout layout);

        boolean needCloseLastFragment();

        void onRebuildAllFragments(ActionBarLayout layout);
    }

    public ArrayList<BaseFragment> fragmentsStack;
    private boolean allowDrawContent = true;
    private final FrameLayout containerView;
    private ActionBarLayoutDelegate delegate;
    private boolean paused = true;

    public ActionBarLayout(Context context) {
        super(context);
        containerView = new FrameLayout(context);
        addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void init(ArrayList<BaseFragment> stack) {
        fragmentsStack = stack;
        for (BaseFragment fragment : fragmentsStack) {
            fragment.setParentLayout(this);
        }
    }

    public void setDelegate(ActionBarLayoutDelegate value) {
        delegate = value;
    }

    public Activity getParentActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public FrameLayout getContainerLayout() {
        return containerView;
    }

    /** Screens switch at once here, so no switch is ever under way when someone asks. */
    private android.graphics.drawable.GradientDrawable headerShadow;

    /** The soft shadow under a screen's header, drawn from y down (3dp). */
    public void drawHeaderShadow(android.graphics.Canvas canvas, int y) {
        if (headerShadow == null) {
            headerShadow = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x20000000, 0x00000000});
        }
        headerShadow.setBounds(0, y, getMeasuredWidth(), y + org.welnovel.messenger.AndroidUtilities.dp(3));
        headerShadow.draw(canvas);
    }

    public boolean isTransitionAnimationInProgress() {
        return false;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack == null || fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    /** Builds (when needed) the fragment's page: its view, with its action bar on top when the bar goes in the container. */
    private View createPage(BaseFragment fragment) {
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(getContext());
            if (view == null) {
                view = new FrameLayout(getContext());
            }
            fragment.fragmentView = view;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        ActionBar actionBar = fragment.actionBar;
        if (actionBar == null || !actionBar.getAddToContainer() && !actionBar.isOverView()) {
            return view;
        }
        parent = (ViewGroup) actionBar.getParent();
        if (parent != null) {
            parent.removeView(actionBar);
        }
        if (!actionBar.getAddToContainer()) {
            FrameLayout over = new FrameLayout(getContext());
            over.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            over.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return over;
        }
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        page.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));
        return page;
    }

    private void showFragment(BaseFragment fragment) {
        containerView.removeAllViews();
        containerView.addView(createPage(fragment), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(fragment, removeLast, false);
    }

    /**
     * Puts the fragment on top and shows it; false when it refuses to be created or the delegate
     * took it over. With removeLast the fragment it covers is finished.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        if (fragment == null || (delegate != null && delegate.needPresentFragment(fragment, removeLast, forceWithoutAnimation, this))) {
            return false;
        }
        fragment.setParentLayout(this);
        if (!fragment.readArguments() || !fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        View focus = getParentActivity() != null ? getParentActivity().getCurrentFocus() : null;
        if (focus != null) {
            AndroidUtilities.hideKeyboard(focus);
        }
        BaseFragment current = getLastFragment();
        if (current != null) {
            current.onPause();
        }
        fragmentsStack.add(fragment);
        fragment.onTransitionStart(true, false);
        showFragment(fragment);
        if (!paused) {
            fragment.onResume();
        }
        // A fragment with its own opening animation ends the transition when that animation does.
        if (forceWithoutAnimation || fragment.onCustomTransitionAnimation(true, () -> fragment.onTransitionEnd(true, false)) == null) {
            fragment.onTransitionEnd(true, false);
        }
        if (removeLast && current != null) {
            finishFragment(current);
        }
        return true;
    }

    private void finishFragment(BaseFragment fragment) {
        fragment.onPause();
        fragment.onFragmentDestroy();
        fragment.clearViews();
        fragmentsStack.remove(fragment);
    }

    /** Closes the top fragment and shows the one below; the last fragment of the stack closes the activity. */
    public void closeLastFragment(boolean animated) {
        if (delegate != null && delegate.needCloseLastFragment()) {
            return;
        }
        BaseFragment last = getLastFragment();
        if (last == null) {
            return;
        }
        View focus = getParentActivity() != null ? getParentActivity().getCurrentFocus() : null;
        if (focus != null) {
            AndroidUtilities.hideKeyboard(focus);
        }
        last.onTransitionStart(false, true);
        last.onTransitionEnd(false, true);
        finishFragment(last);
        BaseFragment previous = getLastFragment();
        if (previous == null) {
            containerView.removeAllViews();
            Activity activity = getParentActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        previous.setParentLayout(this);
        showFragment(previous);
        if (!paused) {
            previous.onResume();
        }
        previous.onBecomeVisible();
        previous.onTransitionEnd(true, true);
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        if (fragment == getLastFragment()) {
            closeLastFragment(false);
        } else if (fragmentsStack.contains(fragment)) {
            fragment.onFragmentDestroy();
            fragment.clearViews();
            fragmentsStack.remove(fragment);
        }
    }

    /** Closes the top count fragments. */
    public void closeLastFragments(int count) {
        for (int i = 0; i < count - 1 && fragmentsStack.size() > 1; i++) {
            removeFragmentFromStack(fragmentsStack.get(fragmentsStack.size() - 2));
        }
        if (count > 0) {
            closeLastFragment(false);
        }
    }

    /** Closes every fragment above the topmost one of the class. */
    public void popToFragment(Class<? extends BaseFragment> cls) {
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(fragmentsStack.get(i))) {
                closeLastFragments(fragmentsStack.size() - 1 - i);
                return;
            }
        }
    }

    public void removeAllFragments() {
        while (!fragmentsStack.isEmpty()) {
            BaseFragment fragment = fragmentsStack.get(0);
            fragment.onPause();
            fragment.onFragmentDestroy();
            fragment.clearViews();
            fragmentsStack.remove(0);
        }
        containerView.removeAllViews();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findFragment(Class<T> cls) {
        for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(fragmentsStack.get(i))) {
                return (T) fragmentsStack.get(i);
            }
        }
        return null;
    }

    public boolean hasFragment(Class<? extends BaseFragment> cls) {
        return findFragment(cls) != null;
    }

    /** Shows the top fragment again (after the stack was filled without showing). */
    void showLastFragment() {
        BaseFragment last = getLastFragment();
        if (last == null) {
            return;
        }
        last.setParentLayout(this);
        showFragment(last);
    }

    /** Drops every fragment's view and action bar so they are built again (after a theme or language change). */
    public void rebuildAllFragmentViews(boolean last, boolean showLastAfter) {
        for (int i = 0; i < fragmentsStack.size() - (last ? 0 : 1); i++) {
            fragmentsStack.get(i).clearViews();
            fragmentsStack.get(i).setParentLayout(this);
        }
        if (delegate != null) {
            delegate.onRebuildAllFragments(this);
        }
        if (showLastAfter) {
            showLastFragment();
        }
    }

    /** Back: the top fragment may keep itself open; otherwise it closes. Returns false when nothing was open. */
    public boolean onBackPressed() {
        BaseFragment last = getLastFragment();
        if (last == null) {
            return false;
        }
        if (last.actionBar != null && last.actionBar.isSearchFieldVisible()) {
            last.actionBar.closeSearchField();
            return true;
        }
        if (last.onBackPressed()) {
            closeLastFragment(true);
        }
        return true;
    }

    public void onResume() {
        paused = false;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onResume();
        }
    }

    public void onPause() {
        paused = true;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseFragment fragment : fragmentsStack) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && delegate != null && delegate.onPreIssues(this)) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /** A full-screen viewer over the screens turns their drawing off while it covers them. */
    public void setAllowDrawContent(boolean value) {
        if (allowDrawContent != value) {
            allowDrawContent = value;
            invalidate();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return allowDrawContent && super.drawChild(canvas, child, drawingTime);
    }
}
