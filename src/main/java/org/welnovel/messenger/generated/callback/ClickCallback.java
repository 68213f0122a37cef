package org.welnovel.messenger.generated.callback;

/**
 * The click listener the data-binding classes give their views: it passes the click on to the
 * binding with the number that tells which view's expression to run.
 */
public final class ClickCallback implements android.view.View.OnClickListener {
    final ClickCallbackListener mListener;
    final int mSourceId;

    public ClickCallback(ClickCallbackListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        mListener.onClick(mSourceId, view);
    }

    public interface ClickCallbackListener {
        void onClick(int sourceId, android.view.View view);
    }
}
