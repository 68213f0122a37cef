package org.welnovel.ui.components;

/** Drops a selection drawable from its collector once it has disappeared. */
class DrawableFadeOutTask implements Runnable {

    private final LinkSelection.LinkCollector collector;
    private final SelectionDrawable drawable;

    DrawableFadeOutTask(LinkSelection.LinkCollector collector, SelectionDrawable drawable) {
        this.collector = collector;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        LinkSelection.LinkCollector.removeDrawableFrom(collector, drawable);
    }
}
