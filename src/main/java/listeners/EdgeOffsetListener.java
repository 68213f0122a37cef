package listeners;

/**
 * Told whether the refresh layout's content sits at its top edge (refresh may start) and at its
 * bottom edge (load more may start), as CoordinatorAppBarHelper reads them from the app bar.
 */
public interface EdgeOffsetListener {

    void onEdgeStateChanged(boolean atTop, boolean atBottom);
}
