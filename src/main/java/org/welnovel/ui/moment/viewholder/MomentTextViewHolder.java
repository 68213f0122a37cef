package org.welnovel.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import org.welnovel.ui.moment.db.dbmodel.MomentDM;

/**
 * Moment row with text only (or a big emoji): the row itself shows it, the body stays empty.
 */
public class MomentTextViewHolder extends MomentViewHolder {

    public MomentTextViewHolder(View itemView) {
        super(itemView, 0);
    }

    @Override
    public void inflateBody(int viewType, ViewStub viewStub) {
    }

    @Override
    public void bind(MomentDM momentDM) {
    }
}
