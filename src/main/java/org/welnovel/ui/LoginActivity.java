package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.UserConfig;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BaseLoginView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.LoginMethodView;

/**
 * The login screen: one page at a time out of the login pages, starting with the choice of login
 * method. Back goes to the previous page, or closes a page's expanded part first.
 */
public class LoginActivity extends BaseFragment {

    private FrameLayout pagesContainer;
    private BaseLoginView[] views;
    private int currentViewNum;

    @Override
    public View createView(Context context) {
        actionBar.setAddToContainer(false);
        pagesContainer = new FrameLayout(context);
        pagesContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        fragmentView = pagesContainer;
        boolean multipleAccounts = !UserConfig.getActivatedAccounts().isEmpty();
        views = new BaseLoginView[]{
                new LoginMethodView(currentAccount, context, multipleAccounts, this::onLoginMethodAction)
        };
        for (int a = 0; a < views.length; a++) {
            views[a].setVisibility(a == currentViewNum ? View.VISIBLE : View.GONE);
            pagesContainer.addView(views[a], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }
        views[currentViewNum].onShow();
        return fragmentView;
    }

    /** The login method page reports the chosen method; ACTION_NONE only tells that its panel moved. */
    private void onLoginMethodAction(Object... args) {
    }

    /** Shows the page, hiding the current one; back is true when returning to an earlier page. */
    public void setPage(int page, boolean back) {
        if (page == currentViewNum || views == null) {
            return;
        }
        views[currentViewNum].setVisibility(View.GONE);
        currentViewNum = page;
        views[page].setVisibility(View.VISIBLE);
        views[page].onShow();
    }

    @Override
    public boolean onBackPressed() {
        BaseLoginView view = views != null ? views[currentViewNum] : null;
        if (view instanceof LoginMethodView && ((LoginMethodView) view).getExpanded()) {
            ((LoginMethodView) view).collapse();
            return false;
        }
        if (currentViewNum != 0) {
            if (view.onBackPressed()) {
                setPage(0, true);
            }
            return false;
        }
        return true;
    }
}
