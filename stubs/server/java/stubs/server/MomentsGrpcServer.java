package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;
import srv.comment.CommentInfo;
import srv.comment.CommentMsgInfo;
import srv.contact.ContactManager.ContactSettings;
import srv.download.DownloadRequest;
import srv.download.DownloadResponse;
import srv.download.DownloadStub;
import srv.download.GameDownloadRequest;
import srv.operating.CoverResponse;
import srv.operating.OperatingStub;
import srv.operating.SendRequest;
import srv.operating.SendResponse;
import srv.operating.UrlParseRequest;
import srv.operating.UrlParseResult;
import srv.schema.MomentFile;
import srv.schema.MomentResponse;
import srv.upload.UploadProgress;
import srv.upload.UploadRequest;
import srv.upload.UploadResponse;
import srv.upload.UploadResult;
import srv.upload.UploadStub;

/**
 * Stand-in for the app's moments backend (its gRPC services), which cannot be had. It listens on
 * 127.0.0.1 and serves the operating, upload and download services of the srv.* stubs with their
 * JSON messages: files are uploaded in chunks under a label and stored by fid; a moment sent
 * under a label is stored with the files of that label and handed back with its id and time;
 * a link is read by fetching its page (title, description, og:title and og:image). The
 * timeline, comments, privacy settings, covers and albums are MomentsFeed's.
 * Started with the stand-in server, its state (moments, comments and votes, notifications,
 * settings, covers) is kept in {@link Store} and the files in a folder beside the state file, so
 * that a later run sees them; started alone, it keeps them for the server's life.
 */
public class MomentsGrpcServer {

    private static final int CHUNK = 64 * 1024;

    /** The table of the moments services in {@link Store}. */
    public static class Data {
        public long lastId;
        /** The stored files' names by fid; their bytes are in the folder moments-files beside the state file. */
        public Map<String, String> files = new LinkedHashMap<>();
        public Map<Long, MomentResponse> moments = new LinkedHashMap<>();
        public Map<Long, List<CommentInfo>> comments = new LinkedHashMap<>();
        public Map<Integer, List<CommentMsgInfo>> notifications = new LinkedHashMap<>();
        public Map<Integer, ContactSettings> settings = new LinkedHashMap<>();
        public Map<Integer, CoverResponse> covers = new LinkedHashMap<>();
        public long msgSeq;
        /** Whom each user has blocked (the contact service's blockContact). */
        public Map<Integer, java.util.Set<Integer>> blocked = new LinkedHashMap<>();
        /** The comments taken back, each as a change (commType 2) with an id of its own, for the moments cache sync. */
        public List<srv.contact.ContactManager.Comm> removedComments = new ArrayList<>();
    }

    /** The state file's store (null: kept in memory); its monitor is the lock of the moments' state. */
    private final Store store;
    final Object lock;
    final Data data;
    private final File filesDir;
    final AtomicLong ids;
    final Map<String, List<MomentFile>> labels = new LinkedHashMap<>();
    final Map<Long, MomentResponse> moments;
    private final MomentsFeed feed;
    private final Server server;

    private MomentsGrpcServer(int port, Store store) throws IOException {
        this.store = store;
        lock = store != null ? store : new Object();
        synchronized (lock) {
            if (store != null && store.moments == null) {
                store.moments = new Data();
            }
            data = store != null ? store.moments : new Data();
        }
        filesDir = store != null ? new File(store.file().getAbsoluteFile().getParentFile(), "moments-files")
                : Files.createTempDirectory("moments-files").toFile();
        filesDir.mkdirs();
        ids = new AtomicLong(Math.max(System.currentTimeMillis(), data.lastId));
        moments = data.moments;
        feed = new MomentsFeed(this);
        server = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", port), InsecureServerCredentials.create())
                .addService(operating())
                .addService(upload())
                .addService(download())
                .addService(feed.comment())
                .addService(feed.contact())
                .build()
                .start();
    }

    /** Starts the services on 127.0.0.1 (port 0: any free port), their state kept in memory. */
    public static MomentsGrpcServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts the services on 127.0.0.1 (port 0: any free port), their state kept in the store. */
    public static MomentsGrpcServer start(int port, Store store) throws IOException {
        MomentsGrpcServer moments = new MomentsGrpcServer(port, store);
        StandInServer.log("moments gRPC on 127.0.0.1:" + moments.getPort());
        return moments;
    }

    /** Writes the state file after a change (the caller holds the lock). */
    void save() {
        data.lastId = ids.get();
        if (store != null) {
            store.save();
        }
    }

    public int getPort() {
        return server.getPort();
    }

    public void close() {
        server.shutdownNow();
    }

    /** The stored moments of a user, newest first. */
    public List<MomentResponse> momentsOf(int uid) {
        List<MomentResponse> list = new ArrayList<>();
        synchronized (lock) {
            for (MomentResponse m : moments.values()) {
                if (m.getUid() == uid) {
                    list.add(0, m);
                }
            }
        }
        return list;
    }

    /** The comments and votes on a moment, oldest first. */
    public List<CommentInfo> commentsOf(long mid) {
        synchronized (lock) {
            return feed.commentsOf(mid);
        }
    }

    /** Whom a user has blocked on the contact service. */
    public java.util.Set<Integer> blockedBy(int uid) {
        synchronized (lock) {
            return feed.blockedBy(uid);
        }
    }

    /** A user's moments privacy settings (defaults until the user saved some). */
    public ContactSettings settingsOf(int uid) {
        synchronized (lock) {
            return feed.settingsOf(uid);
        }
    }

    private String newId() {
        return Long.toString(ids.incrementAndGet(), 36);
    }

    private String newLabel() {
        String label = "L" + newId();
        synchronized (lock) {
            labels.put(label, new ArrayList<>());
        }
        return label;
    }

    private String store(String name, byte[] bytes) {
        String fid = "F" + newId();
        synchronized (lock) {
            try {
                Files.write(new File(filesDir, fid).toPath(), bytes);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            data.files.put(fid, name);
            save();
        }
        return fid;
    }

    private ServerServiceDefinition operating() {
        return ServerServiceDefinition.builder(OperatingStub.SERVICE)
                .addMethod(OperatingStub.SEND, ServerCalls.asyncUnaryCall(this::send))
                .addMethod(OperatingStub.PARSE_URL, ServerCalls.asyncUnaryCall(this::parseUrl))
                .addMethod(OperatingStub.OPERATE, ServerCalls.asyncUnaryCall(feed::operate))
                .addMethod(OperatingStub.QUERY_MOMENTS, ServerCalls.asyncUnaryCall(feed::queryMoments))
                .addMethod(OperatingStub.GET_MOMENT, ServerCalls.asyncUnaryCall(feed::getMoment))
                .addMethod(OperatingStub.GET_COVER, ServerCalls.asyncUnaryCall(feed::getCover))
                .addMethod(OperatingStub.CHANGE_COVER, ServerCalls.asyncUnaryCall(feed::changeCover))
                .addMethod(OperatingStub.GET_ALBUM, ServerCalls.asyncUnaryCall(feed::getAlbum))
                .build();
    }

    private ServerServiceDefinition upload() {
        return ServerServiceDefinition.builder(UploadStub.SERVICE)
                .addMethod(UploadStub.UPLOAD, ServerCalls.asyncUnaryCall((UploadRequest request, StreamObserver<UploadResponse> out) -> {
                    out.onNext(new UploadResponse(new UploadResult("", newLabel())));
                    out.onCompleted();
                }))
                .addMethod(UploadStub.UPLOAD_STREAM, ServerCalls.asyncClientStreamingCall(out -> new FileReceiver(out, null)))
                .addMethod(UploadStub.UPLOAD_PROGRESS, ServerCalls.asyncBidiStreamingCall(out -> new FileReceiver(null, out)))
                .build();
    }

    private ServerServiceDefinition download() {
        return ServerServiceDefinition.builder(DownloadStub.SERVICE)
                .addMethod(DownloadStub.DOWNLOAD, ServerCalls.asyncServerStreamingCall(
                        (DownloadRequest request, StreamObserver<DownloadResponse> out) -> sendBlob(request.getFileKey(), out)))
                .addMethod(DownloadStub.DOWNLOAD_GAME, ServerCalls.asyncServerStreamingCall(
                        (GameDownloadRequest request, StreamObserver<DownloadResponse> out) -> sendBlob(request.getIconKey(), out)))
                .build();
    }

    /** A moment is stored only under a label the server gave, with that label's files. */
    private void send(SendRequest request, StreamObserver<SendResponse> out) {
        MomentResponse moment = request.getMoment();
        SendResponse response;
        synchronized (lock) {
            List<MomentFile> files = labels.remove(request.getLabel());
            if (moment == null) {
                response = new SendResponse(400, "no moment", null);
            } else if (files == null) {
                response = new SendResponse(403, "unknown label " + request.getLabel(), null);
            } else if (moment.getAccountId() == 0) {
                response = new SendResponse(401, "no account", null);
            } else {
                MomentResponse.MomentBuilder stored = moment.toBuilder()
                        .setMid(ids.incrementAndGet())
                        .setUid(moment.getAccountId())
                        .setAuthLabel(request.getLabel())
                        .setPostTime(StandInServer.now());
                files.sort((a, b) -> Integer.compare(a.index, b.index));
                for (MomentFile f : files) {
                    stored.addFile(f);
                }
                MomentResponse m = stored.build();
                moments.put(m.getMid(), m);
                save();
                response = new SendResponse(200, "ok", m);
                StandInServer.log("moment " + m.getMid() + " of user " + m.getUid() + " stored, type " + m.getType()
                        + ", " + m.getFiles().size() + " files");
            }
        }
        out.onNext(response);
        out.onCompleted();
    }

    /** Receives one file's chunks; the file is stored when its last chunk (or the stream's end) comes. */
    private class FileReceiver implements StreamObserver<UploadRequest> {
        private final StreamObserver<UploadResult> resultOut;
        private final StreamObserver<UploadProgress> progressOut;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private UploadRequest first;
        private UploadResult result;

        FileReceiver(StreamObserver<UploadResult> resultOut, StreamObserver<UploadProgress> progressOut) {
            this.resultOut = resultOut;
            this.progressOut = progressOut;
        }

        @Override
        public void onNext(UploadRequest chunk) {
            if (first == null) {
                first = chunk;
            }
            byte[] data = Base64.getDecoder().decode(chunk.getData());
            bytes.write(data, 0, data.length);
            if (chunk.isLast() && result == null) {
                result = finish();
            }
            if (progressOut != null && chunk.isLast() && result != null) {
                // The progress stream reports the file once, when it is stored.
                progressOut.onNext(new UploadProgress(result.getFid(), bytes.size()));
            }
        }

        private UploadResult finish() {
            String fid = store(first.getFileName(), bytes.toByteArray());
            MomentFile file = new MomentFile();
            file.fid = fid;
            file.name = first.getFileName();
            file.type = first.getType();
            file.width = first.getWidth();
            file.height = first.getHeight();
            file.duration = first.getDuration();
            file.wave = first.getWave();
            file.index = first.getIndex();
            synchronized (lock) {
                List<MomentFile> files = labels.get(first.getLabel());
                if (files == null) {
                    return null;
                }
                if (first.isThumb()) {
                    // A thumbnail belongs to the picture of the same index, whichever comes first.
                    MomentFile owner = null;
                    for (MomentFile f : files) {
                        if (f.index == file.index) {
                            owner = f;
                        }
                    }
                    if (owner == null) {
                        owner = new MomentFile();
                        owner.index = file.index;
                        files.add(owner);
                    }
                    owner.thumbFid = fid;
                } else {
                    MomentFile owner = null;
                    for (MomentFile f : files) {
                        if (f.index == file.index && f.fid.isEmpty()) {
                            owner = f;
                        }
                    }
                    if (owner != null) {
                        file.thumbFid = owner.thumbFid;
                        files.remove(owner);
                    }
                    files.add(file);
                }
            }
            StandInServer.log("file " + fid + " (" + file.name + ", " + bytes.size() + " bytes) under " + first.getLabel());
            return new UploadResult(fid, first.getLabel());
        }

        @Override
        public void onError(Throwable t) {
            StandInServer.log("upload broken: " + t);
        }

        @Override
        public void onCompleted() {
            if (first == null) {
                fail(Status.INVALID_ARGUMENT.withDescription("empty upload"));
                return;
            }
            if (result == null) {
                result = finish();
            }
            if (result == null) {
                fail(Status.PERMISSION_DENIED.withDescription("unknown label " + first.getLabel()));
                return;
            }
            if (resultOut != null) {
                resultOut.onNext(result);
                resultOut.onCompleted();
            } else {
                progressOut.onCompleted();
            }
        }

        private void fail(Status status) {
            if (resultOut != null) {
                resultOut.onError(status.asRuntimeException());
            } else {
                progressOut.onError(status.asRuntimeException());
            }
        }
    }

    private void sendBlob(String fid, StreamObserver<DownloadResponse> out) {
        byte[] blob = null;
        synchronized (lock) {
            try {
                blob = data.files.containsKey(fid) ? Files.readAllBytes(new File(filesDir, fid).toPath()) : null;
            } catch (IOException e) {
                StandInServer.log("file " + fid + " not read: " + e);
            }
        }
        if (blob == null) {
            out.onError(Status.NOT_FOUND.withDescription("no file " + fid).asRuntimeException());
            return;
        }
        int offset = 0;
        do {
            int end = Math.min(blob.length, offset + CHUNK);
            byte[] part = Arrays.copyOfRange(blob, offset, end);
            out.onNext(new DownloadResponse(Base64.getEncoder().encodeToString(part), blob.length, ""));
            offset = end;
        } while (offset < blob.length);
        out.onCompleted();
    }

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s+([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("(\\w[\\w:-]*)\\s*=\\s*[\"']([^\"']*)[\"']");

    /**
     * Reads the page of a link under a new label. A page that cannot be had still gets its label,
     * with no title and no picture.
     */
    private void parseUrl(UrlParseRequest request, StreamObserver<UrlParseResult> out) {
        String label = newLabel();
        UrlParseResult.Meta meta = new UrlParseResult.Meta();
        UrlParseResult.Image image = new UrlParseResult.Image();
        try {
            URL url = new URL(request.getUrl());
            String html = new String(fetch(url), StandardCharsets.UTF_8);
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                meta.title = title.group(1).trim();
            }
            String imageUrl = null;
            Matcher tag = META.matcher(html);
            while (tag.find()) {
                Map<String, String> attrs = new LinkedHashMap<>();
                Matcher a = ATTR.matcher(tag.group(1));
                while (a.find()) {
                    attrs.put(a.group(1).toLowerCase(), a.group(2));
                }
                String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
                String content = attrs.get("content");
                if (key == null || content == null) {
                    continue;
                }
                if (key.equalsIgnoreCase("description")) {
                    meta.description = content;
                } else if (key.equalsIgnoreCase("og:title")) {
                    meta.ogTitle = content;
                } else if (key.equalsIgnoreCase("og:image")) {
                    imageUrl = content;
                }
            }
            if (imageUrl != null) {
                URL picture = new URL(url, imageUrl);
                byte[] data = fetch(picture);
                String name = picture.getPath().substring(picture.getPath().lastIndexOf('/') + 1);
                image.fileName = name.isEmpty() ? "image" : name;
                image.fileKey = store(image.fileName, data);
                image.data = Base64.getEncoder().encodeToString(data);
            }
        } catch (IOException e) {
            StandInServer.log("link " + request.getUrl() + " not read: " + e);
        }
        out.onNext(new UrlParseResult(label, meta, image));
        out.onCompleted();
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }
}
