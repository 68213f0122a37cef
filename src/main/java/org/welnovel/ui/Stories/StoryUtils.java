package org.welnovel.ui.Stories;

import androidx.core.util.Consumer;

import org.welnovel.ui.components.common.RecyclerListView;

/** What the story viewer is told about the list it opens from. */
public final class StoryUtils {

    private StoryUtils() {
    }

    /** The list whose rows the viewer opens from and closes back to. */
    public static class PlaceProvider {
        public final RecyclerListView listView;

        PlaceProvider(RecyclerListView listView) {
            this.listView = listView;
        }
    }

    /**
     * Opening from the stories strip: the menu the viewer offers (hidden list, pin, hide) and who
     * hears, on close, whether a story was removed from the strip.
     */
    public static class ListOptions extends PlaceProvider {
        public Consumer<Boolean> callback;
        boolean hiddenList;
        boolean canPin;
        boolean canHide;

        ListOptions(RecyclerListView listView) {
            super(listView);
        }

        public ListOptions setCallback(Consumer<Boolean> callback) {
            this.callback = callback;
            return this;
        }

        public ListOptions setOptions(boolean hiddenList, boolean canPin, boolean canHide) {
            this.hiddenList = hiddenList;
            this.canPin = canPin;
            this.canHide = canHide;
            return this;
        }
    }

    public static ListOptions forList(RecyclerListView listView) {
        return new ListOptions(listView);
    }

    public static PlaceProvider placeProviderOf(RecyclerListView listView) {
        return new PlaceProvider(listView);
    }
}
