/*
 * Fourth argument to downloadFile in MomentDetailActivity.loadPreviewImage. invoke ignores its
 * Float and returns null as the Kotlin Unit.
 */
package org.welnovel.ui.moment.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class ScaleCallback implements Function1<Float, Unit> {
    final MomentDetailActivity detailActivity;
    ScaleCallback(MomentDetailActivity detailActivity){
        this.detailActivity=detailActivity;
    }
    @Override
    public Unit invoke(Float aFloat) {
        return null;
    }
}
