package org.welnovel.ui.components;

/** Drops a link highlight from its collector once its fade-out has run. */
class LinkFadeOutTask implements Runnable {

    private final LinkSelection.LinkCollector collector;
    private final LinkSelection selection;

    LinkFadeOutTask(LinkSelection.LinkCollector collector, LinkSelection selection) {
        this.collector = collector;
        this.selection = selection;
    }

    @Override
    public void run() {
        LinkSelection.LinkCollector.removeLinkImmediately(collector, selection);
    }
}
