package listeners;

/** Told whether content is at its top edge and at its bottom edge. */
public interface EdgeOffsetListener {
    void onEdgeStateChanged(boolean atTop, boolean atBottom);
}
