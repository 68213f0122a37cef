package refresh;

/** What a header or footer is handed when it joins a refresh layout. */
public interface RefreshKernel {

    RefreshLayout getRefreshLayout();
}
