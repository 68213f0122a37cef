package org.welnovel.ui.Stories;

/** What the story views show of a peer's stories. */
public final class StoriesModel {

    private StoriesModel() {
    }

    /** One peer's stories as a group. */
    public static final class Group {

        private Group() {
        }

        /** How many stories a peer has and how many of them were not seen yet. */
        public static class StoryInfo {
            public final long dialogId;
            public final int count;
            public final int unreadCount;

            public StoryInfo(long dialogId, int count, int unreadCount) {
                this.dialogId = dialogId;
                this.count = count;
                this.unreadCount = unreadCount;
            }
        }
    }
}
