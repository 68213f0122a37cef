package listener;

/**
 * Told when a banner page is tapped, with its item and its position among the real items.
 */
public interface BannerItemListener<T> {

    void onBannerClick(T data, int position);
}
