package holder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a banner adapter gives for its pages: a holder per view type and the binding of one item.
 */
public interface BannerDataAdapter<T, VH extends RecyclerView.ViewHolder> {

    VH onCreateHolder(ViewGroup parent, int viewType);

    void onBindView(VH holder, T data, int position, int size);
}
