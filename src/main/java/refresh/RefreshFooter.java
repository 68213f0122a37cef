package refresh;

/** The footer shown below the content while it is pulled up. */
public interface RefreshFooter extends RefreshComponent {

    /** Told whether there is no more to load; returns whether it shows that itself. */
    boolean setNoMoreData(boolean noMoreData);
}
