package refresh;

/** The header shown above the content while it is pulled down. */
public interface RefreshHeader extends RefreshComponent {
}
