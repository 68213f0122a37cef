package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import srv.comment.CommentInfo;
import srv.comment.CommentMsgInfo;
import srv.comment.CommentMsgListResponse;
import srv.comment.CommentQuery;
import srv.comment.CommentRequest;
import srv.comment.CommentResponse;
import srv.comment.CommentStub;
import srv.comment.DeleteCommentRequest;
import srv.contact.ContactManager.BlockContactRequest;
import srv.contact.ContactManager.BlockContactResult;
import srv.contact.ContactManager.Comm;
import srv.contact.ContactManager.Contact;
import srv.contact.ContactManager.ContactRecord;
import srv.contact.ContactManager.ContactRequest;
import srv.contact.ContactManager.ContactResponse;
import srv.contact.ContactManager.ContactRpcResult;
import srv.contact.ContactManager.ContactSettings;
import srv.contact.ContactManager.SettingResponse;
import srv.contact.ContactManager.StrangerRequest;
import srv.contact.ContactStub;
import srv.operating.AlbumRequest;
import srv.operating.AlbumResponse;
import srv.operating.CoverRequest;
import srv.operating.CoverResponse;
import srv.operating.MomentListResponse;
import srv.operating.MomentQuery;
import srv.operating.OperatingRequest;
import srv.operating.OperatingResult;
import srv.schema.MomentFile;
import srv.schema.MomentResponse;

/**
 * Stand-in for the app's moments backend, the part after publishing: who may see which moment
 * (the moment's privacy, its author's invisible list and visible range, the reader's not-view
 * list), the timeline and a user's moments page by page, one moment, deleting one's own moments,
 * comments and votes with the notifications they send to the moment's author and to the user
 * answered, each user's privacy settings, album cover and latest pictures; the contact service's
 * other calls: a user's moments (count and newest), a user's record (unread notifications), blocks
 * (a blocked pair sees none of each other's moments) and strangers (whether a user lets them see
 * any moments). Its state is the server's (MomentsGrpcServer.Data), kept with the moments.
 */
final class MomentsFeed {

    private static final int DAY = 24 * 60 * 60;
    private static final int PAGE = 10;

    private final MomentsGrpcServer server;
    private final Map<Long, List<CommentInfo>> comments;
    private final Map<Integer, List<CommentMsgInfo>> notifications;
    private final Map<Integer, ContactSettings> settings;
    private final Map<Integer, CoverResponse> covers;
    /** Whom each user has blocked (the contact service's blockContact). */
    private final Map<Integer, Set<Integer>> blocked;

    MomentsFeed(MomentsGrpcServer server) {
        this.server = server;
        comments = server.data.comments;
        notifications = server.data.notifications;
        settings = server.data.settings;
        covers = server.data.covers;
        blocked = server.data.blocked;
    }

    // ---- who sees what ----

    private static boolean listed(String ids, int uid) {
        for (String id : ids.split(",")) {
            if (id.trim().equals(Integer.toString(uid))) {
                return true;
            }
        }
        return false;
    }

    ContactSettings settingsOf(int uid) {
        ContactSettings s = settings.get(uid);
        return s != null ? s : ContactSettings.newBuilder().setUserId(uid).build();
    }

    /** Whom the user has blocked (the caller holds the lock). */
    Set<Integer> blockedBy(int uid) {
        return new TreeSet<>(blocked.getOrDefault(uid, Set.of()));
    }

    /** Whether reader may see the moment (the caller holds the lock). */
    private boolean visible(MomentResponse m, int reader) {
        if (m.getUid() == reader) {
            return true;
        }
        if (blocked.getOrDefault(m.getUid(), Set.of()).contains(reader)
                || blocked.getOrDefault(reader, Set.of()).contains(m.getUid())) {
            return false;
        }
        String privacy = m.getPrivacy();
        if ("2".equals(privacy) || "3".equals(privacy) && !listed(m.getUserList(), reader)
                || "4".equals(privacy) && listed(m.getUserList(), reader)) {
            return false;
        }
        ContactSettings author = settingsOf(m.getUid());
        if (listed(author.getInvisible(), reader)) {
            return false;
        }
        int range = author.getVisibleRange() == 2 ? 180 * DAY : author.getVisibleRange() == 3 ? 30 * DAY : 0;
        return range == 0 || m.getPostTime() >= StandInServer.now() - range;
    }

    private MomentResponse withComments(MomentResponse m) {
        List<CommentInfo> list = comments.get(m.getMid());
        return list == null ? m : m.toBuilder().setComments(list).build();
    }

    /** The moment's comments and votes (the caller holds the lock). */
    List<CommentInfo> commentsOf(long mid) {
        List<CommentInfo> list = comments.get(mid);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ---- operating ----

    void queryMoments(MomentQuery q, StreamObserver<MomentListResponse> out) {
        int count = q.getCount() > 0 ? q.getCount() : PAGE;
        List<MomentResponse> page = new ArrayList<>();
        boolean hasMore = false;
        synchronized (server.lock) {
            List<MomentResponse> all = new ArrayList<>(server.moments.values());
            String notView = settingsOf(q.getAccountId()).getNotView();
            for (int i = all.size() - 1; i >= 0; i--) {
                MomentResponse m = all.get(i);
                if (q.getLastMid() != 0 && m.getMid() >= q.getLastMid()
                        || q.getUid() != 0 && m.getUid() != q.getUid()
                        || q.getUid() == 0 && listed(notView, m.getUid())
                        || !visible(m, q.getAccountId())) {
                    continue;
                }
                if (page.size() == count) {
                    hasMore = true;
                    break;
                }
                page.add(withComments(m));
            }
        }
        out.onNext(new MomentListResponse(page, hasMore));
        out.onCompleted();
    }

    void getMoment(MomentQuery q, StreamObserver<MomentResponse> out) {
        MomentResponse found;
        synchronized (server.lock) {
            MomentResponse m = server.moments.get(q.getMid());
            found = m != null && visible(m, q.getAccountId()) ? withComments(m) : null;
        }
        if (found == null) {
            out.onError(Status.NOT_FOUND.withDescription("no moment " + q.getMid()).asRuntimeException());
            return;
        }
        out.onNext(found);
        out.onCompleted();
    }

    void operate(OperatingRequest request, StreamObserver<OperatingResult> out) {
        OperatingResult result;
        synchronized (server.lock) {
            MomentResponse m = server.moments.get(request.getMid());
            if (request.getType() != OperatingRequest.TYPE_DELETE) {
                result = new OperatingResult(400, "unknown operation " + request.getType());
            } else if (m == null) {
                result = new OperatingResult(404, "no moment " + request.getMid());
            } else if (m.getUid() != request.getAccountId()) {
                result = new OperatingResult(403, "not the author");
            } else {
                server.moments.remove(m.getMid());
                comments.remove(m.getMid());
                for (List<CommentMsgInfo> list : notifications.values()) {
                    list.removeIf(n -> n.mid == m.getMid());
                }
                server.save();
                result = new OperatingResult(200, "ok");
            }
        }
        out.onNext(result);
        out.onCompleted();
    }

    void getCover(CoverRequest request, StreamObserver<CoverResponse> out) {
        CoverResponse cover;
        synchronized (server.lock) {
            cover = covers.get(request.getUid());
        }
        if (cover == null) {
            out.onError(Status.NOT_FOUND.withDescription("no cover for " + request.getUid()).asRuntimeException());
            return;
        }
        out.onNext(cover);
        out.onCompleted();
    }

    /** The picture uploaded under the request's label becomes the user's cover. */
    void changeCover(CoverRequest request, StreamObserver<CoverResponse> out) {
        CoverResponse cover = null;
        synchronized (server.lock) {
            List<MomentFile> files = server.labels.remove(request.getLabel());
            if (files != null && !files.isEmpty() && request.getUid() != 0) {
                MomentFile file = files.get(0);
                cover = new CoverResponse(file.fid, file.name, StandInServer.now());
                covers.put(request.getUid(), cover);
                server.save();
            }
        }
        if (cover == null) {
            out.onError(Status.NOT_FOUND.withDescription("no picture under " + request.getLabel()).asRuntimeException());
            return;
        }
        out.onNext(cover);
        out.onCompleted();
    }

    void getAlbum(AlbumRequest request, StreamObserver<AlbumResponse> out) {
        int count = request.getCount() > 0 ? request.getCount() : 4;
        List<AlbumResponse.AlbumItem> items = new ArrayList<>();
        for (MomentResponse m : server.momentsOf(request.getUid())) {
            for (MomentFile f : m.getFiles()) {
                if (items.size() == count) {
                    break;
                }
                if (f.type == 1 || f.type == 2 && !f.thumbFid.isEmpty()) {
                    AlbumResponse.AlbumItem item = new AlbumResponse.AlbumItem();
                    item.fid = f.type == 1 ? f.fid : f.thumbFid;
                    item.name = f.name;
                    item.count = m.getFiles().size();
                    items.add(item);
                }
            }
        }
        out.onNext(new AlbumResponse(items));
        out.onCompleted();
    }

    // ---- comments ----

    ServerServiceDefinition comment() {
        return ServerServiceDefinition.builder(CommentStub.SERVICE)
                .addMethod(CommentStub.ADD_COMMENT, ServerCalls.asyncUnaryCall(this::addComment))
                .addMethod(CommentStub.DELETE_COMMENT, ServerCalls.asyncUnaryCall(this::deleteComment))
                .addMethod(CommentStub.LIST_COMMENTS, ServerCalls.asyncUnaryCall(this::listComments))
                .addMethod(CommentStub.QUERY, ServerCalls.asyncUnaryCall(this::query))
                .build();
    }

    private void addComment(CommentInfo request, StreamObserver<CommentInfo> out) {
        CommentInfo stored;
        synchronized (server.lock) {
            MomentResponse m = server.moments.get(request.getMid());
            if (m == null || request.getUid() == 0 || !visible(m, request.getUid())) {
                stored = null;
            } else {
                stored = request.toBuilder().setAid(server.ids.incrementAndGet()).setMUid(m.getUid())
                        .setCreateTime(StandInServer.now()).build();
                comments.computeIfAbsent(m.getMid(), k -> new ArrayList<>()).add(stored);
                notify(m.getUid(), m, stored);
                if (stored.getToUid() != 0 && stored.getToUid() != m.getUid()) {
                    notify(stored.getToUid(), m, stored);
                }
                server.save();
            }
        }
        if (stored == null) {
            out.onError(Status.NOT_FOUND.withDescription("no moment " + request.getMid() + " for " + request.getUid()).asRuntimeException());
            return;
        }
        StandInServer.log("comment " + stored.getAid() + " (type " + stored.getCommentType() + ") of user " + stored.getUid()
                + " on moment " + stored.getMid());
        out.onNext(stored);
        out.onCompleted();
    }

    /** A notification of the comment to user, unless it is the user's own. */
    private void notify(int user, MomentResponse m, CommentInfo c) {
        if (user == c.getUid()) {
            return;
        }
        CommentMsgInfo n = new CommentMsgInfo();
        n.msgSeq = ++server.data.msgSeq;
        n.mid = m.getMid();
        n.uid = m.getUid();
        n.userId = c.getUid();
        n.msgType = c.getCommentType();
        n.subType = c.getOperation();
        n.content = c.getContent();
        n.createTime = c.getCreateTime();
        n.sourceId = c.getCreateTime();
        n.isOwner = user == m.getUid();
        MomentFile first = m.getFiles().isEmpty() ? null : m.getFiles().get(0);
        switch (m.getType()) {
            case 4:
                n.contentType = 0;
                n.imageUrl = first == null ? "" : first.thumbFid.isEmpty() ? first.fid : first.thumbFid;
                break;
            case 5:
                n.contentType = 3;
                break;
            case 3:
                n.contentType = 5;
                break;
            case 6:
                n.contentType = 6;
                n.fileUrl = m.getUrl();
                n.fileSize = m.getUrlContent();
                break;
            case 7:
                n.contentType = 7;
                n.fileUrl = m.getGame() == null ? "" : m.getGame().getIconKey();
                break;
            default:
                n.contentType = 1;
                break;
        }
        if (first != null && (m.getType() == 5 || m.getType() == 3)) {
            n.fileUrl = first.fid;
            n.fileSize = first.name;
        }
        n.aid = c.getAid();
        notifications.computeIfAbsent(user, k -> new ArrayList<>()).add(0, n);
    }

    private void deleteComment(DeleteCommentRequest request, StreamObserver<CommentResponse> out) {
        CommentResponse response = new CommentResponse(404, "no comment " + request.getAid());
        synchronized (server.lock) {
            MomentResponse m = server.moments.get(request.getMid());
            List<CommentInfo> list = comments.get(request.getMid());
            for (int i = 0; m != null && list != null && i < list.size(); i++) {
                CommentInfo c = list.get(i);
                if (c.getAid() != request.getAid()) {
                    continue;
                }
                if (c.getUid() != request.getUid() && m.getUid() != request.getUid()) {
                    response = new CommentResponse(403, "not allowed");
                    break;
                }
                list.remove(i);
                server.data.removedComments.add(new Comm(server.ids.incrementAndGet(), 2, c));
                for (List<CommentMsgInfo> l : notifications.values()) {
                    for (CommentMsgInfo n : l) {
                        if (n.aid == c.getAid()) {
                            n.deleted = true;
                        }
                    }
                }
                server.save();
                response = new CommentResponse(200, "ok");
                break;
            }
        }
        out.onNext(response);
        out.onCompleted();
    }

    private void listComments(CommentRequest request, StreamObserver<CommentMsgListResponse> out) {
        int count = request.getCount() > 0 ? request.getCount() : 20;
        List<CommentMsgInfo> page = new ArrayList<>();
        int unread = 0;
        synchronized (server.lock) {
            for (CommentMsgInfo n : notifications.getOrDefault(request.getUserId(), new ArrayList<>())) {
                if (!n.read) {
                    unread++;
                }
                if (page.size() < count && (request.isUnreadOnly() ? !n.read
                        : request.getOffsetSeq() == 0 || n.msgSeq < request.getOffsetSeq())) {
                    page.add(n);
                }
            }
        }
        out.onNext(new CommentMsgListResponse(page, unread));
        out.onCompleted();
    }

    private void query(CommentQuery request, StreamObserver<CommentResponse> out) {
        synchronized (server.lock) {
            List<CommentMsgInfo> list = notifications.get(request.getUserId());
            if (list != null && request.isClear()) {
                list.clear();
            } else if (list != null) {
                list.forEach(n -> n.read = true);
            }
            server.save();
        }
        out.onNext(new CommentResponse(200, "ok"));
        out.onCompleted();
    }

    // ---- contact settings ----

    ServerServiceDefinition contact() {
        return ServerServiceDefinition.builder(ContactStub.SERVICE)
                .addMethod(ContactStub.QUERY_SETTINGS, ServerCalls.asyncUnaryCall((ContactSettings s, StreamObserver<SettingResponse> o) -> {
                    ContactSettings stored;
                    synchronized (server.lock) {
                        stored = settings.get(s.getUserId());
                    }
                    o.onNext(stored != null ? new SettingResponse(200, "ok", stored)
                            : new SettingResponse(300, "no settings", settingsOf(s.getUserId())));
                    o.onCompleted();
                }))
                .addMethod(ContactStub.UPDATE_SETTINGS, ServerCalls.asyncUnaryCall((ContactSettings s, StreamObserver<SettingResponse> o) -> {
                    if (s.getUserId() == 0) {
                        o.onNext(new SettingResponse(400, "no user", null));
                    } else {
                        synchronized (server.lock) {
                            settings.put(s.getUserId(), s);
                            server.save();
                        }
                        o.onNext(new SettingResponse(200, "ok", s));
                    }
                    o.onCompleted();
                }))
                .addMethod(ContactStub.LOOKUP_CONTACT, ServerCalls.asyncUnaryCall(this::contactMoments))
                .addMethod(ContactStub.GET_CONTACT, ServerCalls.asyncUnaryCall(this::cacheSync))
                .addMethod(ContactStub.QUERY_CONTACT, ServerCalls.asyncUnaryCall((ContactRequest r, StreamObserver<ContactRecord> o) -> {
                    int unread = 0;
                    synchronized (server.lock) {
                        for (CommentMsgInfo n : notifications.getOrDefault(r.getUid(), new ArrayList<>())) {
                            unread += n.read ? 0 : 1;
                        }
                    }
                    o.onNext(new ContactRecord(new Contact(r.getUid(), unread)));
                    o.onCompleted();
                }))
                .addMethod(ContactStub.BLOCK_CONTACT, ServerCalls.asyncUnaryCall((BlockContactRequest r, StreamObserver<BlockContactResult> o) -> {
                    synchronized (server.lock) {
                        Set<Integer> set = blocked.computeIfAbsent(r.getUserId(), k -> new TreeSet<>());
                        if (r.isBlock()) {
                            set.add(r.getUid());
                        } else {
                            set.remove(r.getUid());
                        }
                    }
                    o.onNext(new BlockContactResult(r.getUserId() != 0));
                    o.onCompleted();
                }))
                .addMethod(ContactStub.REQUEST_STRANGER, ServerCalls.asyncUnaryCall((StrangerRequest r, StreamObserver<ContactRpcResult> o) -> {
                    int strangerView;
                    synchronized (server.lock) {
                        strangerView = settingsOf(r.getUid()).getStrangerView();
                    }
                    // 12: strangers see none of the user's moments
                    o.onNext(new ContactRpcResult(strangerView == 12 ? 403 : 200));
                    o.onCompleted();
                }))
                .build();
    }

    /** A user's moments (lookupContact), newest first: the newest one's id and how many there are. */
    private void contactMoments(ContactRequest r, StreamObserver<ContactResponse> o) {
        List<MomentResponse> list = server.momentsOf(r.getUid());
        o.onNext(new ContactResponse(list.isEmpty() ? 0 : list.get(0).getMid(), 0, list, new ArrayList<>(), false));
        o.onCompleted();
    }

    /**
     * The moments cache sync (getContact): of the moments uid sees on the timeline (of the request's
     * users only, when it names some), a page of those after lastMomId, and the changes of comments
     * on them after lastId (added ones, and those taken back), oldest first.
     */
    private void cacheSync(ContactRequest r, StreamObserver<ContactResponse> o) {
        List<MomentResponse> mom = new ArrayList<>();
        List<Comm> comm = new ArrayList<>();
        long lastMomId = r.getLastMomId();
        long lastId = r.getLastId();
        boolean hasMore = false;
        synchronized (server.lock) {
            String notView = settingsOf(r.getUid()).getNotView();
            List<Comm> changes = new ArrayList<>();
            Set<Long> seen = new TreeSet<>();
            for (MomentResponse m : server.moments.values()) {
                if (listed(notView, m.getUid()) || !visible(m, r.getUid())
                        || !r.getUserList().isEmpty() && !listed(r.getUserList(), m.getUid())) {
                    continue;
                }
                if (m.getMid() > r.getLastMomId() && !hasMore) {
                    hasMore = mom.size() == PAGE;
                    if (!hasMore) {
                        mom.add(withComments(m));
                        lastMomId = m.getMid();
                    }
                }
                seen.add(m.getMid());
                for (CommentInfo c : commentsOf(m.getMid())) {
                    changes.add(new Comm(c.getAid(), 1, c));
                }
            }
            for (Comm c : server.data.removedComments) {
                if (seen.contains(c.getComment().getMid())) {
                    changes.add(c);
                }
            }
            changes.sort((a, b) -> Long.compare(a.getId(), b.getId()));
            for (Comm c : changes) {
                if (c.getId() <= r.getLastId() || c.getComment().getMid() > lastMomId) {
                    continue;
                }
                if (comm.size() == PAGE * 5) {
                    hasMore = true;
                    break;
                }
                comm.add(c);
                lastId = c.getId();
            }
        }
        o.onNext(new ContactResponse(lastMomId, lastId, mom, comm, hasMore));
        o.onCompleted();
    }
}
