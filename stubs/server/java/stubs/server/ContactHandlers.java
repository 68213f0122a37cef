/*
 * Each registered handler turns a decoded request into a reply using the contact tables of the
 * call's store, which data() creates on first use and which are keyed by user id. Contact lists
 * are one-way: a user is a mutual contact only when each list holds the other, and the empty lists
 * that computeIfAbsent makes are left in the store. A friend request's target constructor is
 * reduced by readApplyFrom to a source number kept as text in the target's link field, which
 * apply() then parses back into the stored Apply. Adding a contact removes any applies between the
 * two users in either direction. If the added user had sent the caller an apply, the caller is
 * also added to that user's list. The contact hash follows the app's own formula, so a list the
 * app already holds is answered with ContactsNotModified.
 */
package stubs.server;

import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.SerializedStream;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: contacts. Each user has a contact list (user ids) and starred
 * contacts; a contact apply (friend request) goes to its target's inbox with how the sender came
 * across them, is listed to the target by apply id, read up to a mark and deleted by id; adding
 * the sender as a contact settles it. Users are found by phone, username or id. Each user's blocked
 * users are kept and listed back.
 */
public final class ContactHandlers {

    /** The tables of this part in {@link Store}. */
    public static class Data {
        public Map<Integer, List<Integer>> contacts = new TreeMap<>();
        public Map<Integer, List<Integer>> starred = new TreeMap<>();
        /** The users each user has blocked. */
        public Map<Integer, List<Integer>> blocked = new TreeMap<>();
        public Map<Integer, Apply> applies = new TreeMap<>();
        public int nextApplyId = 1;
    }

    static class Apply {
        public int id;
        public int from;
        public int to;
        public int date;
        public int source;
        public String sourceName = "";
        public boolean read;
    }

    /** The contact apply targets by constructor, and the source kind each one stands for. */
    private static final Map<Integer, Integer> SOURCES = new TreeMap<>();

    static {
        SOURCES.put(ApiTypes.ContactRequestUserD.constructorId, 2);
        SOURCES.put(ApiTypes.ContactRequestUserC.constructorId, 3);
        SOURCES.put(ApiTypes.ContactRequestUserB.constructorId, 4);
        SOURCES.put(ApiTypes.ContactRequestUserA.constructorId, 5);
        SOURCES.put(ApiTypes.ContactRequestByPeerAndUser.constructorId, 6);
        SOURCES.put(ApiTypes.ContactRequestPeerUserB.constructorId, 8);
        SOURCES.put(ApiTypes.ContactRequestByUser.constructorId, 9);
        SOURCES.put(ApiTypes.InputUserRequest.constructorId, 11);
        SOURCES.put(ApiTypes.ContactRequestUserE.constructorId, 12);
    }

    private ContactHandlers() {
    }

    static void register(StandInServer server) {
        server.on(TLRPC.GetContactsRequest.class, (in, r) -> r.readParams(in, true), ContactHandlers::contacts);
        server.on(ApiTypes.ContactList.class, ContactHandlers::readContactList, ContactHandlers::addContacts);
        server.on(TLRPC.DeleteContactsRequest.class, (in, r) -> r.readParams(in, true), ContactHandlers::deleteContacts);
        server.on(TLRPC.BlockRequest.class, (in, r) -> r.readParams(in, true), ContactHandlers::block);
        server.on(TLRPC.GetBlockedRequest.class, (in, r) -> { }, (call, r) -> {
            TLRPC.ChatsAndUsers blocked = new TLRPC.ChatsAndUsers();
            Map<Integer, List<Integer>> all = data(call).blocked == null ? Map.of() : data(call).blocked;
            for (int id : all.getOrDefault(call.user().id, List.of())) {
                if (call.store.users.get(id) != null) {
                    blocked.users.add(toTl(call, call.store.users.get(id)));
                }
            }
            return blocked;
        });
        server.on(TLRPC.ResolveUsernameRequest.class, (in, r) -> r.readParams(in, true), ContactHandlers::resolve);
        server.on(TLRPC.TL_contactsSearchRequest.class, (in, r) -> r.readParams(in, true), ContactHandlers::searchNames);
        server.on(ApiTypes.PhoneVectorRequest.class, (in, r) -> r.phone = in.readString(true), (call, r) -> search(call, r.phone));
        server.on(ApiTypes.ContactApplyFromRequest.class, ContactHandlers::readApplyFrom, ContactHandlers::apply);
        server.on(ApiTypes.ContactApplyLimit.class, (in, r) -> {
            r.apply_id = in.readInt32(true);
            r.total_limit = in.readInt32(true);
            r.date = in.readInt32(true);
        }, ContactHandlers::applies);
        server.on(ApiTypes.ContactApplyMaxRequest.class, (in, r) -> r.max_apply_id = in.readInt32(true), (call, r) -> {
            for (Apply apply : inbox(call)) {
                if (apply.id <= r.max_apply_id) {
                    apply.read = true;
                }
            }
            return new TLRPC.TL_boolTrue();
        });
        server.on(ApiTypes.ActionWrapper.class, ContactHandlers::readActionWrapper, ContactHandlers::deleteApplies);
        server.on(ApiTypes.ContactApplyRemove.class, (in, r) -> r.apply_id = in.readInt32(true), (call, r) -> {
            Apply apply = data(call).applies.get(r.apply_id);
            if (apply == null || apply.to != call.user().id) {
                throw StandInServer.error(400, "APPLY_ID_INVALID");
            }
            return MessageHandlers.user(call.store, userOf(call, apply.from).id, call.user().id);
        });
        server.on(ApiTypes.ContactApplyIdRequest.class, (in, r) -> {
            r.flags = in.readInt32(true);
            r.id = TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true);
        }, ContactHandlers::star);
        server.on(TLRPC.GetStatusesRequest.class, (in, r) -> {
        }, ContactHandlers::statuses);
        server.writer(ApiTypes.UpdatesStateFull.class, ContactHandlers::writeUpdatesStateFull);
    }

    static Data data(StandInServer.Call call) {
        if (call.store.contacts == null) {
            call.store.contacts = new Data();
        }
        return call.store.contacts;
    }

    /** The user's contact ids (the list kept in the store). */
    static List<Integer> contactsOf(StandInServer.Call call, int userId) {
        return data(call).contacts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static Store.User userOf(StandInServer.Call call, int userId) {
        Store.User user = call.store.users.get(userId);
        if (user == null) {
            throw StandInServer.error(400, "USER_ID_INVALID");
        }
        return user;
    }

    /** A user as one of the caller's contacts sees them: contact, mutual and starred flags set. */
    static TLRPC.User toTl(StandInServer.Call call, Store.User user) {
        int self = call.user().id;
        TLRPC.User tl = UserHandlers.toTl(user, user.id == self);
        tl.contact = contactsOf(call, self).contains(user.id);
        tl.mutual_contact = tl.contact && contactsOf(call, user.id).contains(self);
        tl.star = data(call).starred.computeIfAbsent(self, k -> new ArrayList<>()).contains(user.id);
        // a user of the bot square is a bot
        tl.bot = BotHandlers.botInfo(call.store, user.id) != null;
        return tl;
    }

    private static TLRPC.ContactItem contactItem(StandInServer.Call call, int owner, int userId) {
        TLRPC.ContactItem item = new TLRPC.ContactItem();
        item.user_id = userId;
        item.mutual = contactsOf(call, userId).contains(owner);
        return item;
    }

    /** The hash the app computes over the list it holds (ContactsController.calcContactsHash). */
    static int contactsHash(List<Integer> ids) {
        ArrayList<Integer> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        long hash = (2147483648L + sorted.size()) % 2147483648L;
        for (int id : sorted) {
            hash = (hash * 20261L + 2147483648L + id) % 2147483648L;
        }
        return (int) hash;
    }

    private static TlObject contacts(StandInServer.Call call, TLRPC.GetContactsRequest r) {
        int self = call.user().id;
        List<Integer> ids = contactsOf(call, self);
        if (r.hash != 0 && r.hash == contactsHash(ids)) {
            return new TLRPC.ContactsNotModified();
        }
        TLRPC.ContactsResponse response = new TLRPC.ContactsResponse();
        for (int id : ids) {
            Store.User user = call.store.users.get(id);
            if (user != null) {
                response.contacts.add(contactItem(call, self, id));
                response.users.add(toTl(call, user));
            }
        }
        response.saved_count = response.contacts.size();
        return response;
    }

    /** {vector, count, entries: {constructor, int64 client id, user id, first name, last name}}. */
    private static void readContactList(SerializedStream in, ApiTypes.ContactList r) {
        in.readInt32(true);
        int count = in.readInt32(true);
        for (int a = 0; a < count; a++) {
            in.readInt32(true);
            ApiTypes.ContactEntry entry = new ApiTypes.ContactEntry();
            entry.clientId = in.readInt64(true);
            entry.userId = in.readInt32(true);
            entry.firstName = in.readString(true);
            entry.lastName = in.readString(true);
            r.contacts.add(entry);
        }
    }

    /** Adds the users as contacts; an apply between the two is settled by it. */
    private static TlObject addContacts(StandInServer.Call call, ApiTypes.ContactList r) {
        int self = call.user().id;
        TLRPC.ContactsResponse response = new TLRPC.ContactsResponse();
        for (ApiTypes.ContactEntry entry : r.contacts) {
            Store.User user = userOf(call, entry.userId);
            if (user.id == self) {
                throw StandInServer.error(400, "CONTACT_ID_INVALID");
            }
            List<Integer> mine = contactsOf(call, self);
            if (!mine.contains(user.id)) {
                mine.add(user.id);
            }
            // accepting their request makes the caller their contact too
            List<Integer> theirs = contactsOf(call, user.id);
            if (data(call).applies.values().stream().anyMatch(a -> a.from == user.id && a.to == self) && !theirs.contains(self)) {
                theirs.add(self);
            }
            data(call).applies.values().removeIf(a -> a.from == user.id && a.to == self || a.from == self && a.to == user.id);
            response.contacts.add(contactItem(call, self, user.id));
            response.users.add(toTl(call, user));
        }
        response.saved_count = contactsOf(call, self).size();
        return response;
    }

    /** The user whose username the request names; an unknown username is an error. */
    private static TlObject resolve(StandInServer.Call call, TLRPC.ResolveUsernameRequest r) {
        TLRPC.ChatsAndUsers found = new TLRPC.ChatsAndUsers();
        for (Store.User u : call.store.users.values()) {
            if (!u.username.isEmpty() && u.username.equalsIgnoreCase(r.username)) {
                found.users.add(toTl(call, u));
            }
        }
        if (found.users.isEmpty()) {
            throw StandInServer.error(400, "USERNAME_NOT_OCCUPIED");
        }
        return found;
    }

    /** The users (up to the limit) whose name, or a word of it, or username starts with the text asked. */
    private static TlObject searchNames(StandInServer.Call call, TLRPC.TL_contactsSearchRequest r) {
        String q = r.q == null ? "" : r.q.trim().toLowerCase(java.util.Locale.ROOT);
        TLRPC.TL_contactsFound found = new TLRPC.TL_contactsFound();
        for (Store.User u : call.store.users.values()) {
            String name = (u.firstName + " " + u.lastName).trim().toLowerCase(java.util.Locale.ROOT);
            boolean match = name.startsWith(q) || name.contains(" " + q) || u.username.toLowerCase(java.util.Locale.ROOT).startsWith(q);
            if (!q.isEmpty() && match && u.id != call.user().id && found.users.size() < r.limit) {
                TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
                peer.user_id = u.id;
                found.results.add(peer);
                found.users.add(toTl(call, u));
            }
        }
        return found;
    }

    /** Blocks (or unblocks) a user for the caller. */
    private static TlObject block(StandInServer.Call call, TLRPC.BlockRequest r) {
        int self = call.user().id;
        if (r.id == null || r.id.user_id == self || call.store.users.get(r.id.user_id) == null) {
            throw StandInServer.error(400, "USER_ID_INVALID");
        }
        if (data(call).blocked == null) {
            data(call).blocked = new TreeMap<>();
        }
        List<Integer> blocked = data(call).blocked.computeIfAbsent(self, k -> new ArrayList<>());
        blocked.remove(Integer.valueOf(r.id.user_id));
        if (r.block) {
            blocked.add(r.id.user_id);
        }
        return new TLRPC.TL_boolTrue();
    }

    private static TlObject deleteContacts(StandInServer.Call call, TLRPC.DeleteContactsRequest r) {
        List<Integer> mine = contactsOf(call, call.user().id);
        for (TLRPC.InputUser inputUser : r.id) {
            mine.remove(Integer.valueOf(inputUser.user_id));
            data(call).starred.computeIfAbsent(call.user().id, k -> new ArrayList<>()).remove(Integer.valueOf(inputUser.user_id));
        }
        return new TLRPC.TL_Updates();
    }

    /** Users whose phone (digits), username or id is the text; the caller is not among them. */
    static TLRPC.ObjectVector search(StandInServer.Call call, String text) {
        int self = call.user().id;
        String query = text == null ? "" : text.trim();
        if (query.startsWith("@")) {
            query = query.substring(1);
        }
        TLRPC.ObjectVector result = new TLRPC.ObjectVector();
        if (query.isEmpty()) {
            return result;
        }
        String digits = Store.digits(query);
        for (Store.User user : call.store.users.values()) {
            boolean byPhone = digits.length() == query.length() && !Store.digits(user.phone).isEmpty() && Store.digits(user.phone).equals(digits);
            boolean byName = !user.username.isEmpty() && user.username.equalsIgnoreCase(query);
            boolean byId = String.valueOf(user.id).equals(query);
            if (user.id != self && (byPhone || byName || byId)) {
                TLRPC.User tl = toTl(call, user);
                if (byPhone) {
                    tl.phone = user.phone;
                }
                result.objects.add(tl);
            }
        }
        return result;
    }

    /** {source, target: constructor, [input peer], input user}. */
    private static void readApplyFrom(SerializedStream in, ApiTypes.ContactApplyFromRequest r) {
        r.source = in.readString(true);
        int constructor = in.readInt32(true);
        ApiTypes.ContactApplyTarget target;
        if (constructor == ApiTypes.ContactRequestByPeerAndUser.constructorId) {
            target = new ApiTypes.ContactRequestByPeerAndUser();
        } else if (constructor == ApiTypes.ContactRequestPeerUserB.constructorId) {
            target = new ApiTypes.ContactRequestPeerUserB();
        } else if (SOURCES.containsKey(constructor)) {
            target = new ApiTypes.ContactRequestUserD();
            target.link = String.valueOf(SOURCES.get(constructor));
        } else {
            throw StandInServer.error(400, "INPUT_CONSTRUCTOR_INVALID");
        }
        if (target.link.isEmpty()) {
            target.link = String.valueOf(SOURCES.get(constructor));
            target.inputPeer = TLRPC.InputPeer.TLdeserialize(in, in.readInt32(true), true);
        }
        target.inputUser = TLRPC.InputUser.TLdeserialize(in, in.readInt32(true), true);
        r.contactApplyFrom = target;
    }

    /** A friend request to the target user; a repeated one replaces the earlier. */
    static TlObject apply(StandInServer.Call call, ApiTypes.ContactApplyFromRequest r) {
        int self = call.user().id;
        Store.User target = userOf(call, r.contactApplyFrom.inputUser.user_id);
        if (target.id == self) {
            throw StandInServer.error(400, "CONTACT_ID_INVALID");
        }
        if (contactsOf(call, self).contains(target.id) && contactsOf(call, target.id).contains(self)) {
            throw StandInServer.error(400, "CONTACT_ALREADY_EXISTS");
        }
        Data data = data(call);
        data.applies.values().removeIf(a -> a.from == self && a.to == target.id);
        Apply apply = new Apply();
        apply.id = data.nextApplyId++;
        apply.from = self;
        apply.to = target.id;
        apply.date = StandInServer.now();
        // the reader keeps the source kind of the target's constructor in its link field
        apply.source = Integer.parseInt(r.contactApplyFrom.link);
        apply.sourceName = r.source;
        data.applies.put(apply.id, apply);
        return new TLRPC.TL_boolTrue();
    }

    private static List<Apply> inbox(StandInServer.Call call) {
        int self = call.user().id;
        List<Apply> list = new ArrayList<>();
        for (Apply apply : data(call).applies.values()) {
            if (apply.to == self) {
                list.add(apply);
            }
        }
        return list;
    }

    /** The applies to the caller after apply_id (all with 0), newest total_limit of them. */
    private static TlObject applies(StandInServer.Call call, ApiTypes.ContactApplyLimit r) {
        List<Apply> inbox = inbox(call);
        List<Apply> newer = new ArrayList<>();
        for (Apply apply : inbox) {
            if (apply.id > r.apply_id) {
                newer.add(apply);
            }
        }
        if (r.total_limit > 0 && newer.size() > r.total_limit) {
            newer = newer.subList(newer.size() - r.total_limit, newer.size());
        }
        ApiTypes.UpdatesStateFull full = new ApiTypes.UpdatesStateFull();
        full.users = new TLRPC.ObjectVector();
        full.other_updates = new TLRPC.ObjectVector();
        ApiTypes.UpdatesStateContactsApply state = new ApiTypes.UpdatesStateContactsApply();
        for (Apply apply : newer) {
            ApiTypes.ContactApplyWithSource tl = new ApiTypes.ContactApplyWithSource();
            tl.apply_id = apply.id;
            tl.from_id = apply.from;
            tl.date = apply.date;
            tl.source = apply.source;
            tl.source_name = apply.sourceName;
            ApiTypes.ContactApplyWrapper wrapper = new ApiTypes.ContactApplyWrapper();
            wrapper.contactApply = tl;
            full.other_updates.objects.add(wrapper);
            full.users.objects.add(toTl(call, userOf(call, apply.from)));
        }
        for (Apply apply : inbox) {
            state.apply_id = Math.max(state.apply_id, apply.id);
            state.date = Math.max(state.date, apply.date);
            if (!apply.read) {
                state.unread_count++;
            }
        }
        full.state = state;
        return full;
    }

    private static void writeUpdatesStateFull(SerializedStream out, ApiTypes.UpdatesStateFull full) {
        out.writeInt32(ApiTypes.UpdatesStateFull.constructorId);
        full.users.serializeToStream(out);
        full.other_updates.serializeToStream(out);
        full.state.serializeToStream(out);
    }

    /** {action: MessageIdList {constructor, vector, count, ids}}. */
    private static void readActionWrapper(SerializedStream in, ApiTypes.ActionWrapper r) {
        in.readInt32(true);
        ApiTypes.MessageIdList list = new ApiTypes.MessageIdList();
        list.id = new ArrayList<>();
        in.readInt32(true);
        int count = in.readInt32(true);
        for (int a = 0; a < count; a++) {
            list.id.add(in.readInt32(true));
        }
        r.action = list;
    }

    private static TlObject deleteApplies(StandInServer.Call call, ApiTypes.ActionWrapper r) {
        int self = call.user().id;
        for (Integer id : ((ApiTypes.MessageIdList) r.action).id) {
            Apply apply = data(call).applies.get(id);
            if (apply != null && apply.to == self) {
                data(call).applies.remove(id);
            }
        }
        return new TLRPC.TL_boolTrue();
    }

    /** Stars (flags 1) or unstars a contact. */
    private static TlObject star(StandInServer.Call call, ApiTypes.ContactApplyIdRequest r) {
        int self = call.user().id;
        if (!contactsOf(call, self).contains(r.id.user_id)) {
            throw StandInServer.error(400, "INVALID_CONTACT");
        }
        List<Integer> starred = data(call).starred.computeIfAbsent(self, k -> new ArrayList<>());
        starred.remove(Integer.valueOf(r.id.user_id));
        if ((r.flags & 1) != 0) {
            starred.add(r.id.user_id);
        }
        return new TLRPC.TL_boolTrue();
    }

    /** The last-seen status of each contact: the time their last session was opened. */
    private static TlObject statuses(StandInServer.Call call, TLRPC.GetStatusesRequest r) {
        TLRPC.ObjectVector result = new TLRPC.ObjectVector();
        for (int id : contactsOf(call, call.user().id)) {
            TLRPC.UserStatusItem item = new TLRPC.UserStatusItem();
            item.user_id = id;
            item.status = new TLRPC.UserStatus();
            for (Store.Session session : call.store.sessions.values()) {
                if (session.userId == id) {
                    item.status.expires = Math.max(item.status.expires, session.created);
                }
            }
            result.objects.add(item);
        }
        return result;
    }
}
