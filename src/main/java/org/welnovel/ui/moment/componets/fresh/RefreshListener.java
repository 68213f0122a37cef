package org.welnovel.ui.moment.componets.fresh;

/** Told when a pull down on a SwipeToLoadLayout asks for a refresh. */
public interface RefreshListener {
    void onRefresh();
}
