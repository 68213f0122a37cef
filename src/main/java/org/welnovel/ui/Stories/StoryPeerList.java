package org.welnovel.ui.Stories;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

/** The stories of the peers an account follows, peer by peer. */
public final class StoryPeerList {

    private StoryPeerList() {
    }

    public static final class Types {

        private Types() {
        }

        /** One peer's stories: their ids, newest last, and the newest one's date. */
        public static class Entry {
            public TLRPC.Peer peer;
            public final ArrayList<Integer> stories = new ArrayList<>();
            /** Each story's picture, in the order of stories. */
            public final ArrayList<TLRPC.FileLocation> pictures = new ArrayList<>();
            public int date;
        }
    }
}
