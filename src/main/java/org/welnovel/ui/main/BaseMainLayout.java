/*
 * Abstract base for main-screen pages. It is a FrameLayout built on the parent activity's context
 * and keeps the owning MainActivity_V2 and a visibility flag. Its back handling and lifecycle
 * hooks do nothing until a subclass overrides them.
 */
package org.welnovel.ui.main;

import android.widget.FrameLayout;

import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ptactivities.MainActivity_V2;

public abstract class BaseMainLayout extends FrameLayout implements NotificationCenter.NotificationCenterDelegate{

    protected MainActivity_V2 activity;
    protected boolean visible = false;
    public BaseMainLayout(MainActivity_V2 activity) {
        super(activity.getParentActivity());
        this.activity=activity;
    }

    public boolean canGoBack(){
        return false;
    }

    public void onHide2() {

    }
    public void setPageVisible(boolean visible){
        this.visible = visible;
    };
    public void onShow2() {

    }

    public void onPause2(){

    }

    public MainActivity_V2 getActivity() {
        return activity;
    }
}
