/*
 * Tests, under Robolectric, how LaunchActivity's fragment stack shows, closes and pops screens.
 * Each test builds a fresh activity with setup(), which starts on the login fragment while no one
 * is signed in. It then pushes TextFragment instances through presentFragment. TextFragment
 * records its own destruction and can refuse a back press, so the tests can check which screens
 * the stack closed and which it kept.
 */
package org.welnovel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.welnovel.ui.ActionBar.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** A screen with one line of text that records what the stack did to it. */
    static class TextFragment extends BaseFragment {
        final String text;
        /**
         * Set by onFragmentDestroy, so a test can tell whether the stack closed this screen.
         */
        boolean destroyed;
        boolean keepOnBack;

        TextFragment(String text) {
            this.text = text;
        }

        /**
         * Puts the text in both the view and the action bar title, and keeps the view in
         * fragmentView, which getFragmentView returns to the tests.
         */
        @Override
        public View createView(Context context) {
            TextView textView = new TextView(context);
            textView.setText(text);
            actionBar.setTitle(text);
            fragmentView = textView;
            return fragmentView;
        }

        @Override
        public boolean onBackPressed() {
            // Returns false when keepOnBack is set; the last test sets it and expects the back
            // press to leave this screen on top and not destroyed.
            return !keepOnBack;
        }

        @Override
        public void onFragmentDestroy() {
            super.onFragmentDestroy();
            destroyed = true;
        }
    }

    @Test
    public void startsWithLoginScreenWhenLoggedOut() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(LaunchActivity.getActiveInstance() instanceof LoginActivity);
        assertTrue(activity.getActionBarLayout().getLastFragment().getFragmentView().isShown());
    }

    @Test
    public void presentedFragmentIsShownAndBackFinishesIt() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment first = activity.getActionBarLayout().getLastFragment();
        TextFragment second = new TextFragment("Second screen");

        assertTrue(activity.presentFragment(second));
        assertSame(second, LaunchActivity.getActiveInstance());
        assertTrue(second.getFragmentView().isShown());
        assertEquals("Second screen", second.getActionBar().getTitle());

        activity.onBackPressed();
        assertTrue(second.destroyed);
        // Back with two screens on the stack closes only the top one, so the login screen returns
        // to view and the activity keeps running.
        assertSame(first, activity.getActionBarLayout().getLastFragment());
        assertTrue(first.getFragmentView().isShown());
        assertFalse(activity.isFinishing());
    }

    /** Subclass of TextFragment, to pop back to by class. */
    static class MiddleFragment extends TextFragment {
        MiddleFragment() {
            super("Middle");
        }
    }

    @Test
    public void popToFragmentClosesOnlyTheFragmentsAboveItAndBackCanBeRefused() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MiddleFragment middle = new MiddleFragment();
        TextFragment upper = new TextFragment("Upper");
        TextFragment top = new TextFragment("Top");
        activity.presentFragment(middle);
        activity.presentFragment(upper);
        activity.presentFragment(top);

        activity.getActionBarLayout().popToFragment(MiddleFragment.class);
        assertSame(middle, activity.getActionBarLayout().getLastFragment());
        // Two entries are left: the login screen built at start and the middle screen; the two
        // above it are destroyed.
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
        assertTrue(upper.destroyed && top.destroyed);
        assertFalse(middle.destroyed);
        assertTrue(middle.getFragmentView().isShown());

        middle.keepOnBack = true;
        activity.onBackPressed();
        assertSame(middle, activity.getActionBarLayout().getLastFragment());
        assertFalse(middle.destroyed);
    }
}
