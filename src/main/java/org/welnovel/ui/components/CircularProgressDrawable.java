package org.welnovel.ui.components;

/**
 * The endless spinner's arc: where its two ends are at a moment of the 5.4 s cycle. The head and
 * the tail each sweep 250° four times a cycle, the tail half a step behind, while the whole arc
 * turns.
 */
public class CircularProgressDrawable {

    private static final float CYCLE = 5400f;
    private static final float STEP = CYCLE / 4;

    /** segments[0]: the tail's angle, segments[1]: the head's, in degrees. */
    public static void getSegments(float time, float[] segments) {
        float base = 1520 * time / CYCLE;
        float head = base;
        float tail = base - 20;
        for (int i = 0; i < 4; i++) {
            head += ease((time - i * STEP) / (STEP / 2)) * 250;
            tail += ease((time - i * STEP - STEP / 2) / (STEP / 2)) * 250;
        }
        segments[0] = tail;
        segments[1] = head;
    }

    private static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return AnimationConstants.easeInterpolator.getInterpolation(t);
    }
}
