package org.welnovel.ui.banner.indicator;

/** What a banner indicator shows: how many pages there are, which one is current, and the space between their marks. */
public class IndicatorConfig {
    private int count;
    private int currentIndex;
    private int spacing;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
