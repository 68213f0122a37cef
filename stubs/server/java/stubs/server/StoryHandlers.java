package stubs.server;

import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: stories. It keeps each user's stories (an id and the date it was
 * posted) and answers GetAllStoriesRequest with the stories of the user's contacts and the user's
 * own, newest peer first, with those users. The app posts no stories, so they come from the state
 * file (an operator's "stories": {"users": {"100002": [{"id": 1, "date": 1700000000, "picture":
 * "target/story.png"}]}}); a story's picture (a file on this machine) is kept as a file of the store
 * the first time it is handed out and served by its id (GetFileRequest). No story is hidden, so the
 * hidden list is empty.
 */
final class StoryHandlers {

    static class Story {
        public int id;
        public int date;
        /** The picture file the operator named (a path on this machine), and its id once kept. */
        public String picture;
        public long fileId;
    }

    /** The table of this part in {@link Store}: each user's stories, oldest first. */
    static class Data {
        public Map<Integer, List<Story>> users = new TreeMap<>();
    }

    private StoryHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.GetAllStoriesRequest.class, (in, r) -> r.readParams(in, true), (call, r) -> {
            Store.User me = call.user();
            TLRPC.AllStories result = new TLRPC.AllStories();
            if (r.hidden) {
                return result;
            }
            List<Integer> peers = new ArrayList<>(ContactHandlers.contactsOf(call, me.id));
            peers.add(me.id);
            for (int userId : peers) {
                List<Story> stories = data(call.store).users.get(userId);
                Store.User user = call.store.users.get(userId);
                if (stories == null || stories.isEmpty() || user == null) {
                    continue;
                }
                TLRPC.PeerStories peerStories = new TLRPC.PeerStories();
                peerStories.peer = new TLRPC.TL_peerUser();
                peerStories.peer.user_id = userId;
                for (Story story : stories) {
                    peerStories.stories.add(story.id);
                    peerStories.date = Math.max(peerStories.date, story.date);
                    TLRPC.FileLocation picture = new TLRPC.TL_fileLocation();
                    picture.dc_id = 1;
                    picture.volume_id = pictureId(call.store, story);
                    peerStories.pictures.add(picture);
                }
                result.peer_stories.add(peerStories);
                result.users.add(ContactHandlers.toTl(call, user));
            }
            result.peer_stories.sort((a, b) -> Integer.compare(b.date, a.date));
            return result;
        });
    }

    /** The story's picture as a file of the store (0: none, or the file can't be read). */
    private static long pictureId(Store store, Story story) {
        if (story.fileId == 0 && story.picture != null && !story.picture.isEmpty()) {
            try {
                story.fileId = MessageHandlers.keepFile(store, java.nio.file.Files.readAllBytes(java.nio.file.Path.of(story.picture)));
            } catch (java.io.IOException e) {
                StandInServer.log("story picture " + story.picture + " can't be read: " + e);
            }
        }
        return story.fileId;
    }

    static Data data(Store store) {
        if (store.stories == null) {
            store.stories = new Data();
        }
        return store.stories;
    }
}
