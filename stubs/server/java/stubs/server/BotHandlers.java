package stubs.server;

import com.google.gson.Gson;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the bot square. It keeps the categories of bots on offer (each
 * bot a user of the store with its slogan, about and description) and answers AllBotsReq with
 * them and the hash of the list, or BotsNotModified when the app already holds that hash. A fresh
 * store offers none; the categories are kept with the rest of the state (state.json). A user's
 * collected bots (the chat's robot list, GetCollectedBotsQuery) are the bots of the square the
 * user has a chat with, less those the user took off (BotInstalledRequest), kept per user.
 */
final class BotHandlers {

    static class Bot {
        public int userId;
        public String slogan = "";
        public String about = "";
        public String description = "";
        /** The bot's command menu in its chat: what each item sends (cmd) and shows (title). */
        public List<Command> commands = new ArrayList<>();
    }

    static class Command {
        public String cmd = "";
        public String title = "";
        public String url = "";
    }

    static class Category {
        public String name = "";
        public String lang = "";
        public List<Bot> bots = new ArrayList<>();
    }

    /** The table of this part in {@link Store}: the categories in their order. */
    static class Data {
        public List<Category> categories = new ArrayList<>();
        /** The bots each user took off their collected bots. */
        public Map<Integer, List<Integer>> removed = new TreeMap<>();
    }

    /** The app's requests, made as the server reads them (the app's classes take their fields in a constructor). */
    static class CollectedBotsQuery extends ApiTypes.GetCollectedBotsQuery {
        CollectedBotsQuery() {
            super("");
        }
    }

    static class InstalledRequest extends ApiTypes.BotInstalledRequest {
        InstalledRequest() {
            super(0, false);
        }
    }

    private BotHandlers() {
    }

    static void register(StandInServer server) {
        server.on(ApiTypes.AllBotsReq.class, (in, r) -> {
            r.hash = in.readInt32(true);
            r.lang = in.readString(true);
        }, (call, r) -> {
            call.user();
            Data data = data(call);
            int hash = new Gson().toJson(data.categories).hashCode();
            if (r.hash != 0 && r.hash == hash) {
                return new ApiTypes.BotsNotModified();
            }
            ApiTypes.BotsModified reply = new ApiTypes.BotsModified();
            reply.hash = hash;
            reply.categories = new ArrayList<>();
            for (Category c : data.categories) {
                ApiTypes.BotCategory category = new ApiTypes.BotCategory();
                category.name = c.name;
                category.lang = c.lang;
                category.bots = new ArrayList<>();
                for (Bot b : c.bots) {
                    Store.User user = call.store.users.get(b.userId);
                    if (user == null) {
                        continue;
                    }
                    ApiTypes.BotInfo info = new ApiTypes.BotInfo();
                    info.slogan = b.slogan;
                    info.about = b.about;
                    info.description = b.description;
                    info.lang = c.lang;
                    info.user = ContactHandlers.toTl(call, user);
                    info.user.bot = true;
                    category.bots.add(info);
                }
                reply.categories.add(category);
            }
            return reply;
        });
        server.on(CollectedBotsQuery.class, (in, r) -> r.hash = in.readString(true), (call, r) -> {
            int self = call.user().id;
            List<Integer> removed = data(call).removed.getOrDefault(self, new ArrayList<>());
            ApiTypes.CollectedBotsList reply = new ApiTypes.CollectedBotsList();
            reply.hash = "";
            for (long dialogId : MessageHandlers.box(call).dialogs.keySet()) {
                TLRPC.BotInfo info = botInfo(call.store, (int) dialogId);
                Store.User user = dialogId > 0 ? call.store.users.get((int) dialogId) : null;
                if (info == null || user == null || removed.contains(user.id)) {
                    continue;
                }
                ApiTypes.CollectedBot bot = new ApiTypes.CollectedBot();
                bot.bot_id = user.id;
                bot.description = info.description;
                bot.user = ContactHandlers.toTl(call, user);
                bot.user.bot = true;
                reply.collectedBots.add(bot);
                reply.hash += user.id + ",";
            }
            return r.hash.equals(reply.hash) && !r.hash.isEmpty() ? new ApiTypes.CollectedBotsEmpty() : reply;
        });
        server.on(InstalledRequest.class, (in, r) -> {
            r.bot_id = in.readInt32(true);
            r.installed = in.readBool(true);
        }, (call, r) -> {
            List<Integer> removed = data(call).removed.computeIfAbsent(call.user().id, k -> new ArrayList<>());
            removed.remove(Integer.valueOf(r.bot_id));
            if (!r.installed) {
                removed.add(r.bot_id);
            }
            return new TLRPC.TL_boolTrue();
        });
        server.writer(ApiTypes.CollectedBotsEmpty.class, (out, r) -> out.writeInt32(ApiTypes.CollectedBotsEmpty.constructorId));
        server.writer(ApiTypes.CollectedBotsList.class, (out, r) -> {
            out.writeInt32(ApiTypes.CollectedBotsList.constructorId);
            out.writeString(r.hash);
            out.writeInt32(TLRPC.Vector.magic);
            out.writeInt32(r.collectedBots.size());
            for (ApiTypes.CollectedBot bot : r.collectedBots) {
                bot.serializeToStream(out);
            }
        });
        server.writer(ApiTypes.BotsNotModified.class, (out, r) -> out.writeInt32(ApiTypes.BotsNotModified.magic));
        server.writer(ApiTypes.BotsModified.class, (out, r) -> {
            out.writeInt32(ApiTypes.BotsModified.magic);
            out.writeInt32(r.hash);
            out.writeInt32(TLRPC.Vector.magic);
            out.writeInt32(r.categories.size());
            for (ApiTypes.BotCategory c : r.categories) {
                out.writeInt32(ApiTypes.BotCategory.magic);
                out.writeString(c.name);
                out.writeString(c.lang);
                out.writeInt32(TLRPC.Vector.magic);
                out.writeInt32(c.bots.size());
                for (ApiTypes.BotInfo b : c.bots) {
                    writeBot(out, b);
                }
            }
        });
    }

    private static void writeBot(SerializedStream out, ApiTypes.BotInfo b) {
        out.writeInt32(ApiTypes.BotInfo.magic);
        out.writeString(b.slogan);
        out.writeString(b.about);
        out.writeString(b.description);
        out.writeString(b.lang);
        b.user.serializeToStream(out);
    }

    static Data data(StandInServer.Call call) {
        if (call.store.bots == null) {
            call.store.bots = new Data();
        }
        return call.store.bots;
    }

    /** The bot info a bot's full user carries (its command menu), or null for a user who is no bot. */
    static TLRPC.BotInfo botInfo(Store store, int userId) {
        if (store.bots == null) {
            return null;
        }
        for (Category c : store.bots.categories) {
            for (Bot b : c.bots) {
                if (b.userId == userId) {
                    TLRPC.BotInfo info = new TLRPC.BotInfo();
                    info.user_id = userId;
                    info.description = b.description;
                    for (Command command : b.commands) {
                        ApiTypes.BotCommand tl = new ApiTypes.BotCommand();
                        tl.cmd = command.cmd;
                        tl.title = command.title;
                        if (command.url != null && !command.url.isEmpty()) {
                            tl.flags |= 2;
                            tl.url = command.url;
                        }
                        info.commands.add(tl);
                    }
                    return info;
                }
            }
        }
        return null;
    }
}
