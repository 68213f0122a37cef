/*
 * Holds a mutable pair of float coordinates in public x and y fields.
 */
package org.welnovel.ui.components;

public class PointF2 {
    public float x;
    public float y;

    public PointF2() {
    }

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
