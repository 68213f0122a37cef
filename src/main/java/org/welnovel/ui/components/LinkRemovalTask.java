package org.welnovel.ui.components;

/** Drops a link highlight removed with an animation once the animation has run. */
class LinkRemovalTask implements Runnable {

    private final LinkSelection.LinkCollector collector;
    private final LinkSelection link;

    LinkRemovalTask(LinkSelection.LinkCollector collector, LinkSelection link) {
        this.collector = collector;
        this.link = link;
    }

    @Override
    public void run() {
        LinkSelection.LinkCollector.discardLink(collector, link);
    }
}
