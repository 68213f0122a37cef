package org.welnovel.ui.moment.view.likeView;

import android.animation.ArgbEvaluator;

/**
 * The one colour evaluator the screens share: a colour between two, by the fraction.
 */
public class ColorEvaluatorHelper extends ArgbEvaluator {

    private static final ColorEvaluatorHelper INSTANCE = new ColorEvaluatorHelper();

    public static ColorEvaluatorHelper getInstance() {
        return INSTANCE;
    }
}
